/*
 * Adapts a cursor holding a combined favorites and frequent-calls list into list rows, with
 * separator and placeholder rows marked by negative values in column 0. While binding frequent
 * rows, bindView looks up a cached contact record per number and, when none is cached or its name
 * differs from the cursor's, queues a request on mRequests. A low-priority background thread,
 * started through handler message 2, drains that queue. It resolves each number through the
 * contacts provider, stores the result in the shared synchronized mContactInfo map and writes
 * changed names back into the logs provider. Handler message 1 then redraws the list on the
 * handler's thread so the cached names appear.
 */
package com.sec.android.app.dialertab.frequent;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.Resources;
import android.database.CharArrayBuffer;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabaseCorruptException;
import android.database.sqlite.SQLiteDiskIOException;
import android.database.sqlite.SQLiteFullException;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.PhoneLookup;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView.OnScrollListener;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.QuickContactBadge;
import android.widget.TextView;

import com.sec.android.app.dialertab.R;
import com.sec.android.app.dialertab.calllog.CallLogCursorAdapter;
import com.sec.android.app.dialertab.calllog.LogsDBProvider;
import com.sec.android.app.dialertab.dialer.ContactsUtils;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

/**
 * Acts as its own pre-draw listener and as the Runnable of the caller-id thread, so both roles
 * share the fields below.
 */
public class FrequentCursorAdapter extends CursorAdapter implements ViewTreeObserver.OnPreDrawListener, Runnable {

	/**
	 * Passed with mCenterSepPos to FrequentListActivity.getIsFrequentView to decide whether a
	 * non-separator row belongs to the frequent section or the favorites section.
	 */
	private int mCenterSeparationFlag;
	/**
	 * Cursor position of the section boundary; -1 until set, and bindView overwrites it whenever
	 * it binds a separator row at a nonzero position.
	 */
	private int mCenterSepPos = -1;
	/**
	 * Bound to the looper of the thread that constructs the adapter, so the lookup thread posts
	 * message 1 here instead of calling notifyDataSetChanged itself.
	 */
	public Handler mHandler;
	public Context mContext;
	/**
	 * Set by bindView when it registers the pre-draw listener; onPreDraw consumes it to schedule
	 * one more thread start.
	 */
	private boolean mFirst;
	/**
	 * Keyed by the displayed number; holds ContactInfo.EMPTY as a placeholder while a lookup is
	 * pending. Wrapped as a synchronized map because bindView and the lookup thread both use it.
	 */
	Map<String, CallLogCursorAdapter.ContactInfo> mContactInfo;
	/**
	 * FIFO of pending lookups; its own monitor guards every access and is used to wake the waiting
	 * thread.
	 */
	private final LinkedList<CallLogCursorAdapter.LogInfo> mRequests;
	/**
	 * Volatile so the lookup thread sees the write from stopRequestProcessing without holding a
	 * lock.
	 */
	private volatile boolean mDone;
	private Thread mCallerIdThread;

	/**
	 * Last scroll state from setScroll; during a fling bindView skips photo decoding and shows the
	 * default image.
	 */
	int mScrollStatus;

	/**
	 * Starts true, so isEmpty reports false until setLoading(false) is called.
	 */
	private boolean mLoading = true;
	/**
	 * When true, names come from cursor column 1 and ContactInfo.name; otherwise from column 5 and
	 * the reversed name fields.
	 */
	private boolean mIsNormalNameOrder;
	private Activity mOwnerActivity = null;
	/**
	 * Non-null once bindView has registered this adapter as a pre-draw listener, which stops it
	 * from registering again.
	 */
	public ViewTreeObserver.OnPreDrawListener mPreDrawListener = null;

