/*
 * Lets the user clear entries from a merged list of frequently called numbers and starred contacts
 * by resetting their "frequent" or "starred" flag. onStart builds a MergeCursor of separator rows,
 * data rows and placeholder rows for the list, which has a select-all header and a multiple-choice
 * mode. The ListView's checked positions hold the selection, and updateAllCheckState keeps the
 * header box and delete button in step with them. Confirming a delete runs PerformScan in the
 * background behind a spinner, then the activity finishes. Saved check state is put back only
 * after a polling thread sees the adapter ready.
 */
package com.sec.android.app.dialertab.frequent;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.MergeCursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.provider.ContactsContract;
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
import com.sec.android.app.dialertab.calllog.LogsDBProvider;

import java.util.LinkedList;

public class FrequentDeleteActivity extends Activity {
	/**
	 * Merged list data, always in the order separator, section, separator, section, with the
	 * sections ordered by mIsFirstFrequent.
	 */
	public MergeCursor mMCursor = null;
	/**
	 * Taken from the "isFrequent" intent extra; true puts the frequent section first.
	 */
	private boolean mIsFirstFrequent = false;
	private Cursor mFreqCursor;
	private Cursor mFavoCursor;
	/**
	 * Row counts of each section, forced to 1 when a section is empty so the placeholder row is
	 * counted; they feed the separator position and the progress total.
	 */
	private int mFrequentCnt;
	private int mFavoriteCnt;
	private final int WHICH_OP_ALL_DELETE = 1;
	private final int WHICH_OP_MULTI_DELETE = 2;
	private ProgressDialog delprogressdlg = null;
	/**
	 * Cursor index of the second section's separator row, for example 4 when three frequent rows
	 * come first (separator at 0, rows at 1 to 3).
	 */
	private int mCenterSepPos;
	/**
	 * The _id of that second separator: -10 for favorites when frequent comes first, -15 for
	 * frequent otherwise.
	 */
	private int mCenterFlag;
	private ListView mMainListView = null;
	private FrequentDeleteCursorAdapter mAdapter = null;
	private Button deleteBtn;
	private View mHeaderSelectAll;
	private CheckBox mHeaderAllCheckBox;
	/**
	 * Written by the polling thread and read on the main thread, hence volatile.
	 */
	private volatile boolean mIsListDone;
	/**
	 * Last saved or restored state; when non-null, onResume starts polling so the checks can be
	 * put back once the list is ready.
	 */
	Bundle mBundle = null;
	private DialogInterface.OnDismissListener mDismissListener;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			mBundle = savedInstanceState;
		}

		// Registered under toString() as key; onDestroy clears the same key with null.
		DialerTabActivity parent_activity = DialerTabActivity.getInstance();
		if (parent_activity != null) {
			parent_activity.registerSubActivity(this.toString(), this);
		}

		setContentView(R.layout.frequentdelete_main);
		setTitle(R.string.remove);

		Intent intent = getIntent();
		mIsFirstFrequent = intent.getBooleanExtra("isFrequent", false);

		deleteBtn = (Button) findViewById(R.id.softkeyleft);
		// Stays off until at least one real row is checked.
		deleteBtn.setEnabled(false);

		mHeaderSelectAll = View.inflate(this, R.layout.logdelete_allitem, null);
		mHeaderAllCheckBox = (CheckBox) mHeaderSelectAll.findViewById(R.id.allitemcheck);

		View.OnClickListener allCheckListener = new View.OnClickListener() {
			public void onClick(View arg0) {
				// A click on the header row does not toggle the box by itself, so the listener
				// flips it and applies the new state to every data row.
				if (mHeaderAllCheckBox.isChecked()) {
					// uncheck all
					mHeaderAllCheckBox.setChecked(false);
					setAllItemChecked(false);
				} else {
					// check all
					mHeaderAllCheckBox.setChecked(true);
					setAllItemChecked(true);
				}
			}
		};

		// Dismissing the progress dialog runs onResume's steps again, restarting the check polling
		// when a saved bundle exists.
		mDismissListener = new DialogInterface.OnDismissListener() {
			public void onDismiss(DialogInterface dialog) {
				onResume();
			}
		};

		delprogressdlg = new ProgressDialog(FrequentDeleteActivity.this);
		delprogressdlg.setOnDismissListener(mDismissListener);
		mHeaderSelectAll.setOnClickListener(allCheckListener);

		mMainListView = (ListView) findViewById(R.id.frequent_delete_list_view);

		// The header takes list position 0, so data rows start at getHeaderViewsCount() and list
		// position i maps to cursor index i - 1.
		mMainListView.addHeaderView(mHeaderSelectAll);

		// Multiple choice makes the ListView track per-position checked state, which every check
		// routine here reads and writes.
		mMainListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
	}

	@Override
	protected void onDestroy() {
		DialerTabActivity parent_activity = DialerTabActivity.getInstance();
		if (parent_activity != null) {
			parent_activity.registerSubActivity(this.toString(), null);
		}

		super.onDestroy();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		Log.i("FrequentDeleteActivity", "onSaveInstanceState(Bundle outState)");
		int freqCnt = 0;
		int headerViewsCount = 0;
		if (mMainListView != null) {
			// getCount includes the header, so the saved array has one slot per list position:
			// header plus 5 rows gives 6.
			freqCnt = mMainListView.getCount();
			headerViewsCount = mMainListView.getHeaderViewsCount();
		}

		outState.putInt("freqCnt", freqCnt);
		// The array is stored only when there is at least one data row, which
		// onRestoreInstanceState checks with the same test before reading it.
		if (freqCnt > headerViewsCount) {
			boolean[] freqArray = new boolean[freqCnt];
			for (int i = 0; i < freqCnt; i++) {
				freqArray[i] = mMainListView.isItemChecked(i);
			}
			outState.putBooleanArray("freqArray", freqArray);
		}
		mBundle = outState;
	}

	@Override
	protected void onResume() {
		// Saved state can only be applied once the new adapter is filled, so a background poll is
		// started first.
		if (mBundle != null) {
			startCheckProcessing();
		}
		// Sensor rotation while docked, portrait otherwise; the current value is compared first so
		// the orientation is only requested when it changes.
		if (DockEventReceiver.mIsDockConnected && (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_SENSOR)) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		} else if (!DockEventReceiver.mIsDockConnected && (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		super.onResume();

	}

	@Override
	protected void onStart() {
		// onStop closes every cursor, so the list data is queried and rebuilt on each start.
		setFrequentDeleteAdapter();
		super.onStart();
	}

	@Override
	protected void onStop() {
		if (mFreqCursor != null) {
			mFreqCursor.close();
		}
		if (mFavoCursor != null) {
			mFavoCursor.close();
		}
		if (mMCursor != null) {
			// Closed by hand, so the framework must not requery it when the screen comes back.
			stopManagingCursor(mMCursor);
			mMCursor.close();
		}
		super.onStop();
	}

	@Override
	protected void onRestoreInstanceState(Bundle bundle) {
		super.onRestoreInstanceState(bundle);
		boolean[] freqArray;
		int freqCnt;
		if (bundle != null) {
			// Before the poll marks the list as ready, all data rows are cleared instead; once
			// ready, the saved per-position states are applied, including the header slot.
			if (!this.mIsListDone) {
				setAllItemChecked(false);
			} else {
				freqCnt = bundle.getInt("freqCnt");
				if (freqCnt > mMainListView.getHeaderViewsCount()) {
					freqArray = bundle.getBooleanArray("freqArray");
					for (int i = 0; i < freqCnt; i++) {
						mMainListView.setItemChecked(i, freqArray[i]);
					}
				}
				mMainListView.invalidate();
			}
		}
	}

	public void startCheckProcessing() {
		// Reset so the thread below keeps polling until the adapter reports readiness again.
		this.mIsListDone = false;
		final Runnable r = new Runnable() {
			public void run() {
				// Checks every 150 ms at lowest priority; with no adapter yet, areAll stays true
				// and the loop ends at once.
				while (!mIsListDone) {
					SystemClock.sleep(150L);
					boolean areAll = true;
					if (mAdapter != null) {
						areAll = mAdapter.areAllItemsEnabled();
					}
					if (areAll) {
						mIsListDone = true;
						// Message 2 reaches mHandler on the main thread, which reapplies mBundle
						// through onRestoreInstanceState now that mIsListDone is true.
						mHandler.sendEmptyMessage(2);
					}
				}
			}
		};

		Thread myThread = new Thread(r);
		myThread.setPriority(Thread.MIN_PRIORITY);
		myThread.start(); // Start Thread
	}

	/**
	 * Created during field setup on the main thread, so its messages run there and may touch the
	 * views.
	 */
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2:
				if (mBundle != null) {
					onRestoreInstanceState(mBundle);
				}
				break;
			}
		}
	};

	// Builds the merged frequent/favorites cursor with separator rows and sets the list adapter
	private void setFrequentDeleteAdapter() {
		// Frequent entries come from the call-log provider with all columns.
		mFreqCursor = getContentResolver().query(LogsDBProvider.Frequent.CONTENT_URI, null, null, null, null);

		// Starred contacts, using FrequentListActivity's projection and sort order so column 0 is
		// the contact _id read during deletion.
		mFavoCursor = getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, FrequentListActivity.CONTACTS_SUMMARY_PROJECTION,
				ContactsContract.Contacts.STARRED + "=1", null, FrequentListActivity.getSortOrder(FrequentListActivity.CONTACTS_SUMMARY_PROJECTION));

		MatrixCursor favoZCursor = null;
		MatrixCursor favoSCursor = null;
		MatrixCursor freqSCursor = null;
		MatrixCursor freqZCursor = null;

		// Column names for the one-row separator and placeholder cursors; each has six columns,
		// and only _id and count carry values that vary.
		String[] freqSCursorcol = { "_id", "count", "2", "3", "4", "5" };
		String[] freqZCursorcol = { "_id", "count", "2", "3", "4", "5" };
		String[] favoSCursorcol = { "_id", "count", "6", "7", "8", "6" };
		String[] favoZCursorcol = { "_id", "count", "2", "3", "4", "5" };

		if (mFreqCursor != null) {
			mFrequentCnt = mFreqCursor.getCount();
		} else {
			mFrequentCnt = 0;
		}
		if (mFavoCursor != null) {
			mFavoriteCnt = mFavoCursor.getCount();
		} else {
			mFavoriteCnt = 0;
		}
		freqSCursor = new MatrixCursor(freqSCursorcol);
		if (freqSCursor != null) {
			// Frequent section separator: _id -15, with the real row count before any placeholder.
			freqSCursor.addRow(new String[] { "-15", "" + mFrequentCnt, "3", "4", "5", "6" });
		}
		favoSCursor = new MatrixCursor(favoSCursorcol);
		if (favoSCursor != null) {
			// Favorites section separator: _id -10, with its real row count.
			favoSCursor.addRow(new String[] { "-10", "" + mFavoriteCnt, "3", "4", "5", "6" });
		}
		// An empty section gets one placeholder row with _id -100 in place of its closed query
		// cursor, and its count becomes 1.
		if (mFrequentCnt == 0) {
			mFrequentCnt = 1;
			freqZCursor = new MatrixCursor(freqZCursorcol);
			if (freqZCursor != null) {
				freqZCursor.addRow(new String[] { "-100", "" + mFrequentCnt, "3", "4", "5", "6" });
			}
			if (mFreqCursor != null) {
				mFreqCursor.close();
			}
			mFreqCursor = freqZCursor;
		}
		if (mFavoriteCnt == 0) {
			mFavoriteCnt = 1;
			favoZCursor = new MatrixCursor(favoZCursorcol);
			if (favoZCursor != null) {
				favoZCursor.addRow(new String[] { "-100", "" + mFavoriteCnt, "3", "4", "5", "6" });
			}
			if (mFavoCursor != null) {
				mFavoCursor.close();
			}
			mFavoCursor = favoZCursor;
		}
		Cursor[] cList = null;
		// The section order here decides which separator is the centre one set below.
		if (mIsFirstFrequent) {
			cList = new Cursor[] { freqSCursor, mFreqCursor, favoSCursor, mFavoCursor };
		} else {
			cList = new Cursor[] { favoSCursor, mFavoCursor, freqSCursor, mFreqCursor };
		}

		if (freqSCursor != null) {
			freqSCursor.close();
			freqSCursor = null;
		}
		if (favoSCursor != null) {
			favoSCursor.close();
			favoSCursor = null;
		}
		mMCursor = new MergeCursor(cList);

		startManagingCursor(mMCursor);

		// Position of the second separator counts the first section's separator plus its rows; an
		// empty first section gives 1 + 1 = 2 because of the placeholder.
		if (mIsFirstFrequent) {
			// The string "Frequent" or "Favorites" space position
			mCenterSepPos = mFrequentCnt + 1;
			mCenterFlag = -10;
		} else {
			mCenterSepPos = mFavoriteCnt + 1;
			mCenterFlag = -15;
		}

		// The adapter gets the separator position and _id so it can tell the two sections apart.
		mAdapter = new FrequentDeleteCursorAdapter(this, mMCursor, this, mCenterSepPos, mCenterFlag);
		mMainListView.setAdapter(mAdapter);
		mMainListView.setOnItemClickListener(mListViewOnItemClickListener);
	}

	AdapterView.OnItemClickListener mListViewOnItemClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView av, View v, int index, long id) {
			// The ListView has already toggled the clicked row, so only the header box and delete
			// button need updating.
			updateAllCheckState();
		}
	};

	public void setAllItemChecked(boolean bCheckStatus) {
		final int dataCount = mMainListView.getCount();

		// Starts after the header so the select-all row is never itself checked; separator and
		// placeholder rows are set too.
		for (int i = mMainListView.getHeaderViewsCount(); i < dataCount; i++) {
			mMainListView.setItemChecked(i, bCheckStatus);
		}
		// The button follows the requested state, whether or not any real rows exist.
		if (bCheckStatus) {
			deleteBtn.setEnabled(true);
		} else {
			deleteBtn.setEnabled(false);
		}
	}

	public void softkeyRun1(View view) {
		// A checked header means every real row was selected, so the remove-all prompt and
		// operation are used.
		if (mHeaderAllCheckBox.isChecked()) {
			showDeleteConfirmDlg(R.string.frequent_remove_question, WHICH_OP_ALL_DELETE);
		} else {
			showDeleteConfirmDlg(R.string.selected_remove_question, WHICH_OP_MULTI_DELETE);
		}
	}

	public void softkeyRun2(View view) {
		finish();
	}

	public void clickHandler(View view) {
		switch (view.getId()) {
		case R.id.checkbox1:
			if (mMainListView != null) {
				Log.i("FrequentDeleteActivity", "clickhandler" + mMainListView.getPositionForView((View) view.getParent()));
				CheckBox checkBox = (CheckBox) view;
				// The row checkbox's parent is the row view, whose list position is looked up and
				// written straight into the ListView's checked-position array so both agree.
				int position = mMainListView.getPositionForView((View) view.getParent());
				SparseBooleanArray sba = mMainListView.getCheckedItemPositions();
				sba.put(position, checkBox.isChecked());
				mMainListView.invalidate();
				updateAllCheckState();
			}

		}
	}

	/**
	 * Only OK starts work; Cancel just closes the dialog.
	 */
	public void showDeleteConfirmDlg(int msgId, final int iOpIndex) {
		new AlertDialog.Builder(this).setTitle(R.string.remove).setMessage(msgId).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int whichButton) {
				switch (iOpIndex) {
				case WHICH_OP_ALL_DELETE:
					PerformScan ps = new PerformScan();
					ps.execute(iOpIndex);

					Log.i("FrequentDeleteActivity", "// fake progress start" + mFrequentCnt + "  "
					            + mFavoriteCnt);
					
					// The total includes placeholder rows, since empty sections were counted as 1.
					int all_cnt = mFrequentCnt + mFavoriteCnt;
					showProgress(all_cnt);
					break;
				case WHICH_OP_MULTI_DELETE:
					int checkedCount = 0;
					// Counts checked data positions; with none, a toast is shown and no task
					// starts.
					final int dataCount = mMainListView.getCount();
					for (int i = mMainListView.getHeaderViewsCount(); i < dataCount; i++) {
						if (mMainListView.isItemChecked(i)) {
							checkedCount++;
						}
					}
					if (checkedCount != 0) {
						Log.i("Frequent Delete", "Checked Item count = " + checkedCount);
						PerformScan ps1 = new PerformScan();
						ps1.execute(iOpIndex);
						showProgress(checkedCount);
					} else {
						Toast.makeText(FrequentDeleteActivity.this, R.string.no_select_item, Toast.LENGTH_SHORT).show();
					}
					break;
				}
			}
		})

		.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
			}
		}).show();
	}

	public void showProgress(int MaxCnt) {
		// Normally built in onCreate with the dismiss listener, and rebuilt here without one only
		// if missing.
		if (delprogressdlg == null) {
			delprogressdlg = new ProgressDialog(FrequentDeleteActivity.this);
		}

		delprogressdlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		delprogressdlg.setMessage(getText(R.string.multi_removing));
		// Back is consumed while the dialog shows, so it cannot be closed before the task ends.
		delprogressdlg.setOnKeyListener(new DialogInterface.OnKeyListener() {
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent keyevent) {
				boolean isProcessing = false;
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					isProcessing = true;
				}
				return isProcessing;
			}
		});
		delprogressdlg.show();
	}

	/**
	 * Runs the flag reset off the main thread, reports progress to delprogressdlg, and finishes
	 * the activity when done.
	 */
	public class PerformScan extends AsyncTask<Integer, Integer, Object> {
		private int isWhichOp = 0;

		@Override
		protected Object doInBackground(Integer... arg0) {
			int checkedItem = 0;
			// The single argument selects the operation: WHICH_OP_ALL_DELETE or
			// WHICH_OP_MULTI_DELETE.
			isWhichOp = arg0[0];
			int total_cnt = 0;
			int ii = 0;
			ContentValues values;
			StringBuilder numbers;
			boolean isFrequent = false;
			int freqChkCnt = 0;
			int favoChkCnt = 0;

			Log.i("FrequentDeleteActivity", "[PerformScan] Call Log delete start .....");
			if (isWhichOp == WHICH_OP_ALL_DELETE) {
				values = new ContentValues();
				// Applied below with no selection, so every row in the call-log provider gets
				// frequent = 0.
				values.put("frequent", 0);
				total_cnt = mFavoriteCnt + mFrequentCnt;

				Log.i("FrequentDeleteActivity", "// fake progress start");
				// Half of the total is reported before the updates and the full total after them.
				this.publishProgress(total_cnt / 2);

				final int numberCol = 0;

				ContentValues cv = new ContentValues(1);
				cv.put("starred", 0);

				// Builds a literal id list from column 0 of every favorites row, for example "_id
				// IN (7,12)"; with the placeholder in place it becomes "_id IN (-100)".
				StringBuilder sb = new StringBuilder();
				sb.append(ContactsContract.Contacts._ID);
				sb.append(" IN (");
				mFavoCursor.moveToFirst();
				for (int i = 0; i < mFavoCursor.getCount(); i++) {
					if (i != 0) {
						sb.append(",");
					}
					sb.append(mFavoCursor.getLong(numberCol));
					mFavoCursor.moveToNext();
				}
				sb.append(")");
				// The call-log reset runs first, then the contacts are unstarred.
				FrequentDeleteActivity.this.getContentResolver().update(LogsDBProvider.CONTENT_URI, values, null, null);
				FrequentDeleteActivity.this.getContentResolver().update(ContactsContract.Contacts.CONTENT_URI, cv, sb.toString(), null);

				// To show Progress bar, added SystemClock 0.3sec
				SystemClock.sleep(300);

				this.publishProgress(total_cnt);
			} else {

				LinkedList<String> freqChkList = new LinkedList<String>();
				LinkedList<Long> favoChkList = new LinkedList<Long>();

				// Each checked data position is sorted into a section by
				// FrequentListActivity.getIsFrequentView using the centre separator position and
				// _id.
				final int dataCount = mMainListView.getCount();

				for (int i = mMainListView.getHeaderViewsCount(); i < dataCount; i++) {
					if (mMainListView.isItemChecked(i)) {
						isFrequent = FrequentListActivity.getIsFrequentView(i, mCenterSepPos, mCenterFlag);
						if (isFrequent) {
							checkedItem++;
							freqChkCnt++;
							// One header view sits above the cursor, so list position i is cursor
							// row i - 1.
							mMCursor.moveToPosition(i - 1);
							// Frequent rows are matched by the number in column 2.
							freqChkList.add(mMCursor.getString(2)); // add to Frequent number list
						} else {
							checkedItem++;
							favoChkCnt++;
							mMCursor.moveToPosition(i - 1);
							// Favorite rows are matched by the contact _id in column 0.
							favoChkList.add(mMCursor.getLong(0)); // add to Favourites id list
						}
					}
				}

				// Builds one "?" per number, for example "number IN (?,?)" for two, with the
				// numbers passed as selection arguments.
				if (freqChkCnt > 0) {
					values = new ContentValues(1);
					values.put("frequent", 0);
					numbers = new StringBuilder();
					numbers.append("number");
					numbers.append(" IN (");
					for (ii = 0; ii < freqChkList.size(); ii++) {
						if (ii != 0) {
							numbers.append(",");
						}
						numbers.append("?");
					}
					numbers.append(")");
					Log.i("FrequentDeleteActivity", numbers.toString());

					// Frequent item deleted
					FrequentDeleteActivity.this.getContentResolver().update(LogsDBProvider.CONTENT_URI, values, numbers.toString(),
					            freqChkList.toArray(new String[0]));
				}
				// Favorite ids are longs read from the cursor and written straight into the
				// selection, for example "_id IN (3,9)".
				if (favoChkCnt > 0) {
					values = new ContentValues(1);
					values.put("starred", 0);
					numbers = new StringBuilder();
					numbers.append(ContactsContract.Contacts._ID);
					numbers.append(" IN (");
					for (ii = 0; ii < favoChkList.size(); ii++) {
						if (ii != 0) {
							numbers.append(",");
						}
						// Appends the id, separated by commas from the ids before it.
						numbers.append(favoChkList.get(ii));
					}
					numbers.append(")");
					Log.i("FrequentDeleteActivity", numbers.toString());

					// Favourites item deleted
					FrequentDeleteActivity.this.getContentResolver().update(ContactsContract.Contacts.CONTENT_URI, values, numbers.toString(),
					            null);
				}

				// To show Progress bar, added SystemClock 0.05sec
				SystemClock.sleep(50);
			}
			// A final update sets the dialog to its maximum.
			publishProgress(delprogressdlg.getMax());
			Log.i("Frequent Delete Activity", "[PerformScan] Call Log delete end .....");
			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			// Runs on the main thread, where the dialog may be changed.
			delprogressdlg.setProgress(values[0]);
			super.onProgressUpdate(values);
		}

		@Override
		protected void onPostExecute(Object result) {
			// Dismissing fires mDismissListener, which runs onResume's steps just before finish.
			delprogressdlg.setProgress(0);
			delprogressdlg.dismiss();
			delprogressdlg.cancel();
			// Both operations close the activity; only the selective one shows a confirmation
			// toast first.
			if (isWhichOp == WHICH_OP_ALL_DELETE) {
				finish();
			} else {
				Toast.makeText(FrequentDeleteActivity.this, R.string.done_removed, Toast.LENGTH_SHORT).show();
				finish();
			}

			super.onPostExecute(result);
		}
	}

	private void updateAllCheckState() {
		boolean isAllDisabled = false;
		boolean everyBodyIsOn = true;
		boolean everyBodyIsOff = true;

		final int dataCount = mMainListView.getCount();
		Log.i("FrequentDeleteActivity", "headerviewsconut : " + mMainListView.getHeaderViewsCount() + " dataCount : " + mMainListView.getCount());
		// The scan stops early once both a checked and an unchecked real row have been seen,
		// because the result can no longer change.
		for (int i = mMainListView.getHeaderViewsCount(); i < dataCount
		        && (everyBodyIsOn | everyBodyIsOff); i++) {
			// Separators and placeholders have negative _ids (-15, -10, -100), so only rows with
			// positive ids count as real entries.
			if (mMainListView.getItemIdAtPosition(i) > 0) {
				boolean ret = mMainListView.isItemChecked(i);
				if (!ret) {
					everyBodyIsOn = false;
				} else {
					everyBodyIsOff = false;
				}
			}
		}
		// everyBodyIsOff stays true only when no real row is checked, which disables delete.
		// everyBodyIsOn stays true only when every real row is checked. With no real rows
		// both stay true, so the header shows checked while delete is off.
		isAllDisabled = everyBodyIsOff;
		// AllCheck CheckBox update
		mHeaderAllCheckBox.setChecked(everyBodyIsOn);

		// Delete is on only when at least one real row is checked.
		if (isAllDisabled) {
			deleteBtn.setEnabled(false);
		} else {
			deleteBtn.setEnabled(true);
		}
	}
}
