/*
 * Binds one cursor into a delete-mode list, where column 0 of each row is a section header, a
 * placeholder for an empty section, or a contact or call entry. newView and getView pick the
 * separator layout for headers and the row layout for everything else. bindView then fills in one
 * of four things: a header title, a no-items message, a frequent entry with its number and photo,
 * or a favorite with its name and photo. When bindView binds a header it can move mCenterSepPos,
 * and rows bound afterwards pass that value to FrequentListActivity.getIsFrequentView, so the
 * branch that draws a row depends on the headers bound before it. isEnabled keeps every
 * negative-id row out of selection.
 */
package com.sec.android.app.dialertab.frequent;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.CharArrayBuffer;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sec.android.app.dialertab.R;

/**
 * Adapter for the list of frequent calls and favorites in delete mode.
 * Column 0 holds the row id; -10 and -15 mark the favorites and frequent
 * headers, -100 marks an empty section.
 */
public class FrequentDeleteCursorAdapter extends CursorAdapter {
    
    /**
     * Position of the second section's header. bindView updates it, and it is passed with
     * mCenterSeparationFlag to FrequentListActivity.getIsFrequentView to choose how each later row
     * is drawn.
     */
    private int mCenterSepPos = -1;
    private int mCenterSeparationFlag;    
    public ViewTreeObserver.OnPreDrawListener mPreDrawListener;
    
    // True when names are shown in the normal (not reversed) order
    private boolean mIsNormalNameOrder;
    
	/**
     * Call log and contact informations related
     */     
	String mVoiceMailNumber = null;	

