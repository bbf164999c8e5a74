/*
 * Resizes typed text in 1 sp steps so it fits the field's width, keeping it between 24 and 45 sp.
 * The view listens to its own changes: onTextChanged runs TextUtils.ellipsize with a callback that
 * records whether the text would be cut, then shrinks when characters were added or grows
 * otherwise. setScaledDensity supplies the factor used both to convert pixel size to sp and for
 * the fallback width.
 */
package com.sec.android.app.dialertab.dialer;

import android.content.Context;
import android.text.Editable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

public class EllipsisTextView extends EditText implements TextWatcher {

	private float mWidth;
	private boolean mEllipsized = false;
	private float mMaxTextSize = 45.5f;
	private float mMinTextSize = 24.0f;
	private float mScaleTextSize = 1.0f; 
	
	/**
	 * Default 1.5 until setScaledDensity is called; getTextSize() pixels are divided by it to get
	 * the sp value given back to setTextSize.
	 */
	private float mScaledDensity = 1.5f;

	public EllipsisTextView(Context context) {
		super(context);
		initWidget();
		mWidth = getWidth();
	}

	public EllipsisTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initWidget();
	}

	public EllipsisTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initWidget();
	}

	private void initWidget() {
		addTextChangedListener(this);
	}
	
	public void setScaledDensity(float scaledDensity) {
		mScaledDensity = scaledDensity;
	};
	
	private TextUtils.EllipsizeCallback mEllipsizeCallback = new TextUtils.EllipsizeCallback() {
		@Override
		
		public void ellipsized(int start, int end) {
			// Unequal start and end mean ellipsizing would cut characters, i.e. the text
			// overflows.
			mEllipsized = (start != end);
		}
	};

	@Override
	public void afterTextChanged(Editable s) {
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		super.onTextChanged(s, start, before, count);

		final float tSize = getWidth();
		if (tSize != 0) {
			mWidth = tSize;
		} else if (tSize == 0) {
			// Not laid out yet: fall back to a default width
			mWidth = (float)(267 * mScaledDensity);
		}
		// With the fallback and the default density the width is 267*1.5=400.5 px before padding
		// is removed.
		float textWidth = mWidth - getPaddingLeft() - getPaddingRight();

		float textSize = getTextSize() / mScaledDensity;

		TextPaint textPaint = getPaint();
		TextUtils.ellipsize(s, textPaint, textWidth, getEllipsize(), true, mEllipsizeCallback);

		// With more characters, shrinking happens only if ellipsizing reported overflow and a step
		// stays at or above 24; each pass remeasures, so e.g. 26 sp stops at 24 at the latest.
		if (before < count) {
			if (mEllipsized && (textSize - mScaleTextSize >= mMinTextSize)) {
				do {
					textSize -= mScaleTextSize;
					setTextSize(textSize);
				} while (textPaint.measureText(s, 0, s.length()) > textWidth
						&& textSize - mScaleTextSize >= mMinTextSize);
			}
		} else {
			// Otherwise the size grows one step at a time up to 45 sp; a step that overflows the
			// width is undone and the loop stops at the largest fitting size.
			if (textSize + mScaleTextSize <= mMaxTextSize) {
				do {
					textSize += mScaleTextSize;
					setTextSize(textSize);
					float measureWidth = textPaint.measureText(s, 0, s.length());
					if (measureWidth > textWidth) {
						textSize -= mScaleTextSize;
						setTextSize(textSize);
						textPaint.measureText(s, 0, s.length());
						break;
					}
				} while (textPaint.measureText(s, 0, s.length()) < textWidth && textSize + mScaleTextSize <= mMaxTextSize);
			}
		}
	}
}
