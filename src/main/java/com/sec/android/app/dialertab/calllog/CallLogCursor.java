/*
 * Wraps a call-log query, sorted newest first, in a cursor that puts a day-header row before each
 * group of log rows from the same day. The constructor queries the provider, walks every row once,
 * and builds a list of IdxData entries. A non-negative idx names a row of the wrapped cursor. A
 * negative idx names a slot in strSeparatorArray, which holds that day's label. onMove only
 * records the requested position in mIndex. Most getters then look up the entry at mIndex, move
 * the wrapped cursor to its idx, and read the column there.
 */
package com.sec.android.app.dialertab.calllog;

import android.content.ContentResolver;
import android.content.Context;
import android.database.AbstractCursor;
import android.database.Cursor;
import android.text.format.DateUtils;
import android.util.Log;

import com.sec.android.app.dialertab.DialerTabActivity;
import com.sec.android.app.dialertab.R;

import java.util.ArrayList;
import java.util.Calendar;

public class CallLogCursor extends AbstractCursor {
	
	/**
	 * Wrapped query cursor. Every getter repositions it, so its position between calls carries no
	 * meaning.
	 */
	Cursor mCursor;
	/**
	 * Position in idxDataArrayList, set by onMove and read by every value getter.
	 */
	private int mIndex =0;

	/**
	 * Day labels indexed by the negated separator idx. Slot 0 is never filled because separators
	 * are numbered from -1.
	 */
	private String[] strSeparatorArray = null;
	/**
	 * One entry per exposed row; its size is what getCount reports.
	 */
	private ArrayList<IdxData> idxDataArrayList = null;
	/**
	 * Column numbers used by the getters. "count" and "isSep" are not in the query projection;
	 * they are served by special cases in the getters.
	 */
	private static final String[] COLUMN_NAMES = {
		"_id",
		"name",
		"number",
		"date",
		"type",
		"count",
		"isSep",
		"contactid",
		"logtype",
		"duration",
		"name_reversed"};
	/**
	 * Shared with formatDate, which overwrites its time on every call.
	 */
	Calendar mCalendar = null;
	
	public CallLogCursor(Context context, String strFilter, String[] strArgs) {
		mCalendar = Calendar.getInstance();
		strSeparatorArray = null;
		idxDataArrayList = new ArrayList<IdxData>();
	    fetchCallLog(context, strFilter, strArgs);
	}

	@Override
	public void close(){
		Log.i("CallLogCursor", "close() : " + this.hashCode());
		strSeparatorArray = null;
		if (idxDataArrayList != null) {
			idxDataArrayList.clear();
			idxDataArrayList = null;
		}
		if (mCursor != null) {
			mCursor.close();
			mCursor = null;
		}
		super.close();
	}
	
	private void fetchCallLog(Context context, String strFilter, String[] strArgs){
		ContentResolver resolver = context.getContentResolver();
		final String[] projection = {
				"_id",
				"name",
				"number",
				"date",
				"type",
				"contactid",
				"logtype",
				"duration",
				"name_reversed"};

		// A null filter returns every log row.
		if ( strFilter == null ) {
			mCursor = resolver.query(LogsDBProvider.CONTENT_URI, projection, null, null, "date DESC");
		} else {
			mCursor = resolver.query(LogsDBProvider.CONTENT_URI, projection, strFilter, strArgs, "date DESC");
		}
		if ( mCursor != null ) {
			int iCount = mCursor.getCount();
			if (iCount != 0 ) {
				// Each row adds at most one separator, so count+1 slots are always enough,
				// counting the unused slot 0.
				strSeparatorArray = new String[iCount+1];
				int idxDate = mCursor.getColumnIndex("date");
				String strPrevDay = null;
				int iIdxCount = 0;
				// Starts at 1 so that the first separator is -1 and cannot be confused with row 0.
				int iSepCount = 1;
				mCursor.moveToFirst();
				// A new day inserts a separator row (negative index into strSeparatorArray) before the log row
				do {
					long date = mCursor.getLong(idxDate);
					String sFormattedDate = formatDate(context, date);
					// Trace for three rows labelled today, today, yesterday: the entries become
					// -1, 0, 1, -2, 2, with strSeparatorArray[1] holding today's label and [2]
					// yesterday's, so getCount is 5.
					if( strPrevDay != null && strPrevDay.compareTo(sFormattedDate) == 0) {
						IdxData idx = new IdxData(iIdxCount++);
						idxDataArrayList.add(idx);
					} else {
						strPrevDay = sFormattedDate;
						IdxData idx = new IdxData(-iSepCount);
						idxDataArrayList.add(idx);
						strSeparatorArray[iSepCount++] = strPrevDay;
						idx = new IdxData(iIdxCount++);
						idxDataArrayList.add(idx);
					}
				} while(mCursor.moveToNext());
				// Rewinds the wrapped cursor after the scan that left it past the last row.
				mCursor.moveToFirst();
			}
		}
	}
	@Override 
	public boolean onMove(int oldPosition, int newPosition) {
		boolean rc = false;
		// Only mIndex changes here; the wrapped cursor is moved later by each getter.
		if (newPosition < idxDataArrayList.size()) {
			mIndex = newPosition;
			rc = true;
		} 
		return rc;
	}
	
