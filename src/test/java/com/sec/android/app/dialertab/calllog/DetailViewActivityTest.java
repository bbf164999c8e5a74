/*
 * Opens DetailViewActivity, from a tapped call log row or directly with an "id" or "direct" extra,
 * and checks its header, history rows, buttons, options menu and the data it writes back. Each
 * test builds its own fixture after Phone.install: contacts and data rows through Phone helpers,
 * photos and reject-list rows through the content resolver. The static helpers at the end open the
 * screen for a log id, build every history row from the adapter, read texts, visibility and icon
 * resource ids, click a view and return the intent it started, and list the visible menu item ids.
 */
package com.sec.android.app.dialertab.calllog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.Data;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.QuickContactBadge;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DetailViewActivityTest {

    static final String ANNA = "0301234567";
    /**
     * The reject-list provider; Block inserts here and rejected() counts the matching rows.
     */
    static final Uri REJECT = Uri.parse("content://com.sec.android.app.callsetting.allcalls/reject_num");

    @Before
    public void setUp() {
        Phone.install();
    }

    @Test
    public void tapOnCallLogRowShowsContactHeaderAndHistoryOfItsNumber() throws Exception {
        long now = Phone.now();
        long anna = Phone.addContact("Anna Berg", ANNA, true);
        // A 7 by 5 photo, so the badge width of 7 asserted below shows the stored photo is the one
        // displayed.
        addPhoto(anna, 7, 5);
        Phone.addLog(ANNA, 2, 300, now - 2 * 86400000L, 0);
        Phone.addLog(ANNA, 3, 500, now - 2000, 0);
        long tapped = Phone.addLog(ANNA, 1, 100, now - 1000, 65);
        // A log of another number, which must not appear in this history.
        Phone.addLog("0407654321", 2, 100, now - 3000, 3725);
        DialerTabActivity app = Phone.start(Phone.launcher()).get();
        LogsListActivity logs = Phone.showTab(app, 1);
        ListView list = logs.getListView();
        int position = 0;
        // Separators shift positions, so the position of the tapped row is found by its item id.
        while (list.getAdapter().getItemId(position) != tapped) {
            position++;
        }
        list.performItemClick(list.getAdapter().getView(position, null, list), position, tapped);

        Intent started = shadowOf((Activity) app).getNextStartedActivity();
        assertEquals(DetailViewActivity.class.getName(), started.getComponent().getClassName());
        // The started intent carries the log row id in the "id" extra.
        assertEquals(tapped, started.getLongExtra("id", -1));
        DetailViewActivity d = Robolectric.buildActivity(DetailViewActivity.class, started).setup().get();

        assertEquals("Anna Berg", text(d, R.id.detail_name));
        assertEquals(ANNA, text(d, R.id.detail_number));
        assertTrue(shown(d, R.id.detail_contact_starred));
        // With a contact, the plain photo view is hidden and the QuickContactBadge shows the
        // photo.
        assertFalse(shown(d, R.id.detail_photo));
        QuickContactBadge badge = (QuickContactBadge) d.findViewById(R.id.detail_photo_Quick);
        assertEquals(7, ((BitmapDrawable) badge.getDrawable()).getBitmap().getWidth());
        // Newest first, only this number: received voice, missed video, sent message.
        List<View> rows = rows(d);
        assertEquals(3, rows.size());
        assertTrue(text(rows.get(0), R.id.detail_item_date).startsWith("Today "));
        // Detail durations are h:mm:ss with hours unpadded: 65 s gives 0:01:05.
        assertEquals("0:01:05", text(rows.get(0), R.id.detail_item_duration));
        assertEquals(ANNA, text(rows.get(0), R.id.detail_item_number));
        assertEquals(R.drawable.call_received_voicecall, icon(rows.get(0), R.id.detail_item_type));
        assertEquals(R.drawable.logs_list_call, icon(rows.get(0), R.id.detail_item_logtype));
        assertEquals(R.drawable.call_missed_voicecall, icon(rows.get(1), R.id.detail_item_type));
        assertEquals(R.drawable.logs_list_video_call, icon(rows.get(1), R.id.detail_item_logtype));
        assertEquals("0:00:00", text(rows.get(1), R.id.detail_item_duration));
        assertEquals(R.drawable.call_dialled_voicecall, icon(rows.get(2), R.id.detail_item_type));
        assertEquals(View.INVISIBLE, rows.get(2).findViewById(R.id.detail_item_duration).getVisibility());
        // The looked-up name and contact id are written back to every row of the number.
        Cursor c = d.getContentResolver().query(Phone.CALLS, null,
                "number=? AND name='Anna Berg' AND contactid=" + anna, new String[] {ANNA}, null);
        assertEquals(3, c.getCount());
        c.close();
    }

    @Test
    public void buttonsGiveTheIntentsTheCodeBuilds() {
        long anna = Phone.addContact("Anna Berg", ANNA, false);
        // One email address lets the email button start mail to it directly.
        Phone.addData(anna, Email.CONTENT_ITEM_TYPE, "anna@example.com");
        DetailViewActivity d = open(Phone.addLog(ANNA, 1, 100, Phone.now(), 10));
        assertFalse(shown(d, R.id.detail_btn_layout));

        Intent call = click(d, R.id.detail_button_make_call);
        assertEquals(Intent.ACTION_CALL_PRIVILEGED, call.getAction());
        assertEquals("tel:" + ANNA, call.getDataString());
        Intent video = click(d, R.id.detail_button_make_vcall);
        assertEquals("tel:" + ANNA, video.getDataString());
        assertTrue(video.getBooleanExtra("videocall", false));
        Intent sms = click(d, R.id.detail_button_send_msg);
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("sms:" + ANNA, sms.getDataString());
        assertEquals("anna@example.com",
                click(d, R.id.detail_button_send_email).getData().getSchemeSpecificPart());

        // Several addresses: a list to choose from.
        Phone.addData(anna, Email.CONTENT_ITEM_TYPE, "anna@work.example");
        d = open(Phone.addLog(ANNA, 1, 100, Phone.now(), 10));
        // With two addresses the click starts nothing yet; a dialog list appears and item 1 picks
        // the second address.
        assertEquals(null, click(d, R.id.detail_button_send_email));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals("anna@work.example",
                shadowOf(d).getNextStartedActivity().getData().getSchemeSpecificPart());

        // A number that is no contact: its number as name, the placeholder, create contact.
        d = open(Phone.addLog("0407654321", 2, 100, Phone.now(), 10));
        assertEquals("0407654321", text(d, R.id.detail_name));
        assertFalse(shown(d, R.id.detail_number));
        assertFalse(shown(d, R.id.detail_button_send_email));
        assertTrue(shown(d, R.id.detail_photo));
        assertFalse(shown(d, R.id.detail_photo_Quick));
        assertFalse(shown(d, R.id.detail_contact_starred));
        // Both the create button and the placeholder photo are expected to give the same
        // insert-or-edit intent, carrying the number in the "phone" extra.
        for (int id : new int[] {R.id.detail_button_createcontacts, R.id.detail_photo}) {
            Intent create = click(d, id);
            assertEquals(Intent.ACTION_INSERT_OR_EDIT, create.getAction());
            assertEquals("vnd.android.cursor.item/raw_contact", create.getType());
            assertEquals("0407654321", create.getStringExtra("phone"));
        }
    }

    @Test
    public void menuBlocksUnblocksAndActsOnTheNumber() {
        long anna = Phone.addContact("Anna Berg", ANNA, false);
        DetailViewActivity d = open(Phone.addLog(ANNA, 1, 100, Phone.now(), 10));
        assertEquals(Arrays.asList(R.id.Detail_Block, R.id.Detail_ViewContact,
                R.id.Detail_EditNumber, R.id.Detail_SendInfo, R.id.Detail_Clear), menu(d));

        // Block adds one reject row and a toast; menu() runs onPrepareOptionsMenu again, so the
        // first item now reads UnBlock.
        shadowOf(d).clickMenuItem(R.id.Detail_Block);
        assertEquals(1, rejected(ANNA));
        assertEquals(d.getString(R.string.added_block), ShadowToast.getTextOfLatestToast());
        assertEquals(R.id.Detail_UnBlock, (int) menu(d).get(0));
        shadowOf(d).clickMenuItem(R.id.Detail_UnBlock);
        assertEquals(0, rejected(ANNA));
        assertEquals(R.id.Detail_Block, (int) menu(d).get(0));

        shadowOf(d).clickMenuItem(R.id.Detail_ViewContact);
        assertEquals("content://com.android.contacts/contacts/" + anna,
                shadowOf(d).getNextStartedActivity().getDataString());
        shadowOf(d).clickMenuItem(R.id.Detail_EditNumber);
        Intent dial = shadowOf(d).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:" + ANNA, dial.getDataString());
        shadowOf(d).clickMenuItem(R.id.Detail_SendInfo);
        Intent info = shadowOf(d).getNextStartedActivity();
        assertEquals("vnd.android-dir/mms-sms", info.getType());
        assertEquals("Anna Berg, " + ANNA, info.getStringExtra("sms_body"));
        shadowOf(d).clickMenuItem(R.id.Detail_Clear);
        Intent clear = shadowOf(d).getNextStartedActivity();
        assertEquals(LogDetailDeleteActivity.class.getName(), clear.getComponent().getClassName());
        // Clear opens LogDetailDeleteActivity with a selection on the number, so every row of the
        // number is removed.
        assertEquals("number='" + ANNA + "'", clear.getStringExtra("SQL"));

        // No contact: no view contact, no send info; a full reject list (30) takes no more.
        d = open(Phone.addLog("0407654321", 1, 100, Phone.now(), 10));
        assertEquals(Arrays.asList(R.id.Detail_Block, R.id.Detail_EditNumber, R.id.Detail_Clear),
                menu(d));
        // Thirty rejected numbers fill the list; Block then adds nothing and toasts
        // rejectlist_full.
        for (int i = 0; i < 30; i++) {
            ContentValues v = new ContentValues();
            v.put("reject_number", "09" + i);
            d.getContentResolver().insert(REJECT, v);
        }
        shadowOf(d).clickMenuItem(R.id.Detail_Block);
        assertEquals(0, rejected("0407654321"));
        assertEquals(d.getString(R.string.rejectlist_full), ShadowToast.getTextOfLatestToast());
    }

    @Test
    @Config(shadows = RecordingTelecom.class)
    public void missedCallAlertOpensNewestMissedCallAndClearsItsMarks() {
        long now = Phone.now();
        Phone.addLog("0111", 3, 100, now - 3000, 0);
        Phone.addLog("0222", 3, 500, now - 2000, 0);
        Phone.addLog("0333", 2, 500, now - 1000, 40);
        Phone.addLog("0444", 1, 100, now, 40);

        // No "id" extra, only "direct": the screen is expected to open the newest missed call,
        // 0222 (type 3, two seconds ago), not the newer calls of other types.
        DetailViewActivity d = Robolectric.buildActivity(DetailViewActivity.class,
                new Intent(Phone.context(), DetailViewActivity.class).putExtra("direct", true))
                .setup().windowFocusChanged(true).get();

        assertEquals("0222", text(d, R.id.detail_name));
        Cursor c = d.getContentResolver().query(Phone.CALLS, null, "new=1", null, null);
        // No row keeps new=1 afterwards, and the missed-call notice is cancelled once through the
        // telecom shadow.
        assertEquals(0, c.getCount());
        c.close();
        assertEquals(1, RecordingTelecom.missedCallsCancelled);
    }

    @Test
    public void unknownPrivateAndPayphoneShowOnlyTheirRowAndOnlyClear() {
        // Each special number maps to its display name; the earlier missed row of the same kind is
        // not grouped into the history, which keeps one row.
        String[][] kinds = {{"-1", "Unknown"}, {"-2", "Private number"}, {"-3", "Payphone"}};
        for (String[] kind : kinds) {
            Phone.addLog(kind[0], 3, 100, Phone.now() - 5000, 0);
            long id = Phone.addLog(kind[0], 1, 100, Phone.now(), 30);
            DetailViewActivity d = open(id);
            assertEquals(kind[1], text(d, R.id.detail_name));
            assertFalse(shown(d, R.id.detail_number));
            assertEquals(1, rows(d).size());
            assertEquals(kind[1], text(rows(d).get(0), R.id.detail_item_number));
            assertFalse(shown(d, R.id.detail_contact_btn_layout));
            assertFalse(shown(d, R.id.detail_btn_layout));
            assertEquals(Arrays.asList(R.id.Detail_Clear), menu(d));
            shadowOf(d).clickMenuItem(R.id.Detail_Clear);
            // For these numbers Clear selects by _id, so only the opened row is deleted.
            assertEquals("_id=" + id, shadowOf(d).getNextStartedActivity().getStringExtra("SQL"));
        }
    }

    @Test
    public void voicemailAndSipNumbersHideTheButtonsTheyCannotUse() {
        // The voicemail number is set after create and before start, hence the step-by-step
        // controller instead of setup().
        ActivityController<DetailViewActivity> c = Robolectric.buildActivity(DetailViewActivity.class,
                intent(Phone.addLog("0555", 1, 100, Phone.now(), 10))).create();
        shadowOf(c.get().getSystemService(TelephonyManager.class)).setVoiceMailNumber("0555");
        DetailViewActivity d = c.start().resume().visible().get();
        assertEquals("Voicemail", text(d, R.id.detail_name));
        assertEquals("0555", text(d, R.id.detail_number));
        assertFalse(shown(d, R.id.detail_button_make_vcall));
        assertFalse(shown(d, R.id.detail_button_send_msg));
        assertFalse(shown(d, R.id.detail_btn_layout));
        assertEquals(Arrays.asList(R.id.Detail_Clear), menu(d));

        // A number in address form: no video button, the message button stays, and calls go out
        // with a sip URI.
        d = open(Phone.addLog("alice@example.com", 2, 100, Phone.now(), 10));
        assertFalse(shown(d, R.id.detail_button_make_vcall));
        assertTrue(shown(d, R.id.detail_button_send_msg));
        Uri sip = click(d, R.id.detail_button_make_call).getData();
        assertEquals("sip", sip.getScheme());
        assertEquals("alice@example.com", sip.getSchemeSpecificPart());
    }

    @Test
    public void historyDatesFollowTheDateSettingAndDurationsReadHoursMinutesSeconds() {
        Calendar march5 = Calendar.getInstance();
        march5.set(2020, Calendar.MARCH, 5, 12, 0);
        Phone.addLog(ANNA, 1, 100, march5.getTimeInMillis(), 59);
        Phone.addLog(ANNA, 1, 100, Phone.now() - 86400000L, 3725);
        long id = Phone.addLog(ANNA, 1, 200, Phone.now(), 0);
        // Pairs of date setting and expected date prefix; a null setting gives the same
        // month-first order as MM-dd-yyyy.
        String[][] formats = {{null, "03/05/2020 "}, {"MM-dd-yyyy", "03/05/2020 "},
                {"dd-MM-yyyy", "05/03/2020 "}, {"yyyy-MM-dd", "2020/03/05 "}};
        for (String[] format : formats) {
            Settings.System.putString(Phone.context().getContentResolver(),
                    Settings.System.DATE_FORMAT, format[0]);
            List<View> rows = rows(open(id));
            assertEquals(View.INVISIBLE, rows.get(0).findViewById(R.id.detail_item_duration).getVisibility());
            assertTrue(text(rows.get(1), R.id.detail_item_date).startsWith("Yesterday "));
            // 3725 s is 1 h 2 min 5 s, shown 1:02:05.
            assertEquals("1:02:05", text(rows.get(1), R.id.detail_item_duration));
            assertTrue(text(rows.get(2), R.id.detail_item_date).startsWith(format[1]));
            assertEquals("0:00:59", text(rows.get(2), R.id.detail_item_duration));
        }
    }

    static Intent intent(long id) {
        return new Intent(Phone.context(), DetailViewActivity.class).putExtra("id", id);
    }

    static DetailViewActivity open(long id) {
        return Robolectric.buildActivity(DetailViewActivity.class, intent(id)).setup().get();
    }

    /**
     * getView with a null convertView builds every row fresh, including rows a real list would not
     * have laid out.
     */
    static List<View> rows(Activity d) {
        ListView list = (ListView) d.findViewById(R.id.detail_item_list);
        ListAdapter adapter = list.getAdapter();
        List<View> rows = new ArrayList<View>();
        for (int i = 0; i < adapter.getCount(); i++) {
            rows.add(adapter.getView(i, null, list));
        }
        return rows;
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    static String text(Activity a, int id) {
        // Searches the whole window, so header views outside the list are found too.
        return text(a.getWindow().getDecorView(), id);
    }

    static boolean shown(Activity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    static int icon(View row, int id) {
        // The drawable resource id the image was created from, read through its Robolectric
        // shadow.
        return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** Clicks the view and returns the intent it started, or null. */
    static Intent click(Activity a, int id) {
        a.findViewById(id).performClick();
        return shadowOf(a).getNextStartedActivity();
    }

    /** Ids of the options menu items the detail shows, in menu order. */
    static List<Integer> menu(DetailViewActivity d) {
        // A PopupMenu supplies a real Menu to fill; onPrepareOptionsMenu runs after
        // onCreateOptionsMenu so per-number visibility applies, and only visible items are kept.
        Menu menu = new PopupMenu(d, d.findViewById(R.id.detail_name)).getMenu();
        d.onCreateOptionsMenu(menu);
        d.onPrepareOptionsMenu(menu);
        List<Integer> ids = new ArrayList<Integer>();
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (item.isVisible()) {
                ids.add(item.getItemId());
            }
        }
        return ids;
    }

    static int rejected(String number) {
        Cursor c = Phone.context().getContentResolver().query(REJECT, null, "reject_number=?",
                new String[] {number}, null);
        int n = c.getCount();
        c.close();
        return n;
    }

    /**
     * Inserts a blank PNG of the given size as a Photo data row, using the contact id as its
     * raw_contact_id.
     */
    static void addPhoto(long contactId, int width, int height) {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
                .compress(Bitmap.CompressFormat.PNG, 100, png);
        ContentValues v = new ContentValues();
        v.put("raw_contact_id", contactId);
        v.put("mimetype", Photo.CONTENT_ITEM_TYPE);
        v.put(Photo.PHOTO, png.toByteArray());
        Phone.context().getContentResolver().insert(Data.CONTENT_URI, v);
    }
}
