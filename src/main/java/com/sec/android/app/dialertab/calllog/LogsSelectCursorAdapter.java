/*
 * Binds call-log cursor rows into a selection list, drawing separator rows and entry rows with
 * name, number, time, type icons and contact photo. Names are resolved in the background: bindView
 * caches a ContactInfo.EMPTY placeholder and queues a LogInfo for each uncached number. A
 * low-priority worker thread running run() drains that queue, looks each number up through
 * PhoneLookup, caches the result and writes it back to LogsDBProvider rows with the same number.
 * The worker starts only after the first draw: bindView registers the adapter as a pre-draw
 * listener, onPreDraw posts message 2 a second later, and the handler then calls
 * startRequestProcessing. When a lookup leaves the queue empty, message 1 triggers
 * notifyDataSetChanged so rows rebind from the cache; replacing the cursor clears both caches.
 */
package com.sec.android.app.dialertab.calllog;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabaseCorruptException;
import android.database.sqlite.SQLiteDiskIOException;
import android.database.sqlite.SQLiteFullException;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.CallLog;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.PhoneLookup;
import android.telephony.PhoneNumberUtils;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sec.android.app.dialertab.R;
import com.sec.android.app.dialertab.dialer.ContactsUtils;

import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

/**
 * Implements Runnable so the same object is the body of the caller-id worker thread, and
 * OnPreDrawListener so the first draw can trigger that thread's start.
 */
public class LogsSelectCursorAdapter extends CursorAdapter implements ViewTreeObserver.OnPreDrawListener, Runnable {
    Calendar mCalendar;
    Context mContext = null;
    String mVoiceMailNumber = null;//Variable for Voice Number
    /**
     * True when the system setting "orderof" is 0; then the name fields are read and compared,
     * otherwise the reversed-name fields.
     */
    public boolean mIsNormalNameOrder = false;
    private boolean mLoading = false;
    int mScrollStatus;

    /**
     * Column positions are resolved once in the constructor from the first cursor and changeCursor
     * does not refresh them, so any later cursor must keep the same column layout.
     */
    int idxNumber;
    int idxDate;
    int idxCallType;
    int idxLogType;
    int idxName;
    int idxReversedName;
    int idxContactId;
    private Activity mOwnerActivity = null;
    /**
     * Shared across rows, not per row: its value carries over from one bindView call to the next
     * and decides whether a cached entry is shown or re-queued.
     */
    boolean passRequest = false;

    public static final String[] CONTACT_PHOTO_PROJECTION = new String[] {
        Contacts._ID, // 0
        Contacts.PHOTO_ID, // 1
        Contacts.LOOKUP_KEY, // 2
    };
    /**
     * queryContactInfo reads most of these by column name, but display_name_reverse by its
     * position 3, so the order of this array must stay as is.
     */
    public static final String[] PHONES_PROJECTION = new String[] {
        "_id",
        "display_name",
        "number",
        "display_name_reverse",
        "type",
        "label",
    };

    /**
     * Keyed by the number string as bindView displays it; a synchronized map because the worker
     * thread writes it while bindView reads it.
     */
    final Map<String, ContactInfo> mContactInfo;
    /**
     * Photo cache keyed by contact id; an entry with a null Photo records that the contact has no
     * photo, so no second query is made.
     */
    final HashMap<Integer, PhotoInfo> mPhotoInfo;

    /**
     * Pending lookups; enqueueRequest and run() lock the list itself, which is also the monitor
     * run() waits on and enqueueRequest notifies.
     */
    private final LinkedList<LogInfo> mRequests;
    /**
     * Volatile so the worker thread sees a stop set from another thread.
     */
    private volatile boolean mDone;
    /**
     * Set when the pre-draw listener is added and cleared on the first onPreDraw, so the delayed
     * start is posted only once.
     */
    private boolean mFirst;
    private Thread mCallerIdThread;

    public ViewTreeObserver.OnPreDrawListener mPreDrawListener;

    public static final class LogInfo {

        public String number;
        public String name;
        public String name_reversed;
        public long contactId;
    }

