/*
 * Lets the user tick call-log entries from a list filtered by the "ViewBy" intent extra and
 * returns the "number" values of the ticked rows to the caller. onCreate builds the list with a
 * select-all header row and a CallLogCursor from setCursor, and onResume attaches a fresh adapter
 * and a content observer that re-queries when the logs change. Check states are saved in
 * onSaveInstanceState and restored after a background thread sees the adapter is ready and posts
 * to mHandler. The OK soft key collects the checked rows, PerformScan reads their numbers off the
 * shared cursor, and its onPostExecute returns them with result code 1.
 */
package com.sec.android.app.dialertab.calllog;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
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
import android.widget.TextView;
import android.widget.Toast;

import com.sec.android.app.dialertab.DialerTabActivity;
import com.sec.android.app.dialertab.DockEventReceiver;
import com.sec.android.app.dialertab.R;

import java.util.ArrayList;

public class LogsSelectActivity extends Activity {

	private ListView mListView;
	private final int QUERY_MAX_LEN = 100;
	private Cursor mCursor;
	private View mHeaderSelectAll;
	private CheckBox mHeaderAllCheckBox;
	/**
	 * Written by the polling thread and read on the UI thread, hence volatile; it gates
	 * onRestoreInstanceState so check states are only applied once the adapter reports ready.
	 */
	private volatile boolean mIsListDone;
	LogsSelectCursorAdapter mAdapter;
	private Button okBtn;
	private final int WHICH_OP_ALL_SELECT = 1;
	private final int WHICH_OP_MULTI_SELECT = 2;
	private int mViewBy;
	/**
	 * Holds cursor positions, not list positions: each entry is the list position minus one for
	 * the header row.
	 */
	private ArrayList<Integer> checkedItemList = new ArrayList<Integer>();
	private ProgressDialog delprogressdlg = null;
	CallObserver callObserver;
	Handler mCallHandler = new Handler();
	/**
	 * Last created or saved state; when it is non-null, onResume starts the delayed restore of
	 * check states.
	 */
	Bundle mBundle = null;
	String VIEW_BY = "view_by";
	String ITEM_COUNT = "item_count";
	String ITEM_ARRAY = "item_array";