	@Override
	public int getColumnIndex(String columnName) {
		// Names are matched to their position in COLUMN_NAMES. "_id" is not tested here, so it
		// falls through to the superclass lookup over getColumnNames.
		if ( columnName == null ) {
			return -1;
        } else if ( columnName.equals(COLUMN_NAMES[1]) ) {
            return 1;
        } else if ( columnName.equals(COLUMN_NAMES[2]) ) {
            return 2;
        } else if ( columnName.equals(COLUMN_NAMES[5]) ) {
            return 5;
        } else if ( columnName.equals(COLUMN_NAMES[3]) ) {
            return 3;
        } else if ( columnName.equals(COLUMN_NAMES[4]) ) {
            return 4;
        } else if ( columnName.equals(COLUMN_NAMES[6]) ) {
            return 6;   
        } else if ( columnName.equals(COLUMN_NAMES[7]) ) {
            return 7;   
        } else if ( columnName.equals(COLUMN_NAMES[8]) ) {
        	return 8;
        } else if ( columnName.equals(COLUMN_NAMES[9]) ) {
        	return 9;
        } else if ( columnName.equals(COLUMN_NAMES[10]) ) {
        	return 10;
        }
		return super.getColumnIndex(columnName);
	}
	
	@Override
	public int getColumnIndexOrThrow(String columnName) {
		return super.getColumnIndexOrThrow(columnName);
	}
	
	@Override
	public String[] getColumnNames() {
		return COLUMN_NAMES;
	}
	
	@Override
	public int getCount() {
		return idxDataArrayList.size();
	}
	
	@Override
	public double getDouble(int column) {
		return 0;
	}
	
	@Override
	public float getFloat(int column) {
		// The value is looked up by name in the wrapped cursor, using the name stored at that
		// position in COLUMN_NAMES.
		mCursor.moveToPosition(idxDataArrayList.get(mIndex).idx);
		return mCursor.getFloat(mCursor.getColumnIndex(COLUMN_NAMES[column]));
	}
	
	@Override
	public int getInt(int column){
		int val = 0;
		// Only columns 0, 4, 6, 7 and 8 are read; any other column returns 0.
		switch( column) {
			case 0:
					IdxData temp = idxDataArrayList.get(mIndex);
					mCursor.moveToPosition(temp.idx);
					int idxType = mCursor.getColumnIndex("_id");
					val = mCursor.getInt(idxType);
				break;			
			case 4:
					IdxData temp1 = idxDataArrayList.get(mIndex);
					mCursor.moveToPosition(temp1.idx);
					int idxType1 = mCursor.getColumnIndex("type");
					val = mCursor.getInt(idxType1);
				break;
			case 6:
					IdxData temp2 = idxDataArrayList.get(mIndex);
					mCursor.moveToPosition(temp2.idx);
					// Returns the raw idx, so a negative result marks a separator row.
					val = temp2.idx;
	            break;
			case 7:
					IdxData temp4 = idxDataArrayList.get(mIndex);
					mCursor.moveToPosition(temp4.idx);
					int idxType2 = mCursor.getColumnIndex("contactid");
					val = mCursor.getInt(idxType2);
				break;
			case 8:
					IdxData temp5 = idxDataArrayList.get(mIndex);
					mCursor.moveToPosition(temp5.idx);
					int idxType3 = mCursor.getColumnIndex("logtype");
					val = mCursor.getInt(idxType3);
				break;
		}
		return val;
	}
	