    class PhotoInfo {
        public String LookupKey;
        public Bitmap Photo;
    }

    public static final class ContactInfo {
        /**
         * Shared placeholder compared by identity: a number mapped to EMPTY has a lookup queued or
         * got no match; its fields keep their defaults, null strings and zero ids.
         */
        public static ContactInfo EMPTY = new ContactInfo();

        public String number;
        public String name;
        public String name_Reversed;
        public int type;
        public String label;
        public int id;
        public long raw_contact_id;
    }

    public LogsSelectCursorAdapter(Context context, Cursor c, Activity act) {
        super(context, c);

        idxNumber = c.getColumnIndex("number");
        idxDate = c.getColumnIndex("date");
        idxCallType = c.getColumnIndex("type");
        idxLogType = c.getColumnIndex("logtype");
        idxName = c.getColumnIndex("name");
        idxReversedName = c.getColumnIndex("name_reversed");
        idxContactId = c.getColumnIndex("contactid");
        mCalendar = Calendar.getInstance();
        mCalendar.setTimeInMillis(System.currentTimeMillis());
        mContext = context;
        mContactInfo = Collections.synchronizedMap(new HashMap<String, ContactInfo>());
        mPhotoInfo = new HashMap<Integer, PhotoInfo>();
        mRequests = new LinkedList<LogInfo>();
        mPreDrawListener = null;

        mOwnerActivity = act;

        mIsNormalNameOrder = android.provider.Settings.System.getInt(context.getContentResolver(), "orderof", 0) == 0;

        mVoiceMailNumber = ((TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE)).getVoiceMailNumber();
    }

    @Override
    public boolean onPreDraw() {
        if (mFirst) {
            // Returning true lets the draw go ahead; the worker start is posted 1000 ms later, so
            // lookups begin a second after the first draw.
            mHandler.sendEmptyMessageDelayed(2, 1000);
            mFirst = false;
        }
        return true;
    }

    @Override
    public boolean isEmpty() {
        if (mLoading) {
            Log.e("LogsSelectCursorAdapter", "isEmpty() "+mLoading);
            // We don't want the empty state to show when loading.
            return false;
        } else {
            Log.e("LogsSelectCursorAdapter", "isEmpty() "+mLoading);
            return super.isEmpty();
        }
    }

    /**
     * Runs run() on a new minimum-priority thread; mDone is reset first so an earlier stop does
     * not end the new loop at once.
     */
    public void startRequestProcessing() {
        mDone = false;
        mCallerIdThread = new Thread(this);
        mCallerIdThread.setPriority(Thread.MIN_PRIORITY);
        mCallerIdThread.start();
    }

    public void stopRequestProcessing() {
        // The interrupt wakes the wait in run(), which then sees mDone. Removing message 2 cancels
        // a delayed start.
        mDone = true;
        if (mCallerIdThread != null) mCallerIdThread.interrupt();
        mHandler.removeMessages(2);
    }

    /**
     * Each map is cleared under its own lock; changeCursor calls this so names and photos from the
     * old cursor are not reused.
     */
    public void clearCache() {
        synchronized (mContactInfo) {
            mContactInfo.clear();
        }

        synchronized (mPhotoInfo) {
            mPhotoInfo.clear();
        }
    }

