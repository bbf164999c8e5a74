/*
 * Fills the rows of a call-log list used in delete mode, where each cursor row is either a
 * separator or a log entry. The constructor caches column indices, the voicemail number and the
 * name-order setting. newView picks a layout by row kind, and bindView fills it. isEnabled makes
 * separators unselectable. Contact photos are cached by contact id in mPhotoMap for the adapter's
 * lifetime. bindView marks each view so its kind and log id can be read back: separators get tag 0
 * and id -1, entries get tag 100 and their log "_id".
 */
package com.sec.android.app.dialertab.calllog;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.telephony.PhoneNumberUtils;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sec.android.app.dialertab.R;
import com.sec.android.app.dialertab.dialer.ContactsUtils;

import java.util.Calendar;
import java.util.HashMap;

/* Cursor Adapter for Delete Mode
 */ 
public class CallDeleteCursorAdapter extends CursorAdapter {

	boolean mIsNormalNameOrder = false;
	Context mContext;
	
	/**
	 * Indices are resolved once from the constructor's cursor, and bindView reads every later
	 * cursor through them, so a swapped cursor must keep the same column layout; a missing column
	 * gives -1.
	 */
	int idxNumber;
    int idxDate;
    int idxCallType;
    int idxLogType;
    int idxName;
    int idxNameReversed;
    int idxContactId;
    int idxLogId;
	
	Calendar mCalendar;

	/**
	 * Only photos that loaded successfully are stored, so a contact without a photo is queried
	 * again on every bind.
	 */
	HashMap<Integer, Bitmap> mPhotoMap;

    /**
     * Read once at construction; bindView compares each displayed number to it with
     * TextUtils.equals, which also treats two nulls as equal.
     */
    String mVoiceMailNumber = null;
    
	public CallDeleteCursorAdapter(Context context, Cursor c) {
		super(context, c);
		
		mContext = context;

		idxNumber    = c.getColumnIndex("number");
        idxDate      = c.getColumnIndex("date");
        idxCallType  = c.getColumnIndex("type");
        idxLogType   = c.getColumnIndex("logtype");
        idxName      = c.getColumnIndex("name");
        idxNameReversed      = c.getColumnIndex("name_reversed");
        idxContactId = c.getColumnIndex("contactid");
        idxLogId     = c.getColumnIndex("_id"); 
        
        mCalendar = Calendar.getInstance();
        mCalendar.setTimeInMillis(System.currentTimeMillis());
        
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        mVoiceMailNumber = manager.getVoiceMailNumber();

        mPhotoMap = new HashMap<Integer, Bitmap>();
        
        // An "orderof" value of 0 (or no value, which defaults to 0) sets mIsNormalNameOrder, and
        // bindView then shows the "name" column; any other value selects "name_reversed".
        mIsNormalNameOrder = Settings.System.getInt(context.getContentResolver(),
                "orderof", 0) == 0;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		
		// The tag and id set below are left unchanged on a null cursor.
		if (cursor == null) {
			return;
		}
		
		// Negative value in column 6 marks a separator row
		if(cursor.getInt(6) < 0) {
			TextView separator = (TextView)view.findViewById(R.id.selector_title2);
			if(separator != null)
			{
				separator.setText(cursor.getString(6));
			}
			// Tag 0 and id -1 set separator views apart from entry views, which receive tag 100
			// and the log id at the end of this method.
			view.setTag(0);
			view.setId(-1);
			return;
		}
		
		ImageView imgContactPhoto = (ImageView) view.findViewById(R.id.image1);
	    TextView txtMainText = (TextView) view.findViewById(R.id.mainText);
	    TextView txtSubText = (TextView) view.findViewById(R.id.subText);
	    TextView txtTimeText = (TextView) view.findViewById(R.id.time);
	    ImageView imgLogIcon = (ImageView) view.findViewById(R.id.call_indi_image);

	    final Resources myResources = view.getContext().getResources();
	    Drawable arrowImage = null;

	    // Logtypes 100, 300 and 500 each get their own drawable, and any other value falls to the
	    // default icon; the chosen drawable sits at the right edge of the main text.
	    switch(cursor.getInt(idxLogType)) {
		
	    	case 100:
	    		arrowImage = myResources.getDrawable(R.drawable.logs_list_call);	
	    		break;
	    	case 300:
	    		arrowImage = myResources.getDrawable(R.drawable.contacts_list_msg_icon_small);	
	    		break;
	    	case 500:
	    		arrowImage = myResources.getDrawable(R.drawable.logs_list_video_call);
                break;
            default:
                arrowImage = myResources.getDrawable(R.drawable.contacts_list_mms_icon_small);    
                break;
	    }
	    txtMainText.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowImage, null);
        
	    String number = cursor.getString(idxNumber);
	    // Sentinel strings are swapped for localized labels here, so the emergency check and
	    // voicemail comparison below see the label, not the raw sentinel.
	    if(number.equals("-1")) number = view.getResources().getString(R.string.unknown);
	    else if(number.equals("-2")) number = view.getResources().getString(R.string.private_num);
	    else if(number.equals("-3")) number = view.getResources().getString(R.string.payphone);
	    
	    long date = cursor.getLong(idxDate);
	    int callType = cursor.getInt(idxCallType);
	    String callerName = null;
	    
