/*
 * Binds call-log cursor rows to list rows for the detail-delete screen. The constructor resolves
 * the date, type, duration, number and log-type column indexes once, newView inflates an empty row
 * layout, and bindView fills that row from the current cursor position. formatDate builds the date
 * text: it shows "today" or "yesterday" when it can and otherwise writes the date in the order set
 * by the activity's shared date-format setting, then appends the time from
 * CallLogUtil.setTimeFormat. Durations appear as hours:minutes:seconds only for voice and video
 * entries. One Calendar held by the adapter is reused for each date conversion.
 */
package com.sec.android.app.dialertab.calllog;

import android.content.Context;
import android.database.Cursor;
import android.provider.CallLog;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sec.android.app.dialertab.DialerTabActivity;
import com.sec.android.app.dialertab.R;

import java.util.Calendar;

public class DetailDeleteCursorAdapter extends CursorAdapter {

	int idxDate;
	int idxCallType;
	int idxDuration;
	int idxNumber;
	int idxLogType;

	Calendar mCalendar;
	int mCurrentYear;
	int mCurrentMonth;
	int mCurrentDay;

	public DetailDeleteCursorAdapter(Context context, Cursor c) {
		super(context, c);
		// The indexes are looked up only once, so the cursor given here must already hold these
		// columns; getColumnIndex yields -1 for a missing column.
		idxDate = c.getColumnIndex(CallLog.Calls.DATE);
		idxCallType = c.getColumnIndex(CallLog.Calls.TYPE);
		idxDuration = c.getColumnIndex(CallLog.Calls.DURATION);
		idxNumber = c.getColumnIndex(CallLog.Calls.NUMBER);
		idxLogType = c.getColumnIndex("logtype");

		mCalendar = Calendar.getInstance();
		mCalendar.setTimeInMillis(System.currentTimeMillis());
		mCurrentYear = mCalendar.get(Calendar.YEAR);
		// Calendar.MONTH is zero-based, hence the +1 to get a value from 1 to 12.
		mCurrentMonth = mCalendar.get(Calendar.MONTH) + 1;
		mCurrentDay = mCalendar.get(Calendar.DAY_OF_MONTH);
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup viewGroup) {
		// The row is inflated without a parent and holds no data of its own; bindView fills it
		// each time, so recycled rows are refilled.
		View view = View.inflate(context, R.layout.logdetaildelete_row, null);
		return view;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		if (cursor != null) {
			TextView dateText = (TextView) view
					.findViewById(R.id.detail_item_date);
			TextView durationText = (TextView) view
					.findViewById(R.id.detail_item_duration);
			TextView numberText = (TextView) view
					.findViewById(R.id.detail_item_number);
			ImageView callTypeImageView = (ImageView) view
					.findViewById(R.id.detail_item_type);
			ImageView callLogTypeImageView = (ImageView) view
					.findViewById(R.id.detail_item_logtype);

			long date = cursor.getLong(idxDate);
			long duration = cursor.getLong(idxDuration);
			int callType = cursor.getInt(idxCallType);
			String strNumber = cursor.getString(idxNumber);

			// Special numbers stand for unknown, private and payphone callers
			if (strNumber.equals("-1")) {
				strNumber = view.getResources().getString(R.string.unknown);
			} else if (strNumber.equals("-2")) {
				strNumber = view.getResources().getString(R.string.private_num);
			} else if (strNumber.equals("-3")) {
				strNumber = view.getResources().getString(R.string.payphone);
			}
			numberText.setText(strNumber);
			dateText.setText(formatDate(context, date));

			// Any type other than incoming or missed, outgoing included, gets the dialled icon.
			switch (callType) {
			case CallLog.Calls.INCOMING_TYPE:
				callTypeImageView
						.setImageResource(R.drawable.call_received_voicecall);
				break;
			case CallLog.Calls.MISSED_TYPE:
				callTypeImageView
						.setImageResource(R.drawable.call_missed_voicecall);
				break;
			case CallLog.Calls.OUTGOING_TYPE:
			default:
				callTypeImageView
						.setImageResource(R.drawable.call_dialled_voicecall);
				break;
			}

			// Log types: 100 voice call, 200 and 300 messages, 500 video call
			switch (cursor.getInt(idxLogType)) {
			case 100:
				callLogTypeImageView.setImageResource(R.drawable.logs_list_call);
				durationText.setVisibility(View.VISIBLE);
				durationText.setText(formatDuration(duration));
				break;
			case 200:
				callLogTypeImageView
						.setImageResource(R.drawable.contacts_list_mms_icon_small);
				durationText.setVisibility(View.INVISIBLE);
				break;
			case 300:
				callLogTypeImageView
						.setImageResource(R.drawable.contacts_list_msg_icon_small);
				durationText.setVisibility(View.INVISIBLE);
				break;
			case 500:
				callLogTypeImageView
						.setImageResource(R.drawable.logs_list_video_call);
				durationText.setVisibility(View.VISIBLE);
				durationText.setText(formatDuration(duration));
				break;
			default:
				break;
			}
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Adds nothing to CursorAdapter.getView, which moves the cursor to the position and then
		// calls newView or bindView.
		View view = super.getView(position, convertView, parent);
		return view;
	}

	private String formatDate(Context context, long date) {
		StringBuffer dateBuffer = new StringBuffer();
		if (DateUtils.isToday(date)) {
			dateBuffer.append(context.getResources().getString(R.string.today));
		} else if (DateUtils.isToday(date + DateUtils.DAY_IN_MILLIS)) {
			dateBuffer.append(context.getResources().getString(
					R.string.yesterday));
		} else {
			// Reuses the shared Calendar. The current year, month and day were already copied into
			// fields, so overwriting the Calendar here leaves them intact.
			mCalendar.setTimeInMillis(date);
			int year = mCalendar.get(Calendar.YEAR);
			int month = mCalendar.get(Calendar.MONTH) + 1;
			int day = mCalendar.get(Calendar.DAY_OF_MONTH);

			// The setting only chooses the order of fields; the output always uses slashes and
			// two-digit month and day. For example, month 3 and day 5 under MM-dd-yyyy give
			// "03/05/" followed by the year. Any unrecognised setting falls back to year first.
			if (DialerTabActivity.mDateFormat.equals("MM-dd-yyyy")) {
				if (month < 10) {
					dateBuffer.append("0");
				}
				dateBuffer.append(month);
				dateBuffer.append("/");
				if (day < 10) {
					dateBuffer.append("0");
				}
				dateBuffer.append(day);
				dateBuffer.append("/");
				dateBuffer.append(year);
			} else if (DialerTabActivity.mDateFormat.equals("dd-MM-yyyy")) {
				if (day < 10) {
					dateBuffer.append("0");
				}
				dateBuffer.append(day);
				dateBuffer.append("/");
				if (month < 10) {
					dateBuffer.append("0");
				}
				dateBuffer.append(month);
				dateBuffer.append("/");
				dateBuffer.append(year);
			} else {
				dateBuffer.append(year);
				dateBuffer.append("/");
				if (month < 10) {
					dateBuffer.append("0");
				}
				dateBuffer.append(month);
				dateBuffer.append("/");
				if (day < 10) {
					dateBuffer.append("0");
				}
				dateBuffer.append(day);
			}
		}
		// Every branch, today and yesterday included, gets a space and then the time of day.
		dateBuffer.append(" ");
		dateBuffer.append(CallLogUtil.setTimeFormat(mContext, date));
		return dateBuffer.toString();
	}

	/**
	 * elapsedSeconds is the call-log duration in seconds. For 3725, hours become 1 leaving 125,
	 * minutes become 2 leaving 5, giving "1:02:05". Hours are not zero-padded, so 0 seconds gives
	 * "0:00:00".
	 */
	private String formatDuration(long elapsedSeconds) {
		long minutes = 0;
		long seconds = 0;
		long hours = 0;

		if (elapsedSeconds >= 3600) {
			hours = elapsedSeconds / 3600;
			elapsedSeconds -= hours * 3600;
		}
		if (elapsedSeconds >= 60) {
			minutes = elapsedSeconds / 60;
			elapsedSeconds -= minutes * 60;
		}
		seconds = elapsedSeconds;

		StringBuffer duration = new StringBuffer();
		duration.append(hours);
		duration.append(":");
		if (minutes < 10) {
			duration.append("0");
		}
		duration.append(minutes);
		duration.append(":");
		if (seconds < 10) {
			duration.append("0");
		}
		duration.append(seconds);
		return duration.toString();
	}
}
