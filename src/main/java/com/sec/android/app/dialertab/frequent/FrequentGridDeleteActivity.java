/*
 * Lets the user pick entries from two grids, numbers from the call-log frequent list and starred
 * contacts, and takes them off those lists by setting the frequent flag or the starred flag to 0.
 * The isFrequent extra decides which source fills the upper grid. onResume queries both sources
 * and rebuilds the adapters each time, and each grid is sized to hold all its rows inside one
 * outer scroll view. Check state is kept both in each GridItemView's CheckBox and in its adapter,
 * and the select-all header box and the remove button follow it. Confirming runs PerformScan off
 * the main thread behind a progress dialog; when it ends, the dialog's dismiss listener rebuilds
 * the grids and the activity finishes.
 */
package com.sec.android.app.dialertab.frequent;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract.Contacts;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.prinedex.tiffany.widget.TFScrollView;
import com.sec.android.app.dialertab.DialerTabActivity;
import com.sec.android.app.dialertab.DockEventReceiver;
import com.sec.android.app.dialertab.R;
import com.sec.android.app.dialertab.calllog.LogsDBProvider;

import java.util.LinkedList;

public class FrequentGridDeleteActivity extends Activity {
    
    /**
     * Cursors over the frequent call-log rows and the starred contacts; the remove task reads
     * numbers and IDs from them by grid position, so their row order must match what the grids
     * show.
     */
    private Cursor  mFreqCursor;
    private Cursor  mFavoCursor;
    /**
     * Set from the isFrequent extra; true puts frequent numbers in the upper grid and favorites in
     * the lower one, false swaps them.
     */
    private boolean mIsFirstFrequent  = false;
    
    /**
     * Adapter of whichever source fills the upper (First) or lower (Second) grid.
     * setGridDeleteAdapter assigns it only when that source has rows, so it stays null until then.
     * Each is built with a tag, 2 for frequent and 1 for favorites, which PerformScan reads back
     * to know which cursor a checked position refers to.
     */
    private FrequentGridDeleteCursorAdapter mFirstAdapter = null;
    private FrequentGridDeleteCursorAdapter mSecondAdapter = null;
    private LinearLayout mHeaderSelectAll;
    private CheckBox mHeaderAllCheckBox;
    private Button deleteBtn;
    
    /**
     * Written by the startCheckProcessing thread and read on the main thread, hence volatile;
     * false makes onRestoreInstanceState only clear the header box, true lets it apply the saved
     * check arrays.
     */
    private volatile boolean mIsGridDone;
    
    /**
     * Operation codes passed through showDeleteConfirmDlg to PerformScan: 1 clears both whole
     * lists, 2 only the checked items.
     */
    private final int WHICH_OP_ALL_DELETE   = 1;
    private final int WHICH_OP_MULTI_DELETE = 2;
    /**
     * Row height in pixels; onCreate replaces the initial 150 with the default photo's intrinsic
     * height plus 8, and each grid's height is its row count times this value.
     */
    private int ROW_HEIGHT = 150;
    
    /**
     * Besides showing progress, isShowing() on this dialog marks a removal in progress, which
     * onPause and onResume check before touching the cursors.
     */
    private ProgressDialog delprogressdlg = null;
    
    private DialogInterface.OnDismissListener mDismissListener;

    private GridView gvFirstGrid = null;
    private GridView gvSecondGrid = null;
    private TFScrollView svGridScroll = null;
    
    private LinearLayout mGridlayout = null;
    
    private TextView tvFirstSeparator = null;
    private TextView tvSecondSeparator = null;

    private TextView tvFirstNoitem = null;
    private TextView tvSecondNoitem = null;
    
