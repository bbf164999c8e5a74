/*
 * Shows call-log entries in a multi-choice list with a select-all header row, and deletes either
 * every entry that matches the current view filter or only the checked entries. onCreate picks a
 * selection string from the "ViewBy" extra and builds the cursor, and onResume binds that cursor
 * to a fresh adapter. The delete key asks for confirmation and then runs PerformScan on a
 * background thread behind a progress dialog; the activity finishes with result 1 when it is done.
 * Checked positions are saved in a Bundle, and a polling thread re-applies them through mHandler
 * once the adapter reports all items enabled.
 */
package com.sec.android.app.dialertab.calllog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Checkable;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.sec.android.app.dialertab.DialerTabActivity;
import com.sec.android.app.dialertab.DockEventReceiver;
import com.sec.android.app.dialertab.R;

import java.util.ArrayList;

public class LogDeleteActivity extends Activity {
	/**
	 * Largest number of ids per "_id in (...)" clause in the multi-delete loop, so one delete call
	 * never carries the whole selection.
	 */
	private final int QUERY_MAX_LEN = 100;
	/**
	 * Operation codes passed to showDeleteConfirmDlg and then to PerformScan.execute, which picks
	 * its branch by them.
	 */
	private final int WHICH_OP_ALL_DELETE = 1;
	private final int WHICH_OP_MULTI_DELETE = 2;

	private ListView mListView;
	CallDeleteCursorAdapter mAdapter;
	/**
	 * Written by the polling thread and read on the UI thread, so it is volatile to keep the two
	 * threads' views of it in step.
	 */
	private volatile boolean mIsListDone;
	private Cursor mCursor;
	private Button deleteBtn;
	private int mViewBy;
	private View mHeaderSelectAll;
	private CheckBox mHeaderAllCheckBox;
	/**
	 * Row ids gathered on the UI thread in showDeleteConfirmDlg and then read by PerformScan's
	 * background thread.
	 */
	private ArrayList<Integer> checkedItemList = new ArrayList<Integer>();
	private ProgressDialog delprogressdlg = null;

	/**
	 * Saved state that onResume and mHandler use to restore the checked rows; it stays null on a
	 * first launch.
	 */
	Bundle mBundle = null;
	String VIEW_BY = "view_by";
	String ITEM_COUNT = "item_count";
	String ITEM_ARRAY = "item_array";

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// Keeping the bundle here makes onResume start the restore poll, since the list has no
		// adapter yet.
		if (savedInstanceState != null) {
			mBundle = savedInstanceState;
		}

		DialerTabActivity dialerTabActivity = DialerTabActivity.getInstance();
		if (dialerTabActivity != null) {
			// Registered under this instance's toString() key; onDestroy clears that same key by
			// passing null.
			dialerTabActivity.registerSubActivity(this.toString(), this);
		}

		setContentView(R.layout.logdelete_main);

		setTitle(R.string.delete);

		mListView = (ListView) findViewById(R.id.contactCheckList);
		mListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		mHeaderSelectAll = View.inflate(this, R.layout.logdelete_allitem, null);
		mHeaderAllCheckBox = (CheckBox) mHeaderSelectAll.findViewById(R.id.allitemcheck);
		mListView.addHeaderView(mHeaderSelectAll);

