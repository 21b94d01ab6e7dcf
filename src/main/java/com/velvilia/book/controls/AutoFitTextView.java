/*
 * TextView that shrinks its font until the text fits on one line of the available width. The size
 * never goes above the one it was created with or below 8sp. It refits whenever the text or its
 * width changes.
 */
package com.velvilia.book.controls;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

public class AutoFitTextView extends TextView {

	/**
	 * The ceiling is the size set in XML at construction; refits only ever shrink from here.
	 */
	private final float mMaxSize;

	public AutoFitTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mMaxSize = getTextSize();
	}

	private void refit(int width) {
		int available = width - getPaddingLeft() - getPaddingRight();
		// Before the first layout the width is 0, so refit returns early and onSizeChanged refits
		// later.
		if (available <= 0 || mMaxSize == 0) {
			return;
		}
		// Works on a copy, so trial sizes never touch the view's own paint during the search.
		Paint paint = new Paint(getPaint());
		float min = 8 * getResources().getDisplayMetrics().scaledDensity;
		float size = mMaxSize;
		paint.setTextSize(size);
		// Steps down one pixel at a time; at scaled density 3, a 48px start can drop at most to
		// 24px.
		while (size > min && paint.measureText(getText().toString()) > available) {
			paint.setTextSize(--size);
		}
		setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int before, int after) {
		super.onTextChanged(text, start, before, after);
		// getWidth may still be 0 here, in which case refit returns and the later size change
		// handles it.
		refit(getWidth());
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (w != oldw) {
			refit(w);
		}
	}
}
