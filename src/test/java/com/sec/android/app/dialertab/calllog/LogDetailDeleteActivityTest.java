/*
 * Tests the per-number delete screen reached from a call's detail view. clear() opens
 * DetailViewActivity for one log row, chooses Clear and starts LogDetailDeleteActivity with the
 * intent the detail asked for. delete() then answers the confirmation, and back() hands the result
 * to the detail. The fields carry this state between helpers, so clear or start must run before
 * delete, tap or all, and clear must run before back.
 */
package com.sec.android.app.dialertab.calllog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;

import com.sec.android.app.dialertab.R;
import com.sec.android.app.dialertab.host.Phone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LogDetailDeleteActivityTest {

    static final String ANNA = DetailViewActivityTest.ANNA;

    /**
     * Kept as a controller so back() can restart and resume the detail after the delete screen
     * closes.
     */
    ActivityController<DetailViewActivity> detail;
    Intent clear;
    LogDetailDeleteActivity del;
    ListView list;

    @Before
    public void setUp() {
        Phone.install();
        Phone.addContact("Anna Berg", ANNA, false);
    }

    /** Opens the detail of the log row, chooses Clear and starts the screen it asks for. */
    void clear(long id) {
        detail = Robolectric.buildActivity(DetailViewActivity.class, DetailViewActivityTest.intent(id))
                .setup();
        shadowOf(detail.get()).clickMenuItem(R.id.Detail_Clear);
        // The intent the detail started for a result is kept so back() can answer that same
        // request.
        clear = shadowOf(detail.get()).getNextStartedActivityForResult().intent;
        // The detail is paused and stopped, as it would be while the delete screen covers it.
        detail.pause().stop();
        start(clear);
    }

    void start(Intent intent) {
        del = Robolectric.buildActivity(LogDetailDeleteActivity.class, intent).setup().get();
        // Lets the list's rows load before the list view is looked up.
        Phone.settle();
        list = (ListView) del.findViewById(R.id.contactDetailCheckList);
    }

    /** Presses Delete and answers the question; returns the question asked. */
    String delete(int button) {
        del.findViewById(R.id.softkeyleft).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        String question = shadowOf(dialog).getMessage().toString();
        dialog.getButton(button).performClick();
        Phone.settle();
        return question;
    }

    /** Gives the delete screen's result to the detail, which then comes back to the front. */
    void back() {
        assertTrue(del.isFinishing());
        shadowOf(detail.get()).receiveResult(clear, shadowOf(del).getResultCode(), null);
        // A detail that finished on receiving the result is not brought back; only one still open
        // is restarted and resumed.
        if (!detail.get().isFinishing()) {
            detail.restart().resume();
        }
    }

    void tap(int position) {
        // Clicks through the list itself, passing the child view, the position and its item id, so
        // the list toggles that row's checked state.
        list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
    }

    CheckBox all() {
        return (CheckBox) list.getChildAt(0).findViewById(R.id.allitemcheck);
    }

    static int count(String selection) {
        Cursor c = Phone.context().getContentResolver().query(Phone.CALLS, null, selection, null, null);
        int n = c.getCount();
        c.close();
        return n;
    }

    @Test
    public void selectAllDeletesEveryRowOfTheNumberAndClosesTheDetail() {
        Phone.addLog(ANNA, 3, 100, Phone.now() - 2000, 0);
        Phone.addLog(ANNA, 2, 500, Phone.now() - 1000, 20);
        long shown = Phone.addLog(ANNA, 1, 100, Phone.now(), 65);
        Phone.addLog("0407654321", 1, 100, Phone.now(), 5);
        clear(shown);
        // Header plus ANNA's three rows; the other number's row is not listed.
        assertEquals(4, list.getCount());
        assertFalse(del.findViewById(R.id.softkeyleft).isEnabled());

        list.getChildAt(0).performClick();
        assertTrue(all().isChecked());
        // Only the three log rows count as checked, not the header.
        assertEquals(3, list.getCheckedItemCount());
        assertTrue(del.findViewById(R.id.softkeyleft).isEnabled());
        assertEquals("Delete all logs?", delete(AlertDialog.BUTTON_POSITIVE));

        assertEquals(0, count("number='" + ANNA + "'"));
        assertEquals(1, count(null));
        // Deleting every row gives result code 1, on which the detail finishes itself.
        assertEquals(1, shadowOf(del).getResultCode());
        back();
        assertTrue(detail.get().isFinishing());
    }

    @Test
    public void singleRowsDeleteAndTheDetailShowsWhatIsLeft() {
        long oldest = Phone.addLog(ANNA, 3, 100, Phone.now() - 2000, 0);
        long left = Phone.addLog(ANNA, 2, 500, Phone.now() - 1000, 20);
        long shown = Phone.addLog(ANNA, 1, 100, Phone.now(), 65);
        clear(shown);
        // Row 1 is the newest row, the one added with 65, shown as 0:01:05.
        assertEquals("0:01:05", DetailViewActivityTest.text(list.getChildAt(1), R.id.detail_item_duration));

        // Positions follow newest first: 1 is shown, 2 is left and 3 is oldest.
        tap(3);
        CheckBox box = (CheckBox) list.getChildAt(1).findViewById(R.id.checkbox1);
        box.performClick();
        assertTrue(list.isItemChecked(1));
        tap(2);
        // Once all three rows are checked the select-all box turns on, and unchecking one turns it
        // off again.
        assertTrue(all().isChecked());
        tap(2);
        assertFalse(all().isChecked());
        assertTrue(del.findViewById(R.id.softkeyleft).isEnabled());
        assertEquals("Delete selected logs?", delete(AlertDialog.BUTTON_POSITIVE));

        assertEquals(0, count("_id in (" + oldest + "," + shown + ")"));
        assertEquals(1, count("_id=" + left));
        assertEquals("Deleted", ShadowToast.getTextOfLatestToast());
        // Deleting only some rows gives RESULT_CANCELED, so the detail stays open and reloads to
        // the one row left, its 20 shown as 0:00:20.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(del).getResultCode());
        back();
        assertFalse(detail.get().isFinishing());
        assertEquals(1, DetailViewActivityTest.rows(detail.get()).size());
        assertEquals("0:00:20", DetailViewActivityTest.text(
                DetailViewActivityTest.rows(detail.get()).get(0), R.id.detail_item_duration));
    }

    @Test
    public void nothingToDeleteSaysNoItemSelectedAndCancelLeavesTheRows() {
        Intent intent = new Intent(Phone.context(), LogDetailDeleteActivity.class)
                .putExtra("SQL", "number='0407654321'");
        start(intent);
        // The SQL extra selects the rows; with none matching only the header is there, and
        // select-all is disabled.
        assertEquals(1, list.getCount());
        assertFalse(all().isEnabled());
        list.getChildAt(0).performClick();
        delete(AlertDialog.BUTTON_POSITIVE);
        assertEquals("No item selected", ShadowToast.getTextOfLatestToast());
        assertFalse(del.isFinishing());

        Phone.addLog(ANNA, 1, 100, Phone.now(), 65);
        // putExtra replaces the SQL, so the second screen lists ANNA's single row.
        start(intent.putExtra("SQL", "number='" + ANNA + "'"));
        tap(1);
        delete(AlertDialog.BUTTON_NEGATIVE);
        assertFalse(del.isFinishing());
        ((ViewGroup) del.findViewById(R.id.softkeyleft).getParent()).getChildAt(1).performClick();
        assertTrue(del.isFinishing());
        assertEquals(1, count(null));
    }
}
