/*
 * Static helpers that turn a phone number or contact ID from the call log into an action. Each
 * helper either builds an Intent and starts it through the given Context, or, for blocking and
 * unblocking, reads and writes rows of a reject-number content provider and reports the result in
 * a Toast. The methods share no state, so they can be called in any order. setTimeFormat is also
 * used by the detail-delete list adapter to render the time part of each row's date.
 */
package com.sec.android.app.dialertab.calllog;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.telephony.PhoneNumberUtils;
import android.text.format.DateUtils;
import android.widget.Toast;

import com.sec.android.app.dialertab.R;

public class CallLogUtil {

	public static void makeCall(Context context, String number) {
		Intent intent = null;
		// Numbers that PhoneNumberUtils recognises as URI-style addresses are called through a
		// sip: URI, and all other numbers through a tel: URI.
		if (PhoneNumberUtils.isUriNumber(number)) {
			intent = new Intent(Intent.ACTION_CALL_PRIVILEGED, Uri.fromParts("sip", number, null));
		} else {
			intent = new Intent(Intent.ACTION_CALL_PRIVILEGED, Uri.fromParts("tel", number, null));
		}
		// NEW_TASK is set because the Context may not be an Activity, and starting an activity
		// from a non-Activity context without this flag throws.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	public static void makeVideoCall(Context context, String number) {
		Intent intent = new Intent(Intent.ACTION_CALL_PRIVILEGED, Uri.fromParts("tel", number, null));
		// The boolean "videocall" extra is the only thing that separates this request from a plain
		// tel: call; URI-style addresses get no sip: branch here.
		intent.putExtra("videocall", true);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	public static void editCall(Context context, String number) {
		// ACTION_DIAL opens the dialer with the number filled in but does not place the call, so
		// the user can edit the number first.
		Intent intent = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", number, null));
		context.startActivity(intent);
	}

	public static void createContact(Context context, String number) {
		// Opens the insert-or-edit flow so the user can add the number to a new or an existing
		// contact, prefilled as a mobile number.
		Intent intent = new Intent(Intent.ACTION_INSERT_OR_EDIT, ContactsContract.Contacts.CONTENT_URI);
		intent.putExtra(ContactsContract.Intents.Insert.PHONE, number);
		intent.putExtra(ContactsContract.Intents.Insert.PHONE_TYPE,
				ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
		intent.setType(ContactsContract.RawContacts.CONTENT_ITEM_TYPE);
		context.startActivity(intent);
	}

	public static void viewContact(Context context, int contactID) {
		StringBuffer bufId = new StringBuffer();
		bufId.append("content://com.android.contacts/contacts/");
		bufId.append(String.valueOf(contactID));
		Intent intent = new Intent(Intent.ACTION_VIEW,
				Uri.parse(bufId.toString()));
		context.startActivity(intent);
	}

	/**
	 * Method to block a contact; the reject list holds at most 30 numbers
	 */
	public static void blockContact(Context context, String number) {
		Context mContext = context;
		int nRejectDBsize = 0;
		String[] strProjection = { "reject_number" };
		// Only the number of rows matters here, so the cursor is closed right after getCount.
		Cursor mCursor = context.getContentResolver().query(
				Uri.parse("content://com.sec.android.app.callsetting.allcalls/reject_num"),
				strProjection, null, null, null);
		// If the query returns null, nothing is inserted and no Toast is shown.
		if (mCursor != null) {
			nRejectDBsize = mCursor.getCount();
			mCursor.close();
			// A count of exactly 30 shows the list-full message instead of inserting the number.
			if (nRejectDBsize == 30) {
				Toast.makeText(mContext, R.string.rejectlist_full,
						Toast.LENGTH_SHORT).show();
			} else {
				ContentValues mValue = new ContentValues();
				mValue.put("reject_number", number);
				mValue.put("reject_checked", 1);
				context.getContentResolver().insert(
						Uri.parse("content://com.sec.android.app.callsetting.allcalls/reject_num"),
						mValue);
				Toast.makeText(context,
						R.string.added_block, Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Method to unblock a contact
	 */
	public static void unblockContact(Context context, String number) {
		// Deletes every reject row whose number equals the argument exactly, passing the number as
		// a selection argument. The done Toast is shown whatever the delete count, including zero.
		String strWhere = "reject_number" + "=?";
		context.getContentResolver().delete(
				Uri.parse("content://com.sec.android.app.callsetting.allcalls/reject_num"),
				strWhere, new String[] { number });
		Toast.makeText(context, R.string.done_removed,
				Toast.LENGTH_SHORT).show();
	}

	/**
	 * Method to send a Message
	 */
	public static void makeSms(Context context, String number) {
		Intent mSms = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("sms",
				number, null));
		context.startActivity(mSms);
	}

	/**
	 * Method to send the contact's name and number in a message
	 */
	public static void sendContactInfo(Context context, String name,
			String number) {
		StringBuffer infoBuffer = new StringBuffer();

		// A non-empty name that equals the number, ignoring case, is replaced by the no-name
		// string, so the body becomes that text, ", ", then the number instead of repeating the
		// number. Null or empty names are appended as they are.
		if (!(name == null || name.length() == 0)) {
			if (name.equalsIgnoreCase(number)) {
				name = context.getString(R.string.no_name);
			}
		}

		infoBuffer.append(name);
		infoBuffer.append(", ");
		infoBuffer.append(number);
		Intent intent = new Intent(Intent.ACTION_SEND);
		// setAction replaces ACTION_SEND, so the intent is sent as ACTION_VIEW with the SMS/MMS
		// directory type and the text in the sms_body extra.
		intent.setAction(Intent.ACTION_VIEW);
		intent.setType("vnd.android-dir/mms-sms");
		intent.putExtra("sms_body", infoBuffer.toString());
		context.startActivity(intent);
	}

	/**
	 * Method to return the time in the required format
	 */
	public static String setTimeFormat(Context context, long date) {
		StringBuffer dateBuffer = new StringBuffer();
		// Only the time of day is formatted, with abbreviated fields and capitalised AM/PM.
		// NO_NOON and NO_MIDNIGHT keep 12:00 as digits rather than words.
		int baseFormatFlags = DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_NO_MIDNIGHT
				| DateUtils.FORMAT_NO_NOON | DateUtils.FORMAT_CAP_AMPM;
		dateBuffer.append(DateUtils.formatDateTime(
				context, date, baseFormatFlags | DateUtils.FORMAT_SHOW_TIME));
		return dateBuffer.toString();
	}
}
