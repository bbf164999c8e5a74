/*
 * Binds rows of a call-log cursor into list items and fills in contact names and photos. The
 * cursor mixes separator rows, marked by a negative value in column 6, with log rows. Names come
 * from a cache keyed by number; a miss stores ContactInfo.EMPTY there and queues a LogInfo
 * request. A low-priority worker thread, started by a Handler message about one second after the
 * first pre-draw, drains the queue. For each request it looks the number up in ContactsContract,
 * caches the result and writes it back to the log rows through LogsDBProvider. When the queue runs
 * empty the worker posts a message that calls notifyDataSetChanged, so the list rebinds with the
 * cached names; stopRequestProcessing ends the worker and changeCursor clears both caches.
 */
package com.sec.android.app.dialertab.calllog;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabaseCorruptException;
import android.database.sqlite.SQLiteDiskIOException;
import android.database.sqlite.SQLiteFullException;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.QuickContactBadge;
import android.widget.TextView;

import com.sec.android.app.dialertab.R;
import com.sec.android.app.dialertab.dialer.ContactsUtils;

import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

/**
 * Acts as its own pre-draw listener and as the Runnable run by the worker thread.
 */
public class CallLogCursorAdapter extends CursorAdapter implements ViewTreeObserver.OnPreDrawListener, Runnable{

	Context mContext = null;
	String mVoiceMailNumber = null;
	Calendar mCalendar;
	public boolean mIsNormalNameOrder = false;
	/**
	 * Shared by the UI thread and the worker; synchronizedMap makes each single get or put atomic.
	 * Keys are the number strings bindView uses, after the sentinel codes have been replaced by
	 * labels.
	 */
	final Map<String, ContactInfo> mContactInfo;
	/**
	 * Photo cache keyed by contact id, used only by bindView and clearCache. An entry with a null
	 * Photo records that the contact has no loadable picture, so the query is not repeated.
	 */
	final HashMap<Integer, PhotoInfo> mPhotoInfo;
	/**
	 * Resolved once from the constructor's cursor, so any cursor later given to changeCursor must
	 * keep the same column names and layout.
	 */
	final int idxNumber, idxDate, idxCallType, idxLogType, idxName, idxReversedName, idxContactId;
	/**
	 * FIFO of pending lookups. Its own monitor guards it and is used to wake the worker when a
	 * request is added.
	 */
	private final LinkedList<LogInfo> mRequests;
	/**
	 * Volatile because the UI thread writes it in start and stop while the worker's loop reads it.
	 */
	private volatile boolean mDone;
	/**
	 * Set when bindView registers the pre-draw listener and cleared on the first pre-draw, so the
	 * worker start is scheduled once per registration.
	 */
	private boolean mFirst;
	/**
	 * Starts true so isEmpty reports a non-empty list until setLoading(false) is called.
	 */
	private boolean mLoading = true;
	public ViewTreeObserver.OnPreDrawListener mPreDrawListener;
	private Thread mCallerIdThread;
	private Activity mOwnerActivity = null;
	int mScrollStatus;
	
	static public final class ContactInfo {
		public int id;
		public String name;
		public String number;
		public String name_Reversed;
		public int type;
		public String label;
		public long raw_contact_id;
		/**
		 * Shared marker cached for a number whose lookup is pending or found no contact; code
		 * checks for it by identity, not by field values.
		 */
		public static ContactInfo EMPTY = new ContactInfo();
	}
	
	static public final class LogInfo {
		public long contactId;
		public String name;
		public String name_reversed;
		public String number;
	}
	
	class PhotoInfo {
		public String LookupKey;
		public Bitmap Photo;
	}

	public CallLogCursorAdapter(Context context, Cursor c, Activity act) {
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
        // A value of 0 for the "orderof" system setting, which is also the default when it is
        // unset, selects the normal order. It is read only here and decides which name column and
        // field the adapter uses throughout.
        mIsNormalNameOrder = (Settings.System.getInt(mContext.getContentResolver(),
                "orderof", 0) == 0);
	}