		mListView.setOnItemClickListener(mListViewOnItemClickListener);
		// The header row flips its own checkbox and then sets every list row to match that new
		// state.
		mHeaderSelectAll.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (mHeaderAllCheckBox.isChecked()) {
					// Unchecked
					mHeaderAllCheckBox.setChecked(false);
					setAllItemChecked(false);
				} else {
					// checked
					mHeaderAllCheckBox.setChecked(true);
					setAllItemChecked(true);
				}
			}
		});

		mViewBy = getIntent().getIntExtra("ViewBy", 0);

		// View codes 1 to 5 each filter on one type value and two logtype values; 0 and any other
		// code query with no selection. PerformScan repeats these exact strings, so the two
		// switches must change together.
		switch (mViewBy) {
		case 0:
			mCursor = new CallLogCursor(this, null, null);
			break;
		case 1:
            StringBuilder selectionBuffer = new StringBuilder();
            selectionBuffer.append("type");
            selectionBuffer.append("=3");
            selectionBuffer.append(" AND (logtype=100");
            selectionBuffer.append(" OR logtype=500");
            selectionBuffer.append(")");
            String selection = selectionBuffer.toString();
			mCursor = new CallLogCursor(this, selection, null);
			break;
		case 2:
            selectionBuffer = new StringBuilder();
            selectionBuffer.append("type");
            selectionBuffer.append("=2");
            selectionBuffer.append(" AND (logtype=100");
            selectionBuffer.append(" OR logtype=500");
            selectionBuffer.append(")");
            selection = selectionBuffer.toString();
			mCursor = new CallLogCursor(this, selection, null);
			break;
		case 3:
            selectionBuffer = new StringBuilder();
            selectionBuffer.append("type");
            selectionBuffer.append("=1");
            selectionBuffer.append(" AND (logtype=100");
            selectionBuffer.append(" OR logtype=500");
            selectionBuffer.append(")");
            selection = selectionBuffer.toString();
			mCursor = new CallLogCursor(this, selection, null);
			break;
		case 4:
            selectionBuffer = new StringBuilder();
            selectionBuffer.append("type");
            selectionBuffer.append("=2");
            selectionBuffer.append(" AND (logtype=300");
            selectionBuffer.append(" OR logtype=200");
            selectionBuffer.append(")");
            selection = selectionBuffer.toString();
			mCursor = new CallLogCursor(this, selection, null);
			break;
		case 5:
            selectionBuffer = new StringBuilder();
            selectionBuffer.append("type");
            selectionBuffer.append("=1");
            selectionBuffer.append(" AND (logtype=300");
            selectionBuffer.append(" OR logtype=200");
            selectionBuffer.append(")");
            selection = selectionBuffer.toString();
			mCursor = new CallLogCursor(this, selection, null);
			break;
		default:
			mCursor = new CallLogCursor(this, null, null);
			break;
		}

		deleteBtn = (Button) findViewById(R.id.softkeyleft);
		CheckBox allChBox = (CheckBox) findViewById(R.id.allitemcheck);
		deleteBtn.setEnabled(false);
		// With no rows there is nothing to select, so the select-all checkbox is disabled.
		if (mCursor.getCount() == 0) {
			allChBox.setEnabled(false);
		}
	}

	protected void onResume() {
		// A new adapter is built over the same cursor each time the activity resumes.
		mAdapter = new CallDeleteCursorAdapter(LogDeleteActivity.this, mCursor);
		mListView.setAdapter(mAdapter);

		if (mBundle != null) {
			startCheckProcessing();
		}

		// When docked, the screen follows the sensor; otherwise it is locked to portrait. Each
		// call only happens when the requested orientation differs.
		if (DockEventReceiver.mIsDockConnected && getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_SENSOR) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		} else if (DockEventReceiver.mIsDockConnected == false
				&& getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		if (mCursor != null) {
			mCursor.close();
		}

		DialerTabActivity dialerTabActivity = DialerTabActivity.getInstance();
		if (dialerTabActivity != null) {
			dialerTabActivity.registerSubActivity(this.toString(), null);
		}

		super.onDestroy();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// The count includes the header row, so the saved array is indexed by list position and
		// its header slots stay false.
		int itemCnt = mListView.getCount();
		outState.putInt(ITEM_COUNT, itemCnt);
		outState.putInt(VIEW_BY, mViewBy);

		boolean checkedArray[] = new boolean[itemCnt];
		for (int i = mListView.getHeaderViewsCount(); i < itemCnt; i++) {
			checkedArray[i] = mListView.isItemChecked(i);
		}
		outState.putBooleanArray(ITEM_ARRAY, checkedArray);
		mBundle = outState;
	}

	@Override
	protected void onRestoreInstanceState(Bundle bundle) {
		super.onRestoreInstanceState(bundle);
		// The restore only takes effect after the polling thread has set mIsListDone. The
		// framework's own call, which comes before onResume binds the adapter, is therefore
		// skipped, and mHandler repeats it later with mBundle.
		if (bundle != null && mIsListDone == true) {
			int itemCnt = bundle.getInt(ITEM_COUNT);
			mViewBy = bundle.getInt(VIEW_BY);

			if (itemCnt > 0) {
				boolean[] checkedarray = bundle.getBooleanArray(ITEM_ARRAY);
				// checkedarray must be at least itemCnt long; it is, because onSaveInstanceState
				// built it with that count.
				for (int i = mListView.getHeaderViewsCount(); i < itemCnt; i++) {
					mListView.setItemChecked(i, checkedarray[i]);
				}
			}
			mListView.invalidate();
		}
	}

	/**
	 * This Handler is built during field initialisation on the UI thread, so it is bound to that
	 * thread's looper and its restore work runs there. Message 1 comes from the polling thread.
	 */
	public Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 1:
				if (mBundle != null) {
					onRestoreInstanceState(mBundle);
				}
				break;
			}
		}
	};

	/**
	 * Polls every 150 ms on a low-priority thread until the adapter reports all items enabled, or
	 * until there is no adapter, then hands the restore to the UI thread. It sets mIsListDone
	 * exactly once per call, and that also stops the loop.
	 */
	public void startCheckProcessing() {
		mIsListDone = false;
		final Thread checkthread = new Thread(new Runnable() {
			public void run() {
				while (mIsListDone != true) {
					SystemClock.sleep(150L);
					boolean areAll = true;
					if (mAdapter != null) {
						areAll = mAdapter.areAllItemsEnabled();
					}
					if (areAll) {
						mIsListDone = true;
						mHandler.sendEmptyMessage(1);
					}
				}
			}
		});
		checkthread.setPriority(Thread.MIN_PRIORITY);
		checkthread.start();
	}

	/**
	 * Runs the delete off the UI thread with the operation code as its only parameter, and reports
	 * progress to delprogressdlg.
	 */
	public class PerformScan extends AsyncTask<Integer, Integer, Object> {
		private int isWhichOp = 0;

		@Override
		protected Object doInBackground(Integer... params) {

			// 1 deletes every row matching the current view; 2 deletes the ids in checkedItemList.
			isWhichOp = params[0];
			Log.i("LogDeleteActivity", "[PerformScan] Call Log delete start .....");

			// For a full delete, progress goes to half the list count, then to the full count
			// after the provider call. For a list of 40 rows that is 20, then 40.
			if (isWhichOp == WHICH_OP_ALL_DELETE) {
				int totalCnt = mListView.getCount();
				publishProgress(totalCnt / 2);
				SystemClock.sleep(300L);
				// This switch uses the same per-view selections as onCreate, so a full delete
				// removes the rows matching the selection the list was queried with.
				switch(mViewBy){
				case 1:
	                StringBuilder selectionBuffer = new StringBuilder();
	                selectionBuffer.append("type");
	                selectionBuffer.append("=3");
	                selectionBuffer.append(" AND (logtype=100");
	                selectionBuffer.append(" OR logtype=500");
	                selectionBuffer.append(")");
	                String selection = selectionBuffer.toString();
					LogDeleteActivity.this.getContentResolver().delete(LogsDBProvider.AllCallDelete.CONTENT_URI, selection, null);
					break;
				case 2:
	                selectionBuffer = new StringBuilder();
	                selectionBuffer.append("type");
	                selectionBuffer.append("=2");
	                selectionBuffer.append(" AND (logtype=100");
	                selectionBuffer.append(" OR logtype=500");
	                selectionBuffer.append(")");
	                selection = selectionBuffer.toString();
					LogDeleteActivity.this.getContentResolver().delete(LogsDBProvider.AllCallDelete.CONTENT_URI, selection, null);
					break;
				case 3:
	                selectionBuffer = new StringBuilder();
	                selectionBuffer.append("type");
	                selectionBuffer.append("=1");
	                selectionBuffer.append(" AND (logtype=100");
	                selectionBuffer.append(" OR logtype=500");
	                selectionBuffer.append(")");
	                selection = selectionBuffer.toString();
					LogDeleteActivity.this.getContentResolver().delete(LogsDBProvider.AllCallDelete.CONTENT_URI, selection, null);
					break;
				case 4:
	                selectionBuffer = new StringBuilder();
	                selectionBuffer.append("type");
	                selectionBuffer.append("=2");
	                selectionBuffer.append(" AND (logtype=300");
	                selectionBuffer.append(" OR logtype=200");
	                selectionBuffer.append(")");
	                selection = selectionBuffer.toString();
					LogDeleteActivity.this.getContentResolver().delete(LogsDBProvider.AllCallDelete.CONTENT_URI, selection, null);
					break;
				case 5:
	                selectionBuffer = new StringBuilder();
	                selectionBuffer.append("type");
	                selectionBuffer.append("=1");
	                selectionBuffer.append(" AND (logtype=300");
	                selectionBuffer.append(" OR logtype=200");
	                selectionBuffer.append(")");
	                selection = selectionBuffer.toString();
					LogDeleteActivity.this.getContentResolver().delete(LogsDBProvider.AllCallDelete.CONTENT_URI, selection, null);
					break;
				default:
					LogDeleteActivity.this.getContentResolver().delete(LogsDBProvider.AllCallDelete.CONTENT_URI, null, null);
					break;
				}
				publishProgress(totalCnt);
				
			} else {
				StringBuffer whereLogsDB = null;
				boolean endComma = false;
				int dataCnt = 0;
				int dataId = 0;
				int removedCnt = 0;

				whereLogsDB = new StringBuffer();
				whereLogsDB.append("_id in (");

				// A batch is sent whenever the index is a multiple of QUERY_MAX_LEN. Index 0 goes
				// out alone, then indices 1 to 100 together, and so on. With 150 ids, that gives
				// batches {0}, {1..100} and {101..149}.
				for (dataCnt = 0; dataCnt < checkedItemList.size(); dataCnt++) {
					// checkedItemList holds the log ids, read on the UI thread, so this thread does
					// not move the cursor the list binds from.
					dataId = checkedItemList.get(dataCnt);

					whereLogsDB.append(String.valueOf(dataId));

					// After each send the buffer is reset to the open clause and endComma is
					// cleared, so the tail step only runs when ids are still waiting.
					if ((dataCnt % QUERY_MAX_LEN) == 0) {
						// Separating Query
						whereLogsDB.append(")");
						getContentResolver().delete(LogsDBProvider.CallDelete.CONTENT_URI, whereLogsDB.toString(), null);
						whereLogsDB.delete(0, whereLogsDB.length());
						whereLogsDB.append("_id in (");
						endComma = false;
						publishProgress(dataCnt);
					} else {
						whereLogsDB.append(",");
						endComma = true;
					}
				}

				// The last id was followed by a comma; that comma is removed before the clause is
				// closed and the remaining ids are deleted.
				if (endComma == true) {
					whereLogsDB.deleteCharAt(whereLogsDB.length() - 1);
					whereLogsDB.append(")");
					removedCnt = getContentResolver().delete(LogsDBProvider.CallDelete.CONTENT_URI, whereLogsDB.toString(), null);
					Log.i("Log Delete Activity", "Logs DB remained data deleted Count = " + removedCnt);
					publishProgress(dataCnt);
				}
				publishProgress(dataCnt);
			}
			Log.i("LogDeleteActivity", "[PerformScan] Call Log delete end .....");
			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			// Runs on the UI thread, so it can touch the dialog that showProgress created before
			// the work began.
			delprogressdlg.setProgress(values[0]);
			super.onProgressUpdate(values);
		}

		@Override
		protected void onPostExecute(Object result) {
			delprogressdlg.setProgress(0);
			delprogressdlg.dismiss();
			delprogressdlg.cancel();
			// Result code 1 is set on both paths before finishing. Only the multi-delete path also
			// shows a toast.
			setResult(1);

			if (isWhichOp == WHICH_OP_ALL_DELETE) {
				finish();
			} else {
				Toast.makeText(LogDeleteActivity.this, R.string.done_deleted, Toast.LENGTH_SHORT).show();
				finish();
			}
			super.onPostExecute(result);
		}
	}

	public void softkeyRun1(View v) {
		// A checked select-all header sends the request down the delete-all path, which uses the
		// view's selection and not the checked ids.
		if (mHeaderAllCheckBox.isChecked()) {
			showDeleteConfirmDlg(R.string.delete_logs_question, WHICH_OP_ALL_DELETE);
		} else {
			showDeleteConfirmDlg(R.string.selected_delete_question, WHICH_OP_MULTI_DELETE);
		}
	}

	public void softkeyRun2(View v) {
		finish();
	}

	/**
	 * The positive button either starts PerformScan or, in multi-delete mode with no checked ids,
	 * only shows a toast. Cancel closes the dialog and does nothing else.
	 */
	public void showDeleteConfirmDlg(final int msgId, final int iOpIndex) {
		new AlertDialog.Builder(this).setTitle(R.string.delete).setMessage(msgId)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						switch (iOpIndex) {
						case WHICH_OP_ALL_DELETE:
							new PerformScan().execute(iOpIndex);
							showProgress();
							break;
						case WHICH_OP_MULTI_DELETE:
							checkedItemList.clear();
							// Ids are read here on the UI thread, starting past the header. Rows
							// whose id is 0 are skipped, and each long id is narrowed to int.
							for (int i = mListView.getHeaderViewsCount(); i < mListView.getCount(); i++) {
								if (mListView.isItemChecked(i) && mListView.getItemIdAtPosition(i) != 0) {
									checkedItemList.add((int) mListView.getItemIdAtPosition(i));
								}
							}

							if (checkedItemList.size() == 0) {
								Toast.makeText(LogDeleteActivity.this, R.string.no_select_item, Toast.LENGTH_SHORT)
										.show();
							} else {
								new PerformScan().execute(iOpIndex);
								showProgress();
							}
							break;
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
	 * Row checkbox clicks write straight into the ListView's checked-position array. This keeps
	 * the list's state in line with the visible box, and then the header and delete button are
	 * updated.
	 */
	public void clickHandler(View v) {
		switch (v.getId()) {
		case R.id.checkbox1:
			Log.i("LogDeleteActivity", "clickhandler" + mListView.getPositionForView((View) v.getParent()));
			CheckBox checkBox = (CheckBox) v;
			// The checkbox's parent is the row view, and that view is what the list can map back
			// to a position.
			int position = mListView.getPositionForView((View) v.getParent());
			SparseBooleanArray sba = mListView.getCheckedItemPositions();
			sba.put(position, checkBox.isChecked());
			mListView.invalidate();
			updateAllCheckState();
			break;
		}
	}

	/**
	 * The dialog is reused across calls. Its key listener consumes BACK so the user cannot dismiss
	 * it while the delete runs.
	 */
	public void showProgress() {
		if (delprogressdlg == null) {
			delprogressdlg = new ProgressDialog(this);
		}
		delprogressdlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		delprogressdlg.setMessage(getText(R.string.multi_deleting));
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

	AdapterView.OnItemClickListener mListViewOnItemClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView parent, View v, int position, long id) {
			updateAllCheckState();
		}
	};

	/**
	 * The loop starts at 0, so header positions get the same state as the data rows. The delete
	 * button is enabled only when checking.
	 */
	public void setAllItemChecked(boolean bCheckStatus) {
		int dataCount = mListView.getCount();

		for (int i = 0; i < dataCount; i++) {
			mListView.setItemChecked(i, bCheckStatus);
		}
		deleteBtn.setEnabled(bCheckStatus);
	}

	private void updateAllCheckState() {
		boolean everyBodyIsOn = true;
		boolean everyBodyIsOff = true;
		boolean dpChecked;
		int dataCount = mListView.getCount();

		Log.i("LogDeleteActivity", "headerviewsconut : " + mListView.getHeaderViewsCount() + " dataCount : "
				+ mListView.getCount());

		// Because | binds tighter than &&, this reads i < dataCount && (on | off). The loop stops
		// early once both flags are false, which means the rows are mixed. Rows with id 0 are
		// ignored.
		for (int i = mListView.getHeaderViewsCount(); i < dataCount && everyBodyIsOn | everyBodyIsOff; i++) {

			if (mListView.getItemIdAtPosition(i) != 0) {
				dpChecked = mListView.isItemChecked(i);
				if (dpChecked == false) {
					everyBodyIsOn = false;
				} else {
					everyBodyIsOff = false;
				}
			}
		}
		// With no counted rows, both flags stay true: the header shows checked and the delete
		// button is disabled.
		mHeaderAllCheckBox.setChecked(everyBodyIsOn);
		if (everyBodyIsOff) {
			deleteBtn.setEnabled(false);
		} else {
			deleteBtn.setEnabled(true);
		}
	}

	/**
	 * A row layout that implements Checkable, so the ListView's multiple-choice state is shown on
	 * the child checkbox with id checkbox1. If no CheckBox is found, it reads as unchecked and
	 * ignores changes.
	 */
	public static class ItemView extends LinearLayout implements Checkable {

		public ItemView(Context context, AttributeSet attrs) {
			super(context, attrs);

		}

		public boolean isChecked() {
			CheckBox cb = findCheckBox();
			if (cb != null) {
				return cb.isChecked();
			}
			return false;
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
		 * Looked up on each call. Any view with this id that is not a CheckBox is treated as
		 * absent.
		 */
		private CheckBox findCheckBox() {
			View checkable = findViewById(R.id.checkbox1);

			if (!(checkable instanceof CheckBox)) {
				checkable = null;
			}
			return (CheckBox) checkable;
		}

	}

}
