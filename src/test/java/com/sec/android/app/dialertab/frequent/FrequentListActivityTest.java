/*
 * Robolectric tests drive the frequent tab of DialerTabActivity: phoneBook seeds contacts and
 * call-log rows, open starts the app from the launcher and switches to the tab. Results are read
 * as the texts on screen, the intents the app asks for and the rows left in the providers. The
 * helpers share the static app and tab that open sets, so open has to run before option, started,
 * tap or pick. The options tested are list or grid view and which section comes first; both are
 * expected to survive a fresh open.
 */
package com.sec.android.app.dialertab.frequent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityThread;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.sec.android.app.dialertab.DialerTabActivity;
import com.sec.android.app.dialertab.R;
import com.sec.android.app.dialertab.calllog.DetailViewActivity;
import com.sec.android.app.dialertab.host.Phone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** The frequent tab: its list and grids, menus, taps, long presses and sweeps. */
@RunWith(RobolectricTestRunner.class)
public class FrequentListActivityTest {

    /**
     * Expected list rows of phoneBook, one per bar: a frequent row shows name, number and call
     * count, e.g. "Carol 0101112222 3"; a number with no contact shows "No name"; the "-1" number
     * shows as "Unknown".
     */
    static final String LIST = "Favourites|Alice|Bob|Frequent|Carol 0101112222 3|0103334444 No name 1"
            + "|Unknown No name 1";
    /**
     * Set by each call to open and used by started to find the activities the app asked for.
     */
    static DialerTabActivity app;
    /**
     * The tab open switched to; each open replaces it with the newly shown instance.
     */
    static FrequentListActivity tab;

    @Before
    public void setUp() {
        Phone.install();
    }

    /**
     * Carol (contact 1, not starred) called three times, 0103334444 once, an unknown number once;
     * Alice (2) and Bob (3, no phone) starred. The log keeps the name and contact of a known caller.
     */
    static void phoneBook() {
        long now = Phone.now();
        Phone.addContact("Carol", "0101112222", false);
        Phone.addContact("Alice", "0105556666", true);
        Phone.addContact("Bob", null, true);
        // Dates now-2000, now-1000 and now, so i = 2 gives Carol's newest row.
        for (int i = 0; i < 3; i++) {
            Phone.addLog("0101112222", 2, 100, now - (2 - i) * 1000, 10);
        }
        Phone.addLog("0103334444", 1, 100, now - 5000, 10);
        // The "-1" number is the one LIST shows as "Unknown".
        Phone.addLog("-1", 3, 100, now - 6000, 0);
        ContentValues v = new ContentValues();
        v.put("name", "Carol");
        v.put("contactid", 1);
        // Runs after the logs are added so that all three of Carol's rows carry her name and
        // contact id 1.
        Phone.context().getContentResolver().update(Phone.CALLS, v, "number=?",
                new String[] {"0101112222"});
    }

    /** Starts the app and chooses the frequent tab. */
    static ActivityController<DialerTabActivity> open() {
        ActivityController<DialerTabActivity> home = Phone.start(Phone.launcher());
        app = home.get();
        // Tab index 2 is the frequent tab.
        tab = Phone.showTab(app, 2);
        return home;
    }