	/**
	 * act supplies the content resolver used by lookups and write-backs; the first thread start is
	 * scheduled one second after construction.
	 */
	public FrequentCursorAdapter(Context context, Cursor c, Activity act, int nCenterSepPos, int separationFlag) {
		super(context, c);

		// 1: refresh the list, 2: start the caller id lookup thread
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					notifyDataSetChanged();
					break;
				case 2:
					startRequestProcessing();
					break;
				default:
					break;
				}
			}
		};

		mCenterSepPos = nCenterSepPos;
		mCenterSeparationFlag = separationFlag;
		mContactInfo = Collections.synchronizedMap(new HashMap<String, CallLogCursorAdapter.ContactInfo>());
		mRequests = new LinkedList<CallLogCursorAdapter.LogInfo>();
		mPreDrawListener = null;
		mOwnerActivity = act;
		mHandler.sendEmptyMessageDelayed(2, 1000);
		mContext = context;
		// The setting defaults to 0 when absent, selecting normal order; a stored 1 makes
		// mIsNormalNameOrder false and switches display to reversed names.
		mIsNormalNameOrder = Settings.System.getInt(context.getContentResolver(), "orderof", 0) == 0;

	}
	/**
	 * Takes OnScrollListener scroll states; only SCROLL_STATE_FLING changes how bindView loads
	 * photos.
	 */
	void setScroll(int status) {
		mScrollStatus = status;
	}

	// Define cursor index
	int idxFreqName = 1;
	/**
	 * Frequent rows: column 0 holds an id or a negative marker, followed by name, number, call
	 * count, contact id and reversed name.
	 */
	int idxFreqNumber = 2;
	int idxFreqCount = 3;
	int idxFreqContactId = 4;
	int idxFreqNameReversed = 5;
	
	/**
	 * Always returns true so drawing proceeds; it only acts on the first pass after bindView set
	 * mFirst, scheduling message 2 a second later.
	 */
	@Override
	public boolean onPreDraw() {
		if (mFirst) {
			mHandler.sendEmptyMessageDelayed(2, 1000);
			mFirst = false;
		}
		return true;
	}
	void setLoading(boolean loading) {
		mLoading = loading;
	}
	/**
	 * Answers false regardless of the cursor while loading, so the empty state is not shown.
	 */
	@Override
	public boolean isEmpty() {
		if (mLoading) {
			// We don't want the empty state to show when loading.
			return false;
		} else {
			return super.isEmpty();
		}
	}

	/**
	 * Resets mDone so a thread created after stopRequestProcessing runs its loop; each call
	 * creates a new thread and keeps only the newest in mCallerIdThread.
	 */
	public void startRequestProcessing() {
		mDone = false;
		mCallerIdThread = new Thread(this);
		// Minimum priority makes lookups yield to higher-priority threads such as the one drawing
		// the list.
		mCallerIdThread.setPriority(Thread.MIN_PRIORITY);
		mCallerIdThread.start();
	}

	/**
	 * Sets mDone, interrupts the current thread out of its wait, and removes any pending delayed
	 * start so none is launched after stopping.
	 */
	public void stopRequestProcessing() {
		mDone = true;
		if (mCallerIdThread != null) {
			mCallerIdThread.interrupt();
		}
		mHandler.removeMessages(2);
	}

	/**
	 * Locks the map itself, the same lock the synchronized wrapper uses, so the clear cannot
	 * interleave with other map calls.
	 */
	public void clearCache() {
		synchronized (mContactInfo) {
			mContactInfo.clear();
		}
	}

	/**
	 * Writes the looked-up contact fields into every logs row with the same number. It returns
	 * early when the queued name in the active order and the contact id already match, which
	 * avoids a needless provider update. Disk-full, I/O and corruption failures are logged and
	 * swallowed so the lookup thread keeps running.
	 */
	private void updateCallLog(CallLogCursorAdapter.LogInfo ciq, CallLogCursorAdapter.ContactInfo ci) {

		if (mIsNormalNameOrder) {
			if (TextUtils.equals(ciq.name, ci.name) && ciq.contactId == ci.id)
				return;
		} else {
			if (TextUtils.equals(ciq.name_reversed, ci.name_Reversed) && ciq.contactId == ci.id)
				return;
		}

		ContentValues values = new ContentValues();
		values.put("name", ci.name);
		values.put("contactid", ci.id);
		values.put("name_reversed", ci.name_Reversed);
		values.put("numbertype", ci.type);
		values.put("numberlabel", ci.label);
		values.put("raw_contact_id", ci.raw_contact_id);
		// Builds the clause number=? and binds the number as an argument, not as literal SQL text.
		StringBuffer Where = new StringBuffer();
		Where.append("number");
		Where.append("=?");
		try {
			mOwnerActivity.getContentResolver().update(LogsDBProvider.CONTENT_URI, values, Where.toString(),
					new String[] { ciq.number });

		} catch (SQLiteDiskIOException se) {
			Log.w("Call Log Cursor Adapter", "Exception while updating call info", se);
		} catch (SQLiteFullException sse) {
			Log.w("Call Log Cursor Adapter", "Exception while updating call info", sse);
		} catch (SQLiteDatabaseCorruptException sdce) {
			Log.w("Call Log Cursor Adapter", "Exception while updating call info", sdce);
		}

	}
	/**
	 * Puts the cursor's name in name or name_reversed according to the order setting, matching the
	 * field updateCallLog later compares.
	 */
	private void enqueueRequest(String number, String name, long contactId) {
		CallLogCursorAdapter.LogInfo ciq = new CallLogCursorAdapter.LogInfo();
		ciq.number = number;
		ciq.contactId = contactId;
		if (mIsNormalNameOrder)
			ciq.name = name;
		else
			ciq.name_reversed = name;
		synchronized (mRequests) {
			mRequests.add(ciq);
			// Wakes the lookup thread from its timed wait so a new request is handled at once
			// instead of after up to a second.
			mRequests.notifyAll();
		}
	}
	/**
	 * Runs on the lookup thread. A real cached record skips the provider and only triggers a
	 * refresh; a missing or EMPTY entry triggers a PhoneLookup query, and a match replaces the
	 * cache entry. A refresh is requested only when the queue is empty, so a burst of requests
	 * produces one redraw. Afterwards any non-null info is passed to updateCallLog.
	 */
	private void queryContactInfo(CallLogCursorAdapter.LogInfo ciq) {
		CallLogCursorAdapter.ContactInfo info = mContactInfo.get(ciq.number);
		if (info == null || info == CallLogCursorAdapter.ContactInfo.EMPTY) {

			Cursor phonesCursor = mOwnerActivity.getContentResolver().query(
					Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, Uri.encode(ciq.number)),
					CallLogCursorAdapter.PHONES_PROJECTION, null, null, null);
			if (phonesCursor != null) {
				if (phonesCursor.moveToFirst()) {
					info = new CallLogCursorAdapter.ContactInfo();
					info.id = phonesCursor.getInt(phonesCursor.getColumnIndex("_id"));
					info.name = phonesCursor.getString(phonesCursor.getColumnIndex("display_name"));
					info.name_Reversed = phonesCursor.getString(phonesCursor
							.getColumnIndex("display_name_reverse"));
					info.number = phonesCursor.getString(phonesCursor.getColumnIndex("number"));
					info.type = phonesCursor.getInt(phonesCursor.getColumnIndex("type"));
					info.label = phonesCursor.getString(phonesCursor.getColumnIndex("label"));
					// get raw contact id
					Cursor rawContactIdCursor = mOwnerActivity.getContentResolver().query(Data.CONTENT_URI,
							new String[] { Data.RAW_CONTACT_ID }, "data1=?", new String[] { ciq.number }, null);
					// The raw contact id comes from the Data row whose data1 equals the number; it
					// stays unset when no row matches.
					if (rawContactIdCursor != null) {
						if (rawContactIdCursor.getCount() > 0) {
							rawContactIdCursor.moveToFirst();
							info.raw_contact_id = rawContactIdCursor.getLong(0);
						}
						rawContactIdCursor.close();
					}

					// Replacing the EMPTY placeholder lets the next bindView of this number show
					// the resolved name.
					mContactInfo.put(ciq.number, info);
					// Inform list to update display names
					synchronized (mRequests) {
						if (mRequests.isEmpty()) {
							mHandler.sendEmptyMessage(1);
						}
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
		if (info != null) {
			updateCallLog(ciq, info);
		}
	}

	/**
	 * Takes one request at a time under the queue lock but runs the provider queries outside it,
	 * so bindView can keep enqueuing. The one-second timed wait bounds how long the loop takes to
	 * notice mDone; an interrupt only ends the wait early, after which mDone is rechecked.
	 */
	@Override
	public void run() {
		while (!mDone) {
			CallLogCursorAdapter.LogInfo ciq = null;
			synchronized (mRequests) {
				if (!mRequests.isEmpty()) {
					ciq = mRequests.removeFirst();
				} else {
					try {
						mRequests.wait(1000);
					} catch (InterruptedException e) {
					}
				}
			}
			if (ciq != null) {
				queryContactInfo(ciq);
			}
		}
	}

	/**
	 * Only logs and delegates; the contact cache is not cleared when the cursor changes.
	 */
	@Override
	public void changeCursor(Cursor cursor) {

		Log.i("FrequentCursorAdapter", "changeCursor(Cursor cursor) {");
		super.changeCursor(cursor);

	}

	/**
	 * bindView may later overwrite this value when it binds a separator row.
	 */
	public void setCenterSepPos(int pos) {
		mCenterSepPos = pos;
	}

	public void setCenterSepFlag(int flag) {
		mCenterSeparationFlag = flag;
	}
	/**
	 * Binds the views in the entry to the data of the frequent / favorite list.
	 * 
	 * @param view
	 *            the view corresponding to this entry
	 * @param context
	 *            the context
	 * @param cursor
	 *            the cursor to the list entry
	 */

	@Override
	public void bindView(final View view, final Context context, final Cursor cursor) {

		// In column 0, -15 marks the frequent separator and -10 the favorites separator; newView
		// gives those rows the separator layout.
		if (null != cursor) {

			int position = cursor.getPosition();

			if (cursor.getInt(0) == -15
					|| cursor.getInt(0) == -10) {

				TextView separator = (TextView) view.findViewById(R.id.freq_favo_selector_title);

				if (null != separator) {

					/*Favorite Start*/
					if (cursor.getInt(0) == -10) {
						// The favorites separator becomes the section boundary unless it is the
						// first row.
						if (position > 0) {
							mCenterSepPos = position;							
						}
						
						separator.setText(mContext.getResources().getString(R.string.favorites));
						FrequentListActivity.ViewData viewTag = new FrequentListActivity.ViewData(-10, 0, null, null, 0);
						view.setTag(viewTag);
						/*Favorite End*/						
					} else {
						/*Frequent Start*/
						if (position != 0)
							mCenterSepPos = position;		
						
						separator.setText(mContext.getResources().getString(R.string.frequent));
						FrequentListActivity.ViewData viewTag = new FrequentListActivity.ViewData(-15, 0, null, null, 0);
						view.setTag(viewTag);
						/*Frequent End*/
					}
					
				}
			}
			// Frequent Start
			else if (FrequentListActivity.getIsFrequentView(position, mCenterSepPos, mCenterSeparationFlag)) {

				// No frequent calls
				if (cursor.getInt(0) == -100) {

					view.findViewById(R.id.list_item_layout).setVisibility(View.GONE);
					view.findViewById(R.id.list_noitem).setVisibility(View.VISIBLE);
					((TextView) view.findViewById(R.id.list_noitem))
							.setText(mContext.getResources().getString(R.string.no_frequent_calls));
					// Tag type 0 with contact id 0 and no number or name marks the placeholder
					// row.
					FrequentListActivity.ViewData viewTag = new FrequentListActivity.ViewData(0, 0, null, null, 0);
					view.setTag(viewTag);
				} else {
					// Views are reused across row kinds, so the item, placeholder, freq and favo
					// layouts are all switched explicitly on every bind.
					view.findViewById(R.id.list_noitem).setVisibility(View.GONE);
					view.findViewById(R.id.list_item_layout).setVisibility(View.VISIBLE);
					view.findViewById(R.id.freq_layout).setVisibility(View.VISIBLE);
					view.findViewById(R.id.favo_layout).setVisibility(View.GONE);

					boolean bNoImg = true;

					// get photo view
					ImageView PhotoView = (ImageView) view.findViewById(R.id.frequent_list_item_photo);
					// get contactName view
					TextView nameText = (TextView) view.findViewById(R.id.frequent_list_item_name);
					// get number view
					TextView numberText = (TextView) view.findViewById(R.id.frequent_list_item_number);
					// get call count view
					TextView countText = (TextView) view.findViewById(R.id.frequent_list_item_count);

					// get call indicator view
					ImageView stateIndicator = (ImageView) view.findViewById(R.id.call_indi_image);
					// get call state indicator resources
					Resources res = view.getContext().getResources();
					Drawable drawable = res.getDrawable(R.drawable.logs_list_call);
					stateIndicator.setImageDrawable(drawable);

					// Update the name, number
					String printNumber = cursor.getString(idxFreqNumber);

					// convert unknown, private, payphone to localized string
					if (printNumber.equals("-1"))
						printNumber = view.getResources().getString(R.string.unknown);
					else if (printNumber.equals("-2"))
						printNumber = view.getResources().getString(R.string.private_num);
					else if (printNumber.equals("-3"))
						printNumber = view.getResources().getString(R.string.payphone);

					// This name is compared against the cached contact name to decide whether to
					// queue another lookup.
					String Logname = null;
					if (mIsNormalNameOrder)
						Logname = cursor.getString(idxFreqName);
					else
						Logname = cursor.getString(idxFreqNameReversed);

					// The count column is shown exactly as stored in the cursor.
					StringBuffer printCount = new StringBuffer("");
					printCount.append(cursor.getString(idxFreqCount));

					String Viewname = null;
					Integer ContactId = cursor.getInt(idxFreqContactId);

					// The cache key is the display number, so after the mapping above, unknown,
					// private and payphone rows are keyed by their localized strings.
					CallLogCursorAdapter.ContactInfo info = mContactInfo.get(printNumber);
					// Example: the first bind of a number caches EMPTY and queues one lookup; a
					// second bind before it resolves finds EMPTY, queues nothing and leaves
					// Viewname null.
					if (info == null) {
						info = CallLogCursorAdapter.ContactInfo.EMPTY;
						mContactInfo.put(printNumber, info);
						enqueueRequest(printNumber, Logname, ContactId);
					} else if (info != CallLogCursorAdapter.ContactInfo.EMPTY) {
						if (mIsNormalNameOrder) {
							Viewname = info.name;
							if (!TextUtils.equals(info.name, Logname))
								enqueueRequest(printNumber, Logname, ContactId);
						} else {
							Viewname = info.name_Reversed;
							if (!TextUtils.equals(info.name_Reversed, Logname))
								enqueueRequest(printNumber, Logname, ContactId);
						}
					}

					// Falls back to the name stored in the cursor when the cached record has no
					// name.
					if (TextUtils.isEmpty(info.name) && !TextUtils.isEmpty(Logname))
						Viewname = Logname;

					QuickContactBadge DispPhotoView = (QuickContactBadge) view
							.findViewById(R.id.frequent_list_item_photo_quick_contact);
					// The badge starts hidden and is shown only when the contact query returns a
					// row.
					DispPhotoView.setVisibility(View.GONE);
					// With contact id 0 no contact query runs and bNoImg stays true, so the plain
					// photo view gets the default image.
					if (ContactId != 0) {

						Uri PhotoUri = Uri.withAppendedPath(Contacts.CONTENT_URI, Integer.toString(ContactId));
						String[] PHOTO_LOOKUP_COLUMNS_PROJECTION = new String[] { Contacts._ID, Contacts.PHOTO_ID,
								Contacts.LOOKUP_KEY, };

						StringBuffer sqlwhere = new StringBuffer();
						sqlwhere.append(Contacts._ID);
						sqlwhere.append("=?");
						ContentResolver cr = view.getContext().getContentResolver();
						//query
						Cursor dataCursor;

						// Reads the photo id from column 1 and the lookup key from column 2 of the
						// projection above.
						dataCursor = cr.query(PhotoUri, PHOTO_LOOKUP_COLUMNS_PROJECTION, sqlwhere.toString(),
								new String[] { Integer.toString(ContactId) }, null);
						if (dataCursor != null) {
							if (dataCursor.getCount() != 0) {
								dataCursor.moveToFirst();
								int PhotoId = dataCursor.getInt(1);
								String lookupkey = dataCursor.getString(2);
								// While flinging, photo decoding is skipped but the badge still
								// gets the contact's lookup URI; bNoImg stays true here, so the
								// plain photo view also shows the default image.
								if (mScrollStatus == OnScrollListener.SCROLL_STATE_FLING) {

									DispPhotoView.setVisibility(View.VISIBLE);
									DispPhotoView.setImageResource(R.drawable.call_dial_videocall);
									DispPhotoView
											.assignContactUri(Contacts.getLookupUri(ContactId.intValue(), lookupkey));
								} else {
									// Both outcomes clear bNoImg because the badge now fills the
									// photo slot.
									Bitmap bm = ContactsUtils.loadContactPhoto(view.getContext(), PhotoId, null);
									if (bm != null) {

										DispPhotoView.setVisibility(View.VISIBLE);
										DispPhotoView.setImageBitmap(bm);
										DispPhotoView.assignContactUri(Contacts.getLookupUri(ContactId, lookupkey));
										bNoImg = false;
									} else {

										DispPhotoView.setVisibility(View.VISIBLE);
										DispPhotoView.setImageResource(R.drawable.call_dial_videocall);
										DispPhotoView
												.assignContactUri(Contacts.getLookupUri(ContactId.intValue(), lookupkey));
										bNoImg = false;
									}
								}

							}
							dataCursor.close();
						}

					}

					if (bNoImg) {
						PhotoView.setVisibility(View.VISIBLE);
						PhotoView.setImageResource(R.drawable.call_dial_videocall);
					}

					// A name equal to the number, ignoring case, counts as no name: the number
					// goes on top and no_name below.
					if (Viewname != null && Viewname.length() != 0) {
						if (Viewname.equalsIgnoreCase(printNumber)) {
							nameText.setText(printNumber);
							numberText.setText(R.string.no_name);
						} else {
							nameText.setText(Viewname);
							numberText.setText(printNumber);
						}
					} else {
						nameText.setText(printNumber);
						numberText.setText(R.string.no_name);
					}

					countText.setText(printCount.toString());

					// The voicemail number overrides whatever name was chosen above.
					if (TextUtils.equals(printNumber, FrequentListActivity.mVoiceMailNumber)) {
						nameText.setText(R.string.voicemail);
						numberText.setText(printNumber);
					}
					// Registers the pre-draw listener once, on the first bound frequent item; its
					// first draw schedules another thread start.
					if (mPreDrawListener == null) {
						mFirst = true;
						mPreDrawListener = this;
						view.getViewTreeObserver().addOnPreDrawListener(this);
					}
					// Tag type 2 carries the contact id, the number and the shown name; without a
					// name, the number doubles as the name.
					if (Viewname != null && Viewname.length() != 0) {
						FrequentListActivity.ViewData viewTag = new FrequentListActivity.ViewData(2, ContactId, printNumber, Viewname, 0);
						view.setTag(viewTag);

					} else {
						FrequentListActivity.ViewData viewTag = new FrequentListActivity.ViewData(2, ContactId, printNumber, printNumber, 0);
						view.setTag(viewTag);
					}

				}
			}
			// Frequent End
			// Favorite Start
			else {
				// -100 again marks an empty section, here the favorites one.
				if (cursor.getInt(0) == -100) {
					view.findViewById(R.id.list_item_layout).setVisibility(View.GONE);
					view.findViewById(R.id.list_noitem).setVisibility(View.VISIBLE);
					((TextView) view.findViewById(R.id.list_noitem))
							.setText(mContext.getResources().getString(R.string.no_favorites));
					FrequentListActivity.ViewData viewTag = new FrequentListActivity.ViewData(0, 0, null, null, 0);
					view.setTag(viewTag);
				} else {
					// Favorites rows read column 0 as the contact id, 3 as the lookup key and 4 as
					// the photo id, not the frequent column layout.
					view.findViewById(R.id.list_noitem).setVisibility(View.GONE);
					view.findViewById(R.id.list_item_layout).setVisibility(View.VISIBLE);
					view.findViewById(R.id.favo_layout).setVisibility(View.VISIBLE);
					view.findViewById(R.id.freq_layout).setVisibility(View.GONE);

					TextView nameTextView = (TextView) view.findViewById(R.id.favo_contact_name);
					ImageView starState = (ImageView) view.findViewById(R.id.favo_star);
					starState.setImageResource(R.drawable.logs_list_favorite);

					// Set the name
					CharArrayBuffer Name = new CharArrayBuffer(128);
					// Copies the name straight into a 128-char buffer; a sizeCopied of 0 falls
					// back to the platform unknown-name text.
					if (mIsNormalNameOrder)
						cursor.copyStringToBuffer(1, Name);
					else
						cursor.copyStringToBuffer(5, Name);
					int nameLen = Name.sizeCopied;
					if (nameLen != 0) {
						nameTextView.setText(Name.data, 0, Name.sizeCopied);
					} else {
						nameTextView.setText(mContext.getText(android.R.string.unknownName));
					}

					// Same fling rule as frequent rows: default image, while the badge keeps its
					// lookup URI.
					if (mScrollStatus == OnScrollListener.SCROLL_STATE_FLING) {
						QuickContactBadge quickContact = (QuickContactBadge) view
								.findViewById(R.id.frequent_list_item_photo_quick_contact);

						long contactId = cursor.getLong(0);
						String lookupKey = cursor.getString(3);
						quickContact.setVisibility(View.VISIBLE);
						quickContact.setImageResource(R.drawable.call_dial_videocall);
						quickContact.assignContactUri(Contacts.getLookupUri(contactId, lookupKey));
					} else {

						int photoId = cursor.getInt(4);
						Bitmap bm = ContactsUtils.loadContactPhoto(view.getContext(), photoId, null);
						QuickContactBadge quickContact = (QuickContactBadge) view
								.findViewById(R.id.frequent_list_item_photo_quick_contact);

						long contactId = cursor.getLong(0);
						String lookupKey = cursor.getString(3);
						if (bm != null) {
							quickContact.setVisibility(View.VISIBLE);
							quickContact.setImageBitmap(bm);
							quickContact.assignContactUri(Contacts.getLookupUri(contactId, lookupKey));
						} else {
							quickContact.setVisibility(View.VISIBLE);
							quickContact.setImageResource(R.drawable.call_dial_videocall);
							quickContact.assignContactUri(Contacts.getLookupUri(contactId, lookupKey));
						}
					}

					// Tag type 1 stores the contact id from column 0 and the name as displayed,
					// including the unknown-name fallback.
					String str = nameTextView.getText().toString();
					FrequentListActivity.ViewData viewTag = new FrequentListActivity.ViewData(1, cursor.getInt(0), null, str, 0);
					view.setTag(viewTag);

				}
			}// Favorite End
		}
	}
	/**
	 * Separator rows (-15, -10) get the separator layout; every other row, including -100
	 * placeholders, gets the item layout.
	 */
	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {

		View view = null;
		if (cursor.getInt(0) == -15
				|| cursor.getInt(0) == -10) {
			view = View.inflate(context, R.layout.freq_favo_seperator_look, null);
		} else {
			view = View.inflate(context, R.layout.frequent_list_item, null);
		}
		return view;
	}

	/**
	 * Moves mCursor first so the row kind can be read. A view offered for reuse is replaced by a
	 * freshly inflated layout of the matching kind, so a separator layout never receives item
	 * data; a null convertView leaves super.getView to call newView.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		this.mCursor.moveToPosition(position);
		if (null != convertView) {
			if (this.mCursor.getInt(0) == -15
					|| this.mCursor.getInt(0) == -10) {
				convertView = View.inflate(mContext, R.layout.freq_favo_seperator_look, null);
			} else {
				convertView = View.inflate(mContext, R.layout.frequent_list_item, null);
			}
		}

		View vReturn = super.getView(position, convertView, parent);

		return vReturn;
	}

	/**
	 * Every row with a negative column 0 is disabled, as are out-of-range positions and all rows
	 * when the cursor is missing or empty. Example: with 4 rows, position 4 returns false, and a
	 * row holding -10 returns false. Moves mCursor as a side effect.
	 */
	@Override
	public boolean isEnabled(int position) {

		boolean ret = true;

		if (null != mCursor && mCursor.getCount() > 0) {

			if (position < 0 || position >= mCursor.getCount())
				ret = false;
			else {
				mCursor.moveToPosition(position);
				if (mCursor.getInt(0) < 0)
					ret = false;
			}
		} else {
			ret = false;
		}
		return ret;
	}

}
