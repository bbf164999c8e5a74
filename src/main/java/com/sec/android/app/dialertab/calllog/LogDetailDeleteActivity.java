/*
 * Lets the user tick call-log rows chosen by the launching intent's "SQL" selection and delete
 * them in the background. onCreate queries the logs provider, onResume binds the cursor to a
 * multiple-choice list with a "select all" header row, and each click keeps the header box and the
 * delete button in step with the checked rows. The delete soft key asks for confirmation, collects
 * the row ids of checked items and hands them to an AsyncTask that issues one "_id in (...)"
 * delete while a spinner dialog blocks the back key; the activity then finishes. Checked positions
 * are saved to a bundle and reapplied once a polling thread sees the adapter report all items
 * enabled.
 */
package com.sec.android.app.dialertab.calllog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Toast;

import com.sec.android.app.dialertab.DialerTabActivity;
import com.sec.android.app.dialertab.DockEventReceiver;
import com.sec.android.app.dialertab.R;

import java.util.ArrayList;

public class LogDetailDeleteActivity extends Activity {
    
    private final int QUERY_MAX_LEN = 100;
    
    private ListView mListView;
    private Button deleteBtn;
    
    /**
     * Filled on the UI thread when a delete is confirmed and read by PerformScan on its worker
     * thread; it is cleared before each fill so a second confirmation does not keep old ids.
     */
    private ArrayList<Integer> checkedItemList = new ArrayList<Integer>();
    private Cursor mCursor;
    private boolean deletedData = false;
    /**
     * Projection for the query; column indexes in mCursor follow this order.
     */
    private final String[] COLUMN_NAMES = new String[] {
        "_id",
        "number",
        "date",
        "type",
        "logtype",
        "duration"
    };

    private String mMainSelection;
    private View mHeaderSelectAll;
    private CheckBox mHeaderAllCheckBox;
    private ProgressDialog delprogressdlg = null;
    /**
     * Volatile because the polling thread in startCheckProcessing writes it while
     * onRestoreInstanceState reads it on the UI thread.
     */
    private volatile boolean mIsListDone;
    DetailDeleteCursorAdapter mAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A non-null mBundle marks a recreated activity, and onResume uses it to start restoring
        // the checked rows.
        if (savedInstanceState != null) {
            mBundle = savedInstanceState;
        }

        // Registered under toString(); onDestroy registers null under the same key.
        DialerTabActivity dialerTabActivity = DialerTabActivity.getInstance();
        if (dialerTabActivity != null) {
            dialerTabActivity.registerSubActivity(toString(), this);
        }

        setContentView(R.layout.logdetaildelete_main);
        
        setTitle(R.string.delete);
        
