/*
 * Fills the frequent tab's grid cells from one of two cursor layouts, chosen once by the data type
 * given to the constructor. newView inflates a bare cell. bindView picks the name column from the
 * system name-order setting, sets the label and photo, and tags the cell with a ViewData holding
 * the type, contact id, number and name. For type 2 rows the photo id comes from a second query on
 * the contact; for other types it is read from column 4. The voicemail number and name order are
 * read once, at construction, so a later change to either shows only in a new adapter.
 */
package com.sec.android.app.dialertab.frequent;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.ContactsContract.Contacts;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sec.android.app.dialertab.R;
import com.sec.android.app.dialertab.dialer.ContactsUtils;

/**
 * Grid adapter of the frequent tab's grid mode: one photo and name per row of the frequent
 * cursor (type 2) or of the favourites cursor (type 1), tagged with a ViewData.
 */
public class FrequentGridAdapter extends CursorAdapter {

	private final int iDataTypeTag;
	private final String mVoiceMailNumber;
	// True when names are shown in the normal (not reversed) order
	private final boolean mIsNormalNameOrder;

	public FrequentGridAdapter(Context context, Cursor c, FrequentListActivity act, int iDataType) {
		super(context, c, false);
		iDataTypeTag = iDataType;
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		mVoiceMailNumber = tm.getVoiceMailNumber();
		// A missing "orderof" setting counts as 0, the normal order; any other value makes
		// bindView read the name from column 5 instead of column 1.
		mIsNormalNameOrder = (Settings.System.getInt(context.getContentResolver(), "orderof", 0) == 0);
	}

	/**
	 * The grid starts no background lookups, so there is nothing to stop.
	 */
	public void stopRequestProcessing() {
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		return View.inflate(context, R.layout.frequent_grid_item, null);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		TextView nameTextView = (TextView) view.findViewById(R.id.contact_name);
		String name = cursor.getString(mIsNormalNameOrder ? 1 : 5);
		// An empty name becomes null so the fallbacks below take over: the number for type 2, the
		// unknown-name string otherwise.
		if (TextUtils.isEmpty(name)) {
			name = null;
		}
		int contactId;
		long photoId = 0;
		String number = null;

		// Data type 2: frequent call logs (column 4 the contact id), otherwise favorites (column 0)
		if (iDataTypeTag == 2) {
			contactId = cursor.getInt(4);
			number = cursor.getString(2);
			// The three special values are replaced by display strings, so both the label and the
			// ViewData carry the text rather than the raw value.
			if (number.equals("-1")) {
				number = context.getString(R.string.unknown);
			} else if (number.equals("-2")) {
				number = context.getString(R.string.private_num);
			} else if (number.equals("-3")) {
				number = context.getString(R.string.payphone);
			}
			nameTextView.setText(name != null ? name : number);
			// Checked after the label is set, so a voicemail match overrides even a contact name.
			if (TextUtils.equals(number, mVoiceMailNumber)) {
				nameTextView.setText(R.string.voicemail);
			}
			// Contact id 0 skips the query; photoId then stays 0 and the default image is shown.
			if (contactId != 0) {
				Cursor c = context.getContentResolver().query(
						Uri.withAppendedPath(Contacts.CONTENT_URI, Integer.toString(contactId)),
						new String[] {Contacts.PHOTO_ID}, null, null, null);
				if (c != null) {
					if (c.moveToFirst()) {
						photoId = c.getLong(0);
					}
					c.close();
				}
			}
		} else {
			contactId = cursor.getInt(0);
			photoId = cursor.getLong(4);
			if (name == null) {
				name = context.getString(android.R.string.unknownName);
			}
			nameTextView.setText(name);
		}

		ImageView photoView = (ImageView) view.findViewById(R.id.grid_contact_photo);
		// A null result (no data row, or a row without an image) also falls back to the default
		// drawable, so a reused cell never keeps an earlier row's photo.
		Bitmap photo = (photoId != 0) ? ContactsUtils.loadContactPhoto(context, photoId, null) : null;
		if (photo != null) {
			photoView.setImageBitmap(photo);
		} else {
			photoView.setImageResource(R.drawable.logs_default_image_l);
		}
		// Only type 2 rows set number; favourites are tagged with a null number.
		view.setTag(new FrequentListActivity.ViewData(iDataTypeTag, contactId, number, name, 0));
	}
}