	/**
	 * Returns true so drawing goes ahead. The only work is scheduling QUERY_CONTACT_START one
	 * second after the first draw that follows listener registration, so contact lookups start
	 * after the list first draws.
	 */
	public boolean onPreDraw() {
		if (mFirst) {
			mHandler.sendEmptyMessageDelayed(QUERY_CONTACT_START, 1000);
			mFirst = false;
		}
		return true;
	}
	
	void setLoading(boolean loading) {
		mLoading = loading;
	}
	
	void setScroll(int scroll) {
		mScrollStatus = scroll;
	}
	@Override
	public boolean isEmpty() {
        if (mLoading) {
        	// We don't want the empty state to show when loading.
        	Log.e("CallLogCursorAdapter", "isEmpty() " + mLoading);
            return false;
        } else {
        	Log.e("CallLogCursorAdapter", "isEmpty() " + mLoading);
            return super.isEmpty();
        }
    }
	
	private static final int QUERY_CONTACT_PROGRESS = 1;
	private static final int QUERY_CONTACT_START = 2;
	public static final String[] CONTACT_PHOTO_PROJECTION = new String[] {
		ContactsContract.Contacts._ID,						// 0
		ContactsContract.Contacts.PHOTO_ID,		// 1
		ContactsContract.Contacts.LOOKUP_KEY				// 2
	};
	
	public static final String[] PHONES_PROJECTION = new String[] {
		ContactsContract.PhoneLookup._ID, 							// 0
		ContactsContract.PhoneLookup.DISPLAY_NAME, 		// 1
		ContactsContract.PhoneLookup.NUMBER,						// 2
		"display_name_reverse",	// 3
		ContactsContract.PhoneLookup.TYPE,							// 4
		ContactsContract.PhoneLookup.LABEL							// 5
	};
	