    /**
     * Writes the looked-up contact data into every LogsDBProvider row whose number equals the
     * queued number. It returns early when the name for the active order and the contact id
     * already match, e.g. queued name "Ann" with id 7 against looked-up "Ann" and id 7 skips the
     * write; a change in either triggers the update.
     */
    private void updateCallLog(LogInfo ciq, ContactInfo ci) {
        if (mIsNormalNameOrder) {
            if (TextUtils.equals(ciq.name, ci.name) && (ciq.contactId == ci.id))
                return;
        } else {
            if (TextUtils.equals(ciq.name_reversed, ci.name_Reversed) && (ciq.contactId == ci.id))
                return;
        }
        ContentValues values = new ContentValues();

        values.put("name", ci.name);
        values.put("contactid", ci.id);
        values.put("name_reversed", ci.name_Reversed);
        values.put("numbertype", ci.type);
        values.put("numberlabel", ci.label);
        values.put("raw_contact_id", ci.raw_contact_id);

        StringBuffer where = new StringBuffer();
        where.append("number");
        where.append("=?");

        // Disk-full, I/O and corrupt-database errors are logged and dropped, so a failed write
        // does not end the worker loop.
        try {
            mOwnerActivity.getContentResolver().update(LogsDBProvider.CONTENT_URI, values,
                    where.toString(), new String[] {
                        ciq.number
                    });

        } catch (SQLiteDiskIOException e) {
            Log.w("Call Log Cursor Adapter", "Exception while updating call info", e);
        } catch (SQLiteFullException e) {
            Log.w("Call Log Cursor Adapter", "Exception while updating call info", e);
        } catch (SQLiteDatabaseCorruptException e) {
            Log.w("Call Log Cursor Adapter", "Exception while updating call info", e);
        }
    }

    /**
     * Fills only the name field for the current order, which is the one updateCallLog compares;
     * notifyAll wakes run() if it is waiting on an empty queue.
     */
    private void enqueueRequest(String number, String name, long contactId) {
        LogInfo ciq = new LogInfo();
        ciq.number = number;
        ciq.contactId = contactId;
        if (mIsNormalNameOrder) {
            ciq.name = name;
        } else {
            ciq.name_reversed = name;
        }
        synchronized (mRequests) {
            mRequests.add(ciq);
            mRequests.notifyAll();
        }
    }

    /**
     * Runs on the worker thread. A number with no cache entry or the EMPTY placeholder is looked
     * up; a real cached entry skips the query and goes straight to updateCallLog.
     */
    private void queryContactInfo(LogInfo ciq) {
        ContactInfo info = mContactInfo.get(ciq.number);
        if (info == null || info == ContactInfo.EMPTY) {

            // Look up the contact only when it isn't cached yet
            Cursor phonesCursor = mOwnerActivity.getContentResolver().query(
                    Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI,
                            Uri.encode(ciq.number)), PHONES_PROJECTION, null, null, null);

            if (phonesCursor != null) {
                if (phonesCursor.moveToFirst()) {
                    info = new ContactInfo();

                    // Only the first PhoneLookup match is used.
                    info.id = phonesCursor.getInt(phonesCursor.getColumnIndex("_id"));
                    info.name = phonesCursor.getString(phonesCursor
                            .getColumnIndex("display_name"));
                    info.number = phonesCursor.getString(phonesCursor
                            .getColumnIndex("number"));
                    info.name_Reversed = phonesCursor.getString(3);
                    info.type = phonesCursor.getInt(phonesCursor.getColumnIndex("type"));
                    info.label = phonesCursor.getString(phonesCursor
                            .getColumnIndex("label"));
                    // The raw contact id comes from the first Data row whose DATA1 equals the
                    // number text exactly; with no such row it stays 0.
                    Cursor cc = mOwnerActivity.getContentResolver().query(Data.CONTENT_URI,
                            new String[] {
                                Data.RAW_CONTACT_ID
                            }, Data.DATA1 + "=?", new String[] {
                                ciq.number
                            }, null);
                    if (cc != null) {
                        if (cc.getCount() > 0) {
                            cc.moveToFirst();
                            info.raw_contact_id = cc.getLong(0);
                        }
                        cc.close();
                    }
                    // Caching before the refresh message means the rebind caused by message 1
                    // finds the resolved entry.
                    mContactInfo.put(ciq.number, info);

                    // Message 1 is sent only when no requests remain, so a burst of lookups ends
                    // in one list refresh rather than one per number.
                    synchronized (mRequests) {
                        if (mRequests.isEmpty()) {
                            mHandler.sendEmptyMessage(1);
                        }
                    }
                } else if (info != null) {
                    if (mRequests.isEmpty()) {
                        mHandler.sendEmptyMessage(1);
                    }
                }

                phonesCursor.close();
            }
        } else {
            synchronized (mRequests) {
                if (mRequests.isEmpty()) {
                    mHandler.sendEmptyMessage(1);
                }
            }
        }