	    if (mIsNormalNameOrder) {
	        callerName = cursor.getString(idxName);
	    } else {
	        callerName = cursor.getString(idxNameReversed);
	    }
        // A null contactid reads as 0, which skips the photo lookup and shows the default image.
        int contactID = cursor.getInt(idxContactId);

        boolean noPhoto = true;
        
        if(contactID != 0){
            if(mPhotoMap.containsKey(contactID))
            {
                Bitmap photo = mPhotoMap.get(contactID);
                imgContactPhoto.setImageBitmap(photo);
                noPhoto = false;
            }
            else
            {
                // On a cache miss, the contact row is queried and column 1 of
                // CONTACT_PHOTO_PROJECTION is taken as the photo id to load.
                Uri contactUri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, 
                                                        Integer.toString(contactID));
                ContentResolver cr = view.getContext().getContentResolver();
                
                Cursor pCursor = cr.query(contactUri, CallLogCursorAdapter.CONTACT_PHOTO_PROJECTION, 
                                            null, null, null);
                
                if(pCursor != null) {
                    if(pCursor.getCount() != 0)
                    {
                        pCursor.moveToFirst();
                        
                       int photoId = pCursor.getInt(1);

                        Bitmap photo = ContactsUtils.loadContactPhoto(view.getContext(), photoId, null);
                        if(photo != null )
                        {
                            mPhotoMap.put(contactID, photo);
                            imgContactPhoto.setImageBitmap(photo);
                            noPhoto = false;
                        }
                        else
                        {
                            noPhoto = true;
                        }
                    }
                    pCursor.close();
                }
            }
        }
        
        if(noPhoto) { 
            imgContactPhoto.setImageResource(R.drawable.call_dial_videocall);
        }

        // An empty name shows the number as main text with a "no name" subtitle, unless the number
        // is an emergency number, which gets its own label instead.
        if (callerName == null || callerName.length() == 0) {
            
            boolean isEmergency = PhoneNumberUtils.isEmergencyNumber(number);
            
            if(isEmergency){
                txtMainText.setText(view.getResources().getString(R.string.emergency_number));
                txtSubText.setText(number);
            } else {
                txtSubText.setText(R.string.no_name);
                txtMainText.setText(number);
            }
        }
        else {
            // A stored name equal to the number, ignoring case, is displayed the same way as
            // having no name.
            if(callerName.equalsIgnoreCase(number)) {
                txtMainText.setText(number);
                txtSubText.setText(R.string.no_name);
            } else {
                txtMainText.setText(callerName);
                txtSubText.setText(number);
            }
        }

        // This runs after the name logic so the voicemail label wins over any contact name.
        if (TextUtils.equals(number, mVoiceMailNumber)) {
            txtMainText.setText(R.string.voicemail);
            txtSubText.setText(number);
        }
        
        txtTimeText.setText(formatDate(context, date));

		// Incoming calls show the received icon and missed calls the missed icon. Every other type,
		// including outgoing, shows the dialled icon.
		switch(callType) {
		case CallLog.Calls.INCOMING_TYPE:
			arrowImage = myResources.getDrawable(R.drawable.call_received_voicecall);
			break;
		case CallLog.Calls.MISSED_TYPE:
			arrowImage = myResources.getDrawable(R.drawable.call_missed_voicecall);
			break;

		default :
            arrowImage = myResources.getDrawable(R.drawable.call_dialled_voicecall);
            break;
		}
		imgLogIcon.setImageDrawable(arrowImage);
		view.setTag(100);
		// The log row's "_id" becomes the view id, so the id of an entry view identifies its log
		// record.
		view.setId(cursor.getInt(idxLogId));
		return;

	}

	@Override
	public boolean isEnabled(int position) {
		// Leaves mCursor moved to the queried position as a side effect.
		mCursor.moveToPosition(position);
		if(mCursor.getInt(6) < 0) {
			return false;	
		}
		return true;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// With a recycled view, a fresh layout matching this row's kind is inflated in its place,
		// so a separator layout is never bound as an entry or the reverse; with none,
		// super.getView creates one through newView, then binds it.
		mCursor.moveToPosition(position);
		
		final LayoutInflater vi = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = convertView;
		
		if(v != null) {
			if(mCursor.getInt(6) < 0) {
				v = vi.inflate(R.layout.call_log_seperator_look, null);
			}
			else {
				v = vi.inflate(R.layout.logdelete_row, null);
			}
		}
		return super.getView(position, v, parent);
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		View V = null;
		
		// Layout is chosen by the same column-6 test bindView and isEnabled use, so the three stay
		// consistent.
		if(cursor.getInt(6) < 0) {
			LayoutInflater layoutInflater = (LayoutInflater)
	            context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			V = layoutInflater.inflate(R.layout.call_log_seperator_look, null);
		}
		else {
			LayoutInflater layoutInflater = (LayoutInflater)
	             context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			V = layoutInflater.inflate(R.layout.logdelete_row, null);
		}
		
		return V;
	}
	
	/**
	 * Delegates to CallLogUtil.setTimeFormat using the adapter's stored mContext rather than the
	 * argument.
	 */
	private String formatDate(Context context,long date){
		StringBuffer timeBuffer = new StringBuffer();
		timeBuffer.append(CallLogUtil.setTimeFormat(this.mContext, date));
		return timeBuffer.toString();
	}
}
