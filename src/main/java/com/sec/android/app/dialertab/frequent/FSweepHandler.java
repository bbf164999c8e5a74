/*
 * Decides which rows of the frequent-contacts list can be swept and paints the action bar behind a
 * swept row. The list view calls onDefineSweepAction to turn sweeping on or off per row,
 * onDrawSweepActionBar on each frame with a signed progress, and onListShouldDrawSelector to
 * decide about the selector. Each callback rebuilds the row through the activity's adapter to read
 * its ViewData tag. Positive progress paints the message background and icon, negative progress
 * the call ones, and drawFadingText fades in the label. Icon bounds are cached per row height.
 */
package com.sec.android.app.dialertab.frequent;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.util.Log;
import android.view.View;

import com.prinedex.tiffany.widget.TFSweepActionListView;
import com.sec.android.app.dialertab.R;

public class FSweepHandler implements TFSweepActionListView.SweepActionBarCallback {

	private final static String TAG = "FSweepHandler";
	private Context mContext = null;
	/**
	 * Scratch rect reused by adjustDrawableBound so no Rect is allocated while drawing.
	 */
	private Rect mTempRect = new Rect();
	private Drawable mMsgIcon;
	private Drawable mMsgBg;
	private Drawable mCallIcon;
	private Drawable mCallBg;
	private String mCallText;
	private String mWrongCallText;
	private String mMsgText;
	private float mDensityScale;
	/**
	 * Row height the bounds were last set for; starting at 0 forces setup on the first drawn
	 * frame.
	 */
	private int mLastDrawRcHeight = 0;
	/**
	 * Stays 0 until the first bounds setup; it also right-aligns the call icon in
	 * onDrawSweepActionBar.
	 */
	private int mWidthPadding = 0;
	
	public FSweepHandler(Context context) {
		mContext = context;
		initResources();
	}
	
	/**
	 * The density converts the dp constants used for padding and text placement into pixels.
	 */
	private void initResources() {
		mMsgIcon = mContext.getResources().getDrawable(R.drawable.contact_icon_makemsg);
		mMsgBg = mContext.getResources().getDrawable(R.drawable.sweeplist_message_tab);
		mCallIcon = mContext.getResources().getDrawable(R.drawable.contact_icon_makecall);
		mCallBg = mContext.getResources().getDrawable(R.drawable.sweeplist_call_tab);
		
		mCallText = mContext.getText(R.string.abs_call).toString();
		mWrongCallText = mContext.getText(R.string.no_number).toString();
		mMsgText = mContext.getText(R.string.abs_message).toString();
		mDensityScale = mContext.getResources().getDisplayMetrics().density;
	}
	
	/**
	 * Puts the icon at the left inset and centres it vertically. Example: density 2.0 gives
	 * padding (int)20.5 = 20; with height 100 and an icon 48 high, the offset is 26, so top is 26
	 * and bottom is 74.
	 */
	private void adjustDrawableBound(Drawable drawable, int height) {
		mWidthPadding = (int)(10.0f * mDensityScale + 0.5f);
		mTempRect.left = mWidthPadding;
		mTempRect.right = mWidthPadding + drawable.getIntrinsicWidth();
		mTempRect.top = 0;
		mTempRect.bottom = drawable.getIntrinsicHeight();
		mTempRect.offset(0, (height - drawable.getIntrinsicHeight()) / 2);
		drawable.setBounds(mTempRect);		
	}
	
	/**
	 * Backgrounds fill the full row height but keep their intrinsic width, so onDrawSweepActionBar
	 * slides them with canvas translations.
	 */
	private void setupDrawablesBound(int height) {
		mMsgBg.setBounds(0, 0, mMsgBg.getIntrinsicWidth(), height);
		mCallBg.setBounds(0, 0, mCallBg.getIntrinsicWidth(), height);
		Log.d(TAG, "he = "+height);
		Log.d(TAG, "mMsgBg.getIntrinsicWidth() = "+mMsgBg.getIntrinsicWidth());
		
		adjustDrawableBound(mMsgIcon, height);
		adjustDrawableBound(mCallIcon, height);
	}
	
    @Override
    public TFSweepActionListView.SweepActionBarInfo onDefineSweepAction(int position) {
        TFSweepActionListView.SweepActionBarInfo info = new TFSweepActionListView.SweepActionBarInfo();
        // The view is a freshly bound copy from the adapter, used only to read its tag.
        View item = getCurrentSweepingView(position);
		
		FrequentListActivity.ViewData viewData = (FrequentListActivity.ViewData) item.getTag();
		int tag = viewData.iSepTag;
		// separator rows cannot be swept
		switch (tag){
        case -15:
        case -10:
        case 0:
            info.allowLeftToRightSweep = false;
            info.allowRightToLeftSweep = false;
            break;
        default:
            info.allowLeftToRightSweep = true;
            info.allowRightToLeftSweep = true;
            break;
		}
        return info;	
    }

