/*
 * Backs a grid for choosing frequent calls or favorites to delete, with one check box per cell.
 * The data type given to the constructor sets how bindView reads each row: type 2 reads call-log
 * columns and any other value reads favorite columns. bindView fills in the name, calls
 * SearchPhoto for the image, tags the view with a FrequentListActivity.ViewData for the row, and
 * sets the check box from mItemCheck at the cursor position. mItemCheck starts all false with one
 * slot per cursor row, and callers change it through the setters or through the array from
 * getItemCheckedArray.
 */
package com.sec.android.app.dialertab.frequent;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.database.CharArrayBuffer;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sec.android.app.dialertab.R;
import com.sec.android.app.dialertab.dialer.ContactsUtils;

/**
* Grid adapter for deleting frequent calls or favorites
*/
public class FrequentGridDeleteCursorAdapter extends CursorAdapter {
	
	/**
	 * Call log and contact informations related
	 */
	static final String[] PHONES_PROJECTION = new String[] {
	"_id",
	"display_name",
	"number",
	"display_name_reverse"
	};	

	String mVoiceMailNumber = null;
	
	/**
	 * Data type chosen by the caller. A value of 2 selects the frequent-call column layout in
	 * bindView, and the value is copied into each ViewData tag.
	 */
	private int    iDataTypeTag = 0;

	/**
	 * Call log projection
	 */
	int idxFreqNumber 	  = 2;
	int idxFreqName 	  = 1;
	int idxFreqNameReversed = 5;
	int idxFreqContactId  = 4;

	/**
	 * Contact projections
	 */
	int idxFavoName       = 1;
	int idxFavoNameReversed = 5;
	
	public Context mContext;
	
 	/**
  	* Grid view related
  	*/
	
	// Information about photo
	
	int ROW_LENGTH;
	
	/**
	* Initialize
	*/
	public FrequentGridDeleteCursorAdapter(Context context, Cursor c, Activity act, int iDataType ) {
		super(context,c);		
		
        iDataTypeTag = iDataType;
        mCursor = c;
		mContext = context; 
		
		Drawable draw = context.getResources().getDrawable(R.drawable.logs_default_image_l);
		// The grid photo size comes from the default image's intrinsic height, so a real photo and
		// the fallback take the same space.
		ROW_LENGTH = draw.getIntrinsicHeight();

		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		mVoiceMailNumber = tm.getVoiceMailNumber();
		
		mIsNormalNameOrder = (Settings.System.getInt(context.getContentResolver(),
				"orderof", 0) == 0);
		
		// One flag per row of this cursor, all false. bindView indexes it by cursor position, so a
		// cursor with more rows needs a longer array supplied through setItemChecked(boolean[]).
		mItemCheck = new boolean[c.getCount()];
		for (int i =0; i<c.getCount() ; i++) {			
			mItemCheck[i] = false;
		}	
	}
	
	public int getDataTypeTag() {
		return iDataTypeTag;
	}
	
	/*CheckBox set , get*/
	private boolean[] mItemCheck;
	
	/**
	 * Keeps the caller's array itself, so later edits by the caller show on the next bind.
	 */
	public void setItemChecked( boolean[] itemcheck ) {
		mItemCheck = itemcheck;
	}
	public void setItemChecked( int position , boolean check ) {
		mItemCheck[position] = check;
	}
	/**
	 * Returns the live array, not a copy.
	 */
	public boolean[] getItemCheckedArray() {
		return mItemCheck;
	}	
	/* Contact Photo search */
	private void SearchPhoto(int ContactId, RelativeLayout v) {

		if (v == null) {
			Log.e("FrequentGridDeleteCursorAdapter", "========== view is null ============");
			return;
		}

		// The photo view is resized on every call to ROW_LENGTH high and ROW_LENGTH + 5 wide.
		// Example: an intrinsic height of 96 gives 96 by 101.
		ImageView ivPhoto = (ImageView) v.findViewById(R.id.grid_contact_photo);
		ViewGroup.LayoutParams tempPara = ivPhoto.getLayoutParams();
		tempPara.height = ROW_LENGTH;
		tempPara.width = ROW_LENGTH + 5;
		ivPhoto.setLayoutParams(tempPara);

		boolean bNoImg = true;

		Resources myResources = v.getContext().getResources();

		// Id 0 skips the lookup. Otherwise the contact's PHOTO_ID is read and the image is loaded
		// through ContactsUtils.loadContactPhoto.
		if (ContactId != 0) {

			String[] projection = {ContactsContract.Contacts._ID,ContactsContract.Contacts.PHOTO_ID,ContactsContract.Contacts.LOOKUP_KEY};
			StringBuffer where = new StringBuffer();
			Uri lookupUri = Uri.withAppendedPath( ContactsContract.Contacts.CONTENT_URI, Integer.toString(ContactId));

			where.append(ContactsContract.Contacts._ID);
			where.append("=?");

			ContentResolver cr = v.getContext().getContentResolver();
			Cursor SmartContactCursor = cr.query(
					lookupUri, 
					projection, 
					where.toString(), 
					new String[]{Integer.toString(ContactId)}, 
					null);
			
			if (SmartContactCursor != null) {
				if (SmartContactCursor.getCount() != 0) {
					SmartContactCursor.moveToFirst();
						int index = SmartContactCursor.getColumnIndex(ContactsContract.Contacts.PHOTO_ID);
						int PhotoID = SmartContactCursor.getInt(index);
						// Load contact image
						Bitmap photo = ContactsUtils.loadContactPhoto(v.getContext(), PhotoID, null);
	
						if (photo != null) {
							ivPhoto.setImageBitmap(photo);
							bNoImg = false;
						} else {
							bNoImg = true;
						}
				}
				SmartContactCursor.close();
			}
		}
		// Reached for id 0, a null or empty contact result, or a null bitmap from the loader.
		if (bNoImg) {
			Drawable dr = myResources.getDrawable(R.drawable.logs_default_image_l);
			ivPhoto.setImageDrawable(dr);
		}
    }

