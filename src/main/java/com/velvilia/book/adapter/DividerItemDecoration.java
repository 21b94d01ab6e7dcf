/*
 * Item decoration that reserves one pixel after each child and paints a line of the given color in
 * that gap. The line goes below rows for vertical lists and to the right of columns otherwise.
 */
package com.velvilia.book.adapter;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * @Description: RecyclerView 行间 1px 分割线
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {
	private int orientation;
	private Paint paint = new Paint();

	public DividerItemDecoration(Context context, int orientation, int dividerColor) {
		this.orientation = orientation;
		paint.setColor(dividerColor);
	}

	@Override
	public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
		for (int i = 0; i < parent.getChildCount(); i++) {
			View child = parent.getChildAt(i);
			// Any orientation other than VERTICAL is drawn as horizontal.
			if (orientation == LinearLayoutManager.VERTICAL) {
				// Adding the translation keeps the line attached to rows that are moving in an
				// item animation.
				int top = child.getBottom() + Math.round(child.getTranslationY());
				c.drawRect(parent.getPaddingLeft(), top, parent.getWidth() - parent.getPaddingRight(), top + 1, paint);
			} else {
				int left = child.getRight() + Math.round(child.getTranslationX());
				c.drawRect(left, parent.getPaddingTop(), left + 1, parent.getHeight() - parent.getPaddingBottom(), paint);
			}
		}
	}

	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
		if (orientation == LinearLayoutManager.VERTICAL) {
			// onDraw paints into the gap reserved here, so both must use the same one pixel.
			outRect.set(0, 0, 0, 1);
		} else {
			outRect.set(0, 0, 1, 0);
		}
	}
}
