/*
 * Tab strip for a ViewPager. setViewPager builds one equal-width text tab per page from the
 * adapter's titles, takes over the pager's page-change listener, and forwards every event to an
 * optional delegate. Scroll events record the current page and fraction, keep the current tab
 * centered, and redraw the 2dp underline. onDraw slides that underline between the current and
 * next tab, and selection recolors the titles.
 */
package com.velvilia.book.controls;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.book.myks.R;

public class PagerSlidingTabStrip extends HorizontalScrollView {

	private final LinearLayout mTabs;
	private final Paint mPaint = new Paint();
	private ViewPager mPager;
	/**
	 * Callers listen through setOnPageChangeListener; setting a listener on the pager directly
	 * replaces the strip's own.
	 */
	private ViewPager.OnPageChangeListener mDelegate;
	private int mCurrent;
	private float mOffset;

	public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Fills the viewport, so weighted tabs stretch across the strip when they fit.
		setFillViewport(true);
		setHorizontalScrollBarEnabled(false);
		// Needed so that onDraw runs and paints the underline.
		setWillNotDraw(false);
		mTabs = new LinearLayout(context);
		addView(mTabs, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		mPaint.setColor(getResources().getColor(R.color.tab_selected_title_color));
	}

	/**
	 * Read at event time, so the delegate may be set before or after setViewPager.
	 */
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		mDelegate = listener;
	}

	public void setViewPager(ViewPager pager) {
		mPager = pager;
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float offset, int offsetPixels) {
				mCurrent = position;
				mOffset = offset;
				View tab = mTabs.getChildAt(position);
				if (tab != null) {
					// Example: a tab at 200 with width 100, at offset 0.5 in a strip 400 wide,
					// scrolls to 200 + 50 - 150 = 100, which puts the moving tab in the middle.
					// HorizontalScrollView clamps the value.
					scrollTo(tab.getLeft() + (int) (offset * tab.getWidth()) - (getWidth() - tab.getWidth()) / 2, 0);
				}
				invalidate();
				if (mDelegate != null) {
					mDelegate.onPageScrolled(position, offset, offsetPixels);
				}
			}

			@Override
			public void onPageSelected(int position) {
				select(position);
				if (mDelegate != null) {
					mDelegate.onPageSelected(position);
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				if (mDelegate != null) {
					mDelegate.onPageScrollStateChanged(state);
				}
			}
		});
		// Tabs are built once from the adapter. The pager must already have its adapter, and later
		// adapter changes need another setViewPager call.
		mTabs.removeAllViews();
		PagerAdapter adapter = pager.getAdapter();
		int padding = (int) (12 * getResources().getDisplayMetrics().density);
		for (int i = 0; i < adapter.getCount(); i++) {
			final int position = i;
			TextView tab = new TextView(getContext());
			tab.setText(adapter.getPageTitle(i));
			tab.setGravity(Gravity.CENTER);
			tab.setPadding(padding, 0, padding, 0);
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Tapping a tab changes the pager, whose callbacks then update this strip.
					mPager.setCurrentItem(position);
				}
			});
			mTabs.addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
		}
		select(pager.getCurrentItem());
	}

	private void select(int position) {
		mCurrent = position;
		// Resets the slide fraction, so the underline sits fully under the selected tab.
		mOffset = 0;
		for (int i = 0; i < mTabs.getChildCount(); i++) {
			((TextView) mTabs.getChildAt(i)).setTextColor(getResources().getColor(
					i == position ? R.color.tab_selected_title_color : R.color.tab_normal_title_color));
		}
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		View tab = mTabs.getChildAt(mCurrent);
		if (tab == null) {
			return;
		}
		float left = tab.getLeft(), right = tab.getRight();
		// On the last tab there is no next view, so the line stays under it.
		View next = mTabs.getChildAt(mCurrent + 1);
		if (next != null) {
			// Example: at offset 0.25 between tabs spanning 0-100 and 100-200, the line is drawn
			// from 25 to 125.
			left += mOffset * (next.getLeft() - left);
			right += mOffset * (next.getRight() - right);
		}
		canvas.drawRect(left, getHeight() - 2 * getResources().getDisplayMetrics().density, right, getHeight(), mPaint);
	}
}