	  @Override
	    public void bindView(View view, Context context, final Cursor cursor) {
	    	
	    	if ( cursor == null ) 
	    		return;
	    
	        TextView nameTextView = (TextView) view.findViewById(R.id.contact_name);
	        
	        int contactId = 0;
	        String strNumber = null;
	        String strLogName = null;
	        
	        // Data type 2: frequent call logs, otherwise favorites
	        if ( iDataTypeTag == 2) {
	        	
	        	 // Frequent rows keep the contact id in column 4 and the number in column 2.
	        	 // Negative number codes become display strings before the voicemail check.
	        	 contactId = cursor.getInt(idxFreqContactId);
                 strNumber = cursor.getString(idxFreqNumber);
                 
                 if (mIsNormalNameOrder) {
                	 strLogName = cursor.getString(idxFreqName);
                 } else {
                	 strLogName = cursor.getString(idxFreqNameReversed);
                 }        
	        	 	        	 
                 if (strNumber.equals("-1")) {
                	 strNumber = view.getResources().getString(R.string.unknown);
                 }
                 else if (strNumber.equals("-2")) {
                	 strNumber = view.getResources().getString(R.string.private_num);
                 }
                 else if (strNumber.equals("-3")) {
                	 strNumber = view.getResources().getString(R.string.payphone);
                 }                	
                
                // An empty name falls back to the number, and a voicemail match then replaces
                // either one.
                if (strLogName != null && strLogName.length() != 0) {
                	nameTextView.setText(strLogName);
                }
                else {
            		nameTextView.setText(strNumber);
                }

				if (TextUtils.equals(strNumber, mVoiceMailNumber)) {
					nameTextView.setText(R.string.voicemail);
				}
	        }
	        
	        else {
	        	
	            CharArrayBuffer buffer = new CharArrayBuffer(128);
				if (mIsNormalNameOrder) {
					cursor.copyStringToBuffer(idxFavoName, buffer);
				} else {
					cursor.copyStringToBuffer(idxFavoNameReversed, buffer);
				}
			
	            if (buffer.sizeCopied != 0) {
	            	nameTextView.setText(buffer.data, 0, buffer.sizeCopied);
	            }
	            else {
	            	nameTextView.setText(mContext.getText(android.R.string.unknownName));
	            }

				 // In favorite rows, column 0 is the contact id, used for both the photo and the
				 // tag.
				 contactId = cursor.getInt(0);	
	        	
	       }

			// The cast requires the row view to be a RelativeLayout.
			SearchPhoto(contactId, (RelativeLayout)view);		        
			
	        // Data Tagging
	        FrequentListActivity.ViewData TagData = null;
	        // Frequent tags carry the contact id, number and name. Favorite tags carry the row id
	        // with no number, and strLogName is still null on that path.
	        if ( iDataTypeTag == 2 ) {
		         TagData = new FrequentListActivity.ViewData( iDataTypeTag,
		       											   contactId,
		       											   strNumber, 
		       											   strLogName , 
		       											   0);
	        }
			else {
				TagData = new FrequentListActivity.ViewData( iDataTypeTag,
				cursor.getInt(0), 
											null,
											strLogName,
											0);
			}
			view.setTag( TagData);
			CheckBox cb = (CheckBox)view.findViewById(R.id.checkbox1);
			// The check state is read by cursor position, so mItemCheck must be at least as long
			// as the cursor.
			cb.setChecked( mItemCheck[cursor.getPosition()] );
	    }

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {	
			
			// Every call inflates a new row and hands it to super.getView, so convertView is never
			// reused and newView is not reached through this path.
			View frequent_grid_view = View.inflate(mContext, R.layout.frequent_grid_delete_row, null);		
			
			return super.getView(position, frequent_grid_view, parent);
		}
	 
		@Override
	    public View newView(Context context, Cursor cursor, ViewGroup parent) {

	        View listView = View.inflate(context, R.layout.frequent_grid_delete_row, null);
	        return listView;
	    }
		
		// True when names are shown in the normal (not reversed) order
	    private boolean mIsNormalNameOrder;
	    
	    

}
