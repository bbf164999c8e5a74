/*
 * Drives the call log tab of DialerTabActivity with touches, menus and dialogs under Robolectric.
 * Tests seed contacts, logs and reject-list rows through Phone and content providers, start the
 * app on tab 1, then read what the list shows and what it started. rows() renders each adapter
 * position into a string and names() trims that to what identifies a row, while tap, drag and
 * contextMenu aim gestures at rows found by middle(). await pumps background work, and started()
 * needs app, which start() sets. RecordingTelecom counts cancelled notifications and Voicemail
 * supplies the voicemail number.
 */
package com.sec.android.app.dialertab.calllog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sec.android.app.dialertab.DialerTabActivity;
import com.sec.android.app.dialertab.R;
import com.sec.android.app.dialertab.host.Phone;
import com.sec.android.app.dialertab.host.RecordingTelecom;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** The call log tab's jobs, run from the app's start with the call log tab chosen. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RecordingTelecom.class, LogsListActivityTest.Voicemail.class})
public class LogsListActivityTest {

    /** Gives every context's TelephonyManager the same voicemail number. */
    @Implements(TelephonyManager.class)
    public static class Voicemail extends ShadowTelephonyManager {
        /**
         * Static, so one value serves every TelephonyManager instance; setUp clears it so one
         * test's number does not reach the next.
         */
        static String number;

        @Implementation
        @Override
        protected String getVoiceMailNumber() {
            return number;
        }
    }

    // Reject list provider; tests insert reject_number rows and count them, with reject_checked
    // showing an active entry.
    private static final Uri REJECT = Uri.parse("content://com.sec.android.app.callsetting.allcalls/reject_num");
    private DialerTabActivity app;
    // Reference time read once per test from Phone.today(); at() and the seeded times are offsets
    // from it.
    private long today;

    @Before
    public void setUp() {
        Phone.install();
        Voicemail.number = null;
        today = Phone.today();
    }

    // One minute in milliseconds, used to space seeded rows so their order is fixed.
    private static final long M = 60000L;

    private LogsListActivity start() {
        // Keeps the app so started() can look up intents it launched.
        app = Phone.start(Phone.launcher()).get();
        return Phone.showTab(app, 1);
    }

    private Intent started() {
        Intent i = shadowOf((Activity) app).getNextStartedActivity();
        // An intent may be recorded on the activity or on the application; the activity is checked
        // first.
        return i != null ? i : shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static void await(BooleanSupplier done) {
        // Stops settling as soon as done holds, and fails the test if ten rounds were not enough.
        for (int i = 0; i < 10 && !done.getAsBoolean(); i++) {
            Phone.settle();
        }
        assertTrue(done.getAsBoolean());
    }

    /** Each shown row: "[label]" for a separator, else "name number direction kind time". */
    private static List<String> rows(LogsListActivity logs) {
        List<String> out = new ArrayList<>();
        ListView list = logs.getListView();
        // An empty log hides the list, so no rows are reported.
        if (list.getVisibility() != View.VISIBLE) {
            return out;
        }
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Views are built fresh with no convert view, so rows off screen are read too.
            View v = list.getAdapter().getView(i, null, list);
            // Only separator views hold selector_title2, and their label is wrapped in brackets.
            TextView sep = v.findViewById(R.id.selector_title2);
            out.add(sep != null ? "[" + sep.getText() + "]" : text(v, R.id.nameText) + " "
                    + text(v, R.id.numberText) + " " + icon(v, R.id.call_indi_image) + " "
                    + icon(v, R.id.log_type_image) + " " + text(v, R.id.timeText));
        }
        return out;
    }

    private static String text(View v, int id) {
        // Narrow no-break spaces, which some time formats put before AM or PM, become plain spaces
        // so expected times can be written with a normal space.
        return ((TextView) v.findViewById(id)).getText().toString().replace('\u202f', ' ');
    }

