package com.sec.android.app.dialertab.calllog;

import android.app.Activity;
import android.content.ContentValues;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.sec.android.app.dialertab.DialerTabActivity;
import com.sec.android.app.dialertab.DockEventReceiver;
import com.sec.android.app.dialertab.R;

public class CallDurationActivity extends Activity {
    
    /**
     * Columns are later read by name through getColumnIndex, so their order here does not affect
     * which value lands in which view.
     */
    private final String[] DURATION_PROJ = new String[] {
        "_id",
        "last_voice",
        "last_video",
        "dial_voice",
        "dial_video",
        "rece_voice",
        "rece_video",
        "all_voice",
        "all_video"
        
    };
    
    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        
        super.onCreate(savedInstanceState);
        
        // Registered under this.toString(); onDestroy passes null under the same key, so both
        // calls must build the key identically.
        DialerTabActivity dialerTabActivity = DialerTabActivity.getInstance();
        if(dialerTabActivity != null)
        {
            dialerTabActivity.registerSubActivity(this.toString(), this);
        }
        
        setContentView(R.layout.call_log_duration);
        setTitle(R.string.call_duration);
        
        //set Call Duration
        Cursor c = getContentResolver().query(Uri.parse("content://logs/duration"), DURATION_PROJ, null, null, null);
        // When the query fails, only a log entry is written and the views keep their layout
        // defaults.
        if(c == null){
            Log.e("Duration", "cursor is null");
        }else{
            // Only the first row is read; the return value of moveToFirst is not checked.
            c.moveToFirst();
            TextView tv = (TextView)findViewById(R.id.last_voicecall_number);
            long duration = c.getLong(c.getColumnIndex("last_voice"));
            tv.setText(formatDuration(duration));
            
            TextView tvVt = (TextView)findViewById(R.id.last_videocall_text);
            TextView tvVtNumber = (TextView)findViewById(R.id.last_videocall_number);
            // Hiding only changes visibility; the hidden video fields are still filled below.
            if(!DialerTabActivity.VT_ENABLE)
            {
                tvVt.setVisibility(View.GONE);
                tvVtNumber.setVisibility(View.GONE);
            }
            duration = c.getLong(c.getColumnIndex("last_video"));
            tvVtNumber.setText(formatDuration(duration));
            
            tv = (TextView)findViewById(R.id.dialled_voicecall_number);
            duration = c.getLong(c.getColumnIndex("dial_voice"));
            tv.setText(formatDuration(duration));
            
            tvVt = (TextView)findViewById(R.id.dialled_videocall_text);
            tvVtNumber = (TextView)findViewById(R.id.dialled_videocall_number);
            if(!DialerTabActivity.VT_ENABLE)
            {
                tvVt.setVisibility(View.GONE);
                tvVtNumber.setVisibility(View.GONE);
            }
            duration = c.getLong(c.getColumnIndex("dial_video"));
            tvVtNumber.setText(formatDuration(duration));
            
            tv = (TextView)findViewById(R.id.received_voicecall_number);
            duration = c.getLong(c.getColumnIndex("rece_voice"));
            tv.setText(formatDuration(duration));
            
            tvVt = (TextView)findViewById(R.id.received_videocall_text);
            tvVtNumber = (TextView)findViewById(R.id.received_videocall_number);
            if(!DialerTabActivity.VT_ENABLE)
            {
                tvVt.setVisibility(View.GONE);
                tvVtNumber.setVisibility(View.GONE);
            }
            duration = c.getLong(c.getColumnIndex("rece_video"));
            tvVtNumber.setText(formatDuration(duration));
            
            tv = (TextView)findViewById(R.id.all_voicecall_number);
            tvVt = (TextView)findViewById(R.id.all_videocall_text);
            tvVtNumber = (TextView)findViewById(R.id.all_videocall_number);
            if(!DialerTabActivity.VT_ENABLE)
            {
                tvVt.setVisibility(View.GONE);
                tvVtNumber.setVisibility(View.GONE);
            }
            duration = c.getLong(c.getColumnIndex("all_voice"));
            tv.setText(formatDuration(duration));
            duration = c.getLong(c.getColumnIndex("all_video"));
            tvVtNumber.setText(formatDuration(duration));
            
            c.close();
        }
    }
    
    @Override
    protected void onResume() {
        // Orientation is requested only when it differs from the current request: sensor while
        // docked, portrait otherwise.
        if (DockEventReceiver.mIsDockConnected) {
            if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_SENSOR)
            {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR); 
            }
        } else {
            if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
            {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }
        super.onResume();
    }
    
    @Override
    protected void onDestroy()
    {
        DialerTabActivity dialerTabActivity = DialerTabActivity.getInstance();
        if(dialerTabActivity != null)
        {
            dialerTabActivity.registerSubActivity(this.toString(), null);
        }
        super.onDestroy();
    }
    
    /**
     * The update has no selection, so all eight columns are zeroed in every row of the table.
     */
    private void resetDurationTable(){
        ContentValues values = new ContentValues();
        values.put("all_video", 0);
        values.put("all_voice", 0);
        values.put("last_video", 0);
        values.put("last_voice", 0);
        values.put("dial_video", 0);
        values.put("dial_voice", 0);
        values.put("rece_video", 0);
        values.put("rece_voice", 0);
        getContentResolver().update(Uri.parse("content://logs/duration"), values, null, null);
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.call_duration_reset_menu, menu);
        MenuItem mu = menu.findItem(R.id.call_duration_reset);
        mu.setIcon(R.drawable.ic_menu_reset);
        return true;
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case R.id.call_duration_reset:{
            // The provider is reset first, then the displayed fields are cleared locally rather
            // than by re-running the query in onCreate.
            resetDurationTable();
            setClearTime();
            return true;
        }
        default:
            return false;
        }
    }
    
    private void setClearTime(){
        TextView tv = (TextView)findViewById(R.id.last_voicecall_number);
        TextView tvVt = (TextView)findViewById(R.id.last_videocall_number);
        // "00:00:00" matches what formatDuration(0) would produce, so cleared fields look the same
        // as a freshly read zero.
        tv.setText("00:00:00");
        tvVt.setText("00:00:00");
        
        TextView tvDialled = (TextView)findViewById(R.id.dialled_voicecall_number);
        TextView tvVtDialled = (TextView)findViewById(R.id.dialled_videocall_number);
        tvDialled.setText("00:00:00");
        tvVtDialled.setText("00:00:00");
        
        TextView tvReceived = (TextView)findViewById(R.id.received_voicecall_number);
        TextView tvVtReceived = (TextView)findViewById(R.id.received_videocall_number);
        tvReceived.setText("00:00:00");
        tvVtReceived.setText("00:00:00");
        
        TextView tvAll = (TextView)findViewById(R.id.all_voicecall_number);
        TextView tvVtAll = (TextView)findViewById(R.id.all_videocall_number);
        tvAll.setText("00:00:00");
        tvVtAll.setText("00:00:00");
    }
    
    /**
     * Treats the value as seconds and splits off hours, then minutes, each padded to two digits;
     * 3725 gives hour 1, remainder 125, min 2, sec 5, so "01:02:05".
     */
    private String formatDuration(long duration ){
        long hour = 0;
        long min = 0;
        long sec = 0;
        
        if(duration >= 3600){
            hour = duration / 3600;
            duration -= hour * 3600;
        }
        if(duration >= 60){
            min = duration / 60;
            duration -= min * 60;
        }
        sec = duration;
        
        StringBuffer durationBuffer = new StringBuffer();
        
        // Padding only adds a leading zero below 10, so 100 hours prints as "100:00:00" with no
        // upper limit.
        if(hour < 10){
            durationBuffer.append("0");
        }
        durationBuffer.append(hour);
        durationBuffer.append(":");
        if(min < 10){
            durationBuffer.append("0");
        }
        durationBuffer.append(min);
        durationBuffer.append(":");
        if(sec < 10){
            durationBuffer.append("0");
        }
        durationBuffer.append(sec);
        return durationBuffer.toString();
    }
}