        // Also reached with EMPTY, in which case updateCallLog compares the queued name and id
        // against null and 0.
        if (info != null) {
            updateCallLog(ciq, info);

        }
    }

    /**
     * Takes one request per pass under the queue lock and does the lookup outside it, so bindView
     * can keep enqueuing meanwhile. On an empty queue it waits up to 1000 ms, so mDone is
     * re-checked at least once a second even without an interrupt.
     */
    @Override
    public void run() {
        while (!mDone) {
            LogInfo ciq = null;
            synchronized (mRequests) {
                if (!mRequests.isEmpty()) {
                    ciq = mRequests.removeFirst();
                } else {
                    try {
                        mRequests.wait(1000);
                    } catch (InterruptedException ie) {
                        // Ignore and keep going
                    }
                }
            }

            if (ciq != null) {
                queryContactInfo(ciq);
            }
        }
    }

    /**
     * Binds a separator row or an entry row, chosen by column 6 being negative. Entry rows get
     * their name from the cache or the row, queue a lookup when needed, pick icons and photo, and
     * the first bind hooks the pre-draw listener that starts the worker.
     */
    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        if (cursor == null) {
            return;
        }
        // Negative values in column 6 mark separator rows, whose text is that same column; tag 0
        // and id -1 set them apart from entry rows, which get tag 100.
        if (cursor.getInt(6) < 0) {

            TextView separator = (TextView)view.findViewById(R.id.selector_title2);
            if (separator != null) {
                separator.setText(cursor.getString(6));
            }

            view.setTag(0);
            view.setId(-1);

        } else {

            view.setTag(100);
            // Retrieve the contact photo
            ImageView mContactPhoto = (ImageView)view.findViewById(R.id.image1);
            TextView mainText = (TextView)view.findViewById(R.id.mainText); // Name
                                                                            // of
                                                                            // the
                                                                            // person
            TextView subText = (TextView)view.findViewById(R.id.subText); // Number

            TextView timeText = (TextView)view.findViewById(R.id.time); // Timings

            // Call type indicator
            ImageView imageOut = (ImageView)view.findViewById(R.id.call_indi_image);
            long date;
            int iCallType;

            String number;
            String name;
            String callername = null;

            number = cursor.getString(idxNumber);
            // Map the special unknown, private and payphone codes to readable labels
            if (number.equals("-1"))
                number = view.getResources().getString(R.string.unknown);
            else if (number.equals("-2")) {
                number = view.getResources().getString(R.string.private_num);
            } else if (number.equals("-3")) {
                number = view.getResources().getString(R.string.payphone);
            }
            date = cursor.getLong(idxDate);
            iCallType = cursor.getInt(idxCallType);

            timeText.setText(formatDate(date));
            if (mIsNormalNameOrder) {
                callername = cursor.getString(idxName);
            } else {
                callername = cursor.getString(idxReversedName);
            }
            Integer ContactId;
            ContactId = cursor.getInt(idxContactId);
            // The cache key is the number after the label mapping above.
            ContactInfo info = mContactInfo.get(number);
            // Trace: cached EMPTY with contact id 42 sets passRequest false, so the else branch
            // re-puts EMPTY, queues another lookup and sets passRequest true; cached EMPTY with id
            // 0 sets it true, so the name stays null and nothing is queued.
            if (info == ContactInfo.EMPTY) {
                if (ContactId != 0)
                    passRequest = false;
                else
                    passRequest = true;
            }
            // A real cached entry is shown and is re-queued only when its name differs from the
            // one stored in the log row. With passRequest false even a real entry falls to the
            // else branch and is replaced by EMPTY.
            if (info != null && passRequest) {
                if (info != ContactInfo.EMPTY) {
                    if (mIsNormalNameOrder) {
                        if (!TextUtils.equals(info.name, callername)) {
                            enqueueRequest(number, callername, ContactId);
                        }
                        name = info.name;
                    } else {
                        if (!TextUtils.equals(info.name_Reversed, callername)) {
                            enqueueRequest(number, callername, ContactId);
                        }
                        name = info.name_Reversed;
                    }
                } else {
                    name = null;
                }
            } else {
                if (!passRequest) {
                    passRequest = true;
                }
                // Putting EMPTY before enqueuing means later binds of this number, while
                // passRequest is true, show no name and queue nothing.
                info = ContactInfo.EMPTY;
                mContactInfo.put(number, info);
                enqueueRequest(number, callername, ContactId);
                name = null;
            }
            // info is never null here; when the cache has no name but the log row stores one, the
            // stored name is shown.
            if (TextUtils.isEmpty(info.name) && !TextUtils.isEmpty(callername)) {
                name = callername;
            }

            // Added to decide whether to show the Call or video call symbol
            Resources myResources = view.getContext().getResources();
            Drawable myDrawable = null;
            // Values other than the four listed give a null end drawable, which also clears one
            // left on a recycled view.
            switch (cursor.getInt(idxLogType)) {
                case 100:
                    myDrawable = myResources.getDrawable(R.drawable.logs_list_call);
                    break;
                case 500:
                    myDrawable = myResources.getDrawable(R.drawable.logs_list_video_call);
                    break;
                case 200:
                    myDrawable = myResources.getDrawable(R.drawable.contacts_list_mms_icon_small);
                    break;
                case 300:
                    myDrawable = myResources.getDrawable(R.drawable.contacts_list_msg_icon_small);
                    break;
            }

            mainText.setCompoundDrawablesWithIntrinsicBounds(null, null,
                    myDrawable,
                    null);
            // Contact id 0 gets the default image. Otherwise the photo cache is checked first; on
            // a miss the Contacts row is queried for its photo id and the bitmap is loaded through
            // ContactsUtils.loadContactPhoto.
            if (ContactId != 0) {
                // While the list flings, the default image is shown and no photo query runs.
                if (mScrollStatus == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
                    mContactPhoto.setImageResource(R.drawable.call_dial_videocall);
                } else {
                    PhotoInfo pi = mPhotoInfo.get(ContactId);
                    if (pi == null) {

                        Uri contactUri = Uri.withAppendedPath(Contacts.CONTENT_URI,
                                Integer.toString(ContactId));
                        StringBuffer strWhere = new StringBuffer();
                        strWhere.append(Contacts._ID);
                        strWhere.append("=" + ContactId);
                        ContentResolver cr = view.getContext()
                                .getContentResolver();
                        Cursor photoCursor = cr.query(contactUri,
                                LogsSelectCursorAdapter.CONTACT_PHOTO_PROJECTION,
                                strWhere.toString(), null, null);

                        if (photoCursor != null) {
                            if (photoCursor.getCount() != 0) {
                                photoCursor.moveToFirst();
                                int photoId = photoCursor
                                        .getColumnIndex(Contacts.PHOTO_ID);
                                int photo_id = photoCursor.getInt(photoId);
                                String lookupkey = photoCursor.getString(2);

                                Bitmap personPhoto = ContactsUtils
                                        .loadContactPhoto(
                                                view.getContext(), photo_id, null);
                                if (personPhoto != null) {
                                    mContactPhoto.setImageBitmap(personPhoto);
                                } else {
                                    mContactPhoto
                                            .setImageResource(R.drawable.call_dial_videocall);
                                }
                                // Cached even when personPhoto is null, so a contact without a
                                // photo is queried once; when the query returns no rows nothing is
                                // cached and it repeats on the next bind.
                                pi = new PhotoInfo();
                                pi.LookupKey = lookupkey;
                                pi.Photo = personPhoto;
                                mPhotoInfo.put(ContactId, pi);
                            }
                            photoCursor.close();
                        }
                    } else {
                        if (pi.Photo == null) {
                            mContactPhoto.setImageResource(R.drawable.call_dial_videocall);
                        } else {
                            mContactPhoto.setImageBitmap(pi.Photo);
                        }
                    }
                }
            } else {
                mContactPhoto.setImageResource(R.drawable.call_dial_videocall);

            }

            // A name equal to the number, ignoring case, counts as no name: the number goes on the
            // main line with the no_name text below. Every branch tags subText with the number.
            if (!(name == null || name.length() == 0)) {

                if (name.equalsIgnoreCase(number)) {
                    subText.setText(R.string.no_name);
                    subText.setTag(number);
                    mainText.setText(number);
                } else {
                    mainText.setText(name);
                    subText.setText(number);
                    subText.setTag(number);

                }
            } else {
                // Without a name, emergency numbers show their label on the main line instead of
                // the number.
                if (PhoneNumberUtils.isEmergencyNumber(number)) {
                    mainText.setText(view.getResources().getString(R.string.emergency_number));
                    subText.setText(number);
                    subText.setTag(number);

                } else {
                    subText.setText(R.string.no_name);
                    subText.setTag(number);
                    mainText.setText(number);
                }
            }

            // Checked after the name logic, so the voicemail label replaces any contact name.
            if (TextUtils.equals(number, mVoiceMailNumber)) {
                mainText.setText(R.string.voicemail);
                subText.setText(number);
                subText.setTag(number);
            }

            // Other call types leave the indicator image as it was.
            switch (iCallType) {
                case CallLog.Calls.INCOMING_TYPE:
                    imageOut.setImageResource(R.drawable.call_received_voicecall);

                    break;
                case CallLog.Calls.OUTGOING_TYPE:
                    imageOut.setImageResource(R.drawable.call_dialled_voicecall);

                    break;
                case CallLog.Calls.MISSED_TYPE:
                    imageOut.setImageResource(R.drawable.call_missed_voicecall);

                    break;
            }

            // mPreDrawListener is not reset in this class, so the listener is added at most once
            // per adapter.
            if (mPreDrawListener == null) {
                mFirst = true;
                mPreDrawListener = this;
                view.getViewTreeObserver().addOnPreDrawListener(this);
            }

        }

    }

    /**
     * Clears the caches before the swap so rows of the new cursor don't show names or photos
     * cached for the old one.
     */
    @Override
    public void changeCursor(Cursor cursor) {
        clearCache();
        super.changeCursor(cursor);
    }

    /**
     * Rows with a negative column 6, the separators, are not selectable.
     */
    @Override
    public boolean isEnabled(int position) {
        mCursor.moveToPosition(position);
        return mCursor.getInt(6) >= 0;

    }

    /**
     * The cursor is moved first because column 6 picks the layout. When convertView is null, null
     * passes on to CursorAdapter.getView, which builds the view through newView and then binds it.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        mCursor.moveToPosition(position);
        View v;
        // A recycled view may have the other row layout, so a fresh view of
        // the matching layout is inflated instead of reusing it.

        if (convertView != null) {

            if (mCursor.getInt(6) < 0) {
                v = View.inflate(mContext, R.layout.call_log_seperator_look, null);
            } else {
                v = View.inflate(mContext, R.layout.logdelete_row, null);
            }
        } else {
            v = convertView;

        }

        v = super.getView(position, v, parent);

        return v;
    }

    /**
     * Uses the same column 6 test as bindView, so the view it inflates has the ids bindView looks
     * up for that row kind.
     */
    @Override
    public View newView(Context context, Cursor inCursor, ViewGroup parent) {
        View view;
        if (inCursor.getInt(6) < 0) {
            view = View.inflate(context, R.layout.call_log_seperator_look, null);
        } else {
            view = View.inflate(context, R.layout.logdelete_row, null);

        }
        return view;
    }

    /**
     * Delegates to CallLogUtil.setTimeFormat; the buffer adds nothing to the returned text.
     */
    private String formatDate(long date) {
        StringBuffer dateBuffer = new StringBuffer();
        String timeString = CallLogUtil.setTimeFormat(mContext, date);
        dateBuffer.append(timeString);

        return dateBuffer.toString();
    }

    /**
     * Bound to the creating thread's looper, so message 1 sent by the worker runs
     * notifyDataSetChanged on that thread; message 2 starts the worker.
     */
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                case 1:
                    notifyDataSetChanged();

                    break;

                case 2:
                    startRequestProcessing();
                    break;
            }
        }
    };
}
