/*
 * Checks how CallLogCursor interleaves separator rows with call log rows. A separator has a
 * negative value in column 6 (-1, -2, and so on, in order), its day label as the string of that
 * column, and _id 0; a log row has its running index from 0 in column 6. Days run newest first,
 * rows within a day newest first, labelled Today, Yesterday or a slash-separated date whose field
 * order follows DialerTabActivity.mDateFormat. mDateFormat is a static field, so it is restored
 * after each test.
 */
package com.sec.android.app.dialertab.calllog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.provider.Settings;
import android.widget.ListView;
import android.widget.TextView;

import com.sec.android.app.dialertab.DialerTabActivity;
import com.sec.android.app.dialertab.R;
import com.sec.android.app.dialertab.host.Phone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/** The day separators and labels CallLogCursor puts between the log rows. */
@RunWith(RobolectricTestRunner.class)
public class CallLogCursorTest {

    private long today;

    @Before
    public void setUp() {
        Phone.install();
        // Offsets from this value are expected to fall in Today when positive and in Yesterday
        // when one hour earlier.
        today = Phone.today();
    }

    @After
    public void tearDown() {
        // Restores the static format, so later tests see the default order again.
        DialerTabActivity.mDateFormat = "MM-dd-yyyy";
    }

    private static long date(int year, int month, int day, int hour) {
        Calendar c = Calendar.getInstance();
        c.clear();
        // Calendar months are zero-based, hence month - 1; clear() beforehand zeroes the seconds
        // and milliseconds.
        c.set(year, month - 1, day, hour, 0);
        return c.getTimeInMillis();
    }

    /** Each position: "label" on a separator, else "_id number"; with column 6 and _id. */
    private static List<String> positions(CallLogCursor c) {
        // Separators print their index, label and _id; log rows print their index, _id, and
        // columns 2, 4, 8 and 9.
        List<String> out = new ArrayList<>();
        while (c.moveToNext()) {
            out.add(c.getInt(6) < 0 ? c.getInt(6) + " " + c.getString(6) + " " + c.getLong(0)
                    : c.getInt(6) + " " + c.getLong(0) + " " + c.getString(2) + " " + c.getInt(4)
                    + " " + c.getInt(8) + " " + c.getLong(9));
        }
        return out;
    }

    @Test
    public void separatorBeforeEachDayWithTodayYesterdayOrTheDate() {
        long a = Phone.addLog("111", 1, 100, today + 60000, 5);
        long b = Phone.addLog("222", 3, 500, today + 120000, 0);
        long c = Phone.addLog("333", 2, 300, today - 3600000, 0);
        long d = Phone.addLog("444", 1, 200, date(2001, 3, 5, 8), 0);
        long e = Phone.addLog("555", 2, 100, date(2001, 3, 5, 12), 70);
        long f = Phone.addLog("666", 1, 100, date(2000, 11, 20, 9), 9);
        CallLogCursor cursor = new CallLogCursor(Phone.context(), null, null);
        // Log indexes 0 to 5 run straight through and skip the separators; on 03/05/2001 the 12:00
        // row comes before the 08:00 row.
        assertEquals(Arrays.asList("-1 Today 0", "0 " + b + " 222 3 500 0", "1 " + a + " 111 1 100 5",
                "-2 Yesterday 0", "2 " + c + " 333 2 300 0",
                "-3 03/05/2001 0", "3 " + e + " 555 2 100 70", "4 " + d + " 444 1 200 0",
                "-4 11/20/2000 0", "5 " + f + " 666 1 100 9"), positions(cursor));
        cursor.close();

        // The selection filters rows before separators are built: with only type 1 rows the
        // Yesterday day vanishes and separators renumber -1 to -3.
        cursor = new CallLogCursor(Phone.context(), "type=1", null);
        assertEquals(Arrays.asList("-1 Today 0", "0 " + a + " 111 1 100 5",
                "-2 03/05/2001 0", "1 " + d + " 444 1 200 0",
                "-3 11/20/2000 0", "2 " + f + " 666 1 100 9"), positions(cursor));
        cursor.close();
        // With no matching rows there are no separators either, so the count is 0.
        assertEquals(0, new CallLogCursor(Phone.context(), "type=9", null).getCount());
    }

    @Test
    public void isNullAnswersForTheRowMovedTo() {
        long named = Phone.addLog("111", 1, 100, today + 60000, 0);
        Phone.addLog("222", 1, 100, today + 120000, 0);
        ContentValues name = new ContentValues();
        name.put("name", "Ann");
        Phone.context().getContentResolver().update(Phone.CALLS, name, "_id=" + named, null);
        CallLogCursor cursor = new CallLogCursor(Phone.context(), null, null);
        // Position 0 is the Today separator, 1 the newer unnamed row, 2 the row given a name.
        cursor.moveToPosition(2);
        assertEquals("Ann", cursor.getString(1));
        cursor.moveToPosition(1);
        assertTrue(cursor.isNull(1));
        // Reading a separator between two row moves must not change what isNull reports for row 2
        // afterwards.
        cursor.moveToPosition(0);
        cursor.getString(6);
        cursor.moveToPosition(2);
        assertFalse(cursor.isNull(1));
        cursor.close();
    }

    @Test
    public void dateSettingOrdersTheLabel() {
        Phone.addLog("444", 1, 100, date(2001, 3, 5, 8), 0);
        // The system date setting orders the label shown in the list: dd-MM-yyyy gives 05/03/2001.
        Settings.System.putString(Phone.context().getContentResolver(),
                Settings.System.DATE_FORMAT, "dd-MM-yyyy");
        LogsListActivity logs = Phone.showTab(Phone.start(Phone.launcher()).get(), 1);
        ListView list = logs.getListView();
        TextView label = list.getAdapter().getView(0, null, list).findViewById(R.id.selector_title2);
        assertEquals("05/03/2001", label.getText().toString());

        // Setting the static field directly gives year first, still with slashes: 2001/03/05.
        DialerTabActivity.mDateFormat = "yyyy-MM-dd";
        CallLogCursor cursor = new CallLogCursor(Phone.context(), null, null);
        cursor.moveToFirst();
        assertEquals("2001/03/05", cursor.getString(6));
        cursor.close();
    }
}