    @Override
    public void onDrawSweepActionBar(Context ctx, int itemIndex,
            float progress, int sweepState, Rect rc, Canvas canvas) {
        if(Log.isLoggable(TAG, Log.DEBUG))
            Log.d(TAG, "onDrawSweepActionBar(), itemIndex:" + itemIndex + ", progress:" + progress + ", sweepState:" + sweepState);
        
        // Stays true unless a lookup below finds no usable number; it chooses between the action
        // label and the no-number label.
        boolean isCallable = true;
        View item = getCurrentSweepingView(itemIndex);
		// separator rows and the first row have no sweep action bar
		FrequentListActivity.ViewData viewdata = (FrequentListActivity.ViewData) item.getTag();
		if (viewdata.iSepTag == 0
			||viewdata.iSepTag == -10
			||viewdata.iSepTag == -15
			||itemIndex == 0) {
			return;
		}
		
		
		boolean dragging = false;
		// Only in state 1 is the opposite side's icon drawn, fading out.
		if (sweepState == 1) {
			dragging = true;
		}
        	
        
        // Bounds are recomputed only when the row height changes.
        if (mLastDrawRcHeight != rc.height()) {
        	setupDrawablesBound(rc.height());
        	mLastDrawRcHeight = rc.height();
        }

        // At progress 0 nothing is drawn; the sign of progress picks the side.
        if(progress != 0) {
        	
        	// To judge if is callable 
        	
        	if (viewdata.iSepTag == 1) {
	            Cursor phoneNumberCur = mContext.getContentResolver().query(
					Phone.CONTENT_URI,
					new String[] { Phone.NUMBER ,Phone.IS_SUPER_PRIMARY }, Phone.CONTACT_ID +" = "+viewdata.contact_id, null, null);

		        	
				if(phoneNumberCur != null) {
			        if (phoneNumberCur.getCount() == 0) {
			        	isCallable = false;
		        	}
					
					phoneNumberCur.close();
				}
        	}else if (viewdata.iSepTag == 2) {
	            // Rows tagged 2 carry a raw number, compared against the localized labels for
	            // unknown, private and payphone callers.
	            String number = viewdata.number;
	            if (number.equals(mContext.getResources().getString(R.string.unknown)) 
	            	||number.equals(mContext.getResources().getString(R.string.private_num)) 
	            	||number.equals(mContext.getResources().getString(R.string.payphone))) {
	               	isCallable = false;
	            }        		
            }
            if(progress > 0.0)
            {
            	final float finalProgress = progress;
                int ss = canvas.save();
                // Alpha rises from 204 at progress 0 toward 255 as progress nears 1.
                mMsgBg.setAlpha((int)(204.0F + 50.999996F * finalProgress));
                // Slides the background left by progress × (background width − row width).
                // Example: width 600, row 480, progress 0.5 gives a shift of −60.
                canvas.translate(-finalProgress * (mMsgBg.getIntrinsicWidth() - rc.width()), 0f);
                mMsgBg.draw(canvas);
                canvas.restoreToCount(ss);
                
                if (dragging) {
	                // fade icon
	                float opa = 1.0f - (finalProgress * 5);
	                if (opa < 0.05) {
	                	opa = 0.0f;
	                }
	                
	                ss = canvas.save();
	                // Shifts the call icon so that, with the left inset already in its bounds, it
	                // ends one inset short of the row's right edge.
	                canvas.translate(rc.width() - (mCallIcon.getIntrinsicWidth() + mWidthPadding * 2), 0f);
	                mCallIcon.setAlpha((int)(opa * 255));
	                mCallIcon.draw(canvas);
	                canvas.restoreToCount(ss);
                }
                
                mMsgIcon.setAlpha(255);
                mMsgIcon.draw(canvas);
                
                // Label opacity stays 0 up to progress 0.24, then rises linearly and snaps to 1
                // above about 0.84. Example: progress 0.6 gives 0.5.
                float opa = (finalProgress - 0.2f) * 1.25f;
                if (opa < 0.05) {
                	opa = 0.0f;
                }
                else if (opa > 0.8) {
                	opa = 1.0f;
                }

                if (isCallable) {
                	drawFadingText(canvas, mMsgText, opa, false);
                }
                else {
                	drawFadingText(canvas, mWrongCallText, opa, false);
                }
            } 
            else 
            {
            	// Negated, so the call side uses the same positive 0 to 1 range as the message
            	// side.
            	final float finalProgress = -1.0f * progress;
                int ss = canvas.save();
               
                mCallBg.setAlpha((int)(204.0F + 50.999996F * finalProgress));
                // The shift is (background width − row width) × (p − 1): at p = 1 there is none;
                // with width 600, row 480 and p = 0.5 it is −60.
                canvas.translate((mCallBg.getIntrinsicWidth() - rc.width()) * (finalProgress - 1), 0f);
                mCallBg.draw(canvas);
                canvas.restoreToCount(ss);

                ss = canvas.save();
                canvas.translate(rc.width() - (mCallIcon.getIntrinsicWidth() + mWidthPadding * 2), 0f);
                mCallIcon.setAlpha(255);
                mCallIcon.draw(canvas);
                canvas.restoreToCount(ss);

                if (dragging) {
	                // fade icon
	                float opa = 1.0f - (finalProgress * 5);
	                if (opa < 0.05) {
	                	opa = 0.0f;
	                }
                
	                // The message icon keeps its left-inset bounds, so it needs no translation
	                // here.
	                mMsgIcon.setAlpha((int)(opa * 255));
	                mMsgIcon.draw(canvas);
                }
                
                float opa = (finalProgress - 0.2f) * 1.25f;
                if (opa < 0.05) {
                	opa = 0.0f;
                }
                else if (opa > 0.8) {
                	opa = 1.0f;
                }

                if (isCallable) {
                	drawFadingText(canvas, mCallText, opa, true);
                }
                else {
                	drawFadingText(canvas, mWrongCallText, opa, true);
                }
            }
        }
    }
    
