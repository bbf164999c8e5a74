/*
 * Shows one call-log entry from LogsDBProvider: a header with name, number, photo and star, a list
 * of past log rows, action buttons, and menu items for calling, messaging, email, blocking,
 * contact creation and deletion. LogsId picks the entry, taken from the intent's "id", from saved
 * state, or, for a "direct" launch, from the newest row matching a fixed type/logtype filter.
 * onStart calls fillData every time. fillData reads the row, resolves the number against Contacts,
 * writes the match back onto the log, and sets the fields that the menu, click handlers and
 * onActivityResult read later. Deletion runs through LogDetailDeleteActivity with a WHERE string,
 * and the list cursor lives from onStart to onStop.
 */
package com.sec.android.app.dialertab.calllog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.telecom.TelecomManager;
import android.telephony.PhoneNumberUtils;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.QuickContactBadge;
import android.widget.TextView;

import com.sec.android.app.dialertab.DialerTabActivity;
import com.sec.android.app.dialertab.R;
import com.sec.android.app.dialertab.dialer.ContactsUtils;

import java.util.Calendar;

/**
 * Most members read state that fillData leaves behind (mNumber, mIsUnknown, ContactId,
 * sendSelection, isVoiceMailNumber), so their behaviour follows the most recent fill done in
 * onStart.
 */
public class DetailViewActivity extends Activity {
    private Calendar mCalendar;
    /**
     * Column order matters because fillData reads by position: 1 is name, 2 is number, 7 is
     * contactid and 8 is name_reversed. A column inserted before any of these would shift those
     * reads.
     */
    public static final String[] DETAIL_CALL_LOG_PROJECTION = { "_id",
        "name", "number", "date",
        "duration", "type",
        "logtype", "contactid",
        "name_reversed"};
    /**
     * Holds the contact name for the chosen name order when the phone lookup matches; the
     * send-info menu item replaces a null here with the no_name string.
     */
    private String mName;
    /**
     * Holds the dialable number, or for sentinel entries the localized label; block, unblock,
     * edit, call, SMS, video call and create-contact actions all read it at click time.
     */
    private String mNumber;

    /**
     * Addresses of the linked contact, rebuilt by fillData when ContactId > 0; a position in the
     * chooser dialog indexes this array directly.
     */
    private String[] mEmail = null;
    /**
     * The row count of the email query; the email button opens mailto directly for 1, shows a
     * chooser for more than 1, and does nothing for 0.
     */
    private int mEmailCount;
    /**
     * Starts at -1, takes the log row's contactid, then is overwritten by the phone lookup: 0 when
     * no contact matches, the contact _id when one does. Only values > 0 enable view-contact,
     * send-info, email and photo handling.
     */
    private int ContactId = -1;
    /**
     * Scratch id from the phone lookup; fillData resets it to -1 after use so that a later fill
     * with no match yields ContactId 0.
     */
    private int NewContactId = -1;
    /**
     * Set from the "direct" extra; onWindowFocusChanged consumes it once, so the missed-call
     * notification is cancelled at most once per resume.
     */
    private boolean mDirectEnter = false;
    /**
     * WHERE clause of the form number='...' selecting every log row for this number; it is saved
     * across recreation and passed to deletion and re-query. Unknown entries leave it untouched
     * and use "_id=" clauses instead.
     */
    private String sendSelection = null;
    /**
     * The _id of the shown row: -1 when the intent has no "id", and 0 when a direct launch finds
     * no matching row.
     */
    private long LogsId;
    /**
     * Only ever set to true, by fillData, when the number equals the telephony voicemail number;
     * it hides menu items, video call, SMS and the create-contact layout.
     */
    boolean isVoiceMailNumber = false;
    /**
     * Only affects the header label chosen in fillData.
     */
    boolean isEmergencyNumber = false;
    /**
     * True for the -1/-2/-3 sentinel entries; switches deletion and re-query to the single row by
     * _id and hides the contact and number actions.
     */
    boolean mIsUnknown = false;
    /**
     * Backs the list adapter; it is opened in fillData (from onStart) and closed in onStop, so the
     * list is rebuilt by the next start.
     */
    Cursor mDetailCursor = null;
    /**
     * Assigned in onCreate after setContentView; fillData in onStart relies on it being set.
     */
    ListView mDetailListView = null;

