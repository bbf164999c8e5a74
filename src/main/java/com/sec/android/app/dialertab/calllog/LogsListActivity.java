/*
 * Shows the call and message log as a sweepable list filtered by one of six view-by choices, and
 * offers actions on each entry. A choice sets mWhichButton. setAdapter then builds a filtered
 * cursor at once on the calling thread, while startQuery asks QueryHandler to build the same
 * filter on a worker thread and onQueryComplete swaps the result into the adapter. A content
 * observer registered in onResume and removed in onPause reruns startQuery whenever the log
 * provider reports a change. Long-press menus and sweep gestures read the number and name stored
 * on a row's views. In picker mode (OPTION extra 1) a tap instead returns the number to the
 * caller.
 */
package com.sec.android.app.dialertab.calllog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabaseCorruptException;
import android.database.sqlite.SQLiteDiskIOException;
import android.database.sqlite.SQLiteFullException;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.CallLog;
import android.provider.CallLog.Calls;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.PhoneLookup;
import android.provider.Settings;
import android.telecom.TelecomManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prinedex.tiffany.widget.TFAbsListView;
import com.prinedex.tiffany.widget.TFAdapterView;
import com.prinedex.tiffany.widget.TFListActivity;
import com.prinedex.tiffany.widget.TFListView;
import com.prinedex.tiffany.widget.TFSweepActionListView;
import com.sec.android.app.dialertab.DialerTabActivity;
import com.sec.android.app.dialertab.R;

import java.lang.ref.WeakReference;

/**
 * Implements the scroll listener to pass scroll state to the adapter, and the sweep listener to
 * turn a sweep on a row into a call or a message.
 */