    /**
     * Shared by both grids. It takes the child at the clicked position as that item's view, which
     * relies on each grid being tall enough to lay out all its rows so child index equals adapter
     * position. Items with an id of 0 or less are not toggled, but the header and button state is
     * still recomputed.
     */
    AdapterView.OnItemClickListener mGridViewOnItemClickListener = new AdapterView.OnItemClickListener() {

        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            GridItemView viewHolder;
            FrequentGridDeleteCursorAdapter adapter;

            Log.i("FrequentGridDeleteActivity", "onClick : "+position);
            if (id > 0) {
                viewHolder = (GridItemView) ((GridView) parent).getChildAt(position);
                viewHolder.toggle();
                adapter = (FrequentGridDeleteCursorAdapter) parent.getAdapter();
                // Mirrors the view's new state into the adapter, whose check array is what
                // onSaveInstanceState saves.
                adapter.setItemChecked(position, viewHolder.isChecked());
            }
            updateAllCheckState();
        }
    };
    
    /**
     * Stop flag of the startScrollProcessing thread; volatile because that thread sets it.
     */
    private volatile boolean mDone;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers under this instance's toString() key; onDestroy clears the same key by
        // registering null.
        DialerTabActivity dt = DialerTabActivity.getInstance();
        if (dt != null) {
            dt.registerSubActivity(this.toString(), this);
        }

        setContentView(R.layout.frequentdelete_grid_main);
        setTitle(R.string.remove);

        Intent intent = getIntent();

        Drawable draw = getResources().getDrawable(R.drawable.logs_default_image_l);
        // Example: a 100-pixel default image gives 108-pixel grid rows.
        ROW_HEIGHT = draw.getIntrinsicHeight() + 8;
        mIsFirstFrequent = intent.getBooleanExtra("isFrequent", false);
        
        mHeaderSelectAll = (LinearLayout) findViewById(R.id.allitem);
        
        // Clicking the header row flips the header box and applies the new state to every item in
        // both grids. The listener reads mHeaderAllCheckBox, which is assigned below, before any
        // click can arrive.
        View.OnClickListener allCheckListener = new View.OnClickListener() {
            public void onClick(View v) {
                
                if (mHeaderAllCheckBox.isChecked()) {
                    mHeaderAllCheckBox.setChecked(false);
                    setAllItemChecked(false);
                } else { //uncheck case
                    mHeaderAllCheckBox.setChecked(true);
                    setAllItemChecked(true);
                }
            }
        };
        mHeaderSelectAll.setOnClickListener(allCheckListener);        
        
        mHeaderAllCheckBox = (CheckBox)findViewById(R.id.allitemcheck);
        
        deleteBtn = (Button)findViewById(R.id.softkeyleft);
        // Enabled only once an item is checked, by updateAllCheckState or setAllItemChecked.
        deleteBtn.setEnabled(false);
        
        // Set up the grid views
        if (mGridlayout == null) {
            mGridlayout = (LinearLayout) findViewById(R.id.grid_type_layout);
            svGridScroll = (TFScrollView)findViewById(R.id.grid_scroll);
            tvFirstSeparator = (TextView)findViewById(R.id.separator_title1);
            tvSecondSeparator = (TextView)findViewById(R.id.separator_title2);
            gvFirstGrid = (GridView) findViewById(R.id.photo_grid1);
            gvSecondGrid = (GridView) findViewById(R.id.photo_grid2);
            tvFirstNoitem = (TextView) findViewById(R.id.first_noitem);
            tvSecondNoitem = (TextView) findViewById(R.id.second_noitem);
        }
        
        // onPostExecute dismisses the progress dialog when removal finishes, and this calls
        // onResume directly, so the grids are rebuilt and the cursors kept open for the task are
        // closed.
        mDismissListener = new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface dialog) {
                onResume();
            }
        };
        delprogressdlg = new ProgressDialog(this);
        delprogressdlg.setOnDismissListener(mDismissListener);
        
        // Starts the thread that later scrolls the page back to the top.
        startScrollProcessing();
    }
    
    @Override
    protected void onDestroy() {

        DialerTabActivity dt = DialerTabActivity.getInstance();
        if (dt != null) {
            dt.registerSubActivity(this.toString(), null);
        }
        super.onDestroy();
    }

    /**
     * Sets every item in both grids to one state, in the view and in its adapter, and enables the
     * remove button only when checking. Like the click listener it takes child i as item i, so
     * every row must be laid out; a grid with a count of 0 is skipped.
     */
    public void setAllItemChecked(boolean bCheckStatus){
        GridItemView viewHolder;

        int dataCount1, dataCount2;
        int i;
        
        dataCount1 = gvFirstGrid.getCount();
        dataCount2 = gvSecondGrid.getCount();

        //FirstGrid
        for (i = 0; i < dataCount1; i++) {
            viewHolder = (GridItemView) gvFirstGrid.getChildAt(i);
            viewHolder.setChecked(bCheckStatus);
            mFirstAdapter.setItemChecked(i, bCheckStatus);
        }
        //SecondGrid
        for (i = 0; i < dataCount2; i++) {
            viewHolder = (GridItemView) gvSecondGrid.getChildAt(i);
            viewHolder.setChecked(bCheckStatus);
            mSecondAdapter.setItemChecked(i, bCheckStatus);
        }
        
        if (bCheckStatus == true)
            deleteBtn.setEnabled(true);
        else
            deleteBtn.setEnabled(false);
    }
    
    @Override
    protected void onResume() {
        Log.i("FrequentGridDeleteActivity", "onResume()");
        
        // onPause closes the cursors, so they are requeried and the adapters rebuilt on every
        // resume, except while the remove task runs (its progress dialog is up) and reads them.
        if (!delprogressdlg.isShowing())
            setGridDeleteAdapter();
        
        // mBundle is set only by this instance's onSaveInstanceState. After the rebuild above has
        // replaced the adapters, the polling thread waits for them and then reapplies the saved
        // checks.
        if  (mBundle != null) {
            Log.i("FrequentGridDeleteActivity", "onResume() mBundle != null");
            startCheckProcessing();
        }
        
        // While docked the screen follows the sensor, otherwise it is held in portrait; each
        // request is made only when it differs from the current one.
        if (DockEventReceiver.mIsDockConnected && getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_SENSOR) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        }
        else if (!DockEventReceiver.mIsDockConnected && getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        
        super.onResume();
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        // Both cursors are reopened by setGridDeleteAdapter in onResume. While the remove task
        // runs they stay open for it; the rebuild after it closes them.
        if (mFreqCursor != null && !delprogressdlg.isShowing()) {
            mFreqCursor.close();
        }
        if (mFavoCursor != null && !delprogressdlg.isShowing()) {
            mFavoCursor.close();
        }
    }
    
    /**
     * Saves both grids' item counts and, for non-empty grids, their adapters' check arrays. A
     * count of 0 saves no array, and onRestoreInstanceState skips that grid to match.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        int firstCnt=0, secondCnt=0;

        if (mFirstAdapter != null)
            firstCnt = mFirstAdapter.getCount();
        if (mSecondAdapter != null)
            secondCnt = mSecondAdapter.getCount();
        
        outState.putInt("firstCnt", firstCnt);
        outState.putInt("secondCnt", secondCnt);
        
        Log.i("FrequentGridDeleteActivity", "onSaveInstanceState(Bundle outState) " + firstCnt + " , " +secondCnt);
        
        if (firstCnt > 0)
            outState.putBooleanArray("firstArray", mFirstAdapter.getItemCheckedArray());
        
        if (secondCnt > 0)
            outState.putBooleanArray("secondArray", mSecondAdapter.getItemCheckedArray());
        
        // Keeping this same Bundle lets a later onResume of this instance restore checks onto the
        // new adapters it builds.
        mBundle = outState;
        
    }

    /**
     * Last state saved by this instance; null until onSaveInstanceState first runs.
     */
    Bundle mBundle = null;

    /**
     * Called both by the framework and by mHandler's message 2. Only the handler call comes after
     * the poll has set mIsGridDone, so only it applies the arrays; an earlier call just clears the
     * header box.
     */
    @Override
    protected void onRestoreInstanceState(Bundle bundle) {
        super.onRestoreInstanceState(bundle);
        
        Log.i("FrequentGridDeleteActivity", "onRestoreInstanceState(Bundle bundle)");
        
        if (bundle == null) {
            return;
        }
        if (mIsGridDone == false) {
            mHeaderAllCheckBox.setChecked(false);
        } else {
            final int firstCnt, secondCnt;

            firstCnt = bundle.getInt("firstCnt");
            secondCnt = bundle.getInt("secondCnt");

            //FirstGrid
            if (firstCnt > 0){
                final boolean[] first = bundle.getBooleanArray("firstArray");
                mFirstAdapter.setItemChecked(first);
                // Requests a redraw after the adapter's check states change.
                gvFirstGrid.invalidate();
            }
            if (secondCnt > 0){
                final boolean[] second = bundle.getBooleanArray("secondArray");
                mSecondAdapter.setItemChecked(second);
                gvSecondGrid.invalidate();
            }
        }
    }
    
    /**
     * Polls every 150 ms on a low-priority thread until each adapter that exists reports
     * areAllItemsEnabled() true, a null adapter counting as ready. It then sets mIsGridDone, which
     * ends the loop, and sends message 2 once. Resetting mIsGridDone first keeps any restore call
     * made before readiness from applying arrays.
     */
    public void startCheckProcessing(){

        mIsGridDone = false;
        
        final Thread cpThread = new Thread(new Runnable() {
            
            @Override
            public void run() {
                while (mIsGridDone == false) {
                    
                    android.os.SystemClock.sleep(150);
                    
                    boolean isAll1CursorDone = true;
                    boolean isAll2CursorDone = true;
                    
                    if (mFirstAdapter != null) {
                        isAll1CursorDone = mFirstAdapter.areAllItemsEnabled();
                    }
                    if (mSecondAdapter != null) {
                        isAll2CursorDone = mSecondAdapter.areAllItemsEnabled();
                    }
                    
                    if (isAll1CursorDone && isAll2CursorDone) {
                        mIsGridDone = true;
                        mHandler.sendEmptyMessage(2);
                    }
                }
            }
        });
        cpThread.setPriority(Thread.MIN_PRIORITY);
        cpThread.start();
    }
    
    /**
     * Scans the views of both grids in order, clearing bCheckAll at the first unchecked item and
     * bCheckNone at the first checked one. Example: checked then unchecked stops after two items,
     * leaving the header unchecked and the button enabled. With no items in either grid both flags
     * stay true, so the header is checked while the button stays disabled.
     */
    private void updateAllCheckState() {
        GridItemView viewHolder;
        int i;
        boolean bCheckAll, bCheckNone;
        int dataCount1, dataCount2;
        
        dataCount1 = gvFirstGrid.getCount();
        dataCount2 = gvSecondGrid.getCount();
        
        // In the loop conditions below, | binds tighter than &&, so they read i < count &&
        // (bCheckAll | bCheckNone) and stop once both flags are false and the result is known.
        bCheckAll = bCheckNone = true;

        // FirstGrid
        for (i = 0; i < dataCount1 && bCheckAll | bCheckNone; i++) {
            viewHolder = (GridItemView) gvFirstGrid.getChildAt(i);
            final boolean checked = viewHolder.isChecked();
            if (!checked)
                bCheckAll = false;
            else
                bCheckNone = false;
        }
        // SecondGrid
        for (i = 0; i < dataCount2 && bCheckAll | bCheckNone; i++) {
            viewHolder = (GridItemView) gvSecondGrid.getChildAt(i);
            final boolean checked = viewHolder.isChecked();
            if (!checked)
                bCheckAll = false;
            else
                bCheckNone = false;
        }
        mHeaderAllCheckBox.setChecked(bCheckAll);
        if(bCheckNone)
            deleteBtn.setEnabled(false);
        else
            deleteBtn.setEnabled(true);
    }

    /**
     * Grid cell whose checked state lives in its child CheckBox with id checkbox1. When that child
     * is missing or not a CheckBox, isChecked returns false and setChecked and toggle do nothing.
     */
    public static class GridItemView extends RelativeLayout {
        
        public GridItemView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }
        
        public boolean isChecked() {
            CheckBox cb = findCheckBox();
            return (cb != null) ? cb.isChecked() : false;
        }
        
        public void setChecked(boolean checked) {
            CheckBox cb = findCheckBox();
            if (cb != null) {
                cb.setChecked(checked);
            }
        }
        
        public void toggle() {
            CheckBox cb = findCheckBox();
            if (cb != null) {
                cb.toggle();
            }
        }
        
        /**
         * Looks the box up on every call instead of caching it.
         */
        private CheckBox findCheckBox() {
            View v = findViewById(R.id.checkbox1);
            if ((v != null) && (v instanceof CheckBox)) {
                return (CheckBox)v;
            }
            else {
                return null;
            }
        }
    }

    /**
     * Rounds the item count up to whole rows. Example: 7 items in portrait give 7 / 3 = 2
     * remainder 1, so 3 rows; 10 items in landscape give exactly 2 rows. Any rotation other than
     * ROTATION_0 uses 5 columns, and 0 items give 0 rows.
     */
    public int getGridRowCount(int cursorCount) {
        int count;
        // 3 columns in portrait, 5 in landscape
        if (getWindowManager().getDefaultDisplay().getOrientation() == Surface.ROTATION_0) {
            if ((cursorCount % 3) != 0) {
                count = (cursorCount / 3) + 1;
            } else {
                count = (cursorCount / 3);
            }
        } else {
            if ((cursorCount % 5) != 0) {

                count = (cursorCount / 5) + 1;
            } else {
                count = (cursorCount / 5);
            }
        }
        return count;
    }

    /**
     * Queries the frequent list and the starred contacts, then fills the upper and lower grids in
     * the order mIsFirstFrequent picks. A non-empty source gets a grid tall enough for all its
     * rows and a fresh adapter. An empty source, or a query that returned null, hides its grid and
     * shows the matching no-items text instead.
     */
    private void setGridDeleteAdapter() {

        int frequentCnt, favoriteCnt;
        frequentCnt = favoriteCnt = 0;
        int rowCount;

        // onResume also runs straight from the progress dialog's dismiss, with no onPause before
        // it, so the cursors of the last build may still be open.
        if (mFreqCursor != null)
            mFreqCursor.close();
        if (mFavoCursor != null)
            mFavoCursor.close();
        mFreqCursor = getContentResolver().query(LogsDBProvider.Frequent.CONTENT_URI, null, null, null, null);
        // Favorites are contacts with starred=1, using the frequent list screen's projection and
        // sort order; PerformScan reads a long from column 0 of this projection as the contact ID.
        mFavoCursor = getContentResolver().query(Contacts.CONTENT_URI, FrequentListActivity.CONTACTS_SUMMARY_PROJECTION,
                                                                  "starred=1", null,
                                 FrequentListActivity.getSortOrder(FrequentListActivity.CONTACTS_SUMMARY_PROJECTION));

        // A null cursor leaves the count at 0, so that source is shown as empty.
        if (mFavoCursor != null) {
            favoriteCnt = mFavoCursor.getCount();
        }
        if (mFreqCursor != null) {
            frequentCnt = mFreqCursor.getCount();
        }
        if (mIsFirstFrequent) {
            tvFirstSeparator.setText(getResources().getText(R.string.frequent));
            tvSecondSeparator.setText(getResources().getText(R.string.favorites));
            if (gvFirstGrid != null) {
                if(frequentCnt > 0){

                    rowCount = getGridRowCount(frequentCnt);
                    android.view.ViewGroup.LayoutParams lp = gvFirstGrid.getLayoutParams();
                    // Sizing the grid to all its rows leaves scrolling to the outer scroll view
                    // and keeps every item laid out, which the child-by-position lookups depend
                    // on.
                    lp.height = rowCount * ROW_HEIGHT;
                    gvFirstGrid.setLayoutParams(lp);
                    // Tag 2 marks this adapter as holding frequent numbers; PerformScan reads it
                    // back to pick mFreqCursor.
                    mFirstAdapter = new FrequentGridDeleteCursorAdapter(getApplicationContext(), mFreqCursor, this,
                            2);
                    gvFirstGrid.setAdapter(mFirstAdapter);
                    gvFirstGrid.setVisibility(View.VISIBLE);
                    tvFirstNoitem.setVisibility(View.GONE);
                }else{
                    tvFirstNoitem.setText(getResources().getString(R.string.no_frequent_calls));
                    tvFirstNoitem.setVisibility(View.VISIBLE);
                    gvFirstGrid.setVisibility(View.GONE);
                }
                gvFirstGrid.setOnItemClickListener(mGridViewOnItemClickListener);
            }
            if (gvSecondGrid != null) {

                if(favoriteCnt > 0){

                    rowCount = getGridRowCount(favoriteCnt);

                    android.view.ViewGroup.LayoutParams lp = gvSecondGrid.getLayoutParams();
                    lp.height = rowCount * ROW_HEIGHT;
                    gvSecondGrid.setLayoutParams(lp);
                    
                    // Tag 1 marks favorites, so PerformScan reads this grid's positions from
                    // mFavoCursor.
                    mSecondAdapter = new FrequentGridDeleteCursorAdapter(getApplicationContext(), mFavoCursor,
                            this, 1);
                    gvSecondGrid.setAdapter(mSecondAdapter);
                    gvSecondGrid.setVisibility(View.VISIBLE);
                    tvSecondNoitem.setVisibility(View.GONE);
                }else{
                    tvSecondNoitem.setText(getResources().getString(R.string.no_favorites));
                    gvSecondGrid.setVisibility(View.GONE);
                    tvSecondNoitem.setVisibility(View.VISIBLE);
                }

                gvSecondGrid.setOnItemClickListener(mGridViewOnItemClickListener);
            }
        } else {
            // Favorites first: the same steps as above with the two sources swapped between grids.
            tvFirstSeparator.setText(getResources().getText(R.string.favorites));
            tvSecondSeparator.setText(getResources().getText(R.string.frequent));

            if (gvFirstGrid != null) {
                if(favoriteCnt > 0){

                    rowCount = getGridRowCount(favoriteCnt);

                    android.view.ViewGroup.LayoutParams lp = gvFirstGrid.getLayoutParams();
                    lp.height = rowCount * ROW_HEIGHT;
                    gvFirstGrid.setLayoutParams(lp);
                    mFirstAdapter = new FrequentGridDeleteCursorAdapter(getApplicationContext(), mFavoCursor, this,
                            1);
                    gvFirstGrid.setAdapter(mFirstAdapter);
                    gvFirstGrid.setVisibility(View.VISIBLE);
                    tvFirstNoitem.setVisibility(View.GONE);
                }else{
                    tvFirstNoitem.setText(getResources().getString(R.string.no_favorites));
                    tvFirstNoitem.setVisibility(View.VISIBLE);
                    gvFirstGrid.setVisibility(View.GONE);
                }
                
                gvFirstGrid.setOnItemClickListener(mGridViewOnItemClickListener);
            }

            if (gvSecondGrid != null) {

                if(frequentCnt > 0){

                    rowCount = getGridRowCount(frequentCnt);

                    android.view.ViewGroup.LayoutParams lp = gvSecondGrid.getLayoutParams();
                    lp.height = rowCount * ROW_HEIGHT;
                    
                    gvSecondGrid.setLayoutParams(lp);
                    
                    mSecondAdapter = new FrequentGridDeleteCursorAdapter(getApplicationContext(), mFreqCursor,
                                                                this, 2);
                    gvSecondGrid.setAdapter(mSecondAdapter);
                    gvSecondGrid.setVisibility(View.VISIBLE);
                    
                    tvSecondNoitem.setVisibility(View.GONE);
                    
                }else{
                    tvSecondNoitem.setText(getResources().getString(R.string.no_frequent_calls));

                    gvSecondGrid.setVisibility(View.GONE);
                    tvSecondNoitem.setVisibility(View.VISIBLE);


                }
                gvSecondGrid.setOnItemClickListener(mGridViewOnItemClickListener);
            }
        }
    }
    
    /**
     * Samples the scroll position 150 ms apart on a low-priority thread. It posts message 1, which
     * scrolls to the top, as soon as two samples differ or once i exceeds 10, so after at most 12
     * samples, about 1.8 seconds. Setting mDone ends the loop after that single message.
     */
    public void startScrollProcessing(){
        mDone = false;
        final Thread mThread = new Thread(new Runnable() {
            public void run() {
                int i = 0;
                while (!mDone) {
                    int height = svGridScroll.getScrollY();
                    android.os.SystemClock.sleep(150);
                    int heightNew = svGridScroll.getScrollY();
                    if (height != heightNew) {
                        mHandler.sendEmptyMessage(1);
                        mDone = true;
                    }
                    if (i > 10) {
                        mHandler.sendEmptyMessage(1);
                        mDone = true;
                    }
                    i++;
                }
            }
        });
        mThread.setPriority(Thread.MIN_PRIORITY);
        mThread.start();
    }
    
    /**
     * Runs on the main thread that built the activity, so the polling threads go through it to
     * touch views: 1 scrolls the outer scroll view to the top, 2 reapplies mBundle's check states,
     * and other codes are ignored.
     */
    public Handler mHandler = new Handler() {

        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    svGridScroll.fullScroll(View.FOCUS_UP);
                    break;

                case 2:
                    if (mBundle != null)
                        onRestoreInstanceState(mBundle);
                    break;
                default:
                    break;
            }
        }
    };
    
    /**
     * A checked header box means every item is selected, so whole-list removal is offered;
     * otherwise only the checked items are removed.
     */
    public void softkeyRun1(View v) {
        if (mHeaderAllCheckBox.isChecked()) {
            showDeleteConfirmDlg(R.string.frequent_remove_question ,WHICH_OP_ALL_DELETE);
        } else {
            showDeleteConfirmDlg(R.string.selected_remove_question ,WHICH_OP_MULTI_DELETE);
        }
    }
    
    /**
     * Leaves without removing anything.
     */
    public void softkeyRun2(View v) {
        finish();
    }
    
    /**
     * Runs the removal off the main thread, reading counts, check states and cursor values. The
     * cursors stay open for it because onPause and onResume leave them alone while the progress
     * dialog shows.
     */
    public class PerformScan extends AsyncTask<Integer, Integer, Object> {
        private int isWhichOp = 0 ;
        
        @Override
        protected Object doInBackground(Integer... params) {
            
            isWhichOp = params[0];
            Log.i("FrequentGridDeleteActivity","[PerformScan] Call Log delete start .....");
            // Whole-list removal: frequent=0 with no selection updates every row of the call-log
            // provider, and each contact listed in mFavoCursor is unstarred by ID.
            if (isWhichOp == WHICH_OP_ALL_DELETE) {
                ContentValues values = new ContentValues();
                values.put("frequent", 0);
                
                int firstCnt, secondCnt, totalCnt ;
                firstCnt = secondCnt = 0;
                if (mFirstAdapter != null)
                    firstCnt = mFirstAdapter.getCount();

                if (mSecondAdapter != null)
                    secondCnt = mSecondAdapter.getCount();

                totalCnt = firstCnt + secondCnt;
                // Progress is reported at half the total before the updates and at the full total
                // after them.
                publishProgress(totalCnt/2);
                final int favoIdxId = 0;
                ContentValues myContactValue = new ContentValues(1);
                myContactValue.put(Contacts.STARRED, 0);
                StringBuilder favWhere = new StringBuilder();
                // Builds _id IN (...) from column 0 of each favorites row; IDs 4 and 9, for
                // example, give _id IN (4,9).
                favWhere.append(Contacts._ID).append(" IN (");
                mFavoCursor.moveToFirst();
                final int favCursorCount = mFavoCursor.getCount();
                for (int j = 0; j < favCursorCount; j++) {
                    if (mFavoCursor != null) {
                        if (j != 0)    favWhere.append(",");
                        favWhere.append(mFavoCursor.getLong(favoIdxId));
                        mFavoCursor.moveToNext();
                    }
                }
                favWhere.append(")");

                getContentResolver().update(LogsDBProvider.CONTENT_URI, values, null, null);
                getContentResolver().update(Contacts.CONTENT_URI, myContactValue, favWhere.toString(), null);
                android.os.SystemClock.sleep(300);
                publishProgress(totalCnt);
            } else {
                int i;
                int checkedItem = 0;
                int firstCnt, secondCnt;
                firstCnt = secondCnt = 0;
                if (mFirstAdapter != null)
                    firstCnt = mFirstAdapter.getCount();
                if (mSecondAdapter != null)
                    secondCnt = mSecondAdapter.getCount();
                
                int favoCheckedCnt = 0;
                int freqCheckedCnt = 0;
                LinkedList<String> freqChkList = new LinkedList<String>();
                LinkedList<Long> favoChkList = new LinkedList<Long>();

                // Child i of a grid is item i, and the grid's adapter tag says which cursor
                // position i belongs to. Tag 2 takes the number from column 2 of the frequent
                // cursor; any other tag takes the ID from column 0 of the favorites cursor.
                for (i = 0; i < firstCnt; i++) {
                    GridItemView viewHolder;
                    int dataTag;
                    viewHolder = (GridItemView)gvFirstGrid.getChildAt(i);
                    if(viewHolder.isChecked()){
                        dataTag = mFirstAdapter.getDataTypeTag();
                        if (dataTag == 2) {
                            checkedItem++;
                            freqCheckedCnt ++;
                            mFreqCursor.moveToPosition(i);
                            freqChkList.add(mFreqCursor.getString(2));
                        } else {
                            checkedItem++;
                            favoCheckedCnt ++;
                            mFavoCursor.moveToPosition(i);
                            favoChkList.add(mFavoCursor.getLong(0));
                        }
                    }
                }
                // Same collection for the lower grid, which may hold either source.
                for (i = 0; i < secondCnt; i++) {
                    GridItemView viewHolder;
                    int dataTag;
                    viewHolder = (GridItemView)gvSecondGrid.getChildAt(i);
                    if(viewHolder.isChecked()){
                        dataTag = mSecondAdapter.getDataTypeTag();
                        if (dataTag == 2) {
                            checkedItem++;
                            freqCheckedCnt ++;
                            mFreqCursor.moveToPosition(i);
                            freqChkList.add(mFreqCursor.getString(2));
                        } else {
                            checkedItem++;
                            favoCheckedCnt ++;
                            mFavoCursor.moveToPosition(i);
                            favoChkList.add(mFavoCursor.getLong(0));
                        }
                    }
                }
                if (freqCheckedCnt >0) {
                    ContentValues val = new ContentValues(1);
                    final StringBuilder freqSelection = new StringBuilder();
                    val.put("frequent", 0);
                    // Each number is quoted by sqlEscapeString, so 1234 and 5678 give number IN
                    // ('1234','5678'), with any quote inside a number doubled.
                    freqSelection.append("number").append(" IN (");
                    for (i = 0; i < freqChkList.size(); i++) {
                        if (i != 0) freqSelection.append(",");
                        freqSelection.append(DatabaseUtils.sqlEscapeString(freqChkList.get(i)));
                    }
                    freqSelection.append(")");
                    // Only rows whose number is listed get frequent=0.
                    getContentResolver().update(LogsDBProvider.CONTENT_URI, val, freqSelection.toString(), null);
                }

                if (favoCheckedCnt > 0) {
                    ContentValues val2 = new ContentValues(1);
                    final StringBuilder favoSelection = new StringBuilder();
                    val2.put(Contacts.STARRED, 0);
                    // IDs are longs appended unquoted, so only the listed contacts are unstarred.
                    favoSelection.append(Contacts._ID).append(" IN (");
                    int numSelected = favoChkList.size();
                    for (i = 0; i < numSelected; i++) {
                        if (i != 0) favoSelection.append(",");
                        favoSelection.append(favoChkList.get(i));
                    }
                    favoSelection.append(")");
                    getContentResolver().update(Contacts.CONTENT_URI, val2, favoSelection.toString(), null);
                }
                android.os.SystemClock.sleep(50);
            }
            publishProgress(delprogressdlg.getMax());
            
            Log.i("FrequentGridDeleteActivity","[PerformScan] Call Log delete end .....");
            return null;
        }
        /**
         * Runs on the main thread with the values passed to publishProgress.
         */
        @Override
        protected void onProgressUpdate(Integer... values) {
            delprogressdlg.setProgress(values[0]);
            super.onProgressUpdate(values);
        }
        /**
         * Dismissing the dialog fires mDismissListener, which calls onResume and rebuilds the
         * grids from fresh cursors before finish(). Only the selected-items path shows the done
         * toast; both paths end the activity.
         */
        @Override
        protected void onPostExecute(Object result) {
            delprogressdlg.setProgress(0);
            delprogressdlg.dismiss();
            delprogressdlg.cancel();
            if (isWhichOp == WHICH_OP_ALL_DELETE)
                finish();
            else {
                Toast.makeText(FrequentGridDeleteActivity.this, R.string.done_removed, Toast.LENGTH_SHORT).show();
                finish();
            }
            super.onPostExecute(result);
        }
    }

    /**
     * Asks for confirmation with msgID. OK starts PerformScan with the operation code and shows
     * the progress dialog, and Cancel does nothing. For selected-items removal the checked views
     * are counted first, and if none are checked only a toast appears and no task runs.
     */
    public void showDeleteConfirmDlg(int msgID ,int which){

        final int iOpIndex = which;
        new AlertDialog.Builder(FrequentGridDeleteActivity.this)
        .setTitle(R.string.remove)
        .setIcon(android.R.drawable.ic_dialog_alert)
        .setMessage(msgID)
        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {

                switch(iOpIndex){
                // The task starts before the dialog is shown, but its onProgressUpdate and
                // onPostExecute reach the main thread only after this click handler returns, so
                // the dialog is showing by then.
                case WHICH_OP_ALL_DELETE :
                    (new PerformScan()).execute(iOpIndex);
                    int firstCnt, secondCnt;
                    firstCnt = secondCnt = 0;
                    if (mFirstAdapter != null)
                        firstCnt = mFirstAdapter.getCount();
                    
                    if (mSecondAdapter != null)
                        secondCnt = mSecondAdapter.getCount();
                    showProgress(firstCnt + secondCnt);
                    break;
                case WHICH_OP_MULTI_DELETE :
                    int checkedItem = 0;
                    firstCnt = 0;
                    secondCnt = 0;
                    if (mFirstAdapter != null)
                        firstCnt = mFirstAdapter.getCount();
                    if (mSecondAdapter != null)
                        secondCnt = mSecondAdapter.getCount();

                    int i;
                    for (i = 0; i < firstCnt; i++) {
                        GridItemView viewHolder;
                        viewHolder = (GridItemView) gvFirstGrid.getChildAt(i);
                        final boolean checked = viewHolder.isChecked();
                        if(checked)
                            checkedItem++;
                    }
                    for (i = 0; i < secondCnt; i++) {
                        GridItemView viewHolder;
                        viewHolder = (GridItemView) gvSecondGrid.getChildAt(i);
                        final boolean checked = viewHolder.isChecked();
                        if(checked)
                            checkedItem++;
                    }
                    if(checkedItem != 0){
                        Log.i("FrequentGridDeleteActivity", "Checked Item count = "+ checkedItem);
                        (new PerformScan()).execute(iOpIndex);
                        showProgress(checkedItem);
                    }
                    else{
                        Toast.makeText(FrequentGridDeleteActivity.this, R.string.no_select_item, Toast.LENGTH_SHORT).show();
                    }
                    break;
                default : break;
                }
            }
        })
        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int whichButton) {
            }
        })
        .show();
    }
    
    /**
     * Shows the spinner dialog built in onCreate, creating one only if the field is null. The back
     * key is consumed while it shows so it cannot be closed early, since dismissing it runs
     * mDismissListener and rebuilds the grids while the task still reads the cursors.
     */
    public void showProgress(int MaxCnt){

        if(delprogressdlg == null)
            delprogressdlg = new ProgressDialog(this);
        delprogressdlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        delprogressdlg.setMessage(getText(R.string.multi_removing));
        delprogressdlg.setOnKeyListener(new DialogInterface.OnKeyListener() {
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    return true;
                }
                return false;
            }
        });

        delprogressdlg.show();
    }
}
