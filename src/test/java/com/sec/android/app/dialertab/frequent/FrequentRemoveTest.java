/*
 * Robolectric tests that open the frequent tab's Remove screens, tick entries, confirm and check
 * what the tab shows afterwards. The list screen is FrequentDeleteActivity and the grid screen is
 * FrequentGridDeleteActivity. removeScreen picks Remove in the menu, checks which screen the
 * started intent names, records the tab's text in shown, stops the app and builds that screen from
 * the intent. remove presses Remove and answers OK. finish then waits for the screen to end, and
 * back resumes the app. cancel compares the tab with shown, so it needs a removeScreen call first.
 */
package com.sec.android.app.dialertab.frequent;

import static com.sec.android.app.dialertab.frequent.FrequentListActivityTest.option;
import static com.sec.android.app.dialertab.frequent.FrequentListActivityTest.rows;
import static com.sec.android.app.dialertab.frequent.FrequentListActivityTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.sec.android.app.dialertab.DialerTabActivity;
import com.sec.android.app.dialertab.R;
import com.sec.android.app.dialertab.host.Phone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The two remove screens the frequent tab's menu opens, for its list and for its grids. */
@RunWith(RobolectricTestRunner.class)
public class FrequentRemoveTest {

    /**
     * Stopped by removeScreen and restarted by back, as the framework does when a child screen
     * covers the app and later ends.
     */
    private ActivityController<DialerTabActivity> home;
    /** What the tab showed when it was left for a remove screen. */
    private String shown;

    @Before
    public void setUp() {
        // Phone.install registers the providers and grants the permissions, so it comes before
        // anything that writes or reads contacts and logs.
        Phone.install();
        FrequentListActivityTest.phoneBook();
        home = FrequentListActivityTest.open();
    }

    /** Picks Remove in the tab's menu and starts the screen it asks for over the stopped app. */
    private <T extends Activity> ActivityController<T> removeScreen(Class<T> screen) {
        option("Remove");
        Intent intent = FrequentListActivityTest.started();
        // The started intent must name exactly the requested class, so the list tab opening the
        // grid screen, or the reverse, fails here.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // Read while the app is still resumed, before the stop below, so cancel can later check
        // that nothing changed.
        shown = tab();
        home.pause().stop();
        // Built from the very intent the tab sent, so whatever extras it carries reach the screen.
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        // Phone.settle gives the screen's background queries time to post their rows before the
        // checks below.
        Phone.settle();
        // Nothing is ticked when the screen opens, so the Remove softkey starts disabled.
        assertFalse(controller.get().findViewById(R.id.softkeyleft).isEnabled());
        return controller;
    }

    /** Presses Remove, answers its question with OK and returns the question. */
    private static String remove(Activity screen) {
        screen.findViewById(R.id.softkeyleft).performClick();
        // The latest alert dialog is the confirmation this click raised.
        AlertDialog question = ShadowAlertDialog.getLatestAlertDialog();
        // The message is read before OK dismisses the dialog.
        String text = shadowOf(question).getMessage().toString();
        question.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs what the OK handler posted, such as a toast or the progress dialog.
        ShadowLooper.idleMainLooper();
        return text;
    }

    /** Waits for a remove to finish the screen, which is left, and returns to the tab. */
    private void finish(Activity screen) {
        // Each Phone.settle runs 20 steps of 100 ms of the host clock, so this waits up to 40 host
        // seconds. If the screen is still not finishing after that, back fails.
        for (int i = 0; i < 20 && !screen.isFinishing(); i++) {
            Phone.settle();
        }
        back(screen);
    }

    private void back(Activity screen) {
        // Fails when the remove or cancel did not end the screen.
        assertTrue(screen.isFinishing());
        // Restart, start and resume, in the order the framework uses when the app comes back to
        // the front.
        home.restart().start().resume();
        Phone.settle();
    }

    /** Presses Cancel, which leaves the screen and every entry as they were. */
    private void cancel(Activity screen) {
        // Cancel is reached as the second child of the Remove softkey's parent, so this depends on
        // the layout keeping that order.
        View remove = screen.findViewById(R.id.softkeyleft);
        ((ViewGroup) remove.getParent()).getChildAt(1).performClick();
        back(screen);
        // The tab must read exactly as it did when removeScreen left it, so a cancel that wrote
        // anything fails here.
        assertEquals(shown, tab());
    }

    private static void tap(AdapterView<?> view, int position) {
        // Passes the child view, position and adapter id as a user's tap would. The position
        // indexes the visible children, so the row must be on screen.
        view.performItemClick(view.getChildAt(position), position, view.getItemIdAtPosition(position));
    }

    private static String tab() {
        return texts(FrequentListActivityTest.tab.getWindow().getDecorView());
    }

    private static String grids(Activity activity) {
        return texts(activity.findViewById(R.id.grid_type_layout));
    }

    @Test
    public void listRemoveOfAllClearsBothSectionsAfterItsQuestion() {
        // Carol's photo row holds no image.
        Phone.addData(1, ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE, null);
        // The first opening is cancelled, to check that cancel changes nothing. A second Remove
        // then opens a fresh screen.
        cancel(removeScreen(FrequentDeleteActivity.class).get());
        FrequentDeleteActivity screen = removeScreen(FrequentDeleteActivity.class).get();
        ListView list = screen.findViewById(R.id.frequent_delete_list_view);
        // Row 0 is Select all, and the two section headers sit among the contact rows. So Alice is
        // position 2, Bob 3, Carol 5 and the unnamed number 6.
        assertEquals("Select all|Favourites|Alice|Bob|Frequent|Carol 0101112222|0103334444 No name",
                rows(list));
        // Tapping Select all ticks every row, so the question asked is the one for removing
        // everything.
        list.getChildAt(0).performClick();
        assertEquals("Remove all frequent calls and favourites?", remove(screen));
        // The progress dialog stays up while the remove runs in the background.
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        finish(screen);
        // Both sections are left empty and show their placeholders.
        assertEquals("Favourites|No favourites|Frequent|No frequent calls",
                rows(FrequentListActivityTest.tab.getListView()));
    }