public class LogsListActivity extends TFListActivity implements TFAbsListView.OnScrollListener,
        TFSweepActionListView.SweepActionListener {
    /**
     * setCallLogAdapter calls isShowing on this dialog, so it must exist before the first
     * setAdapter call.
     */
    private AlertDialog mViewByDlg;
    private TFListView mList;
    /**
     * Row count of the latest cursor. It is static so QueryHandler can update it, and
     * onPrepareOptionsMenu shows Delete only while it is non-zero.
     */
    private static int mLogCnt = 0;
    private static final String[] CALL_LOG_PROJECTION = new String[]{
            "_id", "name", "number",
            "date", "type", "contactid",
            "logtype", "name_reversed"
    };

    /**
     * Registered in onResume, then unregistered and set to null in onPause, so an observer exists
     * only while the activity is resumed.
     */
    CallObserver co;

    /**
     * Row tag, number and name are captured in onCreateContextMenu and used later by
     * onContextItemSelected, so each menu action works on the row the menu was built for.
     */
    private Integer mTag;
    private String mStrNumber;
    private String mStrName;
    private final String OPTION = "OPTION";
    /**
     * The OPTION extra, reread in every onStart. A value of 1 means picker mode, where a tap
     * returns the number and the menus are suppressed; it is -1 when the extra is absent.
     */
    private int iIntentOption = -1;

    private final int IDX_ID = 0;
    private final int IDX_UPDATE = 1;

    private QueryHandler mQueryHandler;
    /**
     * Read in onStart. Rows with this number get no message, edit or block items in the context
     * menu.
     */
    public static String mVoiceMailNumber;

    /**
     * Adapter position of the row whose context menu was opened; the remove action moves the
     * adapter cursor to it.
     */
    private int mItemIndex = 0;
    /**
     * Built synchronously by setCallLogAdapter. onQueryComplete may later give the adapter a
     * different cursor.
     */
    private Cursor mCursor = null;

    private boolean bSweep = false;
    private CallLogCursorAdapter mAdapter = null;
    /**
     * Current view-by choice, 0 to 5. 0 shows every entry; 1, 2 and 3 filter type 3, 2 and 1 with
     * logtype 100 or 500; 4 and 5 filter type 2 and 1 with logtype 300 or 200. Any other value
     * makes startQuery and setAdapter do nothing.
     */
    private int mWhichButton = 0;

    /**
     * Set when back is released outside picker mode. The next onResume then resets the view to
     * choice 0 instead of requerying.
     */
    private boolean bResumeFromBackKey = false;
    /**
     * True from onPause until onResume; onQueryComplete closes any result that arrives while it is
     * set.
     */
    boolean mIsPause = false;

    /**
     * Returns the adapter created by setCallLogAdapter, or null before the first call.
     */
    public CallLogCursorAdapter getListAdapter() {
        return mAdapter;
    }

    /**
     * Outside picker mode, a back release only sets bResumeFromBackKey and returns false, so
     * super.onKeyUp does not run for it. In picker mode the key falls through to super.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK: {
                if (iIntentOption != 1) {
                    bResumeFromBackKey = true;
                    return false;
                } else {
                    Log.i("LogsListActivity", "From Call setting Auto reject list");
                }
            }
            break;
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Each start rereads the OPTION extra, clears bSweep, and publishes the 24-hour flag and the
     * system date format into static fields of DialerTabActivity.
     */
    protected void onStart() {
        Log.i("LogsListActivity","<<<<<<<<<<onStart Start>>>>>>>>>>");
        Log.i("LogsListActivity","..... Calling onStart .....");

        Intent intent = getIntent();
        iIntentOption = intent.getIntExtra(OPTION, -1);
        bSweep = false;

        DialerTabActivity.m24TimeFormat = DateFormat.is24HourFormat(this);
        DialerTabActivity.mDateFormat = Settings.System.getString(this.getContentResolver(), Settings.System.DATE_FORMAT);
        if (DialerTabActivity.mDateFormat == null) {
            // Fall back when the date format setting is not defined
            DialerTabActivity.mDateFormat = "MM-dd-yyyy";
        }

        // The voicemail number is cached in the static field for the context menu's comparison.
        TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        mVoiceMailNumber = tm.getVoiceMailNumber();
        super.onStart();
        Log.i("LogsListActivity", "<<<<<<<<<<onStart End>>>>>>>>>>");
    }

    public boolean getIsPause() {
        return mIsPause;
    }

    /**
     * mIsPause is set first, so any query finishing after this point is closed instead of shown.
     * Then the adapter's request processing stops and the observer is dropped.
     */
    protected void onPause() {
        Log.i("LogsListActivity", "<<<<<<<<<<onPause Start>>>>>>>>>>");
        Log.i("LogsListActivity", "..... Calling onPause .....");
        mIsPause = true;
        if (mAdapter != null) {
            mAdapter.stopRequestProcessing();
        }

        getContentResolver().unregisterContentObserver(co);
        co = null;

        super.onPause();
        Log.i("LogsListActivity", "<<<<<<<<<<onPause End>>>>>>>>>>");
    }

    /**
     * Closes any open sweep action bars, registers a new observer and marks missed calls as seen.
     * It then either resets to the full log after a back key or requeries with the current choice.
     */
    protected void onResume() {
        Log.i("LogsListActivity", "<<<<<<<<<<onResume Start>>>>>>>>>>");
        super.onResume();

        TFSweepActionListView list = (TFSweepActionListView) this.getListView();
        list.closeAllActionBar(false);


        // Cleared before any query starts, so the result that reaches onQueryComplete is applied
        // rather than closed.
        mIsPause = false;

        setObserver();
        resetNewCallsFlag();
        mList.bringToFront();
        // After a back key the dialog is rebuilt with choice 0 preselected, because its checked
        // item is fixed when it is created. setAdapter then loads every entry synchronously.
        if (bResumeFromBackKey) {
            bResumeFromBackKey = false;
            if (mViewByDlg != null) {
                mViewByDlg.cancel();
                mViewByDlg = null;
            }

            mWhichButton = 0;
            mViewByDlg = new AlertDialog.Builder(this)
                    .setTitle(R.string.view_by)
                    .setSingleChoiceItems(R.array.viewby_items, mWhichButton, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            Log.i("LogsListActivity", " " + whichButton);
                            LogsListActivity.this.mWhichButton = whichButton;
                            LogsListActivity.this.setAdapter();
                        }
                    })
                    .create();
            setAdapter();

        } else {
            // Otherwise the current choice is requeried on the worker thread, and onQueryComplete
            // installs the result.
            startQuery();
        }


        registerForContextMenu(mList);
        this.mList.setOnScrollListener(this);

        // With an adapter present, the list switches to multiple-choice mode and unchecks row 0,
        // and the adapter's cache and pre-draw listener are reset.
        if (mAdapter != null) {

            this.mList.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);
            this.mList.setItemChecked(0, false);

            mAdapter.clearCache();
            mAdapter.mPreDrawListener = null;
        }
        Log.i("LogsListActivity","<<<<<<<<<<onResume End>>>>>>>>>>");
    }

    /**
     * Cancels the view-by dialog and closes the options menu before the cursors are closed.
     */
    protected void onDestroy() {
        Log.i("LogsListActivity","<<<<<<<<<<onDestroy Start>>>>>>>>>>");
        Log.i("LogsListActivity","..... Calling onDestroy .....");

        if(mViewByDlg!=null)
        {
            mViewByDlg.cancel();
            mViewByDlg=null;
        }

        closeOptionsMenu();

        // A finished query hands the adapter a cursor that mCursor does not hold, so both are
        // closed here.
        if (mCursor != null)
            mCursor.close();
        if (mAdapter != null)
            mAdapter.getCursor().close();

        super.onDestroy();
        Log.i("LogsListActivity","<<<<<<<<<<onDestroy End>>>>>>>>>>");
    }

    /**
     * Order matters here. The list view is found before setAdapter gives it an adapter, and
     * mViewByDlg is built before setAdapter because setCallLogAdapter checks whether the dialog is
     * showing.
     */
    public void onCreate(Bundle savedInstanceState) {
        Log.i("LogsListActivity","<<<<<<<<<<onCreate Start>>>>>>>>>>");
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.logslist);

        if (mList == null) {
            mList = (TFListView) findViewById(android.R.id.list);
            mList.setChoiceMode(AbsListView.CHOICE_MODE_NONE);
        }

        mQueryHandler = new QueryHandler(this);


        Intent intent = getIntent();
        // The ViewBy extra picks the first choice only on a fresh start. On recreation from saved
        // state, mWhichButton keeps its initial 0.
        if (savedInstanceState == null) {
            mWhichButton = intent.getIntExtra("ViewBy", 0);
        }

        // Picking an item stores its index and reloads synchronously; setCallLogAdapter hides the
        // dialog.
        mViewByDlg = new AlertDialog.Builder(this)
                .setTitle(R.string.view_by)
                .setSingleChoiceItems(R.array.viewby_items, mWhichButton, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        Log.i("LogsListActivity", " " + whichButton);
                        LogsListActivity.this.mWhichButton = whichButton;
                        LogsListActivity.this.setAdapter();
                    }
                })
                .create();

        setAdapter();

        // Sweep action bar callbacks go to SweepHandler, and sweep results go to this activity's
        // onSweepAction methods.
        TFSweepActionListView list = (TFSweepActionListView) this.getListView();
        mSweepHandler = new SweepHandler(this);
        list.setSweepActionBarCallback(mSweepHandler);
        list.setSweepActionListener(this);

        Log.i("LogsListActivity","<<<<<<<<<<onCreate End>>>>>>>>>>");
    }

    /**
     * Created on the thread that builds the activity, so observer callbacks and the startQuery
     * calls they make run on that thread's looper.
     */
    Handler mCallHandler = new Handler();

    /**
     * Asynchronously sets new to 0 on log entries matching type=Calls.MISSED_TYPE AND new=1. No
     * completion callback handles this token, so the update count is never read.
     */
    private void resetNewCallsFlag() {
        final StringBuilder where = new StringBuilder("type=");
        where.append(Calls.MISSED_TYPE);
        where.append(" AND new=1");
        final ContentValues values = new ContentValues(1);
        values.put(CallLog.Calls.NEW, "0");
        mQueryHandler.startUpdate(QueryHandler.RESET_NEW_QUERY_TOKEN, null, LogsDBProvider.CONTENT_URI, values,
                where.toString(), null);
    }

    /**
     * Item IDs for the row context menu, matched in onContextItemSelected.
     */
    private static final int CONTEXTMENU_CALL = 1;
    private static final int CONTEXTMENU_SENDMSG = 2;
    private static final int CONTEXTMENU_EDITNUMBER = 3;
    private static final int CONTEXTMENU_SENDINFO = 4;
    private static final int CONTEXTMENU_VIEWCONTACT = 5;
    private static final int CONTEXTMENU_SAVECONTACT = 6;
    private static final int CONTEXTMENU_BLOCKCONTACT = 7;
    private static final int CONTEXTMENU_UNBLOCKCONTACT = 8;
    private static final int CONTEXTMENU_REMOVELOG = 9;

    private SweepHandler mSweepHandler;

    /**
     * Builds the same filter that setCallLogAdapter builds for each choice and hands it to
     * QueryHandler, newest date first. The selections here and in setCallLogAdapter must stay in
     * step, or the synchronous and asynchronous views disagree. For example, choice 4 gives type=2
     * AND (logtype=300 OR logtype=200).
     */
    private void startQuery() {
        // The adapter stays in the loading state until onQueryComplete clears it. A choice outside
        // 0 to 5 starts no query, so the flag stays set.
        mAdapter.setLoading(true);
        // This cancels a query still pending from an earlier view-by choice. Only the newest
        // selection can then complete.
        mQueryHandler.cancelOperation(QueryHandler.LOG_QUERY_TOKEN);

        StringBuilder selectionBuffer;
        switch (mWhichButton) {
            case 0: {
                mQueryHandler.startQuery(QueryHandler.LOG_QUERY_TOKEN, null, LogsDBProvider.CONTENT_URI,
                        CALL_LOG_PROJECTION, null, null, "date DESC");
            }
            break;
            case 1: {
                selectionBuffer = new StringBuilder();
                selectionBuffer.append("type");
                selectionBuffer.append("=3");
                selectionBuffer.append(" AND (logtype=100");
                selectionBuffer.append(" OR logtype=500)");

                mQueryHandler.startQuery(QueryHandler.LOG_QUERY_TOKEN, null, LogsDBProvider.CONTENT_URI,
                        CALL_LOG_PROJECTION, selectionBuffer.toString(), null, "date DESC");
            }
            break;
            case 2: {
                selectionBuffer = new StringBuilder();
                selectionBuffer.append("type");
                selectionBuffer.append("=2");
                selectionBuffer.append(" AND (logtype=100");
                selectionBuffer.append(" OR logtype=500)");

                mQueryHandler.startQuery(QueryHandler.LOG_QUERY_TOKEN, null, LogsDBProvider.CONTENT_URI,
                        CALL_LOG_PROJECTION, selectionBuffer.toString(), null, "date DESC");
            }
            break;
            case 3: {
                selectionBuffer = new StringBuilder();
                selectionBuffer.append("type");
                selectionBuffer.append("=1");
                selectionBuffer.append(" AND (logtype=100");
                selectionBuffer.append(" OR logtype=500)");

                mQueryHandler.startQuery(QueryHandler.LOG_QUERY_TOKEN, null, LogsDBProvider.CONTENT_URI,
                        CALL_LOG_PROJECTION, selectionBuffer.toString(), null, "date DESC");
            }
            break;
            case 4: {
                selectionBuffer = new StringBuilder();
                selectionBuffer.append("type");
                selectionBuffer.append("=2");
                selectionBuffer.append(" AND (logtype=300");
                selectionBuffer.append(" OR logtype=200)");

                mQueryHandler.startQuery(QueryHandler.LOG_QUERY_TOKEN, null, LogsDBProvider.CONTENT_URI,
                        CALL_LOG_PROJECTION, selectionBuffer.toString(), null, "date DESC");
            }
            break;
            case 5: {
                selectionBuffer = new StringBuilder();
                selectionBuffer.append("type");
                selectionBuffer.append("=1");
                selectionBuffer.append(" AND (logtype=300");
                selectionBuffer.append(" OR logtype=200)");

                mQueryHandler.startQuery(QueryHandler.LOG_QUERY_TOKEN, null, LogsDBProvider.CONTENT_URI,
                        CALL_LOG_PROJECTION, selectionBuffer.toString(), null, "date DESC");
            }
            break;
        }
    }

    private void setObserver() {
        ContentResolver cr = getContentResolver();
        co = new CallObserver(mCallHandler);
        cr.registerContentObserver(Uri.parse("content://logs/allcalls"), true, co);
    }

    private class CallObserver extends ContentObserver {
        public CallObserver(Handler h) {
            super(h);
        }

        /**
         * Each change reruns startQuery with the current choice, which cancels any query still
         * pending. The cursor built here is closed right afterwards.
         */
        public void onChange(boolean selfChange) {
            Cursor c = new CallLogCursor(getApplicationContext(), null, null);
            if (c != null) {
                Log.i("LogsListActivity", "onChange startQuery()");
                startQuery();
                c.close();
            }
        }
    }

    /**
     * Maps a choice to a column, a value and a logtype group for setCallLogAdapter. Choices 1, 2
     * and 3 give type 3, 2 and 1 with isMsg false; choices 4 and 5 give type 2 and 1 with isMsg
     * true.
     */
    private void setAdapter() {
        switch (mWhichButton) {
            case 0:
                setCallLogAdapter(null, 0, false);
                break;
            case 1:
                setCallLogAdapter("type", 3, false);
                break;
            case 2:
                setCallLogAdapter("type", 2, false);
                break;
            case 3:
                setCallLogAdapter("type", 1, false);
                break;
            case 4:
                setCallLogAdapter("type", 2, true);
                break;
            case 5:
                setCallLogAdapter("type", 1, true);
                break;
        }
    }

    /**
     * Builds the cursor synchronously on the calling thread and installs it in the adapter. It
     * then records the cursor's row count and shows either the list or the empty layout. A null
     * selection loads every entry, while "type", 1 and isMsg false give type=1 AND (logtype=100 OR
     * logtype=500). mViewByDlg must be non-null.
     */
    protected void setCallLogAdapter(String selection, int selectionArg, boolean isMsg) {
        if (this.mViewByDlg.isShowing()) {
            this.mViewByDlg.hide();
        }

        if (mCursor != null) {
            Log.i("LogsListActivity", "mCursor : " + mCursor.hashCode());
        }

        if (selection == null) {
            mCursor = new CallLogCursor(getApplicationContext(), null, null);
        } else {
            StringBuffer selectionBuffer = new StringBuffer();
            selectionBuffer.append(selection);
            selectionBuffer.append("=" + selectionArg);

            if (isMsg) {
                selectionBuffer.append(" AND (logtype=300");
                selectionBuffer.append(" OR logtype=200)");
            } else {
                selectionBuffer.append(" AND (logtype=100");
                selectionBuffer.append(" OR logtype=500)");
            }

            mCursor = new CallLogCursor(getApplicationContext(), selectionBuffer.toString(), null);
        }

        // The first call creates the adapter, and later calls swap its cursor. A count of 0 hides
        // the list and shows the no-logs text.
        if (mCursor != null) {
            Log.i("LogsListActivity", "new mCursor : " + mCursor.hashCode());
            if (mAdapter != null) {
                mAdapter.changeCursor(mCursor);
            } else {
                mAdapter = new CallLogCursorAdapter(getApplicationContext(), mCursor, this);
            }
            mList.setAdapter(mAdapter);
            mLogCnt = mCursor.getCount();
        } else {
            mLogCnt = 0;
        }

        if (mLogCnt != 0) {
            TFListView lv = (TFListView) findViewById(android.R.id.list);
            lv.setVisibility(View.VISIBLE);

            LinearLayout ly = (LinearLayout) findViewById(R.id.logslist_noitem_layout);
            ly.setVisibility(View.GONE);
        } else {
            TFListView lv = (TFListView) findViewById(android.R.id.list);
            lv.setVisibility(View.GONE);

            LinearLayout ly = (LinearLayout) findViewById(R.id.logslist_noitem_layout);
            ly.setVisibility(View.VISIBLE);

            TextView tv = (TextView) findViewById(R.id.logslist_noitem);
            tv.setVisibility(View.VISIBLE);
            tv.setText(R.string.no_logs);
        }
    }

    /**
     * In picker mode, the number in the row's numberText tag goes back as the NUMBER extra with
     * RESULT_OK, and the activity finishes. Otherwise, a row with a non-zero id opens
     * DetailViewActivity with that id and request code 2, unless bSweep is set.
     */
    protected void onListItemClick(TFListView listView, View view, int position, long id) {
        super.onListItemClick(listView, view, position, id);

        if (iIntentOption == 1) {
            TextView mNumberText = (TextView) view.findViewById(R.id.numberText);
            String mStrNumber = (String) mNumberText.getTag();
            Intent intent = new Intent();
            intent.putExtra("NUMBER", mStrNumber);
            this.setResult(Activity.RESULT_OK, intent);
            iIntentOption = -1;
            finish();
        }

        else if (id != 0 && bSweep == false) {
            Intent intent = new Intent(this, DetailViewActivity.class);
            intent.putExtra("id", id);
            startActivityForResult(intent, 2);
        }
    }


    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu, menu);
        return true;
    }


    /**
     * Returning false in picker mode keeps the options menu from showing. Otherwise view-by and
     * call duration are shown, Frequent_Remove is hidden, and Delete appears only while mLogCnt is
     * non-zero.
     */
    public boolean onPrepareOptionsMenu(Menu menu) {

        boolean rtn = false;

        if (iIntentOption == 1) {
            rtn = false;
        }

        else {
            super.onPrepareOptionsMenu(menu);
            menu.findItem(R.id.Frequent_Remove).setIcon(R.drawable.ic_menu_delete).setVisible(false);
            menu.findItem(R.id.CallLog_ViewBy).setIcon(R.drawable.ic_menu_view_by).setVisible(true);
            if (mLogCnt != 0) {
                menu.findItem(R.id.CallLog_Delete).setIcon(R.drawable.ic_menu_delete).setVisible(true);
            } else {
                menu.findItem(R.id.CallLog_Delete).setVisible(false);
            }
            menu.findItem(R.id.CallLog_CallDuration).setIcon(R.drawable.ic_menu_call_duration).setVisible(true);
            rtn = true;
        }
        return rtn;
    }

    private void openViewByDialog() {
        mViewByDlg.show();
    }

    /**
     * Delete passes the current choice as the ViewBy extra with request code 1. Unknown item IDs
     * return false.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.CallLog_ViewBy:
                openViewByDialog();
                return true;
            case R.id.CallLog_Delete: {
                Intent intent = new Intent(this, LogDeleteActivity.class);
                intent.putExtra("ViewBy", mWhichButton);
                startActivityForResult(intent, 1);
                return true;
            }
            case R.id.CallLog_CallDuration: {
                Intent intent = new Intent(this, CallDurationActivity.class);
                startActivity(intent);
                return true;
            }
        }
        return false;
    }

    /**
     * Any change of focus clears bSweep.
     */
    public void onWindowFocusChanged(boolean hasFocus) {
        bSweep = false;
        if (hasFocus) {
            try {
                // Each time the window gains focus, the missed-call notification is cleared. A
                // missing telecom service or a SecurityException is only logged.
                TelecomManager phone = (TelecomManager) getSystemService(Context.TELECOM_SERVICE);
                if (phone != null) {
                    phone.cancelMissedCallsNotification();
                } else {
                    Log.w("LogsListActivity", "Telephony service is null, can't call cancelMissedCallsNotification");
                }
            } catch (SecurityException e) {
                Log.e("LogsListActivity", "Failed to clear missed calls notification due to security exception");
            }
        }
        super.onWindowFocusChanged(hasFocus);
    }


    /**
     * Builds the row menu only when bSweep is false and the activity is not in picker mode. The
     * row's Integer tag, the number in numberText's tag and the name text are saved in fields for
     * onContextItemSelected. A tag of 0 leaves the previously saved number, name and position in
     * place.
     */
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {

        if (bSweep == false && iIntentOption != 1) {

            super.onCreateContextMenu(menu, v, menuInfo);

            TFAdapterView.AdapterContextMenuInfo info = null;

            // A menuInfo that is not adapter menu info leaves the menu empty.
            try {
                info = (TFAdapterView.AdapterContextMenuInfo) menuInfo;
            } catch (ClassCastException e) {
                e.printStackTrace();
                return;
            }

            mTag = (Integer) info.targetView.getTag();

            if (mTag != 0) {
                TextView mNumberText = (TextView) info.targetView.findViewById(R.id.numberText);
                mStrNumber = (String) mNumberText.getTag();
                mStrName = ((TextView) info.targetView.findViewById(R.id.nameText)).getText().toString();

                mItemIndex = info.position;
            }


            if (bSweep == false) {

                // Tag -1 with the unknown label, or the private or payphone label, offers only
                // deleting the entry.
                if (((mTag == -1) && (mStrNumber.equals(v.getResources().getString(R.string.unknown))))
                        || (mStrNumber.equals(v.getResources().getString(R.string.private_num)))
                        || (mStrNumber.equals(v.getResources().getString(R.string.payphone)))) {

                    menu.setHeaderTitle(mStrName);
                    menu.add(0, CONTEXTMENU_REMOVELOG, 0, R.string.delete);
                } else {
                    // The header shows the number alone when the name text equals it.
                    if (mStrName.compareTo(mStrNumber) == 0) {
                        menu.setHeaderTitle(mStrNumber);

                    } else {
                        menu.setHeaderTitle(mStrName);
                    }

                    menu.add(0, CONTEXTMENU_CALL, 0, getResources().getString(R.string.abs_call) + " " + mStrNumber);

                    // The voicemail number is not offered messaging or editing.
                    if (!TextUtils.equals(mStrNumber, mVoiceMailNumber)) {

                        menu.add(0, CONTEXTMENU_SENDMSG, 0, R.string.send_message);
                        menu.add(0, CONTEXTMENU_EDITNUMBER, 0, R.string.edit_number_before_call);
                    }

                    // A contacts phone lookup decides the contact items. A match gives view and
                    // send-info; no match, or a null cursor, gives add to contacts.
                    Uri contentUri = Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, Uri.encode(mStrNumber));
                    Cursor c = this.getContentResolver().query(contentUri,
                            new String[]{Contacts._ID}, null, null, null);

                    if (c != null) {

                        if (c.getCount() > 0) {
                            menu.add(0, CONTEXTMENU_VIEWCONTACT, 0, R.string.view_contact);
                            menu.add(0, CONTEXTMENU_SENDINFO, 0, R.string.send_contact_info);
                        } else {
                            menu.add(0, CONTEXTMENU_SAVECONTACT, 0, R.string.add_2_contacts);
                        }
                        c.close();
                    } else {
                        menu.add(0, CONTEXTMENU_SAVECONTACT, 0, R.string.add_2_contacts);
                    }

                    // For any number other than voicemail, the reject list in the call settings
                    // provider is queried for this exact number. No row offers blocking, any row
                    // offers removal, and a null cursor adds neither item.
                    if (!TextUtils.equals(mStrNumber, mVoiceMailNumber)) {
                        StringBuffer selectBuffer = new StringBuffer().append("reject_number=?");
                        String projection[] = {"reject_number"};

                        Cursor cur = this.getContentResolver().query(Uri.parse("content://com.sec.android.app.callsetting.allcalls/reject_num"),
                                projection, selectBuffer.toString(),
                                new String[]{mStrNumber}, null);

                        if (cur != null) {
                            if (cur.getCount() == 0) {
                                menu.add(0, CONTEXTMENU_BLOCKCONTACT, 0, R.string.add_2_block_list);
                            } else {
                                menu.add(0, CONTEXTMENU_UNBLOCKCONTACT, 0, R.string.delete_from_block_list);
                            }
                            cur.close();
                        } else {
                            Log.e("LogsListActivity", "onCreateContextMenu - Cursor c is null");
                        }
                    }

                    menu.add(0, CONTEXTMENU_REMOVELOG, 0, R.string.delete);
                }
            } else {
                bSweep = false;
            }
        }
    }

    /**
     * Acts on mStrNumber, mStrName and mItemIndex as saved when the menu was built, not on the
     * current list selection.
     */
    public boolean onContextItemSelected(MenuItem item) {
        super.onContextItemSelected(item);

        switch (item.getItemId()) {
            case CONTEXTMENU_CALL:
                CallLogUtil.makeCall(this, mStrNumber);
                break;

            case CONTEXTMENU_SENDMSG:
                CallLogUtil.makeSms(this, mStrNumber);
                break;

            case CONTEXTMENU_EDITNUMBER:
                CallLogUtil.editCall(this, mStrNumber);
                break;

            case CONTEXTMENU_SENDINFO:
                CallLogUtil.sendContactInfo(this, mStrName, mStrNumber);
                break;

            case CONTEXTMENU_VIEWCONTACT:
                // The contact id is looked up again when the item is chosen. If no contact
                // matches, -1 is passed to viewContact.
                Uri contentUri = Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, Uri.encode(mStrNumber));
                Cursor c = this.getContentResolver().query(contentUri,
                        new String[]{Contacts._ID}, null, null, null);

                int contactId = -1;
                if (c != null) {
                    if (c.getCount() > 0) {
                        c.moveToFirst();
                        contactId = c.getInt(0);
                    }
                    c.close();
                }

                CallLogUtil.viewContact(this, contactId);
                break;

            case CONTEXTMENU_SAVECONTACT:
                CallLogUtil.createContact(this, mStrNumber);
                break;

            case CONTEXTMENU_BLOCKCONTACT:
                CallLogUtil.blockContact(this, mStrNumber);
                break;

            case CONTEXTMENU_UNBLOCKCONTACT:
                CallLogUtil.unblockContact(this, mStrNumber);
                break;

            case CONTEXTMENU_REMOVELOG:

                // Moves the adapter's current cursor to the saved position and deletes that
                // entry's _id from the log provider synchronously. invalidate only redraws; the
                // rows change only once the adapter gets a new cursor.
                Cursor c1 = mAdapter.getCursor();
                c1.moveToPosition(mItemIndex);

                int deleteId = c1.getInt(c1.getColumnIndex(Calls._ID));

                getContentResolver().delete(LogsDBProvider.CONTENT_URI, "_id=?", new String[]{Integer.toString(deleteId)});
                mList.invalidate();
                break;

            default:
                break;
        }
        return true;
    }

    public void onSweepActionCanceled(int index) {
        bSweep = false;
    }

    /**
     * Builds a fresh row view for the adjusted index to read the number stored in its tags. For
     * example, index 3 with one header view reads adapter row 2. A tag of 0 does nothing, and
     * unknown, private or payphone numbers only close the action bars. Direction 0 calls,
     * direction 1 messages, and any other direction closes the bars.
     */
    public void onSweepActionFired(int index, int direction) {
        // Adjust for list view headers
        index = index - mList.getHeaderViewsCount();

        TFSweepActionListView list = (TFSweepActionListView) this.getListView();

        View view = mAdapter.getView(index, null, null);
        Integer tag = (Integer) view.getTag();
        if (tag != 0) {
            TextView mNumberText = (TextView) view.findViewById(R.id.numberText);
            String number = (String) mNumberText.getTag();

            if ((number.equals(getResources().getString(R.string.unknown)))
                    || number.equals(getResources().getString(R.string.private_num))
                    || number.equals(getResources().getString(R.string.payphone))) {
                list.closeAllActionBar(true);
                bSweep = false;
                return;
            }

            if (direction == 0)
            {
                CallLogUtil.makeCall(this, number);
            } else if (1 == direction)
            {
                CallLogUtil.makeSms(this, number);
            } else {
                list.closeAllActionBar(true);
            }
            bSweep = false;
        }
    }

    public void onSweepActionStarted(int index) {
    }

    /**
     * Handler for asynchronous operations.
     */
    private static final class QueryHandler extends AsyncQueryHandler {
        /**
         * startQuery cancels any operation pending under this token before it starts a new one.
         * The update in resetNewCallsFlag uses the other token, so startQuery never cancels it.
         */
        private static final int LOG_QUERY_TOKEN = 53;
        private static final int RESET_NEW_QUERY_TOKEN = 54;

        /**
         * Static, so every QueryHandler shares one application context and one resolver. Each
         * constructor call overwrites them, and the worker reads these fields rather than
         * per-instance state.
         */
        private static Context mContext = null;
        /**
         * Weak, so a pending query does not keep the activity reachable; onQueryComplete skips its
         * work once the activity is gone.
         */
        private final WeakReference<LogsListActivity> mActivity;
        private static ContentResolver mContentResolver = null;

        /**
         * AsyncQueryHandler calls this with its worker looper, so every operation runs through
         * CatchingWorkerHandler.
         */
        protected Handler createHandler(Looper looper) {
            return new CatchingWorkerHandler(looper);
        }

        protected class CatchingWorkerHandler extends AsyncQueryHandler.WorkerHandler {
            public CatchingWorkerHandler(Looper looper) {
                super(looper);
            }

            /**
             * Runs on the worker thread. Event 1 builds a CallLogCursor from the selection alone,
             * and events 2 to 4 run insert, update or delete on the shared resolver. The result
             * then goes back through args.handler with the same token and event, so the base class
             * calls the matching completion method on the caller's thread. With a null resolver,
             * or one of the three SQLite exceptions caught below, no reply is sent and no
             * completion method runs.
             */
            public void handleMessage(Message msg) {

                try {
                    ContentResolver resolver = QueryHandler.mContentResolver;

                    if (resolver != null) {

                        AsyncQueryHandler.WorkerArgs args = (AsyncQueryHandler.WorkerArgs) msg.obj;

                        int token = msg.what;
                        int event = msg.arg1;
                        switch (event) {
                            case 1: // query

                                String selection = args.selection;

                                Log.i("LogsListActivity", "selection : " + selection);

                                Cursor result = null;
                                // Any exception while building or counting the cursor leaves a
                                // null result. getCount is called here so the counting happens on
                                // this thread.
                                try {
                                    result = new CallLogCursor(mContext,
                                            selection, null);
                                    if (result != null)
                                        result.getCount();
                                } catch (Exception e) {
                                    result = null;
                                }

                                args.result = result;
                                break;

                            case 3: // update
                                args.result = resolver.update(args.uri, args.values,
                                        args.selection, args.selectionArgs);
                                break;

                            case 2: // insert
                                args.result = resolver.insert(args.uri, args.values);
                                break;

                            case 4: // delete
                                args.result = resolver.delete(args.uri, args.selection,
                                        args.selectionArgs);
                                break;
                        }

                        Message reply = args.handler.obtainMessage(token);
                        reply.obj = args;
                        reply.arg1 = msg.arg1;

                        reply.sendToTarget();
                    }
                } catch (SQLiteDiskIOException sqlEx) {
                    android.util.Log.w("Logs List", "Exception on background worker thread", sqlEx);
                } catch (SQLiteFullException sqlEx) {
                    android.util.Log.w("Logs List", "Exception on background worker thread", sqlEx);
                } catch (SQLiteDatabaseCorruptException sqlEx) {
                    android.util.Log.w("Logs List", "Exception on background worker thread", sqlEx);
                }

            }
        }

        public QueryHandler(Context context) {
            // The resolver is stored in the static field inside the super call, so it is set
            // before the worker can run. The context must be a LogsListActivity, or the cast
            // throws.
            super(QueryHandler.mContentResolver = context.getContentResolver());
            QueryHandler.mContext = context.getApplicationContext();
            mActivity = new WeakReference<>((LogsListActivity) context);
        }

        /**
         * When the query finishes, refresh the cursor on the ListView and the empty view.
         */
        @Override
        protected void onQueryComplete(int token, Object cookie, Cursor cursor) {

            // Results are applied only while the activity exists, is not finishing and is not
            // paused. Otherwise the cursor is closed here, since nothing else holds it.
            final LogsListActivity activity = mActivity.get();
            if (activity != null && !activity.isFinishing() && !activity.getIsPause()) {
                Log.i("LogsListActivity", "onQueryComplete");
                final CallLogCursorAdapter callsAdapter = activity.mAdapter;

                // Loading ends and the cache is cleared even for a null cursor; a null cursor
                // leaves the previous cursor and view visibility unchanged.
                callsAdapter.setLoading(false);
                callsAdapter.clearCache();

                if (cursor != null) {
                    callsAdapter.changeCursor(cursor);

                    TFListView lv = (TFListView) activity.findViewById(android.R.id.list);
                    LinearLayout ly = (LinearLayout) activity.findViewById(R.id.logslist_noitem_layout);
                    // Updates the shared static count that onPrepareOptionsMenu reads.
                    mLogCnt = cursor.getCount();

                    if (mLogCnt == 0) {
                        if (lv != null) {
                            lv.setVisibility(View.GONE);
                        }
                        if (ly != null) {
                            ly.setVisibility(View.VISIBLE);
                            TextView tv = (TextView) activity.findViewById(R.id.logslist_noitem);
                            if (tv != null) {
                                tv.setVisibility(View.VISIBLE);
                                tv.setText(R.string.no_logs);
                            }
                        }
                    } else {
                        if (lv != null) {
                            lv.setVisibility(View.VISIBLE);
                        }
                        if (ly != null) {
                            ly.setVisibility(View.GONE);
                        }
                    }
                }
            } else {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
    }

    @Override
    public void onScroll(TFAbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    @Override
    public void onScrollStateChanged(TFAbsListView view, int scrollState) {
        // mAdapter must already be set, which setAdapter in onCreate ensures. Once scrolling is
        // idle the rows are redrawn once.
        mAdapter.setScroll(scrollState);
        if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
        {
            mAdapter.notifyDataSetChanged();
        }

    }
}