	/**
	 * Call log projection
	 */
    int idxFreqName 	    = 1;
    /**
     * Column indexes into the frequent rows. The favorites branch reuses idxFreqName and
     * idxFreqNameReversed, but it reads column 4 as a photo row id, not as a contact id.
     */
    int idxFreqNumber 	    = 2;
    int idxFreqContactId    = 4;
    int idxFreqNameReversed = 5;
	
    
	/**
	 * Initialization 
	 */
    public FrequentDeleteCursorAdapter(Context context, Cursor c, Activity act, int centerSepPos, int centerFlag) {
        super(context, c);
        mCenterSepPos = centerSepPos;
        mCenterSeparationFlag = centerFlag;
        mPreDrawListener = null;
     
     
        mContext = context;
        TelephonyManager tm =
                (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Read once here; bindView compares each frequent number against it so a voicemail row
        // gets the voicemail label.
        mVoiceMailNumber = tm.getVoiceMailNumber();
        
		// A missing "orderof" setting counts as 0. That makes mIsNormalNameOrder true, so names come
		// from column 1.
		mIsNormalNameOrder = (Settings.System.getInt(context.getContentResolver(),
				"orderof", 0) == 0);
		
    }

    @Override
    public void bindView(View view, Context context, final Cursor cursor) {
    	
    	if ( cursor == null ) 
    		return;
    	
        final int position = cursor.getPosition();

        // Header: -10 favorites, -15 frequent
        if (cursor.getInt(0) == -10 
        		|| cursor.getInt(0) == -15) {
	    	TextView separator = (TextView)view.findViewById(R.id.freq_favo_selector_title);		

    		if (separator != null) {
	    		// A header moves mCenterSepPos only when it is not the first row, so the value
	    		// points at the second section. Example: a frequent header at 0 and a favorites
	    		// header at 5 leave mCenterSepPos at 5. The frequent branch below uses the same
	    		// test.
	    		if (cursor.getInt(0) == -10) {
	    			if ( position > 0 )
	    				mCenterSepPos = position;

	    			separator.setText(mContext.getResources().getString(R.string.favorites));
	    		} else {
	    			if ( position != 0 )
	    				mCenterSepPos = position;
	    			separator.setText(mContext.getResources().getString(R.string.frequent));
	    		}
    		}
        }
        // Call log/Contacts item
        else {
            // Decided per row from the current separator position and flag. The -100 test in each
            // branch then chooses between the empty-section message and a real entry.
            boolean isFrequentView = FrequentListActivity.getIsFrequentView(position, mCenterSepPos, mCenterSeparationFlag);
			String name;
            if (isFrequentView) {

				// Display no call logs
				if (cursor.getInt(0) == -100) {
					view.findViewById(R.id.list_item_layout).setVisibility(View.GONE); 
		    	    view.findViewById(R.id.list_noitem).setVisibility(View.VISIBLE);
		    	    ((TextView)view.findViewById(R.id.list_noitem)).setText(mContext.getResources().getString(R.string.no_frequent_calls));
				}
				else {	
					//Frequent
					view.findViewById(R.id.favo_layout).setVisibility(View.GONE);
					view.findViewById(R.id.freq_layout).setVisibility(View.VISIBLE);
					
                    /**
                     * View setting
                     */
                    ImageView ivPhoto = (ImageView) view.findViewById(R.id.frequent_list_item_photo);
                    TextView NameText = (TextView) view.findViewById(R.id.frequent_list_item_name);
                    TextView NumberType = (TextView) view.findViewById(R.id.frequent_list_item_number);

                    /**
                     * Get Number from original Data
                     */
                    String number = cursor.getString(idxFreqNumber);
                    // Negative codes in the number column are swapped for display strings first.
                    // The name comparison and the voicemail test below therefore see the display
                    // text, not the code.
                    if (number.equals("-1")) {
                        number = view.getResources().getString(R.string.unknown);
                    }
                    else if (number.equals("-2")) {
                        number = view.getResources().getString(R.string.private_num);
                    }
                    else if (number.equals("-3")) {
                        number = view.getResources().getString(R.string.payphone);
                    }                	
                    /**
                     * Log name setting on view
                     */                            
                    if (mIsNormalNameOrder) {
                    	name = cursor.getString(idxFreqName);
                    } else {
                    	name = cursor.getString(idxFreqNameReversed);
                    }        

                    // When the name is empty or repeats the number (ignoring case), the number
                    // goes in the name slot and the second line shows the no-name label. Example:
                    // name "5551234" with number "5551234" shows "5551234" above the no-name text.
                    if ( name != null && name.length() != 0 ) {
						if (name.equalsIgnoreCase(number)) {
							NameText.setText(number);
							NumberType.setText(R.string.no_name);
						} else {
							NameText.setText(name);
							NumberType.setText(number);
						}
                    }
                    else {
                   		NameText.setText(number);
						NumberType.setText(R.string.no_name);
                    }
                    			
					/**
					 * Contact Photo creation setting
					 */
						boolean bNoImg = true;
						// A contact id of 0 means there is no saved contact, so the lookup is
						// skipped and the default image with tag 0 is applied below.
						Integer ContactId = cursor.getInt(idxFreqContactId);
                    	
						if ( ContactId != 0) {					
							String[] projection = {ContactsContract.Contacts._ID, ContactsContract.Contacts.PHOTO_ID, ContactsContract.Contacts.LOOKUP_KEY };
							StringBuffer where = new StringBuffer();
							
							Uri lookupUri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, Integer.toString(ContactId));

							where.append(ContactsContract.Contacts._ID);
							where.append("=?");

							ContentResolver cr = view.getContext().getContentResolver();
							// The photo takes two queries: this one reads the contact's PHOTO_ID,
							// and the next reads the photo blob from the Data row with that id.
							Cursor SmartContactCursor = cr.query( lookupUri, projection, where.toString(),
									new String[] { Integer.toString(ContactId) }, null);

							// If the contact exists but has no photo row or image, the default image is set
							// and the tag keeps the contact id. If the contact lookup finds
							// nothing, the tag becomes 0. Example: contact 42 without a photo is
							// tagged 42, and an unsaved number is tagged 0.
							Cursor ContactCursor = null;
							if ( SmartContactCursor != null ) {
								if (SmartContactCursor.getCount() != 0) {
									SmartContactCursor.moveToFirst();
									int index = SmartContactCursor
									.getColumnIndex(ContactsContract.Contacts.PHOTO_ID);
									int PhotoID = SmartContactCursor.getInt(index);
									// Load contact image
									ContactCursor = cr
										.query(ContentUris.withAppendedId( ContactsContract.Data.CONTENT_URI, PhotoID), 
												new String[] {ContactsContract.CommonDataKinds.Photo.PHOTO}, 
												null, 
												null, 
												null);

									if ( ContactCursor != null ) {										
										// A missing Data row or a null blob still counts as
										// handled: the default image is shown and bNoImg is
										// cleared, so the view keeps the contact id as its tag.
										if ( !ContactCursor.moveToFirst() || ContactCursor.isNull(0)) {
											//	If there is no contact photo image on resource
												ivPhoto
												.setVisibility(View.VISIBLE);
												ivPhoto
												.setImageResource(R.drawable.call_dial_videocall);
												bNoImg = false;										
										} 
										else {
											ContactCursor.moveToFirst();											
											byte[] data = ContactCursor.getBlob(0);
											Bitmap photo = BitmapFactory.decodeByteArray(data, 0,
													data.length, null);
											ivPhoto.setVisibility(View.VISIBLE);
											ivPhoto.setImageBitmap(photo);		
											bNoImg = false;	
										}
										ContactCursor.close();
									}
								}
								SmartContactCursor.close();
								// Reached only when the contact query returned a cursor; the tag
								// is the boxed contact id.
								if (bNoImg == false) {
									view.setTag(ContactId);
								}
							}
						}
						// Covers four cases: id 0, a null contact cursor, an empty contact result
						// and a null photo cursor. Each one ends with the default image and tag 0.
						if (bNoImg) {
							ivPhoto.setVisibility(View.VISIBLE);
							ivPhoto.setImageResource(R.drawable.call_dial_videocall);
							ContactId = 0;	
							view.setTag(ContactId);	
						}
						// For VoiceMail
						if (TextUtils.equals(number, mVoiceMailNumber)) {
							NameText.setText(R.string.voicemail);
							NumberType.setText(number);
						}
				
				}
			} else {
				// Display no favorites
				if ((cursor.getInt(0) == -100)) {
					view.findViewById(R.id.list_item_layout).setVisibility(View.GONE);
					view.findViewById(R.id.list_noitem).setVisibility(View.VISIBLE);
					((TextView)view.findViewById(R.id.list_noitem)).setText(mContext.getResources().getString(R.string.no_favorites));
					
				}
				else {
					view.findViewById(R.id.favo_layout).setVisibility(View.VISIBLE);
					view.findViewById(R.id.freq_layout).setVisibility(View.GONE);
				
                    /**
                     * Favorite
                     */
                    TextView nameTextView = (TextView) view.findViewById(R.id.favo_contact_name);
                    // The name is copied into a char buffer. A copied length of zero falls back to
                    // the platform unknown-name text.
                    CharArrayBuffer buffer = new CharArrayBuffer(128);
					if (mIsNormalNameOrder) {
						cursor.copyStringToBuffer(idxFreqName, buffer);
					} else {
						cursor.copyStringToBuffer(idxFreqNameReversed, buffer);
					}
					
                    int len = buffer.sizeCopied;
                    if (len != 0) {
                        nameTextView.setText(buffer.data, 0, len);
                    }
                    else {
                        nameTextView.setText(mContext.getText(android.R.string.unknownName));
                    }                				
					
	                /**
	                 * View setting ( Contact photo)
	                 */
					Bitmap photo = null;
					// Column 4 is used directly as the Data row id of the photo. The finally block
					// closes the cursor even if the query or the decode throws.
					int PhotoID = cursor.getInt(4);
					Cursor ContactCursor = null;
					
					try {
						ContactCursor = mContext.getContentResolver().query(ContentUris.withAppendedId( ContactsContract.Data.CONTENT_URI, PhotoID), 
								new String[] {ContactsContract.CommonDataKinds.Photo.PHOTO}, 
								null, 
								null, 
								null);
			
						if (ContactCursor != null && ContactCursor.moveToFirst() && !ContactCursor.isNull(0)) {
							byte[] data = ContactCursor.getBlob(0);
							photo = BitmapFactory.decodeByteArray(data, 0, data.length, null);
						}
					} finally {
						if (ContactCursor != null) {							
							ContactCursor.close();                		
						}
					}    				
					ImageView ivPhoto = (ImageView) view.findViewById(R.id.frequent_list_item_photo);
					// Favorite views are tagged with their row id from column 0, whether or not a
					// photo was found.
					Integer Id = cursor.getInt(0);
					view.setTag(Id);
					if (photo != null) {    					
						ivPhoto.setImageBitmap(photo);    					
					}
					else {
						ivPhoto.setImageResource(R.drawable.call_dial_videocall);  	
					}      
				}
			}
        }
        
    }    
    
    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
    	