    /**
     * Text uses fixed dp positions regardless of the row: size 25dp, baseline 40dp, x 170dp, or
     * 50dp when direction is true (the call side).
     */
    private void drawFadingText(Canvas canvas, String text, float opa, boolean direction) {
    	if (Log.isLoggable(TAG, Log.DEBUG)) {
        	Log.d(TAG, "x = "+mMsgBg.getBounds().centerX());
        }
        int ss = canvas.save();
        float textViewTextSize = 25f * mDensityScale;
        float x = 170f * mDensityScale;
        float y = 40f * mDensityScale;
        if (direction == true) {
        	x =  50f * mDensityScale;
        }
        Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DEV_KERN_TEXT_FLAG);
        textPaint.setTextSize(textViewTextSize);
		int textcolor = 0xffffff;
		int shadowColor = 0x000000;
		
		if (Log.isLoggable(TAG, Log.DEBUG)) {
		Log.d("wangear", "opa = "+opa);
		}
		
    	// Adds the opacity as the alpha byte. Example: opa 0.5 gives 127, so the text colour is
    	// 0x7FFFFFFF; opa 1 shifts 255 into the sign bit, which still yields the ARGB pattern
    	// 0xFFFFFFFF.
    	textcolor = textcolor + ((int)(opa * 255) << 24);
		shadowColor = shadowColor + ((int)(opa * 255) << 24);
		
		if (Log.isLoggable(TAG, Log.DEBUG)) {
		Log.d("wangear", "textcolor = "+Integer.toHexString(textcolor));
		}
		
		
		if (Log.isLoggable(TAG, Log.DEBUG)) {
		Log.d("wangear", "shadowColor = "+Integer.toHexString(shadowColor));
		}
		
		
        textPaint.setColor(textcolor);
        // Shadow radius 3 with a 1px offset right and down, faded with the text.
        textPaint.setShadowLayer(3, 1, 1, shadowColor);
        canvas.drawText(text, x, y, textPaint);
        canvas.restoreToCount(ss);
    }
    
    @Override
    public boolean onListShouldDrawSelector(int itemIndex, float progress, int sweepState) {
        if(Log.isLoggable(TAG, Log.DEBUG))
            Log.d(TAG, "onShouldDrawSelector(), itemIndex:" + itemIndex + ", progress:" + progress + ", sweepState:" + sweepState);
        // The selector shows only while the row is unswept and in state 0.
        return (progress == 0 && sweepState == 0);
    }
    
    /**
     * Calls adapter.getView with no convertView and no parent, so every callback binds a new view.
     * mContext must be a FrequentListActivity, or the cast throws.
     */
    public View getCurrentSweepingView(int itemIndex) {
            FrequentListActivity fre = (FrequentListActivity)mContext;	
            FrequentCursorAdapter adapter = fre.getList();
            View item = adapter.getView(itemIndex, null, null);
            return item;
    }

}
