/*
 * Draws the action backgrounds, icons and labels behind a call-log row as it is swiped, as the
 * callback of a TFSweepActionListView. The list asks onDefineSweepAction which directions a row
 * allows. It then calls onDrawSweepActionBar each frame with a signed progress: positive progress
 * draws the message tab and negative progress draws the call tab. Both read the row's tags from a
 * view rebuilt by the LogsListActivity adapter. Drawable bounds are sized per row height and
 * cached in shared fields, and onDrawSweepActionBar sets them up before it returns early on zero
 * progress.
 */
package com.sec.android.app.dialertab.calllog;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.prinedex.tiffany.widget.TFSweepActionListView;
import com.sec.android.app.dialertab.R;

public class SweepHandler implements TFSweepActionListView.SweepActionBarCallback {
    private Context mContext;
    private Drawable mMsgIcon;
    private Drawable mMsgBg;
    private Drawable mCallIcon;
    private Drawable mCallBg;
    private String mCallText;
    /**
     * Shown on either tab when the row's number tag matches the unknown, private or payphone
     * string.
     */
    private String mWrongCallText;
    private String mMsgText;

    /**
     * Display density, used to turn the fixed dp sizes (10 dp icon padding and the text metrics)
     * into pixels.
     */
    private float mDensityScale;

    private Rect mTempRect = new Rect();
    /**
     * Row height the drawables were last sized for; it starts at 0, so the first draw with a real
     * height triggers setupDrawablesBound.
     */
    private int mLastDrawRcHeight = 0;
    /**
     * Horizontal icon inset in pixels, set by adjustDrawableBound; the call icon's translation
     * also reads it, so it only holds a value after bounds have been set up once.
     */
    private int mWidthPadding = 0;

    public SweepHandler(Context context) {
        mContext = context;
        initResources();
    }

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
     * Puts the icon mWidthPadding pixels from the left and centers it vertically; e.g. density 1.5
     * gives padding (int)(15+0.5)=15, and a 48-px icon in a 100-px row is moved (100-48)/2=26
     * down. mTempRect is reused for both icons because setBounds copies its four values.
     */
    private void adjustDrawableBound(Drawable drawable, int height) {
        mWidthPadding = (int) (10 * mDensityScale + 0.5f);
        mTempRect.left = mWidthPadding;
        mTempRect.right = drawable.getIntrinsicWidth() + mWidthPadding;
        mTempRect.top = 0;
        mTempRect.bottom = drawable.getIntrinsicHeight();
        mTempRect.offset(0, (height - drawable.getIntrinsicHeight()) / 2);
        drawable.setBounds(mTempRect);
    }

    /**
     * Backgrounds keep their intrinsic width but stretch to the full row height, then both icons
     * are inset and centered.
     */
    private void setupDrawablesBound(int height) {
        mMsgBg.setBounds(0, 0, mMsgBg.getIntrinsicWidth(), height);
        mCallBg.setBounds(0, 0, mCallBg.getIntrinsicWidth(), height);
        Log.d("SweepHandler", "he = " + height);
        Log.d("SweepHandler", "mMsgBg.getIntrinsicWidth() = " + mMsgBg.getIntrinsicWidth());
        adjustDrawableBound(mMsgIcon, height);
        adjustDrawableBound(mCallIcon, height);
    }

