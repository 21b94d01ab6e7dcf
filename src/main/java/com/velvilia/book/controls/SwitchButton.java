/*
 * Draws a two-state toggle itself rather than with drawables: a rounded pill tinted by the checked
 * state, with a white knob at the right end when checked and at the left end otherwise.
 */
package com.velvilia.book.controls;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.CompoundButton;

import com.book.myks.R;

public class SwitchButton extends CompoundButton {

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public SwitchButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setClickable(true);
	}

	@Override
	public void setChecked(boolean checked) {
		super.setChecked(checked);
		// Redraws so the pill color and the knob side follow the new state.
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float dp = getResources().getDisplayMetrics().density;
		// Asks for 50 by 30 dp; resolveSize lets an EXACTLY spec override this and caps it at an
		// AT_MOST limit.
		setMeasuredDimension(resolveSize((int) (50 * dp), widthMeasureSpec), resolveSize((int) (30 * dp), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float w = getWidth(), h = getHeight(), r = h / 2;
		mPaint.setColor(getResources().getColor(isChecked() ? R.color.red_240_40_40 : R.color.gray_200_200_200));
		canvas.drawRoundRect(new RectF(0, 0, w, h), r, r, mPaint);
		mPaint.setColor(Color.WHITE);
		// Knob radius is half the height minus 2 dp so a ring of track shows; e.g. h = 60 px at
		// density 2 gives radius 26 px centred at x = 30 or x = w - 30.
		canvas.drawCircle(isChecked() ? w - r : r, r, r - 2 * getResources().getDisplayMetrics().density, mPaint);
	}
}
