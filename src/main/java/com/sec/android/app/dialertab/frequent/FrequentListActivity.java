/*
 * Shows the user's frequently called numbers and starred contacts on one screen, either as a
 * single sweep-action list or as two grids inside a scroll view, and keeps the section order and
 * view style in shared preferences. setAdapter is the central rebuild step. It re-queries both
 * sources, and in list mode it merges them with separator rows and placeholder rows into one
 * MergeCursor. The merged cursor's center separator position and flag then drive
 * getIsFrequentView. In grid mode setAdapter sizes and fills the two grids instead. Long presses
 * and context menus store the touched item in shared fields that onContextItemSelected reads
 * later, so a menu must be built before an item is selected. After any data change the code calls
 * setAdapter and then onResume directly to redraw.
 */
package com.sec.android.app.dialertab.frequent;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.MergeCursor;
import android.database.sqlite.SQLiteDatabaseCorruptException;
import android.database.sqlite.SQLiteDiskIOException;
import android.database.sqlite.SQLiteFullException;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.provider.ContactsContract.CommonDataKinds;
import android.provider.ContactsContract.Contacts;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Surface;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prinedex.tiffany.widget.TFAbsListView;
import com.prinedex.tiffany.widget.TFAdapterView;
import com.prinedex.tiffany.widget.TFListActivity;
import com.prinedex.tiffany.widget.TFListView;
import com.prinedex.tiffany.widget.TFScrollView;
import com.prinedex.tiffany.widget.TFSweepActionListView;
import com.sec.android.app.dialertab.DialerTabActivity;
import com.sec.android.app.dialertab.DockEventReceiver;
import com.sec.android.app.dialertab.R;
import com.sec.android.app.dialertab.calllog.CallLogUtil;
import com.sec.android.app.dialertab.calllog.DetailViewActivity;
import com.sec.android.app.dialertab.calllog.LogsDBProvider;

import java.lang.ref.WeakReference;

/**
 * Registers itself with the dialer tab activity as a sub-activity and acts as the scroll listener
 * and sweep-action listener of its own list.
 */