    /**
     * Re-reads "direct" on each resume, which re-arms the one-shot notification cancel in
     * onWindowFocusChanged.
     */
    @Override
    protected void onResume() {
        super.onResume();

        Intent saIntent = getIntent();

        if (saIntent != null)
            mDirectEnter = saIntent.getBooleanExtra("direct", false);

        // if call has entered from alert screen then reset the logs db for new
        // missed calls.
        if (mDirectEnter)
            resetNewMissedCallsFlag();
    }

    /**
     * The flag is cleared before the focus check, so if the first callback reports a loss of focus
     * the cancel is skipped until onResume sets the flag again.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        if (mDirectEnter == false)
            return;

        mDirectEnter = false;

        if (hasFocus == false)
            return;

        // cancelMissedCallsNotification needs a permission; catching SecurityException turns a
        // refusal into a log line rather than a crash.
        try {
            TelecomManager phone = (TelecomManager) getSystemService(Context.TELECOM_SERVICE);
            if (phone != null) {
                phone.cancelMissedCallsNotification();
            } else {
                Log.w("DetailViewActivity",
                        "Telephony service is null, can't call "
                                + "cancelMissedCallsNotification");
            }
         // Catch security exception.
        } catch (SecurityException securityException) {
            Log.e("DetailViewActivity", "Failed to clear missed "
                    + "calls notification due to security exception");
        }
    }

    /**
     * Stores the system 24-hour flag and date pattern in DialerTabActivity's static fields, then
     * rebuilds the whole screen for LogsId.
     */
    @Override
    protected void onStart() {
        super.onStart();

        // Get time_format
        DialerTabActivity.m24TimeFormat = DateFormat.is24HourFormat(this);
        // get date_format
        DialerTabActivity.mDateFormat = Settings.System.getString(
                DetailViewActivity.this.getContentResolver(),
                Settings.System.DATE_FORMAT);
        // Settings returns null when no date format was ever chosen, so a month-day-year pattern
        // is used.
        if (DialerTabActivity.mDateFormat == null) {
            DialerTabActivity.mDateFormat = "MM-dd-yyyy";
        }
        mCalendar = Calendar.getInstance();
        mCalendar.setTimeInMillis(System.currentTimeMillis());

        // LogsId is autoboxed to Long. Because this runs on every start, coming back from another
        // activity re-queries the log and contacts and creates a new mDetailCursor.
        fillData(LogsId);
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Closes the cursor from the last fillData, pairing with the query made in onStart.
        if (mDetailCursor != null)
            mDetailCursor.close();
    }

