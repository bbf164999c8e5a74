/*
 * Stand-in for TFSweepActionListView of the third-party "tiffany" list library, which no
 * registry serves. A horizontal drag on a row that the callback allows sweeps that row: its
 * action bar is drawn by the callback with a signed progress (-1..1, below 0 the call side,
 * above 0 the message side). A release past half the row's width fires the action (0 call,
 * 1 message); a shorter one cancels it and returns the row to rest. A touch that became a sweep
 * gives no click and no long press.
 */
package com.prinedex.tiffany.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

public class TFSweepActionListView extends TFListView {

    public interface SweepActionListener {
        void onSweepActionStarted(int index);

        void onSweepActionFired(int index, int direction);

        void onSweepActionCanceled(int index);
    }

    public interface SweepActionBarCallback {
        SweepActionBarInfo onDefineSweepAction(int itemIndex);

        void onDrawSweepActionBar(Context ctx, int itemIndex, float sweepProgress,
                int sweepState, Rect rc, Canvas canvas);

        boolean onListShouldDrawSelector(int itemIndex, float sweepProgress, int sweepState);
    }

    public static class SweepActionBarInfo {
        public boolean allowLeftToRightSweep;
        public boolean allowRightToLeftSweep;
    }

    private static final int STATE_IDLE = 0;
    private static final int STATE_DRAGGING = 1;
    private static final float FIRE_PROGRESS = 0.5f;

    private SweepActionBarCallback mCallback;
    private SweepActionListener mListener;
    private final int mTouchSlop;
    private final Rect mRowRect = new Rect();

    private float mDownX;
    private float mDownY;
    private int mDownPosition = INVALID_POSITION;
    /** The allowed directions of the touched row, asked once per gesture. */
    private SweepActionBarInfo mDownInfo;
    /** The row whose bar shows, or INVALID_POSITION when every row is at rest. */
    private int mSweepPosition = INVALID_POSITION;
    private float mProgress;
    private int mState = STATE_IDLE;

    public TFSweepActionListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setSweepActionBarCallback(SweepActionBarCallback callback) {
        mCallback = callback;
    }

    public void setSweepActionListener(SweepActionListener listener) {
        mListener = listener;
    }

    /** Returns every row to rest; there is no animation, so both values act at once. */
    public void closeAllActionBar(boolean animate) {
        mSweepPosition = INVALID_POSITION;
        mProgress = 0;
        mState = STATE_IDLE;
        invalidate();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (sweep(ev)) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (sweep(ev)) {
            return true;
        }
        return super.onTouchEvent(ev);
    }

    /** Returns true when the event belongs to a sweep and the list must not see it. */
    private boolean sweep(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (mState != STATE_DRAGGING) {
                    mDownX = ev.getX();
                    mDownY = ev.getY();
                    mDownPosition = pointToPosition((int) mDownX, (int) mDownY);
                    mDownInfo = null;
                }
                return false;
            case MotionEvent.ACTION_MOVE:
                if (mState == STATE_DRAGGING) {
                    setProgress((ev.getX() - mDownX) / getWidth());
                    return true;
                }
                return startSweep(ev);
            case MotionEvent.ACTION_UP:
                if (mState != STATE_DRAGGING) {
                    return false;
                }
                mState = STATE_IDLE;
                if (Math.abs(mProgress) >= FIRE_PROGRESS) {
                    mListener.onSweepActionFired(mSweepPosition, mProgress < 0 ? 0 : 1);
                    invalidate();
                } else {
                    int position = mSweepPosition;
                    closeAllActionBar(false);
                    mListener.onSweepActionCanceled(position);
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (mState != STATE_DRAGGING) {
                    return false;
                }
                int position = mSweepPosition;
                closeAllActionBar(false);
                mListener.onSweepActionCanceled(position);
                return true;
            default:
                return mState == STATE_DRAGGING;
        }
    }

    private boolean startSweep(MotionEvent ev) {
        float dx = ev.getX() - mDownX;
        if (mCallback == null || mListener == null || mDownPosition < getHeaderViewsCount()
                || Math.abs(dx) <= mTouchSlop || Math.abs(dx) <= Math.abs(ev.getY() - mDownY)) {
            return false;
        }
        if (mDownInfo == null) {
            mDownInfo = mCallback.onDefineSweepAction(mDownPosition - getHeaderViewsCount());
        }
        if (dx > 0 ? !mDownInfo.allowLeftToRightSweep : !mDownInfo.allowRightToLeftSweep) {
            return false;
        }
        // The list itself gets a cancel, which drops its pressed row, pending click and long press.
        MotionEvent cancel = MotionEvent.obtain(ev);
        cancel.setAction(MotionEvent.ACTION_CANCEL);
        super.onTouchEvent(cancel);
        cancel.recycle();
        requestDisallowInterceptTouchEvent(true);

        mSweepPosition = mDownPosition;
        mState = STATE_DRAGGING;
        mListener.onSweepActionStarted(mSweepPosition);
        setProgress(dx / getWidth());
        return true;
    }

    private void setProgress(float progress) {
        if (progress > 0 && !mDownInfo.allowLeftToRightSweep
                || progress < 0 && !mDownInfo.allowRightToLeftSweep) {
            progress = 0;
        }
        mProgress = Math.max(-1f, Math.min(1f, progress));
        invalidate();
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        boolean more = super.drawChild(canvas, child, drawingTime);
        if (mSweepPosition != INVALID_POSITION && mProgress != 0
                && getFirstVisiblePosition() + indexOfChild(child) == mSweepPosition) {
            int saved = canvas.save();
            canvas.translate(child.getLeft(), child.getTop());
            mRowRect.set(0, 0, child.getWidth(), child.getHeight());
            mCallback.onDrawSweepActionBar(getContext(), mSweepPosition - getHeaderViewsCount(),
                    mProgress, mState, mRowRect, canvas);
            canvas.restoreToCount(saved);
        }
        return more;
    }
}