public class FrequentListActivity extends TFListActivity implements
		TFAbsListView.OnScrollListener, TFSweepActionListView.SweepActionListener {
	static final String[] CALL_LOG_PROJECTION = new String[] {
		"_id",
		"number",
		"name",
    };
	/**
	 * Column order matters: index 0 (_ID) and index 3 (LOOKUP_KEY) are read by position when a
	 * favorite is unstarred or viewed.
	 */
	static final String[] CONTACTS_SUMMARY_PROJECTION = new String[] {
        Contacts._ID,
        Contacts.DISPLAY_NAME,
        Contacts.STARRED,
        Contacts.LOOKUP_KEY,
        Contacts.PHOTO_ID,
        "display_name_reverse",
    };
	/**
	 * Merged-cursor position of the middle separator row, which is the first section's row count
	 * plus 1, because position 0 is the top separator. Example: frequent first with 3 frequent
	 * rows puts it at 4.
	 */
	private int mCenterSepPos = 0;
	/**
	 * Holds the id of the middle separator row: -10 when frequent comes first and -15 when
	 * favorites come first. It stays 0 until list mode is first built, and with 0
	 * getIsFrequentView treats every row as frequent.
	 */
	private int mCenterFlag = 0;
	/**
	 * Volatile because the background scroll thread reads and writes it while
	 * startScrollProcessing resets it on the main thread.
	 */
	private volatile boolean mDone;
	/**
	 * Section of the item behind the current context menu. It is set in onCreateContextMenu in
	 * list mode and from mGridViewSeparator in grid mode.
	 */
	private boolean mIsFrequentView = false ;
	/**
	 * In list mode this is a merged-cursor position, and in grid mode it is a position inside the
	 * touched grid's own cursor. onContextItemSelected moves the matching cursor with it.
	 */
	protected int mItemIndex;
	Integer mItemContactId;
	private String mStrNumber;
	private String mStrName;
	private QueryHandler mQueryHandler;
	private FSweepHandler mSweepHandler;

	/**
	 * Column 0 holds the row id, both in the call-log lookup and in the favorites cursor.
	 */
	private final int IDX_ID = 0;
	private final int IDX_UPDATE = 1;

	/**
	 * In list mode setAdapter raises an empty section's count to 1 for its placeholder row. The
	 * *ListCnt copies keep the real counts so the options menu can judge whether anything is
	 * removable.
	 */
	private int mFrequentCnt = 0;
	private int mFavoriteCnt = 0;
	private int mFrequentListCnt = 0;
	private int mFavoriteListCnt = 0;

	/**
	 * True puts the frequent section first, and it is persisted under "isfirst"; mIsGrid is
	 * persisted under "view_status".
	 */
	private boolean mIsFirstFrequent = false;
	private boolean mIsGrid = false;

	private TextView tvFirstSeparator = null;
	private TextView tvSecondSeparator = null;
	private TextView tvFirstNoitem   = null;
	private TextView tvSecondNoitem   = null;
	private FrequentGridView gvFirstGrid = null;
	private FrequentGridView gvSecondGrid = null;
	private TFScrollView svGridScroll = null;
	/**
	 * Pixel height of one grid row. onCreate replaces it with the default photo's intrinsic height
	 * plus 8.
	 */
	private int ROW_HEIGHT = 160;	
	/**
	 * Set by the grid long-click listener to 2 for a frequent item or 1 for a favorite. It keeps
	 * the last value until the next grid long press.
	 */
	private int mGridViewSeparator = 0;
	/**
	 * Set when the back key is released. The next grid-mode rebuild scrolls the grid to the top
	 * and clears it.
	 */
	private boolean bResumeFromBackKey = false;
	
	private TFListView mMainListView = null;	
	private LinearLayout mGridlayout = null;

	/**
	 * Refreshed on every onStart. When an item's number equals it, the context menu offers no
	 * message, edit, contact or block entries.
	 */
	public static String mVoiceMailNumber;

	/**
	 * Static so that the static getSortOrder can read resources and settings. It stays null until
	 * the first onCreate, and until then getSortOrder returns "sort_key_alt".
	 */
	private static Context mContext;

	/**
	 * Owned by this activity: setAdapter closes and replaces them, and onStop closes them.
	 */
	public Cursor mFreqCursor = null;
	public Cursor mFavoCursor = null;
	public MergeCursor mMCursor = null;

	/**
	 * While true, list item clicks and context menus are ignored. onResume, focus changes and
	 * finished or cancelled sweeps reset it to false.
	 */
	private boolean bSweep = false;
	private FrequentCursorAdapter mAdapter = null;

	/**
	 * Set true once a fired sweep resolves a frequent or favorite row. The call and SMS buttons
	 * act only when it is set.
	 */
	private boolean mIsSend = false;

	/**
	 * Item ids for the context menu; they only need to be distinct from each other.
	 */
	private final int CONTEXTMENU_CALL = 1;
	private final int CONTEXTMENU_SENDMSG = 2;
	private final int CONTEXTMENU_EDITNUMBER = 3;
	private final int CONTEXTMENU_SENDINFO = 4;
	private final int CONTEXTMENU_VIEWCONTACT = 5;
	private final int CONTEXTMENU_SAVECONTACT = 6;
	private final int CONTEXTMENU_BLOCKCONTACT = 7;
	private final int CONTEXTMENU_UNBLOCKCONTACT = 8;
	private final int CONTEXTMENU_REMOVELOG = 9;

	@Override
	protected void onPause() {
		// Stops the background request processing of the list adapter and both grid adapters. It
		// then closes any open sweep action bar and the options menu.
		super.onPause();

		if(mAdapter != null) {
			mAdapter.stopRequestProcessing();
		}
		if(gvFirstGrid != null) {
			FrequentGridAdapter gridAdapter =
						(FrequentGridAdapter) gvFirstGrid.getAdapter();
			if(gridAdapter != null){
				gridAdapter.stopRequestProcessing();
			}
		}
		if(gvSecondGrid != null) {
			FrequentGridAdapter gridAdapter =
						(FrequentGridAdapter) gvSecondGrid.getAdapter();
			if(gridAdapter != null){
				gridAdapter.stopRequestProcessing();
			}
		}

		((TFSweepActionListView)mMainListView).closeAllActionBar(false);
		closeOptionsMenu();
	}

	private void saveViewStatusPreference() {
		// Uses commit, which writes synchronously, so a later loadPref (for example from
		// onQueryComplete) reads the new values.
		SharedPreferences pref = getSharedPreferences("frequent_pref",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = pref.edit();

		edit.putBoolean("view_status", mIsGrid);
		edit.putBoolean("isfirst", mIsFirstFrequent);
		edit.commit();
	}

	private void loadPref() {
		SharedPreferences pref = getSharedPreferences("frequent_pref",
				Context.MODE_PRIVATE);
		// Both default to false, so a first launch shows the list with favorites first.
		mIsFirstFrequent = pref.getBoolean("isfirst", false);
		mIsGrid = pref.getBoolean("view_status", false);
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean ret = false;

		// The back key release is not passed to super. It only records the flag so the next grid
		// rebuild starts at the top, and the method returns false for it.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			bResumeFromBackKey = true;
			break;
		default:
			ret = super.onKeyUp(keyCode, event);
		}
		return ret;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
        // D-pad down pulls focus into the visible list if it does not have focus yet; the event is
        // still passed to super.
        if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN
            && mMainListView.getVisibility() == View.VISIBLE
            && mMainListView.hasFocus() == false) {
            mMainListView.requestFocus();
        }
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Rebuilds every cursor on each start because onStop closes all of them.
		setAdapter();

		TelephonyManager mTelephonyManager = (TelephonyManager) this
				.getSystemService(Context.TELEPHONY_SERVICE);
		mVoiceMailNumber = mTelephonyManager.getVoiceMailNumber();

		// Brings whichever view matches the current mode in front of the other.
		if (!mIsGrid) {
			mMainListView.bringToFront();
		} else {
			svGridScroll.bringToFront();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Also called directly after every data change, so it doubles as a refresh. It clears the
		// list adapter's cache and pre-draw listener.
		bSweep = false;
		
		if(mAdapter != null) {
			mAdapter.clearCache();
			mAdapter.mPreDrawListener = null;
		}
		Log.i("FrequentListActivity", "<<<<<<<<<<onResume End>>>>>>>>>>");

		// Follows the sensor while docked and locks to portrait otherwise. The current request is
		// checked first so an unchanged orientation is not requested again.
		if (DockEventReceiver.mIsDockConnected) {
			if(getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_SENSOR) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
			}
		} else {
			if(getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
			   	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
		}
	}

	@Override
	protected void onListItemClick(TFListView list, View view, int position, long id) {
		boolean isFrequent;
		String number;
		Intent intent = null;
		
		// Positions 0 and mCenterSepPos are the two separator rows, and clicks during a sweep are
		// ignored.
		if (position != 0 && position != mCenterSepPos && bSweep == false) {
			isFrequent = getIsFrequentView(position, mCenterSepPos, mCenterFlag);

			mMCursor.moveToPosition(position);

			if (isFrequent) {
				// Column 0 equal to -100 marks the placeholder row of an empty section, which
				// opens nothing.
				if(mMCursor.getInt(0) != -100) {
					intent = new Intent(this, DetailViewActivity.class);
					// Column 2 of a frequent row is used as the number. The first call-log row
					// with that number supplies the _id handed to the detail screen, and without a
					// match nothing opens.
					number = mMCursor.getString(2);
					
					Cursor cursor = this.getContentResolver().query(LogsDBProvider.CONTENT_URI,
										new String[] {"_id",
										"number"},
										"number=?",
										new String[] { number }, null);
					
					if (cursor != null) {
						if (cursor.getCount() > 0) {
							cursor.moveToFirst();
							intent.putExtra("id",cursor.getLong(IDX_ID));

							startActivity(intent);
						}
						cursor.close();
					}
				}
			} else {
				if(mMCursor.getInt(0) != -100) {
					// For favorites, column 0 is the contact id. The "-15" and "-10" separator ids
					// are excluded, and the contact is opened through its Contacts content URI.
					number = mMCursor.getString(0);
					if(!number.equals("-15") && !number.equals("-10")) {
						StringBuffer sb = new StringBuffer(Contacts.CONTENT_URI + "/" + number);
						intent = new Intent(Intent.ACTION_VIEW, Uri.parse(sb.toString()));
						startActivity(intent);
					}
				}
			}
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
						
		// Closes all three cursors; onStart rebuilds them through setAdapter.
		if (mFreqCursor != null)
			mFreqCursor.close();
		if (mFavoCursor != null)
			mFavoCursor.close();
		if(mMCursor != null) 
			mMCursor.close();
	}

	// -15 marks the favorites-first layout, -10 the frequent-first layout
	static public boolean getIsFrequentView(int position, int sepPos, int sepFlag) {
		
		boolean isFrequent;

		// Rows after the center separator belong to the second section. Example with favorites
		// first and 2 favorites: sepPos is 3, so position 4 is frequent and position 2 is not.
		switch(sepFlag) {
		case -15:
			if(sepPos < position)
				isFrequent = true;
			else
				isFrequent = false;
			break;
		// With frequent first and 3 frequent rows, sepPos is 4, so positions 1 to 3 are frequent
		// and position 5 is a favorite.
		case -10:
			if(sepPos < position)
				isFrequent = false;
			else
				isFrequent = true;
			break;
		default:
			isFrequent = true;
			break;
		}
		return isFrequent;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set before any query so that the static getSortOrder can already resolve the sort key.
		mContext = getBaseContext();
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.frequentlist);
		mGridlayout = (LinearLayout) findViewById(R.id.grid_type_layout);
		svGridScroll = (TFScrollView) findViewById(R.id.frequent_scroll);
		tvFirstSeparator = (TextView) findViewById(R.id.separator_title1);
		tvSecondSeparator = (TextView) findViewById(R.id.separator_title2);
		tvFirstNoitem = (TextView) findViewById(R.id.first_noitem);
		tvSecondNoitem = (TextView) findViewById(R.id.second_noitem);
		
		gvFirstGrid = (FrequentGridView) findViewById(R.id.photo_grid1);
		gvSecondGrid = (FrequentGridView) findViewById(R.id.photo_grid2);
		Drawable mDefaultImage = getResources().getDrawable(R.drawable.logs_default_image_l);
		// Eight pixels are added to the default photo height to give each grid row its height.
		ROW_HEIGHT  = mDefaultImage.getIntrinsicHeight() + 8;	

		if(mMainListView == null) {
			mMainListView = (TFSweepActionListView) findViewById(android.R.id.list);
		}

		loadPref();

		// Shows only the view for the persisted mode; the other is set to GONE.
		if (mIsGrid) {
			mMainListView.setVisibility(View.GONE);
			mGridlayout.setVisibility(View.VISIBLE);
		} else {
			mMainListView.setVisibility(View.VISIBLE);
			mGridlayout.setVisibility(View.GONE);
		}

		mQueryHandler = new QueryHandler(this);

		// The list and both grids all share onCreateContextMenu, which tells them apart by the
		// view argument.
		registerForContextMenu(mMainListView);
		registerForContextMenu(gvFirstGrid);
		registerForContextMenu(gvSecondGrid);

	    gvFirstGrid.setFocusable(true);
	    gvFirstGrid.setClickable(true);
		gvFirstGrid.setOnItemClickListener(mGridViewOnItemClickListener);
		gvFirstGrid.setOnItemLongClickListener(mGridViewOnItemLongClickListener);
	    
		gvSecondGrid.setFocusable(true);
	    gvSecondGrid.setClickable(true);
		gvSecondGrid.setOnItemClickListener(mGridViewOnItemClickListener);
		gvSecondGrid.setOnItemLongClickListener(mGridViewOnItemLongClickListener);
		
		// mMainListView and getListView both refer to the android.R.id.list view.
		TFSweepActionListView mList = (TFSweepActionListView) getListView();
	    mSweepHandler = new FSweepHandler(this);
		mList.setSweepActionBarCallback(mSweepHandler);
		mList.setSweepActionListener(this);
		mList.setOnScrollListener(this);

		DialerTabActivity dialerTabAct = DialerTabActivity.getInstance();
		if(dialerTabAct != null) {
			// The registration key is this instance's toString, and onDestroy clears the same key
			// by passing null.
			dialerTabAct.registerSubActivity(this.toString(), this);
		}
	}
	
	@Override
	protected void onDestroy() {
		// Unregisters by storing null under the key that onCreate used.
		DialerTabActivity dialerTabAct = DialerTabActivity.getInstance();
		if(dialerTabAct != null) {
			dialerTabAct.registerSubActivity(this.toString(), null);
		}
		super.onDestroy();
	}

	// sort order 1 is the primary sort key, 2 the alternative one
	public static String getSortOrder(String projectionType[]) {
		int typeDisplayOrder = 0;
		if(mContext != null) {
			// When the user cannot change the sort order, the configured default decides.
			// Otherwise the system setting is read, and the configured default is used if that
			// setting is absent.
			if(mContext != null && !mContext.getResources().getBoolean(R.bool.config_sort_order_user_changeable)) {
				if (mContext.getResources().getBoolean(R.bool.config_default_sort_order_primary)) {
					typeDisplayOrder = 1;
				} else {
					typeDisplayOrder = 2;
				}
			} else {
				try {
					typeDisplayOrder = Settings.System.getInt(mContext.getContentResolver(), "android.contacts.SORT_ORDER");
				} catch (Settings.SettingNotFoundException e) {
					if (mContext.getResources().getBoolean(R.bool.config_default_sort_order_primary)) {
						typeDisplayOrder = 1;
					} else {
						typeDisplayOrder = 2;
					}
				}
			}
		}

        String display_name;
        // Any value other than 1 selects "sort_key_alt", including 0 when mContext is null and any
        // other setting value.
        if (typeDisplayOrder == 1) {
            display_name = "sort_key";
        } else {
            display_name = "sort_key_alt";
        }
        
        return display_name;
	}

	public FrequentCursorAdapter getList() {
		return mAdapter;
	}

	protected void setAdapter() {

		// Only the two source cursors are closed here. mMCursor is closed further down, in
		// whichever branch the current mode takes.
		if (mFreqCursor != null)
			mFreqCursor.close();
		if (mFavoCursor != null)
			mFavoCursor.close();

		// The frequent cursor takes every column of the call-log provider's frequent view. The
		// favorites cursor holds starred contacts ordered by the sort key from getSortOrder.
		mFreqCursor = getContentResolver().query(
				LogsDBProvider.Frequent.CONTENT_URI, null, null, null, null);

		mFavoCursor = getContentResolver().query(
				Contacts.CONTENT_URI, CONTACTS_SUMMARY_PROJECTION,
				Contacts.STARRED + "=1", null, getSortOrder(CONTACTS_SUMMARY_PROJECTION));

		// These are placeholder cursors for an empty section, and list mode is the only mode that
		// fills them.
		MatrixCursor mfreqzero = new MatrixCursor(new String[] {
				"_id", "count", "2", "3", "4", "5" });

		MatrixCursor mfavozero = new MatrixCursor(new String[] {
				"_id", "count", "2", "3", "4", "5" });

		if (mFreqCursor != null) {
			mFrequentCnt = mFreqCursor.getCount();
			mFrequentListCnt = mFrequentCnt;
		} else {
			mFrequentCnt = 0;
			mFrequentListCnt = 0;
		}

		if (mFavoCursor != null) {
			mFavoriteCnt = mFavoCursor.getCount();
			mFavoriteListCnt = mFavoriteCnt;
		} else {
			mFavoriteCnt = 0;
			mFavoriteListCnt = 0;
		}

		if (!mIsGrid) {
			Cursor[] cursors;
			// The separator rows carry -15 (frequent header) or -10 (favorites header) in _id and
			// the section's real count in "count".
			MatrixCursor firstSeparate = new MatrixCursor(new String[] {
					"_id", "count", "2", "3", "4", "5" });
			firstSeparate.addRow(new String[] {
					"-15",
					"" + mFrequentCnt, "3", "4", "5", "6" });
			MatrixCursor secondSeparate = new MatrixCursor(new String[] {
					"_id", "count", "6", "7", "8", "6" });
			secondSeparate.addRow(new String[] {
					"-10",
					"" + mFavoriteCnt, "3", "4", "5", "6" });

			// an empty section gets a single placeholder row
			if (mFrequentCnt == 0) {
				// The count becomes 1 so the center separator position includes the placeholder
				// row. Example: with no frequent calls in frequent-first order, the placeholder
				// sits at position 1 and the middle separator at 2.
				mFrequentCnt = 1;
				mfreqzero.addRow(new String[] {
						"-100",
						"" + mFrequentCnt, "3", "4", "5", "6" });
				if (mFreqCursor != null)
					mFreqCursor.close();
				mFreqCursor = mfreqzero;
			}
			if (mFavoriteCnt == 0) {
				mFavoriteCnt = 1;
				mfavozero.addRow(new String[] {
						"-100",
						"" + mFavoriteCnt, "3", "4", "5", "6" });
				if (mFavoCursor != null)
					mFavoCursor.close();
				mFavoCursor = mfavozero;
			}

			// Each section's header row is placed directly before that section's rows.
			if (mIsFirstFrequent) {
				cursors = new Cursor[] { firstSeparate, mFreqCursor,
						secondSeparate, mFavoCursor };
			} else {
				cursors = new Cursor[] { secondSeparate, mFavoCursor,
						firstSeparate, mFreqCursor };
			}

			if (mMCursor != null)
				mMCursor.close();

			mMCursor = new MergeCursor(cursors);
			if (mIsFirstFrequent) {
				// Example: frequent first with 3 frequent rows gives position 0 as header, 1 to 3
				// as frequent rows, 4 as the middle separator and 5 onward as favorites.
				mCenterSepPos = mFrequentCnt + 1;
				mCenterFlag = -10;
			} else {
				mCenterSepPos = mFavoriteCnt + 1;
				mCenterFlag = -15;
			}
			if(mAdapter != null) {
				// The new separator flag and position are set before changeCursor so the rows bind
				// against the new layout. Loading is switched off during the swap and back on
				// afterwards.
				mAdapter.setLoading(false);
				mAdapter.setCenterSepFlag(mCenterFlag);
				mAdapter.setCenterSepPos(mCenterSepPos);
				mAdapter.changeCursor(mMCursor);
				mAdapter.setLoading(true);
				mMainListView.invalidate();
			} else {				
				// The first call creates the adapter; later calls reuse it.
				mAdapter = new FrequentCursorAdapter (
					getApplicationContext(), mMCursor, this, mCenterSepPos, mCenterFlag);
				mMainListView.setAdapter(mAdapter);
			}
			
		} else {
			int rcnt = 0;
			// The grids read the source cursors directly, so the merged cursor is closed in grid
			// mode.
			if(mMCursor != null)
				mMCursor.close();
			
			if(bResumeFromBackKey) {
				bResumeFromBackKey = false;
				svGridScroll.smoothScrollTo(0, 0);
			}

			if (mIsFirstFrequent) {
				tvFirstSeparator.setText(getResources().getText(
						R.string.frequent));
				tvSecondSeparator.setText(getResources().getText(
						R.string.favorites));

				if(gvFirstGrid != null) {
					// Each grid is sized to hold all of its rows inside the shared scroll view.
					// Example: 7 frequent items in portrait give 3 rows, so the height is 3 ×
					// ROW_HEIGHT + 3.
					rcnt = getGridRowCount(mFrequentCnt);
					ViewGroup.LayoutParams gLayoutParams = gvFirstGrid.getLayoutParams();
					gLayoutParams.height = rcnt * ROW_HEIGHT + 3;
					gvFirstGrid.setLayoutParams(gLayoutParams);				 
				}
				if(gvSecondGrid != null) {
					rcnt = getGridRowCount(mFavoriteCnt);
					ViewGroup.LayoutParams gLayoutParams = gvSecondGrid.getLayoutParams();
					gLayoutParams.height = rcnt * ROW_HEIGHT + 3;
					gvSecondGrid.setLayoutParams(gLayoutParams);				 
				}
				
				if (gvFirstGrid != null) {
					// An empty section hides its grid and shows its no-item text instead. The
					// adapter's last argument is 2 for frequent data and 1 for favorites.
					if (mFrequentCnt > 0) {
						gvFirstGrid
								.setAdapter(new FrequentGridAdapter(this, mFreqCursor,
										this, 2));

						gvFirstGrid.setVisibility(View.VISIBLE);

						tvFirstNoitem.setVisibility(View.GONE);
						
					} else {
						tvFirstNoitem.setText(getResources().getString(
								R.string.no_frequent_calls));
						tvFirstNoitem.setVisibility(View.VISIBLE);
						gvFirstGrid.setVisibility(View.GONE);
					}
				}

				if (gvSecondGrid != null) {
					if (mFavoriteCnt > 0) {
						gvSecondGrid.setAdapter(new FrequentGridAdapter(this,
								mFavoCursor, this, 1));
						gvSecondGrid.setVisibility(View.VISIBLE);
						tvSecondNoitem.setVisibility(View.GONE);
					} else {
						tvSecondNoitem.setText(getResources().getString(
								R.string.no_favorites));
						tvSecondNoitem.setVisibility(View.VISIBLE);
						gvSecondGrid.setVisibility(View.GONE);
					}
				}
			} else {
				// Mirror of the frequent-first branch with the two sections swapped between the
				// upper and lower grids.
				tvFirstSeparator.setText(getResources()
						.getText(R.string.favorites));
				tvSecondSeparator.setText(getResources().getText(
						R.string.frequent));

				if(gvFirstGrid != null) {
					rcnt = getGridRowCount(mFavoriteCnt);
					ViewGroup.LayoutParams gLayoutParams = gvFirstGrid.getLayoutParams();
					gLayoutParams.height = rcnt * ROW_HEIGHT + 3;
					gvFirstGrid.setLayoutParams(gLayoutParams); 				 
				}
				if(gvSecondGrid != null) {
					rcnt = getGridRowCount(mFrequentCnt);
					ViewGroup.LayoutParams gLayoutParams = gvSecondGrid.getLayoutParams();
					gLayoutParams.height = rcnt * ROW_HEIGHT + 3;
					gvSecondGrid.setLayoutParams(gLayoutParams); 			 
				}

				if (gvFirstGrid != null) {
					if (mFavoriteCnt > 0) {
						gvFirstGrid
								.setAdapter(new FrequentGridAdapter(this, mFavoCursor,
										this, 1));
						gvFirstGrid.setVisibility(View.VISIBLE);
						tvFirstNoitem.setVisibility(View.GONE);
					} else {
						tvFirstNoitem.setText(getResources().getString(
								R.string.no_favorites));
						tvFirstNoitem.setVisibility(View.VISIBLE);
						gvFirstGrid.setVisibility(View.GONE);
					}
				}
				
				if (gvSecondGrid != null) {
					if (mFrequentCnt > 0) {
						gvSecondGrid
								.setAdapter(new FrequentGridAdapter(this, mFreqCursor,
										this, 2));
						gvSecondGrid.setVisibility(View.VISIBLE);
						tvSecondNoitem.setVisibility(View.GONE);
					} else {
						tvSecondNoitem.setText(getResources().getString(
								R.string.no_frequent_calls));
						gvSecondGrid.setVisibility(View.GONE);
						tvSecondNoitem.setVisibility(View.VISIBLE);
					}
				}
			}
		}
	}

	public void clickHandler(View view) {
		// Only the grid data layout id is handled, and only by logging.
		switch (view.getId()) {
		case R.id.grid_data_layout:
			Log.i("FrequentListActivity", "clickhandler");
			break;
		}
	}
	
	// iSepTag 2 marks a frequent item, 1 a favorite
	AdapterView.OnItemLongClickListener mGridViewOnItemLongClickListener = new AdapterView.OnItemLongClickListener() {
		@Override
		public boolean onItemLongClick(AdapterView parent, View view, int position, long id) {
			ViewData viewData = (ViewData) view.getTag();
			// The grid position is stored, later used to move that grid's cursor in
			// onContextItemSelected.
			mItemIndex = position;
			if(viewData.contact_id == 0) {
				mItemContactId = 0;
			} else {
				mItemContactId = viewData.contact_id;
			}
			// A frequent item without a name uses its number as the name. The context menu header
			// test then compares them as equal and shows the number.
			if(viewData.iSepTag == 2) {
				if(viewData.name != null) {
					mStrName = viewData.name;
					mStrNumber = viewData.number;
				} else {
					mStrName = mStrNumber = viewData.number;
				}
				mGridViewSeparator = 2;
			} else {
				mStrName = viewData.name;
				//number 찾기 위해서 query
				String contactID = String.valueOf(viewData.contact_id);

				Cursor freqCallCursor = getContentResolver().query(
							CommonDataKinds.Phone.CONTENT_URI,
							new String[] {
								CommonDataKinds.Phone.DATA1,
								CommonDataKinds.Phone.IS_SUPER_PRIMARY
							}, CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[] {contactID}, null);

				if(freqCallCursor != null) {
					if (freqCallCursor.getCount() >= 1) {
						// The first phone row is the default number. The loop from the second row
						// onward replaces it with the first super-primary number. Example: rows A
						// (not primary) and B (super primary) give B. A contact with no phones
						// leaves mStrNumber null.
						freqCallCursor.moveToFirst();
						mStrNumber = freqCallCursor.getString(freqCallCursor
								.getColumnIndex(CommonDataKinds.Phone.DATA1));
						while (freqCallCursor.moveToNext()) {
							// find is_super_primary(Favorites)
							if (freqCallCursor.getInt(freqCallCursor
									.getColumnIndex(CommonDataKinds.Phone.IS_SUPER_PRIMARY)) != 0) {
								mStrNumber = freqCallCursor.getString(freqCallCursor
										.getColumnIndex(CommonDataKinds.Phone.DATA1));
								break;
							}
						}
					} else {
						mStrNumber = null;
					}
					freqCallCursor.close();
				}
				mGridViewSeparator = 1;
			}
			// Returns false so the long press goes on to open the registered context menu, which
			// reads the fields set here.
			return false;
		}
	};

	AdapterView.OnItemClickListener mGridViewOnItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView parent, View view, int position, long id) {
			FrequentGridView gridview = (FrequentGridView)parent;
			ViewData viewData = (ViewData) view.getTag();
			Log.i("FrequentListActivity", "index : " + position);
			if(viewData.iSepTag == 2) {
				Intent intent = new Intent(FrequentListActivity.this, DetailViewActivity.class);
				String number = viewData.number;

				// The unknown, private and payphone labels are turned back into "-1", "-2" and
				// "-3", so the number=? lookup matches the value held in the log's number column.
				if (number.equals(getResources().getString(
						R.string.unknown))) {
					number = "-1";
				} else if (number.equals(getResources().getString(
						R.string.private_num))) {
					number = "-2";
				} else if (number.equals(getResources().getString(
						R.string.payphone))) {
					number = "-3";
				}

				Cursor cursor = FrequentListActivity.this.getContentResolver().query(LogsDBProvider.CONTENT_URI,
						new String[] {
								"_id",
								"number" }, "number=?",
								new String[] { number }, null);
				if (cursor != null) {
					// Opens the detail screen for the first matching log row; with no match
					// nothing opens.
					if (cursor.moveToFirst()) {
						long logId = cursor.getLong(IDX_ID);
						intent.putExtra("id", logId);
						startActivity(intent);
					}
					cursor.close();
				}
			} else {
				int contactId;
				contactId = viewData.contact_id;
				StringBuffer linkUrl = new StringBuffer(Contacts.CONTENT_URI + "/" + contactId);
				Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(linkUrl.toString()));
				startActivity(i);
			}
			// Rebuilds and refreshes right after starting the other screen, so the grids show
			// current data on return.
			setAdapter();
			onResume();
			gvFirstGrid.invalidate();
			gvSecondGrid.invalidate();
		}
	};

	// three columns in the natural orientation, five otherwise
	public int getGridRowCount(int nItemCnt) {
		int rCnt = 0;
		// Ceiling division: 7 items give 3 rows in the natural orientation and 2 otherwise, while
		// 0 items give 0 rows.
		if (getWindowManager().getDefaultDisplay().getOrientation() == Surface.ROTATION_0) {
			if (nItemCnt % 3 != 0) {
				rCnt = nItemCnt / 3 + 1;
			} else {
				rCnt = nItemCnt / 3;
			}
		} else {
			if (nItemCnt % 5 != 0) {
				rCnt = nItemCnt / 5 + 1;
			} else {
				rCnt = nItemCnt / 5;
			}
		}
		return rCnt;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		MenuInflater mMenuInflater = getMenuInflater();
		mMenuInflater.inflate(R.menu.freq_menu, menu);

		// In list mode setAdapter has already raised an empty count to 1, so this test hides the
		// entry only in grid mode or before any build. onPrepareOptionsMenu decides visibility
		// again before each display.
		if (mFrequentCnt == 0) {
			menu.findItem(R.id.Frequent_Remove).setVisible(false);
		}

		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		int cnt = 0;
		
		// Grid mode keeps real counts in the *Cnt fields, while list mode must use the *ListCnt
		// copies because the *Cnt fields include placeholder rows.
		if (mIsGrid) {
			cnt = mFrequentCnt + mFavoriteCnt;
		} else {
			cnt = mFrequentListCnt + mFavoriteListCnt;
		}
		
		if (cnt != 0) {
			menu.findItem(R.id.Frequent_Remove)
				.setIcon(R.drawable.ic_menu_delete).setVisible(true);
		} else {
			menu.findItem(R.id.Frequent_Remove).setVisible(false);
		}

		MenuItem isFreq = menu.findItem(R.id.isFrequent).setIcon(
				R.drawable.ic_menu_change);
		// The toggle's title names the order that selecting it would switch to.
		if (mIsFirstFrequent) {
			isFreq.setTitle(getResources().getString(R.string.favorite_first));
		} else {
			isFreq.setTitle(getResources().getString(R.string.frequent_first));
		}
		isFreq.setVisible(true);

		menu.findItem(R.id.Frequent_add_favo)
				.setIcon(R.drawable.ic_menu_add_to_bookmarks).setVisible(true);

		MenuItem viewstatus = menu.findItem(R.id.Frequent_view_status);
		if (!mIsGrid) {
			viewstatus.setTitle(getResources().getString(R.string.grid_view));
			viewstatus.setIcon(R.drawable.ic_menu_grid_view);
		} else {
			viewstatus.setTitle(getResources().getString(R.string.list_view));
			viewstatus.setIcon(R.drawable.ic_menu_list_view);
		}
		isFreq.setVisible(true);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent intent;
		boolean ret = false;

		switch (item.getItemId()) {
		case R.id.isFrequent:
			// The new order is persisted and the data rebuilt. The list jumps to its first row,
			// and the grid starts the repeated scroll to top.
			if (mIsFirstFrequent) {
				mIsFirstFrequent = false;
				saveViewStatusPreference();
			} else {
				mIsFirstFrequent = true;
				saveViewStatusPreference();
			}

			setAdapter();
			if (!mIsGrid) {
				mMainListView.setSelection(0);
			} else {
				startScrollProcessing();
			}

			onResume();

			ret = true;
			break;
		case R.id.Frequent_Remove:
			// The delete screen matching the current mode is opened and told which section comes
			// first.
			if (mIsGrid) {
				intent = new Intent(this, FrequentGridDeleteActivity.class);
				intent.putExtra("isFrequent", mIsFirstFrequent);
				startActivity(intent);
			} else {
				intent = new Intent(this, FrequentDeleteActivity.class);
				intent.putExtra("isFrequent", mIsFirstFrequent);
				startActivity(intent);
			}
			ret = true;
			break;
		case R.id.Frequent_view_status:
			// The new mode is saved before setAdapter runs, because setAdapter branches on
			// mIsGrid. The visibility of the two views is switched after the rebuild.
			if (mIsGrid) {
				mIsGrid = false;
				saveViewStatusPreference();
				setAdapter();

				mMainListView.setVisibility(View.VISIBLE);
				mGridlayout.setVisibility(View.GONE);

				mMainListView.bringToFront();
				mMainListView.setSelection(0);
			} else {
				mIsGrid = true;
				saveViewStatusPreference();
				setAdapter();

				mMainListView.setVisibility(View.GONE);
				mGridlayout.setVisibility(View.VISIBLE);
				svGridScroll.bringToFront();
				startScrollProcessing();
			}
			onResume();
			ret = true;
			break;
		case R.id.Frequent_add_favo:
			// Opens the interaction list through its action string with "additional" set to
			// "favorite".
			intent = new Intent("intent.action.INTERACTION_LIST");
			intent.putExtra("additional", "favorite");

			startActivity(intent);
			ret = true;
			break;
		}

		return ret;
	}

	/**
	 * Runs on the main thread, where the scroll thread posts message 1 so it can scroll the grid
	 * view safely.
	 */
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// scroll the grid back to the top
				svGridScroll.fullScroll(View.FOCUS_UP);
				break;
			}
		}
	};

	public void startScrollProcessing() {

		mDone = false;
		// Posts one scroll-to-top request every 100 ms. timeout counts 0 to 11 and stops the loop
		// once it passes 10, so 12 requests go out over about 1.2 s. Calling again resets mDone,
		// which also lets any earlier thread keep running.
		Thread thread = new Thread(new Runnable() {
			public void run() {
				int timeout = 0;
				while (!mDone) {
					SystemClock.sleep(100);
					mHandler.sendEmptyMessage(1);
					if (timeout > 10) {
						mDone = true;
					}
					timeout++;
				}
			}
		});
		thread.setPriority(Thread.MIN_PRIORITY);
		thread.start();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// Losing or regaining focus ends any pending sweep state.
		bSweep = false;
		super.onWindowFocusChanged(hasFocus);
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo info) {
		super.onCreateContextMenu(menu, view, info);
		String[] name_proj;
		boolean bFrequent = false;

		if (!mIsGrid) {
			// In list mode the menu is skipped during a sweep, and for separator rows, because
			// those have no item data.
			if(bSweep == true) 
				return;
			
			Integer myViewPos = 0;
			TFAdapterView.AdapterContextMenuInfo menuInfo;
			try {
				menuInfo = (TFAdapterView.AdapterContextMenuInfo) info;
			} catch (ClassCastException e) {
				e.printStackTrace();
				return;
			}

			myViewPos = menuInfo.position;
			mItemIndex = myViewPos;

			if (myViewPos == 0 || myViewPos == mCenterSepPos)
				return;
			
			mIsFrequentView = getIsFrequentView(myViewPos, mCenterSepPos, mCenterFlag);

			// The row's ViewData tag supplies the contact id, and for frequent rows also the name
			// and number.
			ViewData viewData = (ViewData) menuInfo.targetView.getTag();

			mItemContactId = viewData.contact_id;

			if (mIsFrequentView) {
				if (viewData.name == null) {
					mStrName = null;
				} else {
					mStrName = viewData.name;
				}
				if (viewData.number == null) {
					mStrNumber = null;
				} else {
					mStrNumber = viewData.number;
				}
			} else {
				mStrName = viewData.name;
				//number 찾기 위해서 query
				String contactID = String.valueOf(viewData.contact_id);

				// A favorite's number is chosen the same way as in the grid long-click listener,
				// but here the contact id is appended into the selection text.
				Cursor freqCallCursor = getContentResolver().query(
							CommonDataKinds.Phone.CONTENT_URI,
							new String[] {
								CommonDataKinds.Phone.DATA1,
								CommonDataKinds.Phone.IS_SUPER_PRIMARY
							}, CommonDataKinds.Phone.CONTACT_ID + " = " + contactID, null, null);

				if(freqCallCursor != null) {
					if (freqCallCursor.getCount() >= 1) {
						freqCallCursor.moveToFirst();
						mStrNumber = freqCallCursor.getString(freqCallCursor
								.getColumnIndex(CommonDataKinds.Phone.DATA1));
						while (freqCallCursor.moveToNext()) {
							// find is_super_primary(Favorites)
							if (freqCallCursor.getInt(freqCallCursor
									.getColumnIndex(CommonDataKinds.Phone.IS_SUPER_PRIMARY)) != 0) {
								mStrNumber = freqCallCursor.getString(freqCallCursor
										.getColumnIndex(CommonDataKinds.Phone.DATA1));
								break;
							}
						}
					} else {
						mStrNumber = null;
					}
					freqCallCursor.close();
				}
			}
		}
		
		// For the list, the section comes from the merged position. For a grid it comes from
		// mGridViewSeparator, which the long-click listener set before this menu opened.
		if(view == mMainListView) {
			if (mItemIndex == 0 || mItemIndex == mCenterSepPos)
				return;
			bFrequent = getIsFrequentView(mItemIndex, mCenterSepPos, mCenterFlag);			
		}

		if (view == gvFirstGrid  || view == gvSecondGrid) {
			 if(mGridViewSeparator == 2) {
				 bFrequent = true;
				 Log.e("", "====> mGridViewSeparator = "+mGridViewSeparator);
				 Log.e("", "====> isFirstFrequent = "+bFrequent);
			 }
			 
			 if(mGridViewSeparator == 1) {
				 bFrequent = false;
				 Log.e("", "====> mGridViewSeparator = "+mGridViewSeparator);
				 Log.e("", "====> isFirstFrequent = "+bFrequent);
			 }
		}		
		
		if(bSweep == false) {
			if (bFrequent) {
				// When the name equals the number, the header shows the number.
				if (mStrName.compareTo(mStrNumber) == 0 ) {
					menu.setHeaderTitle(mStrNumber);
				} else {
					menu.setHeaderTitle(mStrName);
				}
				
				// The unknown, private and payphone labels get only Remove, because they have no
				// dialable number.
				if(mStrName.equals(view.getResources().getString(
						R.string.unknown)) || 
						mStrName.equals(view.getResources().getString(
								R.string.private_num)) ||
						mStrName.equals(view.getResources().getString(
								R.string.payphone)) ) {
					menu.add(0, CONTEXTMENU_REMOVELOG, 0,
									R.string.remove);
				} else {
					menu.add(0, CONTEXTMENU_CALL, 0, getResources()
							.getString(R.string.abs_call) + " " + mStrNumber);
					if (!TextUtils.equals(mStrNumber, mVoiceMailNumber)) {
						menu.add(0, CONTEXTMENU_SENDMSG, 0,
								R.string.send_message);
						menu.add(0, CONTEXTMENU_EDITNUMBER, 0,
								R.string.edit_number_before_call);
					}
					// Contact id 0 means the number has no contact, so Save is offered; otherwise
					// View and Send info are offered. A voicemail number gets neither.
					if (mItemContactId == 0) {
						if (!TextUtils.equals(mStrNumber, mVoiceMailNumber))
							menu.add(0, CONTEXTMENU_SAVECONTACT, 0,
									R.string.add_2_contacts);
					} else {
						if (!TextUtils.equals(mStrNumber, mVoiceMailNumber)) {
							menu.add(0, CONTEXTMENU_VIEWCONTACT, 0,
									R.string.view_contact);
							menu.add(0, CONTEXTMENU_SENDINFO, 0,
									R.string.send_contact_info);
						}
					}
					// A number with no row in the reject list is offered Block, otherwise Unblock.
					// A null cursor adds neither entry.
					if (!TextUtils.equals(mStrNumber, mVoiceMailNumber)) {
						StringBuffer sb = new StringBuffer();
						sb.append("reject_number=?");
						name_proj = new String[] { "reject_number" };
						Cursor cursor = getContentResolver().query(
								Uri.parse("content://com.sec.android.app.callsetting.allcalls/reject_num"),
								name_proj, sb.toString(),
								new String[] { mStrNumber }, null);
						if (cursor != null) {
							if (cursor.getCount() == 0) {
								menu.add(0,
										CONTEXTMENU_BLOCKCONTACT,
										0, R.string.add_2_block_list);
							} else {
								menu.add(0,
										CONTEXTMENU_UNBLOCKCONTACT,
										0, R.string.delete_from_block_list);
							}
							cursor.close();
						} else {
							Log.e("FrequentListActivty",
									"reject cursor is null");
						}
					}
					menu.add(0, CONTEXTMENU_REMOVELOG, 0,
							R.string.remove);
				}
			} else {
				menu.setHeaderTitle(mStrName);
				// A favorite with no phone number gets only View contact and Remove. For a
				// favorite, Save is offered only when the contact id is 0 and the name equals the
				// number.
				if (mStrNumber != null) {
					menu.add(0, CONTEXTMENU_CALL, 0, getResources()
							.getString(R.string.abs_call) + " " + mStrNumber);
					if (!TextUtils.equals(mStrNumber, mVoiceMailNumber)) {
						menu.add(0, CONTEXTMENU_SENDMSG, 0,
								R.string.send_message);
						menu.add(0, CONTEXTMENU_EDITNUMBER, 0,
								R.string.edit_number_before_call);
					}
					if (mItemContactId == 0
							&& mStrName.compareTo(mStrNumber) == 0) {
						if (!TextUtils.equals(mStrNumber, mVoiceMailNumber))
							menu.add(0, CONTEXTMENU_SAVECONTACT, 0,
									R.string.add_2_contacts);
					} else {
						if (!TextUtils.equals(mStrNumber, mVoiceMailNumber)) {
							menu.add(0, CONTEXTMENU_VIEWCONTACT, 0,
									R.string.view_contact);
							menu.add(0, CONTEXTMENU_SENDINFO, 0,
									R.string.send_contact_info);
						}
					}
					if (!TextUtils.equals(mStrNumber, mVoiceMailNumber)) {
						StringBuffer sb = new StringBuffer();
						sb.append("reject_number=?");
						name_proj = new String[] { "reject_number" };
						Cursor cursor = getContentResolver().query(
								Uri.parse("content://com.sec.android.app.callsetting.allcalls/reject_num"),
								name_proj, sb.toString(),
								new String[] { mStrNumber }, null);
						if (cursor != null) {
							if (cursor.getCount() == 0) {
								menu.add(0,
										CONTEXTMENU_BLOCKCONTACT,
										0, R.string.add_2_block_list);
							} else {
								menu.add(0,
										CONTEXTMENU_UNBLOCKCONTACT,
										0, R.string.delete_from_block_list);
							}
							cursor.close();
						}
					}
					menu.add(0, CONTEXTMENU_REMOVELOG, 0,
							R.string.remove);
				} else {
					menu.add(0, CONTEXTMENU_VIEWCONTACT, 0,
							R.string.view_contact);
					menu.add(0, CONTEXTMENU_REMOVELOG, 0,
							R.string.remove);
				}

			}
		}
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem aItem) {
		super.onContextItemSelected(aItem);
		// In grid mode the section always comes from the last grid long press; list mode keeps the
		// value set in onCreateContextMenu.
		if (mIsGrid) {
			if(mGridViewSeparator == 2) {
				mIsFrequentView = true;
			} else {
				mIsFrequentView = false;
			}
		}
		switch (aItem.getItemId()) {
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
			if(mIsFrequentView) {
				int contactId ;
				if(mIsGrid == false) {
					// The column index is looked up on mFreqCursor and then read from the merged
					// cursor moved to the same row.
					mMCursor.moveToPosition(mItemIndex);
					int idx = mFreqCursor.getColumnIndex("contactid");
					contactId = mMCursor.getInt(idx);
				} else {
					// In grid mode mItemIndex is already a position within the frequent cursor, so
					// that cursor is moved directly.
					mFreqCursor.moveToPosition(mItemIndex);
					int idx = mFreqCursor.getColumnIndex("contactid");
					contactId = mFreqCursor.getInt(idx);
				}
				CallLogUtil.viewContact(this, contactId);				
			} else {
				int contactId ;
				if(mIsGrid == false) {
					mMCursor.moveToPosition(mItemIndex);
					int idx = mFavoCursor.getColumnIndex(Contacts._ID);
					contactId = mMCursor.getInt(idx);
				} else {
					mFavoCursor.moveToPosition(mItemIndex);
					contactId = (int)mFavoCursor.getLong(IDX_ID);
				}
				CallLogUtil.viewContact(this, contactId);		
			}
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
			if(mIsFrequentView) {
				ContentValues mV;
				mV = new ContentValues();
				mV.put("frequent", 0);
				// Display labels are turned back into stored codes, as in the grid click listener.
				// The frequent flag is then set to 0 on every call-log row with that number.
				if (mStrNumber.equals(getResources().getString(
						R.string.unknown))) {
					mStrNumber = "-1";
				} else if (mStrNumber.equals(getResources().getString(
						R.string.private_num))) {
					mStrNumber = "-2";
				} else if (mStrNumber.equals(getResources().getString(
						R.string.payphone))) {
					mStrNumber = "-3";
				}
				StringBuffer sbTemp = new StringBuffer();
				sbTemp.append("number=?");
				
				getContentResolver().update(LogsDBProvider.CONTENT_URI, mV, sbTemp.toString(),
						new String[] { mStrNumber });
			
				// The list is rebuilt so the removed entry disappears. onResume is called to reset
				// the adapter cache.
				setAdapter();
				onResume();
				if(mIsGrid == false) {
					mMainListView.invalidate();
				}
			} else {
				ContentValues cv;
				cv = new ContentValues(1);
				// Removing a favorite unstars the contact through its lookup URI. The URI is built
				// from columns 0 and 3, which are _ID and LOOKUP_KEY in
				// CONTACTS_SUMMARY_PROJECTION.
				cv.put(Contacts.STARRED, 0);
				long lContID;
				String lookup;
				if(mIsGrid == false) {
					mMCursor.moveToPosition(mItemIndex);
					lContID = mMCursor.getLong(0);
					lookup = mMCursor.getString(3);
				} else {
					mFavoCursor.moveToPosition(mItemIndex);
					lContID = mFavoCursor.getLong(IDX_ID);
					lookup = mFavoCursor.getString(3);
					Log.i("FrequentListActivity","===> index = " + mItemIndex + ", contactId = " + lContID + ", lookupkey = " + lookup);
				}
				getContentResolver().update(Contacts.getLookupUri(lContID, lookup), 
						cv, null, null);
				setAdapter();
				onResume();

				if(mIsGrid == false) {
					mMainListView.invalidate();
				}
			}
			break;
		default:
			break;
		}
		// Always reports the item as handled.
		return true;
	}
	
	/**
	 * Tag object attached to each item view. The listeners and menus read its section tag, contact
	 * id (0 when there is no contact), number and name from it.
	 */
	public static class ViewData {
		public ViewData(int tag, int contactId, String number, String name, int freqId) {
			iSepTag = tag;
			contact_id = contactId;
			this.number = number;
			this.name = name;
			freq_id = freqId;
		}

		public int iSepTag = 0;
		public int contact_id = 0;
		public String number = null;
		public String name = null;
		public int freq_id = 0;
	}

	/**
	 * AsyncQueryHandler whose worker is replaced through createHandler. It holds the activity only
	 * weakly, so a pending query does not keep the activity alive.
	 */
	private static final class QueryHandler extends AsyncQueryHandler {
		private static ContentResolver mContentResolver = null;
		private final WeakReference<FrequentListActivity> mActivity;

		/**
		 * Worker-thread handler that performs each request and sends the result back to the reply
		 * handler.
		 */
		protected class CatchingWorkerHandler extends
				AsyncQueryHandler.WorkerHandler {
			public CatchingWorkerHandler(Looper looper) {
				super(looper);
			}

			@Override
			public void handleMessage(Message msg) {
				try {
					ContentResolver resolver = mContentResolver;
					// With no resolver the message is dropped and no reply is sent.
					if (resolver != null) {
						AsyncQueryHandler.WorkerArgs args = (AsyncQueryHandler.WorkerArgs) msg.obj;

						int token = msg.what;
						int event = msg.arg1;
						// events: 1 query, 2 insert, 3 update, 4 delete
						switch (event) {
						case 1:
							Cursor cursor;
							try {
								// The query ignores the request's arguments and always reads the
								// frequent view. getCount forces the query to run here on the
								// worker thread, and any exception turns the result into null.
								cursor = mContentResolver.query(
										LogsDBProvider.Frequent.CONTENT_URI, null, null, null,
										null);
								if (cursor != null) {
									cursor.getCount();
								}
							} catch (Exception e) {
								cursor = null;
							}
							args.result = cursor;
							break;

						case 2:
							args.result = resolver.insert(args.uri,
									args.values);
							break;

						case 3:
							args.result = resolver.update(args.uri,
									args.values, args.selection,
									args.selectionArgs);
							break;

						case 4:
							args.result = resolver.delete(args.uri,
									args.selection, args.selectionArgs);
							break;
						}

						// The reply carries the same token and event back to the reply handler's
						// thread.
						Message reply = args.handler.obtainMessage(token);
						reply.obj = args;
						reply.arg1 = msg.arg1;
						reply.sendToTarget();
					}
				} catch (SQLiteDiskIOException e) {
					Log.w("Logs List",
							"Exception on background worker thread", e);
				} catch (SQLiteFullException e) {
					Log.w("Logs List",
							"Exception on background worker thread", e);
				} catch (SQLiteDatabaseCorruptException e) {
					Log.w("Logs List",
							"Exception on background worker thread", e);
				}
			}
		}

		@Override
		protected Handler createHandler(Looper looper) {
			return new CatchingWorkerHandler(looper);
		}

		public QueryHandler(Context context) {
			// The context must be a FrequentListActivity because of the cast below.
			super(context.getContentResolver());
			mActivity = new WeakReference<FrequentListActivity>(
					(FrequentListActivity) context);
		}

		@Override
		protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
			final FrequentListActivity activity = mActivity.get();
			Log.i("FrequentListActivity", "onQueryComplete");
			// While the activity is alive, the cursor goes to the list adapter. Preferences are
			// reloaded and setAdapter rebuilds everything, replacing the adapter's cursor again
			// with a new merged one.
			if (activity != null && !activity.isFinishing()) {
				final FrequentCursorAdapter callsAdapter = activity.mAdapter;
				callsAdapter.setLoading(false);
				callsAdapter.changeCursor(cursor);
				activity.loadPref();
				activity.setAdapter();
			} else {
				cursor.close();
			}
		}
	}

	@Override
	public void onSweepActionCanceled(int arg0) {
		((TFSweepActionListView) mMainListView).closeAllActionBar(false);
		bSweep = false;
	}

	@Override
	public void onSweepActionFired(int itemPosition, int buttonPosition) {
		// A fresh view is built for the row only to read its ViewData tag.
		View view = mAdapter.getView(itemPosition, null, null);
		String number = "";
		
		if(view != null) {
			ViewData viewData = (ViewData) view.getTag();
			if(viewData != null) {
				if(viewData.iSepTag == 2) {
					number = viewData.number;
					// The unknown, private and payphone labels become null, so the sweep closes
					// without action.
					if (number.equals(getResources().getString(
							R.string.unknown))) {
						number = null;
					} else if (number.equals(getResources().getString(
							R.string.private_num))) {
						number = null;
					} else if (number.equals(getResources().getString(
							R.string.payphone))) {
						number = null;
					}
					mIsSend = true;
				} else if(viewData.iSepTag == 1) {
					// A favorite's number is chosen as elsewhere: the first phone row, or the
					// first super-primary one after it.
					Cursor freqCallCursor = this
							.getContentResolver()
							.query(CommonDataKinds.Phone.CONTENT_URI,
									new String[] {
											CommonDataKinds.Phone.DATA1,
											CommonDataKinds.Phone.IS_SUPER_PRIMARY },
									CommonDataKinds.Phone.CONTACT_ID
											+ " = " + viewData.contact_id, null, null);
					if(freqCallCursor != null) {
						if (freqCallCursor.getCount() >= 1) {
							freqCallCursor.moveToFirst();
							number = freqCallCursor.getString(freqCallCursor
									.getColumnIndex(CommonDataKinds.Phone.DATA1));
							while (freqCallCursor.moveToNext()) {
								// find is_super_primary(Favorites)
								if (freqCallCursor.getInt(freqCallCursor
										.getColumnIndex(CommonDataKinds.Phone.IS_SUPER_PRIMARY)) != 0) {
									number = freqCallCursor.getString(freqCallCursor
											.getColumnIndex(CommonDataKinds.Phone.DATA1));
									break;
								}
							}
						} else {
							number = null;
						}
						freqCallCursor.close();
					} else {
						number = "";
					}
					mIsSend = true;
				}
					
				// With no usable number the action bars close; otherwise button 0 calls and button
				// 1 sends a message.
				if(TextUtils.isEmpty(number)) {
					((TFSweepActionListView) mMainListView).closeAllActionBar(true);
					bSweep = false;
				} else {
					switch (buttonPosition) {
					case 0 :
						if(mIsSend == true) {
							CallLogUtil.makeCall(this, number);
						}
						break;
					case 1 :
						if(mIsSend == true) {
							CallLogUtil.makeSms(this, number);
						}
						break;
					}
					bSweep = false;
				}
			}
		}
	}

	@Override
	public void onSweepActionStarted(int arg0) {
	}

	@Override
	public void onScroll(TFAbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {

	}

	@Override
	public void onScrollStateChanged(TFAbsListView view, int scrollState) {
		// Passes every scroll state change to the adapter.
		mAdapter.setScroll(scrollState);
		// refresh once scrolling has stopped
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			mAdapter.notifyDataSetChanged();
		}
	}
}