    /**
     * Chooses LogsId from three sources in priority order: the direct launch, then saved state,
     * then the intent's "id".
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent saIntent = getIntent();
        mDirectEnter = saIntent.getBooleanExtra("direct", false);

        if (mDirectEnter) {
            ContentResolver cResolver = getContentResolver();
            // "LIMIT 1" is appended to the sort clause, so with "_id DESC" only the newest
            // matching row comes back; only its _id is read.
            Cursor cursor = cResolver
                    .query(LogsDBProvider.CONTENT_URI, LOG_PROJECTION,
                            "type=3 AND (logtype=100 OR logtype=500)", null,
                            "_id DESC LIMIT 1");
            if (cursor != null) {
                // With no match, LogsId keeps its field default of 0.
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    int idColumnIndex = cursor.getColumnIndex("_id");
                    LogsId = cursor.getLong(idColumnIndex);
                }
                cursor.close();
            }
        } else if (savedInstanceState != null) {
            // Restores LogsId and sendSelection here so that fillData in onStart sees them.
            onRestoreInstanceState(savedInstanceState);
        } else {
            LogsId = saIntent.getLongExtra("id", -1);
        }

        Log.i("DetailViewActivity", "OnCreate: LogsId =" + LogsId
                + " mDirectEnter =" + mDirectEnter);

        // requestWindowFeature must come before setContentView, or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.detail);
        mDetailListView = (ListView) findViewById(R.id.detail_item_list);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Uses the same keys that onRestoreInstanceState reads back.
        outState.putLong("id", LogsId);
        outState.putString("selection", sendSelection);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        LogsId = savedInstanceState.getLong("id");
        sendSelection = savedInstanceState.getString("selection");
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Runs each time the menu is shown. The three branches are exclusive and checked in order:
     * voicemail first, then a known number, then an unknown entry. Clear is visible in every case.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        super.onPrepareOptionsMenu(menu);

        // Exact-match selection on the reject list, bound to mNumber as stored in the log.
        StringBuffer clsBitem = new StringBuffer();
        clsBitem.append("reject_number=?");
        String[] tbitem = new String[] {
            "reject_number"
        };
        Cursor c = null;
        if (isVoiceMailNumber == true) {
            menu.findItem(R.id.Detail_Block).setVisible(false);
            menu.findItem(R.id.Detail_UnBlock).setVisible(false);
            menu.findItem(R.id.Detail_ViewContact).setVisible(false);
            menu.findItem(R.id.Detail_EditNumber).setVisible(false);

            menu.findItem(R.id.Detail_SendInfo).setVisible(false);

        } else if (!mIsUnknown) {
            // No rows means the number is not on the reject list, so Block is shown; any row shows
            // Unblock. A null cursor leaves both items as they were.
            c = getContentResolver().query(
                    Uri.parse("content://com.sec.android.app.callsetting.allcalls/reject_num"),
                    tbitem, clsBitem.toString(),
                    new String[] {
                        mNumber
                    }, null);

            if (c != null) {
                if (c.getCount() == 0) {
                    menu.findItem(R.id.Detail_Block).setVisible(true);
                    menu.findItem(R.id.Detail_UnBlock).setVisible(false);
                } else {
                    menu.findItem(R.id.Detail_Block).setVisible(false);
                    menu.findItem(R.id.Detail_UnBlock).setVisible(true);
                }
                c.close();
            } else {
                Log.e("DetailViewActivity", "onPrepareOptionsMenu - Cursor c is null");
            }
            // Viewing and sending contact info need a linked contact (ContactId > 0); EditNumber
            // is offered for every known number.
            if (ContactId > 0) {
                menu.findItem(R.id.Detail_ViewContact).setVisible(true);

                menu.findItem(R.id.Detail_SendInfo).setVisible(true);
            } else {
                menu.findItem(R.id.Detail_ViewContact).setVisible(false);

                menu.findItem(R.id.Detail_SendInfo).setVisible(false);

            }
            menu.findItem(R.id.Detail_EditNumber).setVisible(true);
        } else {
            menu.findItem(R.id.Detail_Block).setVisible(false);
            menu.findItem(R.id.Detail_UnBlock).setVisible(false);
            menu.findItem(R.id.Detail_ViewContact).setVisible(false);
            menu.findItem(R.id.Detail_EditNumber).setVisible(false);

            menu.findItem(R.id.Detail_SendInfo).setVisible(false);
        }
        menu.findItem(R.id.Detail_Clear).setVisible(true);

        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        MenuInflater inflater = getMenuInflater();
        // Icons are set in code after inflation; visibility is decided later in
        // onPrepareOptionsMenu.
        inflater.inflate(R.menu.detail_menu, menu);

        menu.findItem(R.id.Detail_Block).setIcon(
                R.drawable.ic_menu_add_member);
        menu.findItem(R.id.Detail_UnBlock).setIcon(
                R.drawable.ic_menu_remove_member);
        menu.findItem(R.id.Detail_ViewContact).setIcon(
                R.drawable.ic_menu_detail_contact_icon);
        menu.findItem(R.id.Detail_EditNumber).setIcon(
                R.drawable.ic_menu_edit_number_before_call);
        menu.findItem(R.id.Detail_Clear).setIcon(R.drawable.ic_menu_delete);
        menu.findItem(R.id.Detail_SendInfo).setIcon(
                R.drawable.ic_menu_send_contact_info);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;

        // Handled items return true; any other id returns false, so the event is reported as not
        // consumed.
        switch (item.getItemId()) {
            case R.id.Detail_Block:
                CallLogUtil.blockContact(this, mNumber);
                result = true;
                break;
            case R.id.Detail_UnBlock:
                CallLogUtil.unblockContact(this, mNumber);
                result = true;
                break;
            case R.id.Detail_ViewContact:
                CallLogUtil.viewContact(this, ContactId);
                result = true;
                break;
            // Hands the delete activity a raw WHERE string. For unknown entries it is
            // "_id=<LogsId>", e.g. "_id=42", covering only the shown row; otherwise it is
            // sendSelection, covering every row for the number. The outcome arrives in
            // onActivityResult.
            case R.id.Detail_Clear: {
                if (mIsUnknown) {
                    Intent clearLogIntent = new Intent(this,
                            LogDetailDeleteActivity.class);
                    clearLogIntent.putExtra("SQL", "_id=" + LogsId);
                    startActivityForResult(clearLogIntent, 0);

                    result = true;
                } else {
                    Intent clearLogIntent = new Intent(this,
                            LogDetailDeleteActivity.class);
                    clearLogIntent.putExtra("SQL", sendSelection);
                    startActivityForResult(clearLogIntent, 0);

                    result = true;
                }
                break;
            }
            case R.id.Detail_EditNumber:
                CallLogUtil.editCall(this, mNumber);
                result = true;
                break;
            case R.id.Detail_SendInfo:
                // Keeps the fallback label in mName so later sends reuse it.
                if (mName == null) {
                    mName = getResources().getString(R.string.no_name);
                }
                CallLogUtil.sendContactInfo(this, mName, mNumber);
                result = true;
                break;
            default:
                result = false;
        }

        return result;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Result code 1 closes the detail view. Any other code re-queries the same selection,
        // newest first, and moves LogsId to the first remaining row.
        if (resultCode == 1) {
            finish();
        } else {

            String sendsele;
            if (mIsUnknown)
                sendsele = "_id=" + LogsId;
            else
                sendsele = sendSelection;

            Log.i("DetailViewActivity", "onActivityResult : " + LogsId);
            Cursor sendCursor = getContentResolver().query(
                    LogsDBProvider.CONTENT_URI, new String[] {
                        "_id"
                    }, sendsele, null, "date DESC");

            if (sendCursor != null) {

                // On an empty result moveToFirst returns false and getLong throws
                // CursorIndexOutOfBoundsException, which is taken to mean nothing is left, so the
                // activity finishes. An example is deleting the only row of an unknown entry.
                sendCursor.moveToFirst();

                try {
                    LogsId = sendCursor.getLong(0);
                } catch (CursorIndexOutOfBoundsException e) {
                    sendCursor.close();
                    finish();
                }
                sendCursor.close();
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    private void resetNewMissedCallsFlag() {
        // utility method to reset new missed calls flag in logs db.
        StringBuilder where = new StringBuilder();

        where.append("id");
        where.append("=");
        where.append(LogsId);

        // A single-column set that clears the "new" flag; onResume calls this only for direct
        // launches.
        ContentValues value = new ContentValues(1);
        value.put("new", "0");
        this.getContentResolver().update(LogsDBProvider.CONTENT_URI, value, null, null);
    }

    /**
     * Main binding routine. It reads the row by _id, maps sentinel numbers, refreshes the contact
     * link and writes it back to the log, then sets the photo, star and header. Finally it binds
     * either the full per-number history with actions, or the single row for unknown entries.
     */
    private void fillData(final Long LogsID) {

        Log.i("DetailViewActivity", "DetailView: Fill data, LogsID = " + LogsID);
        // Builds "_id=<id>", e.g. LogsID 42 gives "_id=42".
        StringBuffer where = new StringBuffer();
        where.append("_id");
        where.append("=" + LogsID);

        final ContentResolver Res = getContentResolver();
        Cursor cursor = Res.query(LogsDBProvider.CONTENT_URI,
                DETAIL_CALL_LOG_PROJECTION, where.toString(), null,
                "date DESC");
        String strName, strNumber;
        boolean bNoImg, bIsStarred;

        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                boolean isNormalNameOrder=true;
                // An absent "orderof" setting reads as 0, meaning normal order; any other value
                // selects the reversed-name column here and display_name_reverse after the lookup.
                if(Settings.System.getInt(Res,"orderof", 0) == 0){
                    isNormalNameOrder=true;
                }else {
                    isNormalNameOrder=false;
                }
                // Index 7 is the stored contactid; the phone lookup below may replace it.
                ContactId = cursor.getInt(7);
                if(isNormalNameOrder)
                    strName = cursor.getString(1);
                else
                    strName=cursor.getString(8);
                mIsUnknown = false;
                strNumber = cursor.getString(2);
                // The sentinel numbers -1, -2 and -3 become display strings, and mIsUnknown is set.
                // After that, mNumber holds a label rather than a dialable number, so number
                // actions are hidden for these entries.
                if (strNumber.equals("-1")) {
                    strNumber = getResources().getString(R.string.unknown);
                    mIsUnknown = true;
                } else if (strNumber.equals("-2")) {
                    strNumber = getResources().getString(R.string.private_num);
                    mIsUnknown = true;
                } else if (strNumber.equals("-3")) {
                    strNumber = getResources().getString(R.string.payphone);
                    mIsUnknown = true;
                }

                mNumber = strNumber;
                // Every value needed from the row is copied into locals before the cursor is
                // closed.
                cursor.close();

                bNoImg = true;
                bIsStarred = false;
                String strLookupKey = null;
                TextView mDetailName = (TextView) findViewById(R.id.detail_name);
                TextView mDetailNumber = (TextView) findViewById(R.id.detail_number);
                mDetailName.setVisibility(View.VISIBLE);
                mDetailNumber.setVisibility(View.VISIBLE);

                Cursor cursor1 = null;

                if (mIsUnknown == false) {
                    // Resolves the number through ContactsContract.PhoneLookup, which matches by
                    // phone number rather than by the exact stored string.
                    cursor1 = Res.query(Uri.withAppendedPath(
                            ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri
                                    .encode(strNumber)),
                            CallLogCursorAdapter.PHONES_PROJECTION, null, null,
                            null);

                    if (cursor1 != null) {
                        if (cursor1.moveToFirst()) {
                            // Both name orders are read so that the log rows written below can
                            // serve either setting.
                            String DName = cursor1
                                    .getString(cursor1
                                            .getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));
                            String RName=cursor1
                            .getString(cursor1
                                    .getColumnIndex("display_name_reverse"));
                            int Id = cursor1.getInt(cursor1
                                    .getColumnIndex(ContactsContract.PhoneLookup._ID));
                            ContentValues values = new ContentValues();
                            values.put("name", DName);
                            values.put("name_reversed", RName);
                            values.put("contactid", Id);
                            if(isNormalNameOrder)
                                strName = DName;
                            else
                                strName = RName;
                            mName = strName;

                            NewContactId = Id;

                            StringBuffer where2 = new StringBuffer();
                            where2.append("number");
                            where2.append("=?");

                            // Writes the matched name, reversed name and id onto every log row
                            // whose number equals strNumber exactly, so renamed or newly saved
                            // contacts show up in the log.
                            getContentResolver().update(LogsDBProvider.CONTENT_URI, values,
                                    where2.toString(), new String[] {
                                        strNumber
                                    });
                        }

                        // Trace: the row says contactid 5. If the lookup matches contact 9,
                        // ContactId becomes 9; if nothing matches, it becomes 0. If cursor1 was
                        // null this block is skipped and 5 stays.
                        if (NewContactId == -1)
                            ContactId = 0;
                        else if (ContactId != NewContactId)
                            ContactId = NewContactId;
                        NewContactId = -1;

                        cursor1.close();
                    }

                    if (ContactId > 0) {
                        // A second query on the Contacts row for photo id, starred flag and lookup
                        // key.
                        Uri uri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI,
                                Integer.toString(ContactId));
                        String[] projection = new String[] {
                                ContactsContract.Contacts._ID,
                                ContactsContract.Contacts.PHOTO_ID, ContactsContract.Contacts.STARRED,
                                ContactsContract.Contacts.LOOKUP_KEY, ContactsContract.Contacts.DISPLAY_NAME,
                                "display_name_reverse"
                        };
                        cursor1 = Res.query(uri, projection, null, null, null);

                        if (cursor1 != null) {
                            if (cursor1.getCount() > 0) {
                                cursor1.moveToFirst();
                                int idx = cursor1
                                        .getColumnIndex(ContactsContract.Contacts.PHOTO_ID);
                                int starIdx = cursor1
                                        .getColumnIndex(ContactsContract.Contacts.STARRED);
                                int lookupIdx = cursor1
                                        .getColumnIndex(ContactsContract.Contacts.LOOKUP_KEY);
                                // Together with ContactId, the lookup key builds the lookup URI
                                // handed to the QuickContactBadge.
                                strLookupKey = cursor1.getString(lookupIdx);
                                bIsStarred = cursor1.getInt(starIdx) == 1;
                                int photoId = cursor1.getInt(idx);

                                Bitmap photo = ContactsUtils.loadContactPhoto(
                                        this, photoId, null);

                                // A loaded bitmap swaps the plain image for the badge; otherwise
                                // bNoImg stays true and the default image is chosen below.
                                if (photo != null) {
                                    ((ImageView) findViewById(R.id.detail_photo))
                                            .setVisibility(View.GONE);
                                    ((QuickContactBadge) findViewById(R.id.detail_photo_Quick))
                                            .setVisibility(View.VISIBLE);
                                    ((QuickContactBadge) findViewById(R.id.detail_photo_Quick))
                                            .setImageBitmap(photo);
                                    ((QuickContactBadge) findViewById(R.id.detail_photo_Quick))
                                            .assignContactUri(ContactsContract.Contacts
                                                    .getLookupUri(ContactId, strLookupKey));
                                    bNoImg = false;
                                } else {
                                    bNoImg = true;
                                }
                            }
                            cursor1.close();
                        }
                    }
                }
                TelephonyManager tMgr = (TelephonyManager)this.getSystemService(Context.TELEPHONY_SERVICE);
                // TextUtils.equals accepts null on either side, so a device with no voicemail
                // number set simply never matches.
                String mVoiceMailNumber = tMgr.getVoiceMailNumber();
                if (TextUtils.equals(strNumber, mVoiceMailNumber))
                    isVoiceMailNumber = true;
                if (PhoneNumberUtils.isEmergencyNumber(strNumber))
                    isEmergencyNumber = true;

                // Header cases in order: linked contact, emergency, voicemail, plain number. For a
                // contact whose name equals the number ignoring case, or has no name, the number
                // goes on top and "no name" below. A plain number hides the second line.
                if (ContactId > 0) {
                    if (strName != null) {
                        if (strName.equalsIgnoreCase(strNumber)) {
                            mDetailName.setText(strNumber);
                            mDetailNumber.setText(R.string.no_name);
                        } else {
                            mDetailName.setText(strName);
                            mDetailNumber.setText(strNumber);
                        }
                    } else {
                        mDetailName.setText(strNumber);
                        mDetailNumber.setText(R.string.no_name);
                    }
                } else if (isEmergencyNumber) {
                    mDetailName.setText(getResources()
                            .getString(R.string.emergency_number));
                    mDetailNumber.setText(strNumber);
                } else if (isVoiceMailNumber) {
                    mDetailName.setText(getResources()
                            .getString(R.string.voicemail));
                    mDetailNumber.setText(strNumber);
                } else {
                    mDetailName.setText(strNumber);
                    mDetailNumber.setVisibility(View.GONE);
                }

                // Without a lookup key, the plain ImageView gets the default image and a click
                // that offers contact creation. With a lookup key but no photo, the badge gets the
                // default image, still bound to the contact.
                if (bNoImg){
                    if(strLookupKey==null){
                    ((QuickContactBadge) findViewById(R.id.detail_photo_Quick))
                    .setVisibility(View.GONE);
                    ((ImageView) findViewById(R.id.detail_photo))
                    .setVisibility(View.VISIBLE);
                    ((ImageView) findViewById(R.id.detail_photo))
                    .setImageResource(R.drawable.call_dial_videocall);
                    ((ImageView) findViewById(R.id.detail_photo))
                    .setOnClickListener(mOnClickListener);
                    }else{
                        ((ImageView) findViewById(R.id.detail_photo))
                        .setVisibility(View.GONE);
                        ((QuickContactBadge) findViewById(R.id.detail_photo_Quick))
                        .setVisibility(View.VISIBLE);
                        ((QuickContactBadge) findViewById(R.id.detail_photo_Quick))
                        .setImageResource(R.drawable.call_dial_videocall);
                        ((QuickContactBadge) findViewById(R.id.detail_photo_Quick))
                        .assignContactUri(ContactsContract.Contacts
                                .getLookupUri(ContactId, strLookupKey));
                    }
                }

                // The star shows when the Contacts STARRED column is 1.
                if (bIsStarred) {
                    ((ImageView) findViewById(R.id.detail_contact_starred))
                            .setVisibility(View.VISIBLE);
                    ((ImageView) findViewById(R.id.detail_contact_starred))
                            .setImageResource(R.drawable.logs_detail_header_favorite);
                } else {
                    ((ImageView) findViewById(R.id.detail_contact_starred))
                            .setVisibility(View.GONE);
                }

                (findViewById(R.id.detail_data_info))
                        .setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                // Clicking the header info area opens the contact only when one is
                                // linked; otherwise nothing happens.
                                if (ContactId > 0)
                                    CallLogUtil.viewContact(DetailViewActivity.this,
                                            ContactId);
                            }
                        });

                if (!mIsUnknown) {
                    StringBuilder sb = new StringBuilder();
                    sb.append("number" + "=");
                    // sqlEscapeString wraps the value in single quotes and doubles embedded ones,
                    // e.g. 12'3 becomes number='12''3'.
                    sb.append(DatabaseUtils.sqlEscapeString(strNumber));
                    sendSelection = sb.toString();

                    // Start Call Log Detail Cursor Adapter
                    mDetailCursor = Res.query(
                            LogsDBProvider.CONTENT_URI, new String[] {
                                "_id",
                                "duration", "date", "logtype",
                                "type",
                                "number"
                            }, sendSelection, null, "date DESC");

                    if (mDetailCursor != null) {
                        CallLogDetailCursorAdapter adapter = new CallLogDetailCursorAdapter(
                                this, mDetailCursor);
                        mDetailListView.setAdapter(adapter);
                    }

                    findViewById(R.id.detail_button_make_call)
                            .setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The listeners read mNumber when clicked, so they use the
                                    // value from the latest fill.
                                    CallLogUtil.makeCall(DetailViewActivity.this,
                                            mNumber);
                                }
                            });

                    Button videocallBtn = (Button) findViewById(R.id.detail_button_make_vcall);

                    // Video call is hidden for voicemail and for URI-style addresses, such as SIP
                    // addresses containing '@'.
                    if (isVoiceMailNumber
                            || PhoneNumberUtils.isUriNumber(strNumber)) {
                        videocallBtn.setVisibility(View.GONE);
                    } else {
                        videocallBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                CallLogUtil.makeVideoCall(DetailViewActivity.this, mNumber);
                            }
                        });
                    }

                    Button SMSBtn = (Button) findViewById(R.id.detail_button_send_msg);
                    if (isVoiceMailNumber) {
                        SMSBtn.setVisibility(View.GONE);
                    } else {
                        SMSBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                CallLogUtil.makeSms(DetailViewActivity.this, mNumber);
                            }
                        });
                    }

                    Button EmailView = (Button) findViewById(R.id.detail_button_send_email);
                    // Hidden first and shown only when the contact has at least one email row.
                    EmailView.setVisibility(View.GONE);
                    if (ContactId > 0) {
                        mEmail = null;
                        StringBuffer where2 = new StringBuffer();
                        where2.append(ContactsContract.CommonDataKinds.Email.CONTACT_ID);
                        where2.append("=?");

                        cursor1 = Res.query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, new String[] {
                                ContactsContract.CommonDataKinds.Email.DATA1
                        }, where2.toString(), new String[] {
                                Integer
                                        .toString(ContactId)
                        }, null);

                        if (cursor1 != null) {
                            mEmailCount = cursor1.getCount();
                            if (mEmailCount > 0) {
                                EmailView.setVisibility(View.VISIBLE);
                                // Sized from getCount and filled by walking the cursor once in
                                // order.
                                mEmail = new String[mEmailCount];
                                cursor1.moveToFirst();
                                for (int i = 0; i < mEmailCount; i++) {
                                    mEmail[i] = cursor1.getString(0);
                                    cursor1.moveToNext();
                                }
                            }
                            cursor1.close();
                        }

                        Log.i("DetailViewActivity", "email : " + mEmail
                                + " contact id : " + ContactId);

                        // Attached whenever ContactId > 0, even with no addresses; the mEmailCount
                        // check makes it do nothing then.
                        EmailView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                if (mEmailCount > 0) {
                                    if (mEmailCount == 1) {
                                        Intent intent = new Intent(
                                                android.content.Intent.ACTION_SENDTO,
                                                Uri.fromParts("mailto", mEmail[0], null));
                                        startActivity(intent);
                                    } else {
                                        (new AlertDialog.Builder(DetailViewActivity.this))
                                                .setTitle(R.string.send_email)
                                                .setItems(mEmail,
                                                        new DialogInterface.OnClickListener() {
                                                            public void onClick(
                                                                    DialogInterface dialog,
                                                                    int which) {
                                                                // which is the position of the tapped dialog item,
                                                                // the same index used into mEmail.
                                                                Intent intent = new Intent(
                                                                        android.content.Intent.ACTION_SENDTO,
                                                                        Uri.fromParts("mailto",
                                                                                mEmail[which], null));
                                                                Log
                                                                        .i("DetailViewActivity",
                                                                                "selected email : "
                                                                                        + mEmail[which]);
                                                                startActivity(intent);
                                                            }
                                                        })
                                                .create()
                                                .show();
                                    }
                                }
                            }
                        });
                    }

                    View btnLayout = findViewById(R.id.detail_btn_layout);

                    // The create-contact layout appears only for numbers that are neither
                    // voicemail nor linked to a contact.
                    if (isVoiceMailNumber) {
                        btnLayout.setVisibility(View.GONE);
                    } else if (ContactId > 0) {
                        btnLayout.setVisibility(View.GONE);
                    } else {
                        btnLayout.setVisibility(View.VISIBLE);

                        View contactsBtn = findViewById(R.id.detail_button_createcontacts);
                        contactsBtn.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View view) {
                                CallLogUtil.createContact(DetailViewActivity.this, mNumber);
                            }
                        });
                    }

                } else { // Unknown number
                    // The stored number is a sentinel, so rows cannot be grouped by number; only
                    // this row's history is shown.
                    mDetailCursor = Res.query(
                            LogsDBProvider.CONTENT_URI, new String[] {
                                "_id",
                                "duration", "date", "logtype", "type",
                                "number"
                            }, "_id" + "=" + LogsID, null, "date DESC");

                    if (mDetailCursor != null) {
                        CallLogDetailCursorAdapter adapter = new CallLogDetailCursorAdapter(this,
                                mDetailCursor);
                        mDetailListView.setAdapter(adapter);
                    }

                    // No dialable number exists, so the contact and action layouts are hidden.
                    findViewById(R.id.detail_contact_btn_layout).setVisibility(View.GONE);
                    findViewById(R.id.detail_btn_layout).setVisibility(View.GONE);
                }

            } else {
                // An empty result for LogsId closes the screen; a null cursor skips this and
                // leaves the activity open.
                cursor.close();
                finish();
            }
        }
    }

    /**
     * Used by the direct-launch query in onCreate, which reads only _id.
     */
    public static final String[] LOG_PROJECTION = new String[] {
            "number",
            "_id"
    };

    /**
     * Handles clicks on the plain default photo, which gets this listener only when there is no
     * lookup key; contact creation is offered only for known, non-voicemail numbers.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (!mIsUnknown && !isVoiceMailNumber) {
                CallLogUtil.createContact(DetailViewActivity.this, mNumber);
            }
        }
    };
}