    private static String icon(View v, int id) {
        // The resource id the drawable was made from, turned into its entry name, such as
        // call_missed_voicecall.
        int res = shadowOf(((ImageView) v.findViewById(id)).getDrawable()).getCreatedFromResId();
        return v.getResources().getResourceEntryName(res);
    }

    /** The names (or numbers) the list shows, separators left out. */
    private static List<String> names(LogsListActivity logs) {
        List<String> out = new ArrayList<>();
        for (String row : rows(logs)) {
            if (!row.startsWith("[")) {
                // Cuts each row at the direction icon's name. Example: "5559999 No name
                // call_missed_voicecall ..." becomes "5559999", and "Alice 5551234 call_..."
                // becomes "Alice 5551234".
                out.add(row.substring(0, row.indexOf(" call_")).replace(" No name", ""));
            }
        }
        return out;
    }

    /** Sends a touch at (x, y) of the list to it, as the window would. */
    private static void touch(ListView list, int action, long down, float x, float y) {
        // All events of one gesture share the down time, and each event's time is the current
        // uptime.
        MotionEvent e = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
        list.dispatchTouchEvent(e);
        e.recycle();
        // Runs what the list posted while it handled the event.
        ShadowLooper.idleMainLooper();
    }

    private static float middle(ListView list, int position) {
        // Scrolls the row into view first and lets layout run, since only visible rows have child
        // views.
        if (position > list.getLastVisiblePosition()) {
            list.setSelection(position);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        // Child views are indexed from the first visible position, not from the adapter's start.
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        return (row.getTop() + row.getBottom()) / 2f;
    }

    /** Taps, or with a long wait long-presses, the row at the list position. */
    private static void tap(ListView list, int position, long hold) {
        long down = SystemClock.uptimeMillis();
        float y = middle(list, position);
        touch(list, MotionEvent.ACTION_DOWN, down, 100, y);
        // The hold decides between tap and long press: tests use 50 ms for a tap and 1000 ms to
        // get the context menu.
        ShadowLooper.idleMainLooper(hold, TimeUnit.MILLISECONDS);
        touch(list, MotionEvent.ACTION_UP, down, 100, y);
        // Gives delayed click handling time to run after the finger is lifted.
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
    }

    /** Drags the row sideways from x to x + dx in steps, drawing the list half-way. */
    private static void drag(ListView list, int position, float x, float dx) {
        long down = SystemClock.uptimeMillis();
        float y = middle(list, position);
        touch(list, MotionEvent.ACTION_DOWN, down, x, y);
        for (int i = 1; i <= 10; i++) {
            // Each step moves a further tenth of dx; from x 300 with dx -280 the moves go 272, 244
            // and so on down to 20.
            touch(list, MotionEvent.ACTION_MOVE, down, x + dx * i / 10, y);
            if (i == 5) {
                list.draw(new Canvas(Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888)));
            }
        }
        touch(list, MotionEvent.ACTION_UP, down, x + dx, y);
    }

    /** Long-presses the row and returns the context menu the window built for it. */
    private static ContextMenu contextMenu(LogsListActivity logs, int position) {
        tap(logs.getListView(), position, 1000);
        // The window keeps the context menu it built in its private field mContextMenu, read here
        // by reflection.
        return ReflectionHelpers.getField(logs.getWindow(), "mContextMenu");
    }

