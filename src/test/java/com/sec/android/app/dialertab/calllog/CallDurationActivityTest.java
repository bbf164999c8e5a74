/*
 * Checks the call duration screen against call logs seeded through Phone.addLog, reading its eight
 * value fields in VALUES order, then checks that the reset menu item zeroes them both on the open
 * screen and on a screen opened afterwards.
 */
package com.sec.android.app.dialertab.calllog;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.Menu;
import android.widget.TextView;

import com.sec.android.app.dialertab.DialerTabActivity;
import com.sec.android.app.dialertab.R;
import com.sec.android.app.dialertab.host.Phone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class CallDurationActivityTest {

    /**
     * Pairs of voice then video fields, in the order last, dialled, received, all; shown() returns
     * texts in this order.
     */
    private static final int[] VALUES = {R.id.last_voicecall_number, R.id.last_videocall_number,
            R.id.dialled_voicecall_number, R.id.dialled_videocall_number, R.id.received_voicecall_number,
            R.id.received_videocall_number, R.id.all_voicecall_number, R.id.all_videocall_number};

    @Before
    public void setUp() {
        Phone.install();
    }

    private static String[] shown(CallDurationActivity activity) {
        String[] texts = new String[VALUES.length];
        for (int i = 0; i < VALUES.length; i++) {
            texts[i] = ((TextView) activity.findViewById(VALUES[i])).getText().toString();
        }
        return texts;
    }

    @Test
    public void callDurationShowsTheLoggedTimesAndResetKeepsZeros() {
        // Voice: dialled 3725 s, received 360000 s then 9 s (the last), one missed; video: dialled 61 s.
        long now = Phone.now();
        // Worked totals: 3725 s is 1 h 2 min 5 s, shown 01:02:05; 360000 s is exactly 100 h, so
        // hours are not capped at two digits; all voice is 3725 + 360000 + 9 = 363734 s, shown
        // 101:02:14.
        Phone.addLog("0201", 2, 100, now - 4000, 3725);
        Phone.addLog("0301", 1, 100, now - 3000, 360000);
        Phone.addLog("0302", 1, 100, now - 2000, 9);
        Phone.addLog("0202", 2, 500, now - 1000, 61);
        // The missed call has duration 0, so it adds nothing to any total.
        Phone.addLog("0101", 3, 100, now - 5000, 0);
        DialerTabActivity app = Phone.start(Phone.launcher()).get();
        LogsListActivity logs = Phone.showTab(app, 1);
        // The intent comes from the call log tab's menu, as a user would open the screen.
        Intent intent = LogDeleteActivityTest.fromCallLogMenu(logs, R.id.CallLog_CallDuration);
        CallDurationActivity activity = Robolectric.buildActivity(CallDurationActivity.class, intent)
                .setup().get();
        assertEquals(Arrays.asList("00:00:09", "00:01:01", "01:02:05", "00:01:01",
                "100:00:09", "00:00:00", "101:02:14", "00:01:01"), Arrays.asList(shown(activity)));

        Menu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        activity.onOptionsItemSelected(menu.findItem(R.id.call_duration_reset));
        String[] zeros = new String[VALUES.length];
        Arrays.fill(zeros, "00:00:00");
        assertEquals(Arrays.asList(zeros), Arrays.asList(shown(activity)));
        // A fresh screen built from the same intent still shows zeros, so the reset is stored, not
        // only cleared from the views.
        CallDurationActivity again = Robolectric.buildActivity(CallDurationActivity.class, intent)
                .setup().get();
        assertEquals(Arrays.asList(zeros), Arrays.asList(shown(again)));
    }
}
