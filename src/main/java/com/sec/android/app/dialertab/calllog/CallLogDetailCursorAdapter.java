/*
 * Binds the rows of a call-log detail list, showing date, number, call-direction icon, log-type
 * icon and, for two log types, a duration. Column indices are read once from the constructor's
 * cursor. formatDate shows today and yesterday as labels and other days in the field order set by
 * DialerTabActivity.mDateFormat, followed by the time. formatDuration turns a count of seconds
 * into hours, minutes and seconds.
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

public class CallLogDetailCursorAdapter extends CursorAdapter {

	Context mContext = null;
	Calendar mCalendar;
	/**
	 * Resolved from the constructor's cursor, so any later cursor must keep the same column names.
	 */
	int idxDate, idxCallType, idxDuration, idxNumber, idxLogType;
	
	public CallLogDetailCursorAdapter(Context context, Cursor c) {
		super(context, c);
		idxDate = c.getColumnIndex("date");
		idxCallType = c.getColumnIndex("type");
		idxDuration = c.getColumnIndex("duration");
		idxNumber = c.getColumnIndex("number");
		idxLogType = c.getColumnIndex("logtype"); 
		// Shared across calls: formatDate overwrites its time with each older date it splits into
		// fields.
		mCalendar = Calendar.getInstance();
		mCalendar.setTimeInMillis(System.currentTimeMillis());
		mContext = context;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		if(cursor == null) {
			return;
		}
		
		TextView dateText = (TextView) view.findViewById(R.id.detail_item_date);
		
		TextView durationText = (TextView) view.findViewById(R.id.detail_item_duration);		
		
		TextView numberText = (TextView) view.findViewById(R.id.detail_item_number);
		
		ImageView callTypeImageView = (ImageView) view.findViewById(R.id.detail_item_type);
		ImageView callLogTypeImageView = (ImageView) view.findViewById(R.id.detail_item_logtype);
		
		long date = cursor.getLong(idxDate);
		long duration = cursor.getLong(idxDuration);
		int callType = cursor.getInt(idxCallType);
		String strNumber = cursor.getString(idxNumber);
		// The sentinel codes -1, -2 and -3 become localized labels instead of being shown as
		// numbers.
		if (strNumber.equals("-1")){
			strNumber = view.getResources().getString(R.string.unknown);
		}
		else if (strNumber.equals("-2")){
			strNumber = view.getResources().getString(R.string.private_num);
		}
		else if (strNumber.equals("-3")){
			strNumber = view.getResources().getString(R.string.payphone);
		}
		
		dateText.setText(formatDate(context, date));
		
		
		numberText.setText(strNumber);
		switch (callType) {
	    case CallLog.Calls.INCOMING_TYPE:
	    	callTypeImageView.setImageResource(R.drawable.call_received_voicecall);
	        break;
	    case CallLog.Calls.MISSED_TYPE:
	    	callTypeImageView.setImageResource(R.drawable.call_missed_voicecall);
	        break;
	    default:
	    	callTypeImageView.setImageResource(R.drawable.call_dialled_voicecall);
	        break;
	    }
		// logtype 100 and 500 show the call duration. 200 and 300 hide it with INVISIBLE, which
		// keeps its space in the row. Other values leave the duration view untouched.
		switch (cursor.getInt(idxLogType))
          {
              case 100:
              	callLogTypeImageView.setImageResource(R.drawable.logs_list_call);
              	durationText.setVisibility(View.VISIBLE);
				durationText.setText(formatDuration(duration));
              	break;
              case 500:
              	callLogTypeImageView.setImageResource(R.drawable.logs_list_video_call);
              	durationText.setVisibility(View.VISIBLE);
				durationText.setText(formatDuration(duration));
              	break;
              case 200:
          		callLogTypeImageView.setImageResource(R.drawable.contacts_list_mms_icon_small);
          		durationText.setVisibility(View.INVISIBLE);
          		break;                  		
              case 300:
          	 	callLogTypeImageView.setImageResource(R.drawable.contacts_list_msg_icon_small);
          	 	durationText.setVisibility(View.INVISIBLE);
          	 	break;
         default:
         	break;
          }
		
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView != null) {
			convertView = View.inflate(mContext, R.layout.call_log_seperator_detail, null);
		}
		return super.getView(position, convertView, parent);
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup viewGroup) {
		return View.inflate(context, R.layout.call_log_seperator_detail, null);
	}
	
	/**
	 * A date counts as yesterday when adding one day makes it today. For older dates, month 3 and
	 * day 7 print as 03/07/ then the year under MM-dd-yyyy, as 07/03/ then the year under
	 * dd-MM-yyyy, and as the year then /03/07 under any other format. The month gets +1 because
	 * Calendar months are zero-based. A space and the time from CallLogUtil end every result.
	 */
	private String formatDate(Context context, long date)
	{
		StringBuffer dateBuffer = new StringBuffer();
		if (DateUtils.isToday(date))
		{
			dateBuffer.append(context.getResources().getString(R.string.today));
		}
		else if (DateUtils.isToday(date + DateUtils.DAY_IN_MILLIS))
		{
			dateBuffer.append(context.getResources().getString(R.string.yesterday));
		} else {           
			mCalendar.setTimeInMillis(date);
			int year = mCalendar.get(Calendar.YEAR);
			int month = mCalendar.get(Calendar.MONTH) + 1;
			int day = mCalendar.get(Calendar.DATE);
			
			if (DialerTabActivity.mDateFormat.equals("MM-dd-yyyy")) { 
				if (month < 10)
				{
					dateBuffer.append("0");	
				}
				dateBuffer.append(month);
				dateBuffer.append("/");
				if (day < 10)
				{
					dateBuffer.append("0");	
				}
				dateBuffer.append(day);
				dateBuffer.append("/");
				dateBuffer.append(year);
			} else if (DialerTabActivity.mDateFormat.equals("dd-MM-yyyy")) {         
				if (day < 10)
				{
					dateBuffer.append("0");	
				}
				dateBuffer.append(day);
				dateBuffer.append("/");
				if (month < 10)
				{
					dateBuffer.append("0");	
				}
				dateBuffer.append(month);
				dateBuffer.append("/");
				dateBuffer.append(year);
			} else {      
				dateBuffer.append(year);
				dateBuffer.append("/");
				if (month < 10)
				{
					dateBuffer.append("0");	
				}
				dateBuffer.append(month);
				dateBuffer.append("/");
				if (day < 10)
				{
					dateBuffer.append("0");	
				}
				dateBuffer.append(day);
			}
		}
		dateBuffer.append(" ");
		dateBuffer.append(CallLogUtil.setTimeFormat(mContext, date));
		return dateBuffer.toString();
	}
	
	/**
	 * Example: 3725 seconds gives 1 hour with 125 left, then 2 minutes with 5 left, printed as
	 * 1:02:05. Hours are not padded and are not capped at 24; minutes and seconds are padded to
	 * two digits.
	 */
	private String formatDuration(long elapsedSeconds) {		
	    long hours = 0;
	    long minutes = 0;
	    long seconds = 0;
	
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
