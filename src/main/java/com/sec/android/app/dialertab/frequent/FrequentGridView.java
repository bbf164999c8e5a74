/*
 * Grid view that records which cell a touch lands on without taking over the touch. On each down
 * and up event it stores the cell under the finger in position, which is -1
 * (AdapterView.INVALID_POSITION) when no cell is there. It always returns false, so children and
 * normal item clicks still get the event.
 */
package com.sec.android.app.dialertab.frequent;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.AdapterView;
import android.widget.GridView;

public class FrequentGridView extends GridView{    
    static final String TAG = FrequentGridView.class.getSimpleName();    
    int position;
    	
    public FrequentGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Only records the touched position; the event itself is left to the children
        switch(ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_UP:
                // Both actions overwrite the same field, so after a tap it holds the cell under
                // the release point.
                position = pointToPosition((int)ev.getX(), (int)ev.getY());
                Log.i(TAG, "positon : " + position + " action : "+ ev.getAction());
            default:
                break;
        }
        return false;
    }
    
	@Override
	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		super.setOnItemClickListener(listener);
	}
	
	@Override
	public void setOnItemLongClickListener(AdapterView.OnItemLongClickListener listener) {
		super.setOnItemLongClickListener(listener);
	}

}