    @Override
    public TFSweepActionListView.SweepActionBarInfo onDefineSweepAction(int itemIndex) {
        TFSweepActionListView.SweepActionBarInfo info = new TFSweepActionListView.SweepActionBarInfo();
        View item = getCurrentSweepingView(itemIndex);
        Integer tag = (Integer) item.getTag();

        switch (tag) {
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
            float sweepProgress, int sweepState, Rect rc, Canvas canvas) {

        if (Log.isLoggable("SweepHandler", Log.DEBUG)) {
          Log.d("SweepHandler", "onDrawSweepActionBar(), itemIndex:" + itemIndex + ", progress:" + sweepProgress + ", sweepState:"
            + sweepState);
        }
        View item = getCurrentSweepingView(itemIndex);
        Integer tag = (Integer) item.getTag();
        // Repeats onDefineSweepAction's rule so locked rows draw nothing at all.
        if (tag == 0)
            return;
        // Only in state 1 is the opposite tab's icon drawn, fading out as progress grows.
        boolean dragging = (sweepState == 1);
        int ss;

        // Bounds are recomputed only when the height changes, and before the zero-progress return
        // so they are ready once the row moves.
        if (mLastDrawRcHeight != rc.height()) {
            setupDrawablesBound(rc.height());
            mLastDrawRcHeight = rc.height();
        }

        if (sweepProgress == 0)
            return;

        // The number view's tag is compared with three strings; a match swaps the action label for
        // the no-number text, while icons and backgrounds are drawn the same.
        String tagText = (String) ((TextView) item.findViewById(R.id.numberText))
                .getTag();

        boolean isCallable = true;
        if (tagText.equals(mContext.getResources().getString(R.string.unknown))
                || tagText.equals(mContext.getResources().getString(
                        R.string.private_num))
                || tagText.equals(mContext.getResources().getString(
                        R.string.payphone)))
            isCallable = false;

        if (sweepProgress > 0) {
            float drawProgress = sweepProgress;

            ss = canvas.save();
            // Alpha rises from 0xCC (204) with progress; at 0.5 it is (int)(204+25.5)=229.
            mMsgBg.setAlpha((int) (0xCC + drawProgress * 50.999996f));
            // At progress 0 the background's left edge is at the row's left, at 1 its right edge
            // meets the row's right; e.g. a 720-px tab on a 480-px row shifts -120 at 0.5.
            canvas.translate((-1) * drawProgress
                    * (mMsgBg.getIntrinsicWidth() - rc.width()), 0);
            mMsgBg.draw(canvas);
            canvas.restoreToCount(ss);

            float opa;
            if (dragging) {
                // The opposite icon fades quickly: progress 0.1 gives 0.5, and from about 0.19 the
                // value is under 0.05, negative included, and snaps to 0.
                opa = 1 - drawProgress * 5;
                if (opa < 0.05)
                    opa = 0;
                ss = canvas.save();
                // Shifts by row width minus icon width minus twice the padding, so with bounds
                // starting at mWidthPadding the call icon ends mWidthPadding from the right edge.
                canvas.translate(
                        rc.width()
                                - (mCallIcon.getIntrinsicWidth() + mWidthPadding
                                        * 2), 0);
                mCallIcon.setAlpha((int) (opa * 255));
                mCallIcon.draw(canvas);
                canvas.restoreToCount(ss);
            }

            mMsgIcon.setAlpha(0xFF);
            mMsgIcon.draw(canvas);

            // The label fades in after 20% progress: 0.6 gives 0.5, below 0.24 it is 0 and above
            // 0.84 it snaps to fully opaque.
            float opa1 = (drawProgress - 0.2f) * 1.25f;
            if (opa1 < 0.05)
                opa1 = 0;
            else if (opa1 > 0.8)
                opa1 = 1;

            if (isCallable) {
                drawFadingText(canvas, mMsgText, opa1, false);
            } else {
                drawFadingText(canvas, mWrongCallText, opa1, false);
            }
        } else {
            // Negative progress is the call direction; its magnitude feeds the same alpha and fade
            // formulas as the message branch.
            float drawProgress = -1 * sweepProgress;

            ss = canvas.save();
            mCallBg.setAlpha((int) (0xCC + drawProgress * 50.999996f));
            // Mirror of the message slide: at magnitude 0 the tab's right edge sits at the row's
            // right, at 1 the translation is 0 and its left edge is at the row's left.
            canvas.translate((mCallBg.getIntrinsicWidth() - rc.width())
                    * (drawProgress - 1), 0);
            mCallBg.draw(canvas);
            canvas.restoreToCount(ss);

            ss = canvas.save();
            canvas.translate(
                    rc.width()
                            - (mCallIcon.getIntrinsicWidth() + mWidthPadding
                                    * 2), 0);
            mCallIcon.setAlpha(0xFF);
            mCallIcon.draw(canvas);
            canvas.restoreToCount(ss);

            float opa;
            if (dragging) {
                opa = 1 - drawProgress * 5;
                if (opa < 0.05)
                    opa = 0;
                mMsgIcon.setAlpha((int) (opa * 255));
                mMsgIcon.draw(canvas);
            }

            float opa1 = (drawProgress - 0.2f) * 1.25f;
            if (opa1 < 0.05)
                opa1 = 0;
            else if (opa1 > 0.8)
                opa1 = 1;

            if (isCallable) {
                drawFadingText(canvas, mCallText, opa1, true);
            } else {
                drawFadingText(canvas, mWrongCallText, opa1, true);
            }
        }
    }

    /**
     * Draws one label at fixed dp positions: x 50 dp when leftright is true (call side), 170 dp
     * otherwise, baseline 40 dp, size 25 dp; at density 2 that is x 100 or 340, y 80, size 50.
     */
    private void drawFadingText(Canvas canvas, String msgText, float opa, boolean leftright) {
        int ss;
        if (Log.isLoggable("SweepHandler", Log.DEBUG)) {
          Log.d("SweepHandler", "x = " + mMsgBg.getBounds().centerX());
        }
        ss = canvas.save();

        float textSize = 25 * mDensityScale;
        float x = (leftright ? 50 * mDensityScale
                : 170 * mDensityScale);
        float y = 40 * mDensityScale;

        Paint s_paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DEV_KERN_TEXT_FLAG);
        s_paint.setTextSize(textSize);

        if (Log.isLoggable("SweepHandler", Log.DEBUG)) {
          Log.d("fadetext", "opa = " + opa);
        }
        // Alpha goes into the top byte; text is white, shadow is black
        int textcolor = (int) (opa * 255);
        int shadowColor = (int) (opa * 255);
        // For opa 0.5 the alpha is 127, giving text 0x7FFFFFFF and shadow 0x7F000000; opa 1 gives
        // 0xFFFFFFFF text.
        textcolor = (textcolor << 24) + 0xFFFFFF;
        shadowColor = (shadowColor << 24) + 0x000000;
        if (Log.isLoggable("SweepHandler", Log.DEBUG)) {
          Log.d("fadetext", "textcolor = " + Integer.toHexString(textcolor));
        }
        if (Log.isLoggable("SweepHandler", Log.DEBUG)) {
          Log.d("fadetext", "shadowColor = " + Integer.toHexString(shadowColor));
        }
        s_paint.setColor(textcolor);
        s_paint.setShadowLayer(3.0f, 1, 1, shadowColor);
        canvas.drawText(msgText, x, y, s_paint);
        canvas.restoreToCount(ss);
    }

    @Override
    public boolean onListShouldDrawSelector(int itemIndex,
            float sweepProgress, int sweepState) {
        if (Log.isLoggable("SweepHandler", Log.DEBUG)) {
            Log.d("SweepHandler", "onShouldDrawSelector(), itemIndex:" + itemIndex + ", progress:" + sweepProgress + ", sweepState:"
              + sweepState);
        }

        // The selector is drawn only for a row at rest: zero progress and state 0.
        return (sweepProgress == 0 && sweepState == 0);
    }

    /**
     * The context must be a LogsListActivity; its adapter builds a fresh view with no recycled
     * view or parent, so tags are read from that new view, not from the row on screen.
     */
    public View getCurrentSweepingView(int itemIndex) {
        LogsListActivity logs = (LogsListActivity) mContext;
        ListAdapter adapter = logs.getListAdapter();
        View item = adapter.getView(itemIndex, null, null);
        return item;
    }
}