    @Test
    public void listRemoveOfSelectedRowsWritesOnlyThose() {
        ActivityController<FrequentDeleteActivity> controller = removeScreen(FrequentDeleteActivity.class);
        FrequentDeleteActivity screen = controller.get();
        ListView list = screen.findViewById(R.id.frequent_delete_list_view);
        // Ticks Bob. That tick is then lost when the screen stops and comes back.
        tap(list, 3);
        // Left and come back to, the screen rebuilds its rows unchecked.
        controller.pause().stop().restart().start().resume();
        Phone.settle();
        // Coming back, the framework requeries the cursors the screen manages: none is closed.
        for (Cursor managed : shadowOf(screen).getManagedCursors()) {
            assertFalse(managed.isClosed());
        }
        // With nothing ticked the question is still asked, and answering OK gives a toast instead
        // of a remove.
        assertEquals("Remove selected items?", remove(screen));
        assertEquals("No item selected", ShadowToast.getTextOfLatestToast());
        // Alice and Carol are ticked now. The expected tab loses Alice from the favourites and
        // Carol from the frequent calls, and keeps Bob and the other numbers.
        tap(list, 2);
        tap(list, 5);
        assertEquals("Remove selected items?", remove(screen));
        finish(screen);
        assertEquals("Removed", ShadowToast.getTextOfLatestToast());
        assertEquals("Favourites|Bob|Frequent|0103334444 No name 1|Unknown No name 1",
                rows(FrequentListActivityTest.tab.getListView()));
    }

    @Test
    public void listRemoveKeepsTheTicksOfRowsThatShareAnId() {
        FrequentDeleteActivity screen = removeScreen(FrequentDeleteActivity.class).get();
        ListView list = screen.findViewById(R.id.frequent_delete_list_view);
        // Bob's contact id is the id of Carol's frequent row.
        assertEquals(list.getItemIdAtPosition(3), list.getItemIdAtPosition(5));
        list.getChildAt(0).performClick();
        Phone.settle();
        // After Select all, unticking Alice must leave both Bob and Carol ticked. The tab then
        // keeps only Alice, and no frequent calls remain.
        tap(list, 2);
        Phone.settle();
        assertEquals("Remove selected items?", remove(screen));
        finish(screen);
        assertEquals("Favourites|Alice|Frequent|No frequent calls",
                rows(FrequentListActivityTest.tab.getListView()));
    }

    @Test
    public void gridRemoveOfAllClearsBothGridsAfterItsQuestion() {
        // With grid view chosen, the tab's Remove starts the grid screen instead of the list
        // screen.
        option("Grid view");
        cancel(removeScreen(FrequentGridDeleteActivity.class).get());
        ActivityController<FrequentGridDeleteActivity> controller = removeScreen(FrequentGridDeleteActivity.class);
        FrequentGridDeleteActivity screen = controller.get();
        // Grid 1 holds the favourites, Alice and Bob. Grid 2 holds the frequent entries: Carol,
        // 0103334444 and Unknown.
        assertEquals("Favourites Alice Bob Frequent Carol 0103334444 Unknown", grids(screen));
        // The all-items control ticks every entry in both grids.
        screen.findViewById(R.id.allitem).performClick();
        List<Runnable> work = new ArrayList<>();
        // From here on, AsyncTask work is only collected, so the remove cannot start until the
        // screen has been stopped.
        ShadowPausedAsyncTask.overrideExecutor(work::add);
        assertEquals("Remove all frequent calls and favourites?", remove(screen));
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        // The screen is left while the remove runs.
        controller.pause().stop();
        // Runs the held remove while the screen is stopped. It must still clear the data and
        // finish the screen.
        work.forEach(Runnable::run);
        finish(screen);
        assertEquals("Favourites No favourites Frequent No frequent calls", grids(FrequentListActivityTest.tab));
    }

    @Test
    public void gridRemoveOfSelectedItemsWritesOnlyThose() {
        option("Grid view");
        ActivityController<FrequentGridDeleteActivity> controller = removeScreen(FrequentGridDeleteActivity.class);
        FrequentGridDeleteActivity screen = controller.get();
        // Ticks Bob, at position 1 of grid 1. The pause and resume below clear that tick.
        tap(screen.findViewById(R.id.photo_grid1), 1);
        // Paused and resumed, the screen rebuilds its grids unchecked.
        controller.pause().resume();
        Phone.settle();
        assertEquals("Remove selected items?", remove(screen));
        assertEquals("No item selected", ShadowToast.getTextOfLatestToast());
        // Alice in grid 1 and 0103334444 in grid 2. The expected grids lose exactly these two
        // entries.
        tap(screen.findViewById(R.id.photo_grid1), 0);
        tap(screen.findViewById(R.id.photo_grid2), 1);
        assertEquals("Remove selected items?", remove(screen));
        finish(screen);
        assertEquals("Removed", ShadowToast.getTextOfLatestToast());
        assertEquals("Favourites Bob Frequent Carol Unknown", grids(FrequentListActivityTest.tab));
    }
}