    /** The shown texts of a view, joined by blanks. */
    static String texts(View v) {
        // Hidden views give an empty text, so hidden placeholders and hidden sections drop out of
        // the result.
        if (!v.isShown()) {
            return "";
        }
        if (v instanceof TextView) {
            return ((TextView) v).getText().toString();
        }
        StringBuilder sb = new StringBuilder();
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                String t = texts(((ViewGroup) v).getChildAt(i));
                // Adds a blank only between two non-empty parts: children "", "Alice", "" give
                // "Alice".
                sb.append(sb.length() > 0 && !t.isEmpty() ? " " : "").append(t);
            }
        }
        return sb.toString();
    }

    /** The rows of a list, one text each, joined by bars. */
    static String rows(ListView list) {
        StringBuilder sb = new StringBuilder();
        // Only the children laid out on screen are read, so index i matches the child index that
        // tap and pick use.
        for (int i = 0; i < list.getChildCount(); i++) {
            sb.append(i > 0 ? "|" : "").append(texts(list.getChildAt(i)));
        }
        return sb.toString();
    }

    /** Picks an options-menu item by the title the tab gives it. */
    static void option(String title) {
        // Builds a fresh menu on every call, so visibility follows the tab's current state, e.g.
        // "Grid view" versus "List view".
        RoboMenu menu = new RoboMenu(tab);
        tab.onCreateOptionsMenu(menu);
        tab.onPrepareOptionsMenu(menu);
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (item.isVisible() && title.equals(item.getTitle().toString())) {
                tab.onOptionsItemSelected(item);
                Phone.settle();
                return;
            }
        }
        // Reached only when no visible item has the title, which fails the test.
        fail("no menu item " + title);
    }

    /** The next activity the app asked for. */
    static Intent started() {
        Intent i = shadowOf((Activity) app).getNextStartedActivity();
        // Robolectric's getNextStartedActivity removes the intent it returns, so each intent is
        // seen once and null means nothing more was started.
        return i != null ? i : shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** The items of the context menu on screen. */
    static List<String> menu() {
        // The context menu is shown as an AlertDialog whose list adapter holds the MenuItems.
        ListAdapter items = ShadowAlertDialog.getLatestAlertDialog().getListView().getAdapter();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < items.getCount(); i++) {
            titles.add(((MenuItem) items.getItem(i)).getTitle().toString());
        }
        return titles;
    }

    /** Long-presses a view, then picks the context-menu item. */
    static void pick(View view, String title) {
        view.performLongClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog position is the title's index in the shown menu, so callers name items rather
        // than count them.
        shadowOf(dialog).clickOnItem(menu().indexOf(title));
        Phone.settle();
    }

    static int count(Uri uri, String selection) {
        // The try-with-resources closes the cursor after counting.
        try (Cursor c = Phone.context().getContentResolver().query(uri, null, selection, null, null)) {
            return c.getCount();
        }
    }

    @Test
    public void listShowsFavouritesThenFrequentNumbersWithTheirCounts() {
        phoneBook();
        open();
        assertEquals(LIST, rows(tab.getListView()));
    }

    @Test
    public void emptySectionsShowTheirPlaceholderInListAndGrid() {
        open();
        // With no contacts and no logs, each section shows its placeholder row.
        assertEquals("Favourites|No favourites|Frequent|No frequent calls", rows(tab.getListView()));
        RoboMenu menu = new RoboMenu(tab);
        tab.onCreateOptionsMenu(menu);
        tab.onPrepareOptionsMenu(menu);
        // Remove stays hidden while there is nothing to remove.
        assertFalse(menu.findItem(R.id.Frequent_Remove).isVisible());
        option("Grid view");
        assertEquals("Favourites No favourites Frequent No frequent calls",
                texts(tab.findViewById(R.id.grid_type_layout)));
    }

    @Test
    public void frequentFirstSwapsTheSectionsAndIsKept() {
        phoneBook();
        open();
        option("Frequent first");
        assertEquals("Frequent|Carol 0101112222 3|0103334444 No name 1|Unknown No name 1"
                + "|Favourites|Alice|Bob", rows(tab.getListView()));
        // A second open starts a new activity, so the frequent-first order has to be kept across
        // starts.
        open();
        assertTrue(rows(tab.getListView()).startsWith("Frequent|Carol"));
        option("Favourites first");
        assertEquals(LIST, rows(tab.getListView()));
    }

    @Test
    public void gridViewShowsPhotosAndNamesAndIsKept() throws Exception {
        phoneBook();
        // A 200 by 200 PNG stored as photo data of raw contact 2, Alice.
        Bitmap photo = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        photo.compress(Bitmap.CompressFormat.PNG, 100, png);
        ContentValues v = new ContentValues();
        v.put("raw_contact_id", 2);
        v.put("mimetype", ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE);
        v.put("data15", png.toByteArray());
        Phone.context().getContentResolver().insert(ContactsContract.Data.CONTENT_URI, v);
        open();
        option("Grid view");
        // Reopening checks that grid view is kept: the list is hidden and the grid layout holds
        // the texts.
        open();
        assertFalse(tab.getListView().isShown());
        assertEquals("Favourites Alice Bob Frequent Carol 0103334444 Unknown",
                texts(tab.findViewById(R.id.grid_type_layout)));
        // Alice's photo takes the cell of the default image, by which the tab sizes each grid row.
        ImageView alice = (ImageView) ((GridView) tab.findViewById(R.id.photo_grid1)).getChildAt(0)
                .findViewById(R.id.grid_contact_photo);
        assertTrue(alice.getDrawable() instanceof BitmapDrawable);
        // Checks the height of Alice's photo cell against the default image's intrinsic height.
        assertEquals(tab.getResources().getDrawable(R.drawable.logs_default_image_l).getIntrinsicHeight(),
                alice.getHeight());
        option("Frequent first");
        assertEquals("Frequent Carol 0103334444 Unknown Favourites Alice Bob",
                texts(tab.findViewById(R.id.grid_type_layout)));
        option("List view");
        // Frequent first is still chosen, so LIST with its favourites block moved to the end:
        // "Frequent|Carol 0101112222 3|...|Unknown No name 1|Favourites|Alice|Bob".
        assertEquals(LIST.replace("Favourites|Alice|Bob|", "") + "|Favourites|Alice|Bob",
                rows(tab.getListView()));
    }

    /** Taps an item of a list or grid and returns the activity the app asked for. */
    static Intent tap(AdapterView<?> view, int position) {
        // Passes the child view, its position and the adapter id, as a real tap would.
        view.performItemClick(view.getChildAt(position), position, view.getItemIdAtPosition(position));
        Phone.settle();
        return started();
    }

    static void assertOpensLogOf(String number, Intent detail) {
        assertEquals(DetailViewActivity.class.getName(), detail.getComponent().getClassName());
        // The newest row of the number.
        Cursor newest = Phone.context().getContentResolver().query(Phone.CALLS, new String[] {"_id"},
                "number=?", new String[] {number}, "date DESC LIMIT 1");
        newest.moveToFirst();
        // The -1 default makes a missing "id" extra fail, because every row id comes from the
        // provider.
        assertEquals(newest.getLong(0), detail.getLongExtra("id", -1));
        newest.close();
    }

    @Test
    public void tapOpensTheNumbersLogOrTheFavouritesContactInListAndGrid() {
        phoneBook();
        open();
        // Rows are Favourites 0, Alice 1, Bob 2, Frequent 3, Carol 4.
        assertOpensLogOf("0101112222", tap(tab.getListView(), 4));
        assertEquals("content://com.android.contacts/contacts/2", tap(tab.getListView(), 1).getDataString());
        option("Grid view");
        // The frequent grid holds Carol, 0103334444 and Unknown, so cell 2 is the "-1" number.
        assertOpensLogOf("-1", tap((GridView) tab.findViewById(R.id.photo_grid2), 2));
        // Cell 0 of the favourites grid is Alice, contact 2.
        Intent contact = tap((GridView) tab.findViewById(R.id.photo_grid1), 0);
        assertEquals(Intent.ACTION_VIEW, contact.getAction());
        assertEquals("content://com.android.contacts/contacts/2", contact.getDataString());
    }

    @Test
    public void frequentEntryMenuItemsDoWhatTheySay() {
        phoneBook();
        open();
        View carol = tab.getListView().getChildAt(4);
        carol.performLongClick();
        assertEquals(List.of("Call 0101112222", "Send message", "Edit number before call",
                "View contact", "Send contact info", "Add to reject list", "Remove"), menu());
        // Each pair gives an item title and the action, data and "sms_body" extra it should start;
        // "Send contact info" has null data and the contact as its text.
        String[][] intents = {
            {"Call 0101112222", "android.intent.action.CALL_PRIVILEGED tel:0101112222"},
            {"Send message", "android.intent.action.SENDTO sms:0101112222"},
            {"Edit number before call", "android.intent.action.DIAL tel:0101112222"},
            {"View contact", "android.intent.action.VIEW content://com.android.contacts/contacts/1"},
            {"Send contact info", "android.intent.action.VIEW null Carol, 0101112222"},
        };
        for (String[] item : intents) {
            pick(carol, item[0]);
            Intent i = started();
            String extra = i.getStringExtra("sms_body");
            assertEquals(item[1], i.getAction() + " " + i.getDataString() + (extra == null ? "" : " " + extra));
        }
        // Adding stores one row with the number in the reject table.
        pick(carol, "Add to reject list");
        assertEquals(1, count(Uri.parse("content://com.sec.android.app.callsetting.allcalls/reject_num"),
                "reject_number='0101112222'"));
        // Once the number is rejected the same menu offers the reverse item; using it leaves the
        // reject table empty.
        pick(carol, "Remove from reject list");
        assertEquals(0, count(Uri.parse("content://com.sec.android.app.callsetting.allcalls/reject_num"),
                null));
        // Child 6 is the "-1" number, whose only item is Remove.
        View unknown = tab.getListView().getChildAt(6);
        unknown.performLongClick();
        assertEquals(List.of("Remove"), menu());
        // Child 5 has no contact, so "Add to contacts" takes the place of "View contact" and "Send
        // contact info".
        View other = tab.getListView().getChildAt(5);
        other.performLongClick();
        assertEquals(List.of("Call 0103334444", "Send message", "Edit number before call",
                "Add to contacts", "Add to reject list", "Remove"), menu());
        pick(other, "Add to contacts");
        assertEquals(Intent.ACTION_INSERT_OR_EDIT, started().getAction());
        pick(carol, "Remove");
        // With Carol gone the rows move up, so child 5 is now the "-1" number.
        pick(tab.getListView().getChildAt(5), "Remove");
        assertEquals("Favourites|Alice|Bob|Frequent|0103334444 No name 1", rows(tab.getListView()));
        // Only one call row still counts as frequent: Carol's three rows and the "-1" row no
        // longer do.
        assertEquals(1, count(Phone.CALLS, "frequent != 0"));
    }

    @Test
    public void favouriteMenuOffersTheLongPressedFavouritesOwnPhone() throws Exception {
        phoneBook();
        ((ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation().setInTouchMode(false);
        open();
        ListView list = tab.getListView();
        list.requestFocus();
        app.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN));
        // One step down from the top lands on position 1, Alice.
        assertEquals(1, list.getSelectedItemPosition());
        // Drawing the screen reads every shown row through the list's cursor.
        Phone.screenshot(app, "frequent_alice_selected");
        // A long press of the centre key, which goes to the selected row without asking its id.
        app.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
        // A second of idle time between down and up makes the centre press a long press.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        app.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER));
        assertEquals(List.of("Call 0105556666", "Send message", "Edit number before call",
                "View contact", "Send contact info", "Add to reject list", "Remove"), menu());
        // Item 3 is "View contact", which opens Alice, contact 2.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
        assertEquals("content://com.android.contacts/contacts/2", started().getDataString());
        // Child 2 is Bob, contact 3, who has no phone.
        pick(list.getChildAt(2), "View contact");
        assertEquals("content://com.android.contacts/contacts/3", started().getDataString());
        pick(list.getChildAt(2), "Remove");
        assertEquals(LIST.replace("|Bob", ""), rows(list));
        // Removing a favourite unstars the contact, leaving only Alice starred.
        assertEquals(1, count(ContactsContract.Contacts.CONTENT_URI, "starred=1"));
    }

    @Test
    public void gridMenusActOnTheLongPressedItem() {
        phoneBook();
        open();
        option("Grid view");
        GridView favourites = (GridView) tab.findViewById(R.id.photo_grid1);
        GridView frequent = (GridView) tab.findViewById(R.id.photo_grid2);
        // Frequent cells are Carol 0, 0103334444 1 and the "-1" number 2; favourite cells are
        // Alice 0 and Bob 1.
        frequent.getChildAt(1).performLongClick();
        assertEquals(List.of("Call 0103334444", "Send message", "Edit number before call",
                "Add to contacts", "Add to reject list", "Remove"), menu());
        pick(frequent.getChildAt(0), "View contact");
        assertEquals("content://com.android.contacts/contacts/1", started().getDataString());
        pick(favourites.getChildAt(0), "Send contact info");
        assertEquals("Alice, 0105556666", started().getStringExtra("sms_body"));
        // Bob has no phone, so his menu holds only "View contact" and "Remove".
        favourites.getChildAt(1).performLongClick();
        assertEquals(List.of("View contact", "Remove"), menu());
        pick(frequent.getChildAt(2), "Remove");
        pick(favourites.getChildAt(0), "Remove");
        assertEquals("Favourites Bob Frequent Carol 0103334444",
                texts(tab.findViewById(R.id.grid_type_layout)));
        // The "-1" number has no rows left that count as frequent.
        assertEquals(0, count(Phone.CALLS, "number='-1' AND frequent != 0"));
    }

    /** Drags a row of the list sideways by the given share of its width, in steps. */
    static void sweep(ListView list, int position, float share) {
        View row = list.getChildAt(position);
        long t = SystemClock.uptimeMillis();
        // Starts at the list's horizontal centre and the row's vertical centre.
        float x = list.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Five moves, 20 apart in event time, each a fifth of the way: share -0.6 on width W
        // reaches x-0.12W, x-0.24W and so on to x-0.6W.
        for (int i = 1; i <= 5; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE,
                    x + share * list.getWidth() * i / 5, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP,
                x + share * list.getWidth(), y, 0));
        // Runs the work the sweep posted, so any started activity is recorded before the caller
        // checks.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void sweepLeftCallsAndRightMessagesWhereThereIsANumber() {
        phoneBook();
        open();
        ListView list = tab.getListView();
        // Left over Alice calls her number.
        sweep(list, 1, -0.6f);
        Intent call = started();
        assertEquals("android.intent.action.CALL_PRIVILEGED tel:0105556666", call.getAction() + " " + call.getDataString());
        // Right over Carol sends her a message.
        sweep(list, 4, 0.6f);
        Intent sms = started();
        assertEquals("android.intent.action.SENDTO sms:0101112222", sms.getAction() + " " + sms.getDataString());
        // A sweep of 0.3 of the width starts nothing.
        sweep(list, 4, 0.3f);
        // Bob has no number, so neither direction starts anything for him.
        sweep(list, 2, -0.6f);
        sweep(list, 6, 0.6f);
        // started removed the earlier intents, so null shows that none of the last three sweeps
        // started anything.
        assertNull(started());
    }

    @Test
    public void addFavouritesAsksTheContactsPickerForAFavourite() {
        open();
        option("Add favourites");
        Intent pick = started();
        // Options menu "Add favourites" asks the contacts picker through this action, with
        // "favorite" as the "additional" extra.
        assertEquals("intent.action.INTERACTION_LIST", pick.getAction());
        assertEquals("favorite", pick.getStringExtra("additional"));
    }

    @Test
    public void rowsAfterTheCentreSeparatorBelongToTheSecondSection() {
        // Favourites first: the frequent separator (-15) at 3.
        assertFalse(FrequentListActivity.getIsFrequentView(3, 3, -15));
        // The separator's own position 3 is not in the frequent section; position 4 after it is.
        assertTrue(FrequentListActivity.getIsFrequentView(4, 3, -15));
        // Frequent first: the favourites separator (-10) at 3.
        assertTrue(FrequentListActivity.getIsFrequentView(2, 3, -10));
        assertFalse(FrequentListActivity.getIsFrequentView(4, 3, -10));
        // With 0 as the third argument, position 9 after the separator at 3 counts as frequent.
        assertTrue(FrequentListActivity.getIsFrequentView(9, 3, 0));
    }
}
