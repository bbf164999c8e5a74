/*
 * Exercises the call log's bulk delete screen under Robolectric. Each test seeds rows through
 * Phone and opens LogDeleteActivity with a "ViewBy" extra, then checks what the check list shows.
 * It selects rows by the header or by checkboxes, answers the confirmation and reads back the
 * numbers left in Phone.CALLS. addRows, numbers, pressDelete and settleUntil are shared helpers,
 * and pressDelete relies on settleUntil so the deletion has finished before a test reads the log.
 */
package com.sec.android.app.dialertab.calllog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.text.format.DateUtils;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;

import com.sec.android.app.dialertab.DialerTabActivity;
import com.sec.android.app.dialertab.R;
import com.sec.android.app.dialertab.host.Phone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class LogDeleteActivityTest {

    /** Numbers of the rows added by addRows, in the order of the views that pick them (1 to 5). */
    static final String[] NUMBERS = {"0101", "0102", "0201", "0301", "0401", "0501"};

    @Before
    public void setUp() {
        // Runs before every test, so each one begins from the state Phone.install sets up; addRows
        // and numbers() depend on Phone.CALLS and Phone.context from it.
        Phone.install();
    }

    /** Missed voice and video, dialled voice, received video, sent and received messages, over three days. */
    static void addRows() {
        // One reference time for all six rows keeps the offsets exact: 0101 is 1000 ms before now
        // and 0102 a full day before, which is why the first test sees them under Today and
        // Yesterday.
        long now = Phone.now();
        Phone.addLog("0101", 3, 100, now - 1000, 0);
        Phone.addLog("0102", 3, 500, now - DateUtils.DAY_IN_MILLIS, 0);
        Phone.addLog("0201", 2, 100, now - 2000, 30);
        Phone.addLog("0301", 1, 500, now - DateUtils.DAY_IN_MILLIS - 1000, 40);
        Phone.addLog("0401", 2, 300, now - 2 * DateUtils.DAY_IN_MILLIS, 0);
        Phone.addLog("0501", 1, 200, now - 3000, 0);
    }

    /** The log's numbers, in insertion order. */
    static List<String> numbers() {
        List<String> numbers = new ArrayList<String>();
        // Ordered by _id so the list follows insertion order, which the tests' expected lists use.
        Cursor c = Phone.context().getContentResolver().query(Phone.CALLS, new String[] {"number"},
                null, null, "_id");
        while (c.moveToNext()) {
            numbers.add(c.getString(0));
        }
        c.close();
        return numbers;
    }

    /** Opens the call log tab's options menu, picks the item and returns the intent it started. */
    static Intent fromCallLogMenu(LogsListActivity logs, int itemId) {
        Menu menu = new RoboMenu(logs);
        logs.onCreateOptionsMenu(menu);
        // Fails the test if the menu would not be shown or if the item is hidden for the current
        // view.
        assertTrue(logs.onPrepareOptionsMenu(menu));
        assertTrue(menu.findItem(itemId).isVisible());
        logs.onOptionsItemSelected(menu.findItem(itemId));
        // The started intent may be recorded on the tab host or on the application, so both are
        // checked; null comes back if neither has one.
        Intent intent = shadowOf((Activity) DialerTabActivity.getInstance()).getNextStartedActivity();
        return intent != null ? intent
                : shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Presses Delete and answers the confirmation with the given button; returns its message. */
    static CharSequence pressDelete(LogDeleteActivity activity, int button) {
        activity.findViewById(R.id.softkeyleft).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        CharSequence message = shadowOf(dialog).getMessage();
        dialog.getButton(button).performClick();
        // Cancel has nothing to wait for, so one settle is enough; after confirming, settling goes
        // on until the activity is finishing, which follows the end of the deletion.
        settleUntil(() -> button == DialogInterface.BUTTON_NEGATIVE || activity.isFinishing());
        return message;
    }

    /** Settles until done (a background task has ended), for at most ten rounds. */
    static void settleUntil(BooleanSupplier done) {
        // Settles once even if done already holds, then at most ten more times; it asserts
        // nothing, so callers check the outcome themselves.
        Phone.settle();
        for (int i = 0; i < 10 && !done.getAsBoolean(); i++) {
            Phone.settle();
        }
    }

    @Test
    public void selectAllDeletesTheViewChosenInTheCallLog() {
        addRows();
        DialerTabActivity app = Phone.start(Phone.launcher()).get();
        LogsListActivity logs = Phone.showTab(app, 1);
        Menu menu = new RoboMenu(logs);
        logs.onCreateOptionsMenu(menu);
        logs.onOptionsItemSelected(menu.findItem(R.id.CallLog_ViewBy));
        AlertDialog viewBy = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // Position 1 in the View by dialog switches the tab to the view that holds only the two
        // rows added with 3 as second argument, 0101 and 0102.
        viewBy.getListView().performItemClick(null, 1, 1);
        viewBy.dismiss();
        Phone.settle();

        Intent intent = fromCallLogMenu(logs, R.id.CallLog_Delete);
        // The tab passes its current view to the delete screen, so deleting all there removes only
        // that view's rows.
        assertEquals(1, intent.getIntExtra("ViewBy", -1));
        LogDeleteActivity activity = Robolectric.buildActivity(LogDeleteActivity.class, intent).setup().get();
        ListView list = activity.findViewById(R.id.contactCheckList);
        // Header, then Today, 0101, Yesterday, 0102.
        assertEquals(5, list.getCount());
        // Child 0 is the header row; clicking it checks every row of the view.
        list.getChildAt(0).performClick();
        assertEquals("Delete all logs?", pressDelete(activity, DialogInterface.BUTTON_POSITIVE).toString());

        assertEquals(Arrays.asList("0201", "0301", "0401", "0501"), numbers());
        // A select-all delete gives result code 1; the log tab then empties because view 1 has
        // nothing left.
        assertEquals(1, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
        settleUntil(() -> logs.getListView().getAdapter().getCount() == 0);
        assertEquals(0, logs.getListView().getAdapter().getCount());
    }

    @Test
    public void checkedRowsAreDeletedByTheirLogIds() {
        addRows();
        LogDeleteActivity activity = Robolectric.buildActivity(LogDeleteActivity.class,
                new Intent().putExtra("ViewBy", 0)).setup().get();
        ListView list = activity.findViewById(R.id.contactCheckList);
        View delete = activity.findViewById(R.id.softkeyleft);
        // Delete stays disabled until at least one row is checked.
        assertFalse(delete.isEnabled());
        // Rows carry their log id as view id: 0201 is the third row added, 0501 the sixth.
        list.findViewById(3).findViewById(R.id.checkbox1).performClick();
        list.findViewById(6).findViewById(R.id.checkbox1).performClick();
        assertTrue(delete.isEnabled());

        assertEquals("Delete selected logs?", pressDelete(activity, DialogInterface.BUTTON_NEGATIVE).toString());
        // Cancelling leaves all six rows in place, and the same selection can then be confirmed.
        assertEquals(6, numbers().size());
        assertEquals("Delete selected logs?", pressDelete(activity, DialogInterface.BUTTON_POSITIVE).toString());
        assertEquals(Arrays.asList("0101", "0102", "0301", "0401"), numbers());
        assertEquals("Deleted", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void eachViewListsAndDeletesItsOwnRows() {
        // Expected numbers per view index, already sorted: view 0 lists every row, view 1 two rows
        // and views 2 to 5 one each.
        String[][] views = {NUMBERS, {"0101", "0102"}, {"0201"}, {"0301"}, {"0401"}, {"0501"}};
        for (int viewBy = 0; viewBy < views.length; viewBy++) {
            addRows();
            LogDeleteActivity activity = Robolectric.buildActivity(LogDeleteActivity.class,
                    new Intent().putExtra("ViewBy", viewBy)).setup().get();
            ListView list = activity.findViewById(R.id.contactCheckList);
            List<String> shown = new ArrayList<String>();
            for (int i = 1; i < list.getCount(); i++) {
                // Ids go on across rounds (AUTOINCREMENT): round v holds ids 6v+1 to 6v+6.
                if (list.getItemIdAtPosition(i) != 0) {
                    // Item id 0 marks a separator, which holds no log row. Example: in round 2, id
                    // 15 gives 15 - 1 - 12 = 2, so NUMBERS[2], which is 0201.
                    shown.add(NUMBERS[(int) list.getItemIdAtPosition(i) - 1 - viewBy * 6]);
                }
            }
            // The list shows newest first, so the shown numbers are sorted before they are
            // compared with the sorted expectation.
            shown.sort(null);
            assertEquals("view " + viewBy, Arrays.asList(views[viewBy]), shown);

            list.getChildAt(0).performClick();
            pressDelete(activity, DialogInterface.BUTTON_POSITIVE);
            List<String> left = new ArrayList<String>(Arrays.asList(NUMBERS));
            // What must remain is every other number, still in insertion order as numbers()
            // returns it.
            left.removeAll(shown);
            assertEquals("view " + viewBy, left, numbers());
            // Empties the log so the next round starts again from six fresh rows.
            Phone.context().getContentResolver().delete(Phone.CALLS, null, null);
        }
    }

    @Test
    public void nothingCheckedCancelAndAnEmptyLogDeleteNothing() {
        LogDeleteActivity empty = Robolectric.buildActivity(LogDeleteActivity.class,
                new Intent().putExtra("ViewBy", 0)).setup().get();
        ListView list = empty.findViewById(R.id.contactCheckList);
        // With no rows at all, the header's select-all box is disabled.
        assertFalse(list.getChildAt(0).findViewById(R.id.allitemcheck).isEnabled());

        addRows();
        LogDeleteActivity activity = Robolectric.buildActivity(LogDeleteActivity.class,
                new Intent().putExtra("ViewBy", 0)).setup().get();
        // Pressing Delete with nothing checked and confirming shows a toast instead of deleting,
        // and the screen stays open.
        activity.softkeyRun1(null);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Phone.settle();
        assertEquals("No item selected", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        // The second soft key leaves without touching the log.
        activity.softkeyRun2(null);
        assertTrue(activity.isFinishing());
        assertEquals(6, numbers().size());
    }
}