    private static List<String> titles(Menu menu) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < menu.size(); i++) {
            out.add(menu.getItem(i).getTitle().toString());
        }
        return out;
    }

    /** Long-presses the row and selects the context menu item with the title. */
    private static void choose(LogsListActivity logs, int position, String title) {
        Menu menu = contextMenu(logs, position);
        // Looks the item up by its title and runs it by its item id.
        menu.performIdentifierAction(menu.getItem(titles(menu).indexOf(title)).getItemId(), 0);
        ShadowLooper.idleMainLooper();
    }

    private static Menu optionsMenu(LogsListActivity logs) {
        Menu menu = new RoboMenu(logs);
        logs.onCreateOptionsMenu(menu);
        // Fails the test if the tab would not show its menu.
        assertTrue(logs.onPrepareOptionsMenu(menu));
        return menu;
    }

    private static int count(Uri uri, String where) {
        // try-with-resources closes the cursor once it is counted.
        try (Cursor c = Phone.context().getContentResolver().query(uri, null, where, null, null)) {
            return c.getCount();
        }
    }

    /** Calls and messages of each kind on three days, two of them from one number. */
    private void addLogs() {
        // By time: today 9:05 and 8:10, yesterday 21:20 and 20:15, three days back 10:30 and 9:40;
        // 5551234 appears both today and three days back.
        Phone.addLog("5551234", 1, 100, at(0, 9, 5), 30);
        Phone.addLog("5559999", 3, 100, at(0, 8, 10), 0);
        Phone.addLog("-1", 3, 100, at(-1, 21, 20), 0);
        Phone.addLog("-2", 1, 300, at(-1, 20, 15), 0);
        Phone.addLog("-3", 2, 500, at(-3, 10, 30), 40);
        Phone.addLog("5551234", 2, 200, at(-3, 9, 40), 0);
    }

    /** The time of day on the day that many days from today. */
    private long at(int days, int hour, int minute) {
        Calendar c = Calendar.getInstance();
        // Starts from today and moves by calendar days, then sets hour and minute; the other
        // fields keep today's values.
        c.setTimeInMillis(today);
        c.add(Calendar.DAY_OF_MONTH, days);
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        return c.getTimeInMillis();
    }

    @Test
    public void listShowsNewestFirstWithDaySeparators() {
        Phone.addContact("Alice", "5551234", false);
        addLogs();
        LogsListActivity logs = start();
        // The contact name comes from a background lookup, so the test waits until row 1, the
        // first log row, shows Alice.
        await(() -> rows(logs).get(1).startsWith("Alice"));
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(at(-3, 0, 0));
        // The separator for older days is the date as MM/DD/YYYY, built here the same way so the
        // test does not depend on the calendar date.
        String older = String.format("[%02d/%02d/%d]", c.get(Calendar.MONTH) + 1,
                c.get(Calendar.DAY_OF_MONTH), c.get(Calendar.YEAR));
        // The -1, -2 and -3 rows show as Unknown, Private number and Payphone, and the icons give
        // direction and call or message kind.
        assertEquals(Arrays.asList("[Today]",
                "Alice 5551234 call_received_voicecall logs_list_call 9:05 AM",
                "5559999 No name call_missed_voicecall logs_list_call 8:10 AM",
                "[Yesterday]",
                "Unknown No name call_missed_voicecall logs_list_call 9:20 PM",
                "Private number No name call_received_voicecall contacts_list_msg_icon_small 8:15 PM",
                older,
                "Payphone No name call_dialled_voicecall logs_list_video_call 10:30 AM",
                "Alice 5551234 call_dialled_voicecall contacts_list_mms_icon_small 9:40 AM"),
                rows(logs));
    }

    @Test
    public void viewByFiltersTheList() {
        LogsListActivity logs = start();
        // Before any row is added, the list is hidden and the empty text shows.
        assertEquals(View.GONE, logs.getListView().getVisibility());
        assertEquals("No logs", text(logs.getWindow().getDecorView(), R.id.logslist_noitem));
        addLogs();
        Phone.settle();
        String[][] shown = {
                {"5551234", "5559999", "Unknown", "Private number", "Payphone", "5551234"},
                {"5559999", "Unknown"}, {"Payphone"}, {"5551234"}, {"5551234"}, {"Private number"}};
        // Walks the views from 5 down to 0, each time checking the names that view keeps, newest
        // first.
        for (int k = 5; k >= 0; k--) {
            viewBy(logs, k);
            assertEquals(Arrays.asList(shown[k]), names(logs));
        }
        viewBy(logs, 1);
        // Of the two new rows only the one added with 3 matches view 1, and it lands first as the
        // newest.
        Phone.addLog("5550000", 3, 100, at(0, 10, 0), 0);
        Phone.addLog("5551111", 1, 100, at(0, 10, 0), 0);
        Phone.settle();
        assertEquals(Arrays.asList("5550000", "5559999", "Unknown"), names(logs));
    }

    @Test
    public void openingTabClearsNewMissedCallsAndCancelsTheNotification() {
        addLogs();
        app = Phone.start(Phone.launcher()).get();
        // Two seeded rows start as new; opening the tab clears the flag and cancels the
        // missed-call notification.
        assertEquals(2, count(Phone.CALLS, "new=1"));
        assertEquals(0, RecordingTelecom.missedCallsCancelled);
        Phone.showTab(app, 1);
        assertEquals(0, count(Phone.CALLS, "new=1"));
        int cancels = RecordingTelecom.missedCallsCancelled;
        assertTrue(cancels > 0);
        Phone.showTab(app, 0);
        // Coming back to the tab cancels again, so the count grows on each visit.
        Phone.showTab(app, 1);
        assertTrue(RecordingTelecom.missedCallsCancelled > cancels);
    }

    @Test
    public void backgroundLookupWritesContactNamesIntoTheLog() {
        long alice = Phone.addContact("Alice", "5551234", false);
        addLogs();
        // Gives a number that no contact has a stale name and contact id, which the lookup must
        // clear.
        ContentValues stale = new ContentValues();
        stale.put("name", "Bob");
        stale.put("contactid", 99);
        Phone.context().getContentResolver().update(Phone.CALLS, stale, "number='5559999'", null);
        LogsListActivity logs = start();
        // Alice's two rows get her name and contact id, and the other four end with no name and
        // contact id 0, Bob's row included.
        await(() -> count(Phone.CALLS, "name='Alice' AND contactid=" + alice) == 2
                && count(Phone.CALLS, "name IS NULL AND contactid=0") == 4);
        await(() -> names(logs).get(0).equals("Alice 5551234"));
        // Position 5 in the names list is Alice's row from three days back.
        assertEquals("Alice 5551234", names(logs).get(5));
        assertEquals("5559999", names(logs).get(1));
    }

    @Test
    public void tapOpensDetailViewOfTheRow() {
        addLogs();
        LogsListActivity logs = start();
        // Position 0 is the Today separator, which starts nothing.
        tap(logs.getListView(), 0, 50);
        assertNull(started());
        tap(logs.getListView(), 2, 50);
        Intent detail = started();
        assertEquals(DetailViewActivity.class.getName(), detail.getComponent().getClassName());
        // The detail gets the tapped row's adapter item id as its id extra.
        assertEquals(logs.getListAdapter().getItemId(2), detail.getLongExtra("id", -1));
        assertTrue(detail.getLongExtra("id", -1) > 0);
    }

    @Test
    public void pickModeTapReturnsTheNumber() {
        addLogs();
        // With OPTION 1 the list works as a picker: a tap returns the number instead of opening
        // the detail.
        LogsListActivity logs = Robolectric.buildActivity(LogsListActivity.class,
                new Intent("com.sec.android.app.dialertab.calllog.LogsListActivity")
                        .putExtra("OPTION", 1)).setup().get();
        Phone.settle();
        tap(logs.getListView(), 2, 50);
        assertTrue(logs.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(logs).getResultCode());
        // Row 2 is the second log row of today, 5559999.
        assertEquals("5559999", shadowOf(logs).getResultIntent().getStringExtra("NUMBER"));
    }

    @Test
    public void contextMenuOffersItemsForEachKindOfNumber() {
        Phone.addContact("Alice", "5551234", false);
        ContentValues v = new ContentValues();
        v.put("reject_number", "5559999");
        Phone.context().getContentResolver().insert(REJECT, v);
        String[] numbers = {"5551234", "5559999", "123", "-1", "-2", "-3"};
        for (int i = 0; i < numbers.length; i++) {
            // Rows are one minute apart and newest first in array order, so numbers[i] sits at
            // list position i + 1, after the Today separator.
            Phone.addLog(numbers[i], 1, 100, today + (10 - i) * M, 0);
        }
        // Makes 123 the voicemail number, which narrows that row's menu.
        Voicemail.number = "123";
        LogsListActivity logs = start();
        await(() -> names(logs).get(0).equals("Alice 5551234"));
        // A saved contact gets View contact and Send contact info, and the rejected stranger gets
        // Add to contacts and Remove from reject list. The voicemail number only gets Call, Add to
        // contacts and Delete, and the -1 to -3 rows only Delete.
        assertEquals(Arrays.asList("Call 5551234", "Send message", "Edit number before call",
                "View contact", "Send contact info", "Add to reject list", "Delete"),
                titles(contextMenu(logs, 1)));
        assertEquals(Arrays.asList("Call 5559999", "Send message", "Edit number before call",
                "Add to contacts", "Remove from reject list", "Delete"), titles(contextMenu(logs, 2)));
        assertEquals(Arrays.asList("Call 123", "Add to contacts", "Delete"),
                titles(contextMenu(logs, 3)));
        for (int position = 4; position <= 6; position++) {
            assertEquals(Arrays.asList("Delete"), titles(contextMenu(logs, position)));
        }
    }

    // Alice's contact id, set by startWithAliceAndStranger and expected in the View contact URI.
    private long alice;

    private LogsListActivity startWithAliceAndStranger() {
        alice = Phone.addContact("Alice", "5551234", false);
        // Alice at today plus 3 minutes is row 1 and the stranger at today plus 2 minutes is row
        // 2, both under the Today separator.
        Phone.addLog("5551234", 1, 100, today + 3 * M, 0);
        Phone.addLog("5559999", 3, 100, today + 2 * M, 0);
        LogsListActivity logs = start();
        await(() -> names(logs).get(0).equals("Alice 5551234"));
        return logs;
    }

    private static String describe(Intent i) {
        return i.getAction() + " " + i.getData();
    }

    private String chosen(LogsListActivity logs, int position, String title) {
        choose(logs, position, title);
        Intent i = started();
        // Action, data, type, flags and two extras joined by spaces; any missing part prints as
        // null.
        return i.getAction() + " " + i.getData() + " " + i.getType() + " " + i.getFlags() + " "
                + i.getStringExtra("sms_body") + " " + i.getStringExtra("phone");
    }

    @Test
    public void contextMenuItemsStartTheirIntents() {
        LogsListActivity logs = startWithAliceAndStranger();
        assertEquals("android.intent.action.CALL_PRIVILEGED tel:5551234 null 268435456 null null",
                chosen(logs, 1, "Call 5551234"));
        assertEquals("android.intent.action.SENDTO sms:5551234 null 0 null null",
                chosen(logs, 1, "Send message"));
        assertEquals("android.intent.action.DIAL tel:5551234 null 0 null null",
                chosen(logs, 1, "Edit number before call"));
        assertEquals("android.intent.action.VIEW content://com.android.contacts/contacts/" + alice
                + " null 0 null null", chosen(logs, 1, "View contact"));
        assertEquals("android.intent.action.VIEW null vnd.android-dir/mms-sms 0 Alice, 5551234 null",
                chosen(logs, 1, "Send contact info"));
        assertEquals("android.intent.action.INSERT_OR_EDIT null vnd.android.cursor.item/raw_contact 0"
                + " null 5559999", chosen(logs, 2, "Add to contacts"));
    }

    @Test
    public void contextMenuBlocksUnblocksAndDeletes() {
        LogsListActivity logs = startWithAliceAndStranger();
        choose(logs, 2, "Add to reject list");
        assertEquals("Added to reject list", ShadowToast.getTextOfLatestToast());
        // Adding writes reject_checked=1, and removing deletes the row entirely.
        assertEquals(1, count(REJECT, "reject_number='5559999' AND reject_checked=1"));
        choose(logs, 2, "Remove from reject list");
        assertEquals("Removed", ShadowToast.getTextOfLatestToast());
        assertEquals(0, count(REJECT, null));
        for (int i = 0; i < 30; i++) {
            ContentValues v = new ContentValues();
            v.put("reject_number", "100" + i);
            Phone.context().getContentResolver().insert(REJECT, v);
        }
        // With thirty entries already present the add is refused with a toast and nothing is
        // written.
        choose(logs, 2, "Add to reject list");
        assertEquals("Reject list is full", ShadowToast.getTextOfLatestToast());
        assertEquals(0, count(REJECT, "reject_number='5559999'"));
        // Delete removes the stranger's log row at once; the list drops it only after settling.
        choose(logs, 2, "Delete");
        assertEquals(0, count(Phone.CALLS, "number='5559999'"));
        Phone.settle();
        assertEquals(Arrays.asList("Alice 5551234"), names(logs));
    }

    @Test
    public void sweepLeftCallsAndRightMessages() {
        // Adds a -1 row at today plus 1 minute, which becomes position 3.
        Phone.addLog("-1", 1, 100, today + M, 0);
        LogsListActivity logs = startWithAliceAndStranger();
        ListView list = logs.getListView();
        // A long left drag on Alice calls her, and a long right drag on the stranger messages him.
        drag(list, 1, 300, -280);
        assertEquals("android.intent.action.CALL_PRIVILEGED tel:5551234", describe(started()));
        drag(list, 2, 20, 280);
        assertEquals("android.intent.action.SENDTO sms:5559999", describe(started()));
        // None of the drags that follow start anything: the separator, the -1 row in either
        // direction, and 100-pixel drags both ways.
        drag(list, 0, 300, -280);
        drag(list, 3, 300, -280);
        drag(list, 3, 20, 280);
        drag(list, 1, 20, 100);
        drag(list, 1, 300, -100);
        assertNull(started());
    }

    private static void viewBy(LogsListActivity logs, int which) {
        logs.onOptionsItemSelected(optionsMenu(logs).findItem(R.id.CallLog_ViewBy));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog must be showing, and must close once an item is clicked.
        assertTrue(dialog.isShowing());
        shadowOf(dialog).clickOnItem(which);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void optionsMenuOpensDeleteWithTheViewAndCallDuration() {
        LogsListActivity logs = startWithAliceAndStranger();
        viewBy(logs, 5);
        // View 5 holds neither of this test's rows, so Delete is hidden; view 1 holds the
        // stranger's missed row, so Delete shows.
        assertFalse(optionsMenu(logs).findItem(R.id.CallLog_Delete).isVisible());
        viewBy(logs, 1);
        Menu menu = optionsMenu(logs);
        assertTrue(menu.findItem(R.id.CallLog_Delete).isVisible());
        assertFalse(menu.findItem(R.id.Frequent_Remove).isVisible());
        assertTrue(logs.onOptionsItemSelected(menu.findItem(R.id.CallLog_Delete)));
        Intent delete = started();
        assertEquals(LogDeleteActivity.class.getName(), delete.getComponent().getClassName());
        // The delete screen gets the tab's current view index.
        assertEquals(1, delete.getIntExtra("ViewBy", -1));
        assertTrue(logs.onOptionsItemSelected(menu.findItem(R.id.CallLog_CallDuration)));
        assertEquals(CallDurationActivity.class.getName(), started().getComponent().getClassName());
    }
}