        mMainSelection = getIntent().getStringExtra("SQL");
        mListView = (ListView) findViewById(R.id.contactDetailCheckList);
        // In multiple-choice mode the ListView itself tracks checked positions, which every
        // isItemChecked and setItemChecked call in this class relies on.
        mListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        
        mHeaderSelectAll = View.inflate(this, R.layout.logdelete_allitem, null);
        mHeaderAllCheckBox = (CheckBox) mHeaderSelectAll.findViewById(R.id.allitemcheck);
        // The header takes position 0, so every loop over rows starts at getHeaderViewsCount();
        // with one header and three logs getCount() is 4 and the data rows are positions 1 to 3.
        mListView.addHeaderView(mHeaderSelectAll);
        mListView.setOnItemClickListener(mListViewOnItemClickListener);
        mHeaderSelectAll.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The header box is toggled by hand here, and its new state is then copied to
                // every data row.
                if (mHeaderAllCheckBox.isChecked()) {
                    mHeaderAllCheckBox.setChecked(false);
                    setAllItemChecked(false);
                } else {
                    mHeaderAllCheckBox.setChecked(true);
                    setAllItemChecked(true);
                }
            }
        }); 
        
        mCursor = getContentResolver().query(LogsDBProvider.CONTENT_URI, COLUMN_NAMES,
                mMainSelection, null, null);
        
        mCursor.deactivate();
        
        deleteBtn = (Button) findViewById(R.id.softkeyleft);
        CheckBox allChBox = (CheckBox) findViewById(R.id.allitemcheck);
        
        deleteBtn.setEnabled(false);
        // The delete button starts disabled until a row is checked, and with no rows the
        // select-all box is disabled too.
        if (mCursor.getCount() == 0) {
            allChBox.setEnabled(false);
        }

    }
    
    AdapterView.OnItemClickListener mListViewOnItemClickListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView av, View v, int index, long id) {
            updateAllCheckState();
        }
    };
    
    @Override
    protected void onResume() {
        // A new adapter is built on each resume, always over the same mCursor.
        mAdapter = new DetailDeleteCursorAdapter(this,
                mCursor);
        mListView.setAdapter(mAdapter);
        
        if (mBundle != null) {
            startCheckProcessing();
        }
        
        // Docked devices follow the sensor, others stay in portrait; the orientation is only
        // requested when it differs from the current request.
        if (DockEventReceiver.mIsDockConnected) {
            if(getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_SENSOR) {
                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
            }
        } else {
            if(getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }
        
        super.onResume();
    }
    
    /**
     * The row checkbox's parent is the row view, so getPositionForView gives its list position
     * including the header offset; writing the box's state into the checked-positions array keeps
     * isItemChecked in agreement with what the user sees.
     */
    public void clickHandler(View v) {
        switch (v.getId()) {
            case R.id.checkbox1: {
                Log.i("LogsDetailDeleteActivity","clickhandler" + mListView.getPositionForView((View) v.getParent()));
                CheckBox checkBox = (CheckBox) v;
                int position = mListView.getPositionForView((View) v.getParent());

                SparseBooleanArray sba = mListView.getCheckedItemPositions();
                sba.put(position, checkBox.isChecked());
                
                mListView.invalidate();
                
                updateAllCheckState();
                break;
            }
        }
    }
    
    /**
     * Op 1 (header box checked, meaning every row) ends with setResult(1); op 2 (a partial
     * selection) ends with a toast.
     */
    public void softkeyRun1(View target) {
        if (mHeaderAllCheckBox.isChecked()) {
            showDeleteConfirmDlg(R.string.delete_logs_question, 1);
        } else {
            showDeleteConfirmDlg(R.string.selected_delete_question, 2);
        }
    }
    
    public void softkeyRun2(View target) {
        finish();
    }
    
    public void showDeleteConfirmDlg(int msgId, final int iOpIndex) {
        new AlertDialog.Builder(this).setTitle(R.string.delete)
        .setMessage(msgId)
        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                deletedData = true;
                switch (iOpIndex) {
                    case 1:
                    case 2: {
                        checkedItemList.clear();
                        // Ids come from the adapter through getItemIdAtPosition, starting after
                        // the header so the header row is never added.
                        for (int i = mListView.getHeaderViewsCount(); i < mListView.getCount(); i++) {
                            if(mListView.isItemChecked(i)){
                                     checkedItemList.add((int) mListView.getItemIdAtPosition(i));
                            }
                        }
                        // With nothing checked, for example after select-all on an empty list,
                        // only a toast is shown and no task starts.
                        if (checkedItemList.size() != 0) {
                            // The task starts before the dialog exists, but progress and
                            // completion callbacks run on the UI thread after this click handler
                            // returns, by which time showProgress has created delprogressdlg.
                            new PerformScan().execute(iOpIndex);
                            showProgress();
                        } else {
                            Toast.makeText(LogDetailDeleteActivity.this, R.string.no_select_item, Toast.LENGTH_SHORT).show();
                        }
                        break;
                    }
                    default:
                        break;
                }
            }
        }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        }).show();  
    }
      
    /**
     * Runs the delete off the UI thread; isWhichOp carries the op from doInBackground to
     * onPostExecute.
     */
    public class PerformScan extends AsyncTask<Integer, Integer, Object>
    {
        private int isWhichOp = 0;
        
        @Override
        protected Object doInBackground(Integer... params) {
            isWhichOp = params[0];
            Log.i("LogDeleteActivity", "[PerformScan] Call Log delete start .....");
            boolean endComma = false;
            // For checked ids 5, 9 and 12 the loop builds "_id in (5,9,12," and the trailing comma
            // is then swapped for ")", giving "_id in (5,9,12)".
            StringBuffer whereLogsDB = new StringBuffer();
            whereLogsDB.append("_id in (");
            int dataCnt = 0;
            if (mCursor != null) {
                // checkedItemList holds the log ids, read on the UI thread, so this thread does not
                // move the cursor the list binds from.
                for(dataCnt = 0; dataCnt < checkedItemList.size(); dataCnt++) {
                    whereLogsDB.append(String.valueOf(checkedItemList.get(dataCnt)));
                    whereLogsDB.append(",");
                    endComma = true;
                }
                // delete LogDetail At CallLog DB
                if (endComma) {
                    // endComma is only true when at least one id was appended, so the clause is
                    // never "_id in ()".
                    whereLogsDB.deleteCharAt(whereLogsDB.length() - 1);
                    whereLogsDB.append(")");
                    int deletedCnt = getContentResolver().delete(LogsDBProvider.CallDelete.CONTENT_URI,
                            whereLogsDB.toString(), null);
                    Log.i("Log Delete Activity", "Logs DB remained data deleted Count = "
                            + deletedCnt);
                    publishProgress(dataCnt);
                }
                publishProgress(dataCnt);
            }
            Log.i("Log Delete Activity", "[PerformScan] Call Log delete end .....");
            return null;
        }
        
        protected void onProgressUpdate(Integer... values) {
            delprogressdlg.setProgress(values[0]);
            super.onProgressUpdate(values);
        };
        
        /**
         * Runs on the UI thread once the delete returns; the dialog is closed before the activity
         * finishes.
         */
        protected void onPostExecute(Object result) {
            delprogressdlg.setProgress(0);
            delprogressdlg.dismiss();
            delprogressdlg.cancel();
            if(isWhichOp == 1){
                setResult(isWhichOp);
                finish();
            } else {
                Toast.makeText(LogDetailDeleteActivity.this, R.string.done_deleted, Toast.LENGTH_SHORT).show();
                finish();
            }
            
            super.onPostExecute(result);
        };
    } 
    
    public void showProgress() {
        // The dialog is created once and reused on later calls.
        if (delprogressdlg == null) {
            delprogressdlg = new ProgressDialog(this);
        } 

        delprogressdlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        delprogressdlg. setMessage(getText(R.string.multi_deleting));
        // Consuming the back key keeps the dialog from being dismissed while the delete is
        // running.
        delprogressdlg.
        setOnKeyListener(new DialogInterface.OnKeyListener() {
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    return true;
                }
                return false;
            }
        });
        delprogressdlg.show();
    }
    
    /**
     * The delete button is enabled exactly when rows are being checked; with no data rows it is
     * still enabled, and the confirm path then shows the no-selection toast.
     */
    public void setAllItemChecked(boolean bCheckStatus) {
        int dataCount = mListView.getCount();
        for (int i = mListView.getHeaderViewsCount(); i < dataCount; i++) {
            mListView.setItemChecked(i, bCheckStatus);
        }
        
        deleteBtn.setEnabled(bCheckStatus);
    }
    Bundle mBundle = null;
    String ITEM_COUNT = "item_count";
    String ITEM_ARRAY = "item_array";
    /**
     * Saves one boolean per list position; index 0, the header slot, stays false. For a header
     * plus three rows, item_count is 4 and the array has four entries.
     */
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Log.i("LogsDetailDeleteActivity", "onSaveInstanceState(Bundle outState)");
        
        int itemCnt = mListView.getCount();
        outState.putInt(ITEM_COUNT, itemCnt);
        
        boolean[] checkedArray = new boolean[itemCnt];
        for (int i = mListView.getHeaderViewsCount(); i < itemCnt; i++) {
            checkedArray[i] = mListView.isItemChecked(i);
        }
        
        outState.putBooleanArray(ITEM_ARRAY, checkedArray);
        mBundle = outState;
    }
    
    /**
     * The framework's own call comes while mIsListDone is still false and is skipped; restoring
     * happens when mHandler calls this after the polling thread finishes.
     */
    protected void onRestoreInstanceState(Bundle bundle) {
        super.onRestoreInstanceState(bundle);
        if (bundle != null && mIsListDone) {
            int itemCnt = bundle.getInt(ITEM_COUNT);
            if (itemCnt > 0) {
                boolean[] checkedarray = bundle.getBooleanArray(ITEM_ARRAY);
                for (int i = mListView.getHeaderViewsCount(); i < itemCnt; i++) {
                    mListView.setItemChecked(i, checkedarray[i]);
                }
            }
            mListView.invalidate();
        }
    }
    
    /**
     * Message 1 comes from the polling thread; handling it here moves the restore onto the UI
     * thread, where the ListView may be touched.
     */
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1: {
                    if (mBundle != null) {
                        onRestoreInstanceState(mBundle);
                    }
                    break;
                }
            }
        }
    };
    
    /**
     * Polls every 150 ms at minimum priority until the adapter reports all items enabled (or there
     * is no adapter), then sets mIsListDone and posts message 1 once.
     */
    public void startCheckProcessing() {
        mIsListDone = false;
        Thread thread = new Thread(new Runnable() {
            public void run() {
                while (!mIsListDone) {
                    SystemClock.sleep(150);
                    boolean areAll = true;
                    if (mAdapter != null) {
                        areAll = mAdapter.areAllItemsEnabled();
                    }
                    if(areAll == true)  {
                        mIsListDone = true;
                        mHandler.sendEmptyMessage(1);
                    }
                }
            }
        });
        thread.setPriority(Thread.MIN_PRIORITY);
        thread.start();
    }
    
    /**
     * Scans the data rows and stops early once both flags are false; for rows checked, unchecked
     * and so on, the loop ends after the second row. With no rows both flags stay true, so the
     * header box is checked and the delete button disabled.
     */
    private void updateAllCheckState() {
        boolean everyBodyIsOn = true;
        boolean everyBodyIsOff = true;
        int dataCount = mListView.getCount();
        for (int i = mListView.getHeaderViewsCount(); i < dataCount &&
               (everyBodyIsOn | everyBodyIsOff); i++) {
           boolean checked = mListView.isItemChecked(i);
           if (!checked) {
               everyBodyIsOn = false;
           } else {
               everyBodyIsOff = false;
           }
        }
        mHeaderAllCheckBox.setChecked(everyBodyIsOn);
        if (everyBodyIsOff) {
            deleteBtn.setEnabled(false);
        } else {
            deleteBtn.setEnabled(true);
        }
    }
    
    @Override
    protected void onDestroy() {
        // The cursor opened in onCreate is closed here, and the entry made in DialerTabActivity is
        // cleared under the same key.
        if (null != mCursor){
            mCursor.close();
        }

        DialerTabActivity dialerTabActivity = DialerTabActivity.getInstance();
        if (dialerTabActivity != null) {
            dialerTabActivity.registerSubActivity(toString(), null);
        }
        
        super.onDestroy();
    }
}
