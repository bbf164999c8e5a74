/*
 * Robolectric tests for LogsSelectActivity: each starts it with a "ViewBy" extra on call-log rows
 * seeded through Phone and LogDeleteActivityTest.addRows. They check the checkable list, the
 * result the activity returns on OK and on cancel, and how it registers content observers and the
 * caller-id thread across pause, resume and destroy. The activity's result code and intent are
 * read back through Robolectric's shadow.
 */
package com.sec.android.app.dialertab.calllog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.sec.android.app.dialertab.R;
import com.sec.android.app.dialertab.host.Phone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class LogsSelectActivityTest {

    @Before
    public void setUp() {
        // Runs before each test, so every test seeds its own rows on top of what Phone.install
        // leaves.
        Phone.install();
    }

    /**
     * Builds the activity through create, start and resume with the chosen view filter, and
     * returns it without settling background work.
     */
    private static LogsSelectActivity start(int viewBy) {
        return Robolectric.buildActivity(LogsSelectActivity.class,
                new Intent().putExtra("ViewBy", viewBy)).setup().get();
    }

    @Test
    public void okReturnsTheCheckedNumbersOfTheView() {
        LogDeleteActivityTest.addRows();
        // Dated 4000 before Phone.now(), this gives the dialled view a second number next to 0201.
        Phone.addLog("0202", 2, 100, Phone.now() - 4000, 10);
        LogsSelectActivity activity = start(2);
        // Lets queued loading finish so the list has its rows before they are counted.
        Phone.settle();
        ListView list = activity.findViewById(R.id.contactCheckList);
        // Header, Today, 0201, 0202: the dialled calls only.
        assertEquals(4, list.getCount());
        View ok = activity.findViewById(R.id.softkeyleft);
        assertEquals("OK", ((TextView) ok).getText().toString());
        assertFalse(ok.isEnabled());
        // Children 0 and 1 are the header and the "Today" separator, so 2 and 3 are the rows of
        // 0201 and 0202.
        list.getChildAt(2).findViewById(R.id.checkbox1).performClick();
        list.getChildAt(3).findViewById(R.id.checkbox1).performClick();
        ok.performClick();
        // Polls until the activity finishes, because OK does not finish it within the click
        // itself.
        LogDeleteActivityTest.settleUntil(activity::isFinishing);

        // The code is 1, which is Activity.RESULT_FIRST_USER rather than RESULT_OK.
        assertEquals(1, shadowOf(activity).getResultCode());
        assertEquals(Arrays.asList("0201", "0202"),
                shadowOf(activity).getResultIntent().getStringArrayListExtra("Result"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void emptyLogNothingCheckedAndCancelReturnNoNumbers() {
        // View 0 with no rows at all: the multi-select bar is hidden and the empty text is shown.
        LogsSelectActivity empty = start(0);
        assertEquals(View.GONE, empty.findViewById(R.id.logslist_multiselect_layout).getVisibility());
        assertTrue(((ListView) empty.findViewById(R.id.contactCheckList)).getAdapter().isEmpty());
        TextView noItem = empty.findViewById(R.id.logslist_noitem);
        assertTrue(noItem.isShown());
        assertEquals("No logs", noItem.getText().toString());

        LogDeleteActivityTest.addRows();
        LogsSelectActivity activity = start(0);
        // OK with nothing checked shows a toast and keeps the activity open.
        activity.softkeyRun1(null);
        Phone.settle();
        assertEquals("No item selected", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        // Cancel finishes with RESULT_OK and no intent, so the caller receives no numbers.
        activity.softkeyRun2(null);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertNull(shadowOf(activity).getResultIntent());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pauseStopsTheLookupAndResumeKeepsOneObserver() throws InterruptedException {
        LogDeleteActivityTest.addRows();
        ActivityController<LogsSelectActivity> controller = Robolectric.buildActivity(
                LogsSelectActivity.class, new Intent()).setup();
        Phone.settle();
        // Read by reflection before the pause, so the same thread object can be joined afterwards.
        Thread lookup = ReflectionHelpers.getField(controller.get().mAdapter, "mCallerIdThread");
        Uri allCalls = Uri.parse("content://logs/allcalls");
        // Observers on the all-calls URI after setup form the baseline that resume must not raise.
        int observers = shadowOf(controller.get().getContentResolver())
                .getContentObservers(allCalls).size();
        controller.pause().resume();
        // Waits at most 3000 ms; a thread still alive after that fails the next assertion.
        lookup.join(3000);
        assertFalse(lookup.isAlive());
        assertEquals(observers, shadowOf(controller.get().getContentResolver())
                .getContentObservers(allCalls).size());
        // A full teardown must unregister every observer on the URI.
        controller.pause().stop().destroy();
        assertTrue(shadowOf(controller.get().getContentResolver())
                .getContentObservers(allCalls).isEmpty());
    }
}