	@Override
	protected void onPause() {
		// onResume builds a new adapter, so this one's lookup thread is stopped here.
		mAdapter.stopRequestProcessing();
		super.onPause();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without the QWERTY flag the screen starts locked to portrait; onResume may switch it to
		// sensor while docked.
		if (!DialerTabActivity.IS_QWERTY) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		if (savedInstanceState != null) {
			mBundle = savedInstanceState;
		}
		setContentView(R.layout.logdelete_main);
		mListView = (ListView) findViewById(R.id.contactCheckList);
		mListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

		mHeaderSelectAll = View.inflate(this, R.layout.logdelete_allitem, null);
		mHeaderAllCheckBox = (CheckBox) mHeaderSelectAll
				.findViewById(R.id.allitemcheck);
		// The header takes list position 0, so every loop over data rows starts at
		// getHeaderViewsCount().
		mListView.addHeaderView(mHeaderSelectAll);
		mListView.setOnItemClickListener(mListViewOnItemClickListener);

		// The header row toggles its own checkbox and then pushes the same state to every row.
		mHeaderSelectAll.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				if (mHeaderAllCheckBox.isChecked()) {
					mHeaderAllCheckBox.setChecked(false);
					setAllItemChecked(false);
				} else {
					mHeaderAllCheckBox.setChecked(true);
					setAllItemChecked(true);
				}
			}
		});

		// An absent extra gives 0, which queries all logs with no selection.
		mViewBy = getIntent().getIntExtra("ViewBy", 0);
		setCursor();

		okBtn = (Button)findViewById(R.id.softkeyleft);
		okBtn.setText(R.string.ok);
		okBtn.setEnabled(false);
	}

	/**
	 * Builds a selection from the view mode; for example mode 4 yields "type=2 AND (logtype=300 OR
	 * logtype=200)", and any mode outside 1 to 5 falls back to no filter. It is also called from
	 * CallObserver, so the layout swap below re-runs on each change.
	 */
	private void setCursor() {
		switch (mViewBy) {
		case 0:
			mCursor = new CallLogCursor(this, null, null);
			break;
		case 1:
			StringBuilder selectionMissedCall = new StringBuilder();
			selectionMissedCall.append("type");
			selectionMissedCall.append("=3");
			selectionMissedCall.append(" AND logtype=100");
			mCursor = new CallLogCursor(this, selectionMissedCall.toString(), null);
			break;
		case 2:
			StringBuilder selectionDialedCall = new StringBuilder();
			selectionDialedCall.append("type");
			selectionDialedCall.append("=2");
			selectionDialedCall.append(" AND logtype=100");
			mCursor = new CallLogCursor(this, selectionDialedCall.toString(), null);
			break;
		case 3:
			StringBuilder selectionReceivedCall = new StringBuilder();
			selectionReceivedCall.append("type");
			selectionReceivedCall.append("=1");
			selectionReceivedCall.append(" AND logtype=100");
			mCursor = new CallLogCursor(this, selectionReceivedCall.toString(), null);
			break;
		case 4:
			StringBuilder selectionOutgoingVMIL = new StringBuilder();
			selectionOutgoingVMIL.append("type");
			selectionOutgoingVMIL.append("=2");
			selectionOutgoingVMIL.append(" AND (logtype=300");
			selectionOutgoingVMIL.append(" OR logtype=200)");
			mCursor = new CallLogCursor(this, selectionOutgoingVMIL.toString(), null);
			break;
		case 5:
			StringBuilder selectionIncomingVMIL = new StringBuilder();
			selectionIncomingVMIL.append("type");
			selectionIncomingVMIL.append("=1");
			selectionIncomingVMIL.append(" AND (logtype=300");
			selectionIncomingVMIL.append(" OR logtype=200)");
			mCursor = new CallLogCursor(this, selectionIncomingVMIL.toString(), null);
			break;
		default:
			mCursor = new CallLogCursor(this, null, null);
			break;
		}
		// An empty result hides the multi-select layout and shows the no-logs text instead.
		if (mCursor.getCount() == 0) {
			findViewById(R.id.logslist_multiselect_layout).setVisibility(
					View.GONE);
			findViewById(R.id.logslist_noitem_layout).setVisibility(
					View.VISIBLE);
			TextView tv = (TextView) findViewById(R.id.logslist_noitem);
			tv.setVisibility(View.VISIBLE);
			tv.setText(R.string.no_logs);
		} else {
			findViewById(R.id.logslist_multiselect_layout).setVisibility(
					View.VISIBLE);
			findViewById(R.id.logslist_noitem_layout).setVisibility(View.GONE);
		}

	}

	private void setObserver() {
		ContentResolver cr = getContentResolver();
		// Each resume calls this, so the observer of the last resume is dropped first.
		if (callObserver != null) {
			cr.unregisterContentObserver(callObserver);
		}
		callObserver = new CallObserver(mCallHandler);
		cr.registerContentObserver(Uri.parse("content://logs/allcalls"), true,
				callObserver);
	}

	@Override
	protected void onResume() {
		setObserver();
		// A new adapter is built on every resume because onPause stopped the previous one.
		mAdapter = new LogsSelectCursorAdapter(this, mCursor, this);
		mListView.setAdapter(mAdapter);
		if (mBundle != null) {
			startCheckProcessing();
		}
		// Docked devices may rotate freely; otherwise the screen is forced back to portrait, and
		// it is only set when it differs from the current request.
		if (DockEventReceiver.mIsDockConnected
				&& getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_SENSOR) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		} else if (!DockEventReceiver.mIsDockConnected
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
		if (callObserver != null) {
			getContentResolver().unregisterContentObserver(callObserver);
		}
		DialerTabActivity dialerTabActivity = DialerTabActivity.getInstance();
		if (dialerTabActivity != null) {
			dialerTabActivity.registerSubActivity(toString(), null);
		}
		super.onDestroy();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// The count includes the header row, so the array is indexed by list position and index 0
		// stays false.
		int ncount = mListView.getCount();
		outState.putInt(ITEM_COUNT, ncount);
		outState.putInt(VIEW_BY, mViewBy);

		// save check status
		boolean[] need_checked_pos_array;
		need_checked_pos_array = new boolean[ncount];
		for (int i = mListView.getHeaderViewsCount(); i < ncount; i++) {
			need_checked_pos_array[i] = mListView.isItemChecked(i);
		}
		outState.putBooleanArray(ITEM_ARRAY, need_checked_pos_array);
		// Keeping the bundle here lets the next onResume restore the ticks through
		// startCheckProcessing.
		mBundle = outState;
	}

	/**
	 * mIsListDone starts false and is cleared again in startCheckProcessing, so the framework's
	 * own call before onResume does nothing; the restore that applies is the one mHandler makes
	 * after the polling thread sets the flag.
	 */
	protected void onRestoreInstanceState(Bundle bundle) {
		super.onRestoreInstanceState(bundle);

		if (bundle != null && mIsListDone == true) {
			int ncount = bundle.getInt(ITEM_COUNT);
			mViewBy = bundle.getInt(VIEW_BY);
			if (ncount > 0) // saved instance exists
			{
				boolean[] need_checked_pos_array = bundle
						.getBooleanArray(ITEM_ARRAY);
				for (int j = mListView.getHeaderViewsCount(); j < ncount; j++) {
					mListView.setItemChecked(j, need_checked_pos_array[j]);
				}
			}
			mListView.invalidate();
		}
	}

	/**
	 * Checks every 150 ms whether the adapter reports all items enabled, or is null, then sets the
	 * flag and sends message 1, so the restore runs on mHandler's thread rather than on this
	 * worker thread.
	 */
	public void startCheckProcessing() {
		mIsListDone = false;

		// Poll until the adapter is ready, then restore the saved check states
		Thread thread = new Thread(new Runnable() {
			public void run() {
				while (!mIsListDone) {
					SystemClock.sleep(150);
					final boolean areAll = (mAdapter == null) ? true
							: mAdapter.areAllItemsEnabled();
					if (areAll) {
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
	 * Created with the activity, so message 1 runs onRestoreInstanceState on the thread that
	 * created the activity.
	 */
	public Handler mHandler = new Handler() {
		@Override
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

	private ArrayList<String> mLogsInfoArray = new ArrayList<String>();

	/**
	 * doInBackground moves mCursor to each entry of checkedItemList and appends its "number"
	 * column to mLogsInfoArray; onPostExecute then hands that list back to the caller.
	 */
	public class PerformScan extends AsyncTask<Integer, Integer, Object> {
		// AsyncTask < params, progress, result >
		private int isWhichOp = 0;

		@Override
		protected Object doInBackground(Integer... params) {

			mLogsInfoArray.clear();

			isWhichOp = params[0].intValue();
			int dataCnt = 0;
			for (dataCnt = 0; dataCnt < checkedItemList.size(); dataCnt++) {
				int checkedPos = checkedItemList.get(dataCnt);
				if (mCursor != null) {
					mCursor.moveToPosition(checkedPos);
					String number = mCursor.getString(mCursor
							.getColumnIndex("number"));
					mLogsInfoArray.add(number);
				}
			}
			// Reports the number of rows read, which becomes the progress value of the spinner
			// dialog.
			publishProgress(dataCnt);
			return null;
		}

		protected void onProgressUpdate(Integer... values) {
			delprogressdlg.setProgress(values[0]);
			super.onProgressUpdate(values);
		}

		/**
		 * Result code 1 with a "Result" extra of number strings marks a completed selection,
		 * unlike softkeyRun2.
		 */
		protected void onPostExecute(Object result) {
			delprogressdlg.setProgress(0);
			delprogressdlg.dismiss();
			delprogressdlg.cancel();

			Intent i = new Intent();
			i.putExtra("Result", mLogsInfoArray);
			setResult(1, i);
			finish();
			super.onPostExecute(result);
		}
	}

	/**
	 * Both branches lead to the same collection of checked rows; only the operation index passed
	 * on to PerformScan differs.
	 */
	public void softkeyRun1(View target) {
		if (mHeaderAllCheckBox.isChecked() == true) {
			showDeleteConfirmDlg(WHICH_OP_ALL_SELECT);
		} else {
			showDeleteConfirmDlg(WHICH_OP_MULTI_SELECT);
		}
	}

	/**
	 * Leaves with RESULT_OK and no data, so the caller receives no numbers.
	 */
	public void softkeyRun2(View target) {
		setResult(RESULT_OK);
		finish();
	}

	/**
	 * The observer is unregistered and cleared here so the null check in onDestroy skips a second
	 * unregister.
	 */
	@Override
	public void finish() {
		getContentResolver().unregisterContentObserver(callObserver);
		callObserver = null;
		super.finish();
	}

	/**
	 * Only data rows whose item id is not 0 are taken; for example the second data row at list
	 * position 2 becomes cursor position 1.
	 */
	public void showDeleteConfirmDlg(int iOpIndex) {
		checkedItemList.clear();
		for (int i = mListView.getHeaderViewsCount(); i < mListView.getCount(); i++) {
			if (mListView.isItemChecked(i)
					&& mListView.getItemIdAtPosition(i) != 0) {
				checkedItemList.add(i - 1);
			}
		}

		// With nothing checked no task runs and a toast is shown; otherwise the scan starts and
		// the progress dialog covers it.
		if (checkedItemList.size() != 0) {
			new PerformScan().execute(Integer.valueOf(iOpIndex));
			showProgress();
		} else {
			Toast.makeText(LogsSelectActivity.this,
					R.string.no_select_item,
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Copies the row checkbox state straight into the list's checked positions, then recomputes
	 * the header box and OK button.
	 */
	public void clickHandler(View v) {
		switch (v.getId()) {
		case R.id.checkbox1:
			Log.i("LogsSelectActivity",
					"clickhandler" + mListView.getPositionForView((View) v.getParent()));
			CheckBox checkBox = (CheckBox) v;
			int position = mListView.getPositionForView((View) v.getParent());
			SparseBooleanArray sba = mListView.getCheckedItemPositions();
			sba.put(position, checkBox.isChecked());
			mListView.invalidate();
			updateAllCheckState();
			break;
		}
	}

	public void showProgress() {
		// The dialog is reused across calls once created.
		if (delprogressdlg == null) {
			delprogressdlg = new ProgressDialog(LogsSelectActivity.this);
		}
		delprogressdlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		delprogressdlg.setOnKeyListener(new DialogInterface.OnKeyListener() {

			// Consuming the back key keeps the dialog up until onPostExecute dismisses it.
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				// Swallow the back key while the progress dialog is shown
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					return true;
				}
				return false;
			}
		});
		delprogressdlg.show();
	}

	AdapterView.OnItemClickListener mListViewOnItemClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView av, View v, int index, long id) {
			updateAllCheckState();
		}
	};

	/**
	 * The loop starts at 0, so the header position is set too; OK is enabled exactly when
	 * everything is checked.
	 */
	public void setAllItemChecked(boolean bCheckStatus) {
		int dataCount = mListView.getCount();
		for (int i = 0; i < dataCount; i++) {
			mListView.setItemChecked(i, bCheckStatus);
		}

		okBtn.setEnabled(bCheckStatus);
	}

	/**
	 * Scans data rows with a non-zero id and stops as soon as one checked and one unchecked row
	 * are found. The header box is ticked only when all such rows are checked, and OK is enabled
	 * when any is; with no such rows the header is ticked and OK disabled.
	 */
	private void updateAllCheckState() {
		boolean everyBodyIsOn = true;
		boolean everyBodyIsOff = true;

		int dataCount = mListView.getCount();

		Log.i("LogsSelectActivity", "headerviewsconut : "
				+ mListView.getHeaderViewsCount() + " dataCount : "
				+ mListView.getCount());

		for (int i = mListView.getHeaderViewsCount(); i < dataCount ; i++) {
			if (!everyBodyIsOn & !everyBodyIsOff) {
				break;
			}
			if (mListView.getItemIdAtPosition(i) != 0) {
				boolean checked = mListView.isItemChecked(i);

				if (!checked) {
					everyBodyIsOn = false;
				} else {
					everyBodyIsOff = false;
				}
			}
		}
		mHeaderAllCheckBox.setChecked(everyBodyIsOn);

		if (everyBodyIsOff) {
			okBtn.setEnabled(false);
		} else {
			okBtn.setEnabled(true);
		}
	}

	/**
	 * Runs on mCallHandler, which was created with the activity, so the re-query and the adapter
	 * update happen on that thread.
	 */
	private class CallObserver extends ContentObserver {

		public CallObserver(Handler handler) {
			super(handler);
		}

		@Override
		public void onChange(boolean selfChange) {
			Log.i("LogsSelectActivity", "onChange startQuery()");
			
			// Re-queries with the current mViewBy and replaces mCursor; changeCursor then hands
			// the new cursor to the existing adapter, which closes the old one.
			setCursor();
			if (mAdapter == null) {
				mAdapter = new LogsSelectCursorAdapter(LogsSelectActivity.this,
						mCursor, LogsSelectActivity.this);
				mListView.setAdapter(mAdapter);
			} else {
				mAdapter.changeCursor(mCursor);
			}
		}
	}

}