	/**
	 * Bound to the thread that constructs the adapter, so notifyDataSetChanged and
	 * startRequestProcessing run there even when the worker posts the message.
	 */
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what) {
			case QUERY_CONTACT_PROGRESS:
				notifyDataSetChanged();
				break;
			case QUERY_CONTACT_START:
				startRequestProcessing();
				break;
			}
		}
	};
	
	/**
	 * Each call starts a new worker thread, and MIN_PRIORITY keeps lookups from competing with the
	 * UI thread. mDone is reset first so the new thread's loop runs.
	 */
	public void startRequestProcessing() {
        mDone = false;
        mCallerIdThread = new Thread(this);
        mCallerIdThread.setPriority(Thread.MIN_PRIORITY);
        mCallerIdThread.start();
    }
	
	/**
	 * The interrupt wakes a worker blocked in mRequests.wait. Removing QUERY_CONTACT_START keeps a
	 * start already scheduled by onPreDraw from spawning a thread after the stop.
	 */
	public void stopRequestProcessing() {
        mDone = true;
        if (mCallerIdThread != null) mCallerIdThread.interrupt();
        mHandler.removeMessages(QUERY_CONTACT_START);
    }
	
	public void clearCache() {
        synchronized (mContactInfo) {
            mContactInfo.clear();
        }
        synchronized (mPhotoInfo) {
            mPhotoInfo.clear();
        }
    }
	
	/**
	 * Skips the write when the logged name in the active order and the contact id already equal
	 * the lookup result; otherwise writes every contact field to all log rows whose number equals
	 * the request's number. Example: a request with name "Ann" and id 5 against a result with
	 * "Ann" and id 5 writes nothing, while a result with id 7 updates those rows. Disk-I/O, full
	 * and corrupt database errors are logged and the write is dropped.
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
		StringBuffer where =new StringBuffer();
		where.append("number");
		where.append("=?");

		try {
			mOwnerActivity.getContentResolver().update(LogsDBProvider.CONTENT_URI, values, where.toString(),
					new String[] { ciq.number });
		} catch (SQLiteDiskIOException e) {
			Log.w("Call Log Cursor Adapter", "Exception while updating call info", e);
		} catch (SQLiteFullException e) {
			Log.w("Call Log Cursor Adapter", "Exception while updating call info", e);
		} catch (SQLiteDatabaseCorruptException e) {
			Log.w("Call Log Cursor Adapter", "Exception while updating call info", e);
		}
	}
	
	/**
	 * Stores the logged name in the field that matches the active name order, so updateCallLog
	 * compares like with like; notifyAll wakes the worker if it is waiting.
	 */
	private void enqueueRequest(String number, String name, long contactId) {
		LogInfo ciq = new LogInfo();
		ciq.number = number;
		ciq.contactId = contactId;
		if (mIsNormalNameOrder)
			ciq.name = name;
		else
			ciq.name_reversed = name;
		
		synchronized (mRequests) {
			mRequests.add(ciq);
			mRequests.notifyAll();
		}
	}
	
	/**
	 * Runs on the worker thread. A real cache entry skips the provider query. A missing or EMPTY
	 * entry triggers a PhoneLookup by number, taking the first match plus the first raw contact id
	 * whose data row holds the same number string. QUERY_CONTACT_PROGRESS is posted only when the
	 * queue is empty, so a burst of lookups leads to one rebind rather than one per number.
	 */
	private void queryContactInfo(LogInfo ciq) {
		ContactInfo ci = mContactInfo.get(ciq.number);
		if (ci == null || ci == ContactInfo.EMPTY) {
			Cursor phonesCursor = null;

			phonesCursor = mOwnerActivity.getContentResolver().query(
					Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(ciq.number)),
												PHONES_PROJECTION, 
												null, null, null);
			
			if (phonesCursor != null) {
				if (phonesCursor.moveToFirst()) {
					ci = new ContactInfo();
					ci.id = phonesCursor.getInt(phonesCursor.getColumnIndex(ContactsContract.PhoneLookup._ID));
					ci.name = phonesCursor.getString(phonesCursor.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));
					ci.number = phonesCursor.getString(phonesCursor.getColumnIndex(ContactsContract.PhoneLookup.NUMBER));
					// Column 3 is display_name_reverse by its position in PHONES_PROJECTION, so it
					// is read by index rather than by name.
					ci.name_Reversed = phonesCursor.getString(3);
					ci.type = phonesCursor.getInt(phonesCursor.getColumnIndex(ContactsContract.PhoneLookup.TYPE));
					ci.label = phonesCursor.getString(phonesCursor.getColumnIndex(ContactsContract.PhoneLookup.LABEL));
					Cursor rawCursor = mOwnerActivity.getContentResolver().query(
							ContactsContract.Data.CONTENT_URI,
							new String[]{ContactsContract.Data.RAW_CONTACT_ID}, ContactsContract.Data.DATA1 + "=?",
							new String[] { ciq.number },null);
					
					if (rawCursor != null) {
						// raw_contact_id stays 0 when no data row matches the number string
						// exactly.
						if (rawCursor.getCount() > 0) {
							rawCursor.moveToFirst();
							ci.raw_contact_id = rawCursor.getLong(0);
						}
						rawCursor.close();
					}
	
					// Put it in the cache.
					mContactInfo.put(ciq.number, ci);
					synchronized (mRequests) {
						if (mRequests.isEmpty()) {
							mHandler.sendEmptyMessage(QUERY_CONTACT_PROGRESS);
						}
					}
				} else if (ci != null) {
					// No contact matched. ci here is the EMPTY marker placed by bindView, and it
					// stays in the cache.
					if (mRequests.isEmpty())
						mHandler.sendEmptyMessage(QUERY_CONTACT_PROGRESS);
				}
				phonesCursor.close();
			}
		} else {
			synchronized (mRequests) {
				if (mRequests.isEmpty()) {
					mHandler.sendEmptyMessage(QUERY_CONTACT_PROGRESS);
				}
			}
		}
		// ci is null only when the number had no cache entry at all. Otherwise it is the new
		// result, the EMPTY marker or the cached contact, and it is passed on to the log update.
		if (ci != null) {
			updateCallLog(ciq, ci);
		}
	}
	
	/**
	 * Loops until mDone. The one-second timed wait bounds how long a stop goes unnoticed without
	 * an interrupt, and a swallowed interrupt just makes the loop recheck mDone. The lookup runs
	 * outside the lock, so enqueueRequest on the UI thread is not blocked by provider queries.
	 */
	public void run() {
		while(!mDone) {
			LogInfo ciq = null;
			synchronized (mRequests) {
                if (!mRequests.isEmpty()) {
                    ciq = mRequests.removeFirst();
                } else {
                    try {
                        mRequests.wait(1000);
                    } catch (InterruptedException ie) {
                        // Ignore and attempt to continue
                    }
                }
            }
			if (ciq != null) {
				queryContactInfo(ciq);
			}
		}
	}
	
	/**
	 * A field rather than a local, so its value carries from one bindView call to the next. It
	 * becomes true after a request is queued and false when a row with a contact id finds the
	 * EMPTY marker.
	 */
	boolean passRequest = false;
	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		if(cursor == null) {
			return;
		}
		
		// Column 6 holds a negative value for separator rows
		int nRecordID = cursor.getInt(6);
		if (nRecordID < 0) {
			TextView separator = (TextView) view.findViewById(R.id.selector_title2);
			if (separator != null) {
				separator.setText(cursor.getString(6));
			}
			// Tag 0 marks a separator, 100 a log row, and -1 a log row carrying the unknown-number
			// code.
			view.setTag(0);

		} else {
			view.setTag(100);
			TextView mainText = (TextView) view.findViewById(R.id.nameText);
			TextView subText = (TextView) view.findViewById(R.id.numberText);
			TextView timeText = (TextView) view.findViewById(R.id.timeText);
			ImageView callIndiImage = (ImageView) view.findViewById(R.id.call_indi_image);
			ImageView logTypeImage = (ImageView) view.findViewById(R.id.log_type_image);
			
			String number = cursor.getString(idxNumber);
			// The sentinel codes -1, -2 and -3 are replaced by localized labels before the cache
			// lookup, so the label becomes the cache key and the request number.
			if (number.equals("-1")){
	            number = view.getResources().getString(R.string.unknown);
	            view.setTag(-1);
	        } else if (number.equals("-2")){
	            number = view.getResources().getString(R.string.private_num);
	        } else if (number.equals("-3")){
	            number = view.getResources().getString(R.string.payphone);
	        }
			
			long date = cursor.getLong(idxDate);
	        int iCallType = cursor.getInt(idxCallType);
	        String Logname = null;
	        if (mIsNormalNameOrder) {
	        	Logname = cursor.getString(idxName);
	        } else {
	        	Logname = cursor.getString(idxReversedName);
	        }
	        String name = null;
			Integer ContactId = cursor.getInt(idxContactId);
			
			/* look up in cache */
			ContactInfo info = mContactInfo.get(number);
			
			// Worked cases: an uncached number gives info null, so the else branch caches EMPTY
			// and queues a request. A number cached as EMPTY with contact id 0 sets passRequest
			// true and nothing is queued. The same number with a nonzero contact id sets
			// passRequest false, so the else branch queues it again.
			if (info == ContactInfo.EMPTY) {
				if (ContactId != 0) { // in case of where lookup failed
					passRequest = false;
				} else {
					passRequest = true;
				}
			}
			
			// For a real cached contact, a request is queued only when its name differs from the
			// one stored in the log, so the worker can refresh that row.
			if ( (info != null) && passRequest ) {
				if (info != ContactInfo.EMPTY) {
					if (mIsNormalNameOrder) {
						if(!TextUtils.equals(info.name, Logname)) {
							enqueueRequest(number, Logname, ContactId);
						}
						name = info.name;
					} else {
						if(!TextUtils.equals(info.name_Reversed, Logname)) {
							enqueueRequest(number, Logname, ContactId);
						}
						name = info.name_Reversed;
					}
				}
			} else {
				if ( !passRequest ) {
					passRequest = true;
				}
				info = ContactInfo.EMPTY;
				mContactInfo.put(number, info);
				enqueueRequest(number, Logname, ContactId);
			}

			// info is never null here. A contact with no name, or the EMPTY marker, falls back to
			// the log's own name.
			if (TextUtils.isEmpty(info.name) && !TextUtils.isEmpty(Logname)) {
				name = Logname;
			}
			// Time text and log-type icon are set only when the layout has the log-type image.
			// logtype values other than 100, 500, 200 and 300 leave the icon unchanged.
			if (logTypeImage != null) {
				timeText.setText(formatDate(date));
				switch (cursor.getInt(idxLogType))
                  {
                      case 100:
                      	logTypeImage.setImageResource(R.drawable.logs_list_call);
                      	break;
                      case 500:
                      	logTypeImage.setImageResource(R.drawable.logs_list_video_call);
                      	break;
                      case 200:
                  		logTypeImage.setImageResource(R.drawable.contacts_list_mms_icon_small);
                  		break;                  		
                      case 300:
                  	 	logTypeImage.setImageResource(R.drawable.contacts_list_msg_icon_small);
                  	 	break;
	                 default:
	                 	break;
                  }
			}
			
			if(0 != ContactId)
			{
				// While flinging, the default image is shown without querying contacts, and no
				// lookup URI is assigned.
				if (mScrollStatus == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
					QuickContactBadge photoQ = (QuickContactBadge) view.findViewById(R.id.image1_quick);
		            photoQ.setVisibility(View.VISIBLE);
		            photoQ.setImageResource(R.drawable.call_dial_videocall);
				} else {
					// On a cache miss, bindView queries the contact by id for its photo id and
					// lookup key and loads the bitmap on this thread. The result, even a null
					// bitmap, is cached so later binds skip the query. If the contact row is
					// absent, nothing is cached and the badge is left unchanged.
					PhotoInfo pi = mPhotoInfo.get(ContactId);
					if (pi == null) {
						Uri myPerson = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, Integer.toString(ContactId));
					   	StringBuffer where =new StringBuffer();
					   	where.append(ContactsContract.Contacts._ID);
					   	where.append("=" + ContactId);
						final ContentResolver cr = view.getContext().getContentResolver();
						Cursor contactCursor = cr.query(myPerson, CONTACT_PHOTO_PROJECTION, where.toString(), null, null);
						if (null != contactCursor) {
							if (contactCursor.getCount() != 0) {
								contactCursor.moveToFirst();
								int photoID_index = contactCursor.getColumnIndex(ContactsContract.Contacts.PHOTO_ID);
								int photoID = contactCursor.getInt(photoID_index);
								String lookupkey = contactCursor.getString(2);
								Bitmap mImgData = ContactsUtils.loadContactPhoto(view.getContext(), photoID, null);
								if(null != mImgData)
								{
									QuickContactBadge photoQ = (QuickContactBadge) view.findViewById(R.id.image1_quick);
				                    photoQ.setVisibility(View.VISIBLE);
									photoQ.setImageBitmap(mImgData);
									photoQ.assignContactUri(ContactsContract.Contacts.getLookupUri(ContactId, lookupkey));
								}
								else
								{
									QuickContactBadge photoQ = (QuickContactBadge) view.findViewById(R.id.image1_quick);
				                    photoQ.setVisibility(View.VISIBLE);
				                    photoQ.setImageResource(R.drawable.call_dial_videocall);
				                    photoQ.assignContactUri(ContactsContract.Contacts.getLookupUri(ContactId, lookupkey));
								}
								pi = new PhotoInfo();
								pi.LookupKey = lookupkey;
								pi.Photo = mImgData;
								mPhotoInfo.put(ContactId, pi);
							}
							contactCursor.close();
						}
					} else {
						QuickContactBadge photoQ = (QuickContactBadge) view.findViewById(R.id.image1_quick);
	                    photoQ.setVisibility(View.VISIBLE);
						if (pi.Photo == null) {
							photoQ.setImageResource(R.drawable.call_dial_videocall);
						} else {
							photoQ.setImageBitmap(pi.Photo);
						}
						photoQ.assignContactUri(ContactsContract.Contacts.getLookupUri(ContactId, pi.LookupKey));
					}
				}
			}
			else
			{
				// Rows without a contact id show the plain image view instead of the badge.
				ImageView photo = (ImageView) view.findViewById(R.id.image1);
                photo.setVisibility(View.VISIBLE);
			}
			
			if((name !=null) && (name.length() != 0))
			{				
				// A name equal to the number, ignoring case, counts as no name: the number goes on
				// the main line and the no-name label below it.
				if (name.equalsIgnoreCase(number)) {
					subText.setText(R.string.no_name);
					subText.setTag(number);
					mainText.setText(number);
				} else {
					mainText.setText(name);
					subText.setText(number);
					subText.setTag(number);
				}	
			}
			else
			{
				// Unnamed emergency numbers show the emergency label above the number.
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
			
			// The voicemail check runs last, so it overrides any contact or emergency text.
			if (TextUtils.equals(number, LogsListActivity.mVoiceMailNumber)) {
				mainText.setText(R.string.voicemail);
				subText.setText(number);
				subText.setTag(number);				
			}
	        // Any call type other than incoming or missed gets the dialled icon.
	        switch (iCallType) {
	            case CallLog.Calls.INCOMING_TYPE:
	                callIndiImage.setImageResource(R.drawable.call_received_voicecall);
	                break;
	            case CallLog.Calls.MISSED_TYPE:
	                callIndiImage.setImageResource(R.drawable.call_missed_voicecall);
	                break;
	            default:
	                callIndiImage.setImageResource(R.drawable.call_dialled_voicecall);
	                break;
	            }
			// The pre-draw listener is registered once per adapter, on the first log row bound,
			// and mFirst is armed so onPreDraw schedules the worker start.
			if (mPreDrawListener == null) {
	            mFirst = true;
	            mPreDrawListener = this;
	            view.getViewTreeObserver().addOnPreDrawListener(this);
	        }
		}
	}
	
	@Override
	public void changeCursor(Cursor cursor) {
		clearCache();
		super.changeCursor(cursor);
	}
	
	@Override
	public boolean isEnabled(int position) {		
		mCursor.moveToPosition(position);				
	    if(mCursor.getInt(6) < 0) {
	    	return false;
	    } else {
	    	return true;
	    }
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		mCursor.moveToPosition(position);
	
		// Separator and log rows use different layouts, so a recycled view is replaced
		if (convertView != null) {
		    if(mCursor.getInt(6) < 0) {
		        convertView = View.inflate(mContext, R.layout.call_log_seperator_look, null);
		    } else {
		        convertView = View.inflate(mContext, R.layout.call_log_seperator, null);
		    }
		}
		
		return super.getView(position, convertView, parent);
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup viewGroup) {
	    // A negative column 6 selects the separator layout; any other value selects the log-row
	    // layout.
	    if(cursor.getInt(6) < 0) {
            return View.inflate(context, R.layout.call_log_seperator_look, null);
        } else {
            return View.inflate(context, R.layout.call_log_seperator, null);
        }
	}
	
	/**
	 * Produces only the time text, through CallLogUtil.setTimeFormat; no day part is added here.
	 */
	private String formatDate(long date) {
        StringBuffer dateBuffer = new StringBuffer();
        dateBuffer.append(CallLogUtil.setTimeFormat(mContext, date));
        return dateBuffer.toString();
    }
}