    	// Headers get the separator layout. Every other row, including -100 placeholders, gets the
    	// entry row layout, and bindView shows or hides its parts.
    	View listView;

    	// Header : Frequent and Favorites
    	if ( (cursor.getInt(0) == -10) 
    		|| ( cursor.getInt(0) == -15)) {	
    		listView = View.inflate(context, R.layout.freq_favo_seperator_look, null);
    	}
    	else {
    		listView = View.inflate(context, R.layout.frequentdelete_row, null);      
		}
    	
        return listView;
    }
    
    
    @Override
    public View getView(int source, View convertView, ViewGroup parent) {
        // Moves the cursor to the row so column 0 can be read to choose the layout.
        mCursor.moveToPosition(source);
        View newitem = null;

        // A recycled view is not reused. When one is offered, a fresh view of the layout for this
        // row's kind is inflated instead, so a header layout is never bound as an entry or the
        // reverse. With no recycled view, null goes to super.getView, which builds one through
        // newView.
        if (convertView != null) {
        	if ((mCursor.getInt(0) == -10)
            	|| ( mCursor.getInt(0) == -15)) {

	        newitem = View.inflate(mContext, R.layout.freq_favo_seperator_look, null);
	       	}
        	else {
		       newitem = View.inflate(mContext, R.layout.frequentdelete_row, null);      
			}
        }

        return super.getView(source, newitem, parent);      
    }

    /** A contact id and a frequent row id can be equal, so the list keeps its ticks by position. */
    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {

    	// An empty or absent cursor disables every row. Otherwise any negative id in column 0 (a
    	// -10 or -15 header, or a -100 empty-section row) cannot be selected.
    	if ( mCursor == null || !(mCursor.getCount() > 0) )
    		return false;	

    	if ( !(position >= 0 && position <= mCursor.getCount()) )
			return false;

        mCursor.moveToPosition(position);
       	if ( mCursor.getInt(0) < 0) {
       		return false;
       	}

        return true;
    }

	
}