	@Override
	public long getLong(int column) {
        long longData = 0;

		int idx = 0;
		switch( column) {
        	case 0:
				{
					IdxData temp = idxDataArrayList.get(mIndex);
					mCursor.moveToPosition(temp.idx);
				
					// A separator entry has no row in the wrapped cursor, so its id is reported as
					// 0.
					if( temp.idx >= 0 ){
						idx = mCursor.getColumnIndex("_id");
						longData = mCursor.getLong(idx);
					} else {
						longData = 0;
					}
					break;
				}
        	case 3:
				{
					IdxData temp = idxDataArrayList.get(mIndex);
					mCursor.moveToPosition(temp.idx);
					
					idx = mCursor.getColumnIndex("date");
					longData = mCursor.getLong(idx);
				}
        		break;
        	
        	case 9:
				{
					IdxData temp = idxDataArrayList.get(mIndex);
					mCursor.moveToPosition(temp.idx);
					// Separator rows report a duration of 0, the same way as the id column.
					if( temp.idx >= 0 ){
						idx = mCursor.getColumnIndex("duration");
						longData = mCursor.getLong(idx);
					} else {
						longData = 0;
					}
					break;
				}
		}
		return longData;
	}
	
	@Override
	public short getShort(int column) {
	    return 0;
	}
	
	@Override
	public String getString(int column) {
		String str = null;
		int idx = 0;


		// Columns 1, 2, 6 and 10 are read; "count" (5) and any other column give null.
		switch( column) {
		case 1:
					IdxData temp = idxDataArrayList.get(mIndex);
					mCursor.moveToPosition(temp.idx);
				
					idx = mCursor.getColumnIndex("name");
					str = mCursor.getString(idx);
				break;
		case 2:
					IdxData temp1 = idxDataArrayList.get(mIndex);
					mCursor.moveToPosition(temp1.idx);
				
					idx = mCursor.getColumnIndex("number");
					str = mCursor.getString(idx);
				break;
		case 5:
				str = null;
				break;
				
		case 6:
				{
					IdxData temp2 = idxDataArrayList.get(mIndex);
					mCursor.moveToPosition(temp2.idx);
					// Negating the idx gives the slot; for example, idx -2 reads
					// strSeparatorArray[2]. Log rows return null for this column.
					if( temp2.idx < 0 ) {
						str = strSeparatorArray[-temp2.idx];
					} else {
						str = null;
					}
				}
	            break;
		case 10:
			{
				IdxData temp2 = idxDataArrayList.get(mIndex);
				mCursor.moveToPosition(temp2.idx);
						
				idx = mCursor.getColumnIndex("name_reversed");
				str = mCursor.getString(idx);
			}
		}
		return str;
	}
	
	@Override
	public boolean isNull(int column) {
		String str = null;
		int idx = 0;


		// Only the string columns 1, 2 and 10 are read. Column 5 and every other column leave str
		// null and so report true.
		IdxData temp = idxDataArrayList.get(mIndex);
		mCursor.moveToPosition(temp.idx);
		switch( column) {
		case 1:
					idx = mCursor.getColumnIndex("name");
					str = mCursor.getString(idx);
					break;
		case 2:
					idx = mCursor.getColumnIndex("number");
					str = mCursor.getString(idx);
					break;
		case 5:
				str = null;
				break;
		case 10:
			{
				idx = mCursor.getColumnIndex("name_reversed");
				str = mCursor.getString(idx);
			}
		}
		return str == null;
	}
	
	/**
	 * Builds the day key used to group rows. It returns the "today" or "yesterday" resource text,
	 * or else a numeric date joined by slashes, with the month and day padded to two digits.
	 */
	private String formatDate(Context context, long date){
		StringBuffer dateBuffer = new StringBuffer();
		
		if (DateUtils.isToday(date)){
			dateBuffer.append(context.getResources().getString(R.string.today));
		} else if (DateUtils.isToday(date + DateUtils.DAY_IN_MILLIS)) {
			dateBuffer.append(context.getResources().getString(R.string.yesterday));
		} else {
			mCalendar.setTimeInMillis(date);
			int year = mCalendar.get(Calendar.YEAR);
			// Calendar.MONTH counts from 0, so 1 is added. For example, day 5 of month index 2
			// with "dd-MM-yyyy" yields "05/03/" followed by the year.
			int month = mCalendar.get(Calendar.MONTH) + 1;
			int day = mCalendar.get(Calendar.DAY_OF_MONTH);
			
			if (DialerTabActivity.mDateFormat.equals("MM-dd-yyyy")){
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
			} else if (DialerTabActivity.mDateFormat.equals("dd-MM-yyyy")){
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

		return dateBuffer.toString();

	}
	
	/**
	 * A position in the merged row list: a negative value selects a separator label, and a
	 * non-negative value selects a row of the wrapped cursor.
	 */
	public static class IdxData {
		int idx;
		public IdxData(int index) {
			this.idx = index;
		}
	}
}
