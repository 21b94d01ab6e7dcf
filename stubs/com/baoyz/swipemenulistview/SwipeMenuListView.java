// Stand-in for baoyz SwipeMenuListView (not served here): a ListView whose rows slide open a menu of buttons on a horizontal swipe.
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

public class SwipeMenuListView extends ListView {
	public interface OnMenuItemClickListener {
		boolean onMenuItemClick(int position, SwipeMenu menu, int index);
	}

	public interface OnSwipeListener {
		void onSwipeStart(int position);
		void onSwipeEnd(int position);
	}

	private SwipeMenuCreator creator;
	private OnMenuItemClickListener menuListener;
	private OnSwipeListener swipeListener;
	private Row openRow, touchRow;
	private float downX, downY;
	private boolean swiping, eat;
	private final int slop;

	public SwipeMenuListView(Context context) {
		this(context, null);
	}

	public SwipeMenuListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		slop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setMenuCreator(SwipeMenuCreator creator) {
		this.creator = creator;
	}

	public void setOnMenuItemClickListener(OnMenuItemClickListener l) {
		menuListener = l;
	}

	public void setOnSwipeListener(OnSwipeListener l) {
		swipeListener = l;
	}

	public boolean isOpen() {
		return openRow != null;
	}

	/**
	 * Closes at once with no animation, unlike the library, which slides the menu shut.
	 */
	public void smoothCloseMenu() {
		if (openRow != null) openRow.open(false);
	}

	@Override
	public void setAdapter(final ListAdapter adapter) {
		super.setAdapter(adapter == null ? null : new BaseAdapter() {
			public int getCount() {
				return adapter.getCount();
			}
			public Object getItem(int position) {
				return adapter.getItem(position);
			}
			public long getItemId(int position) {
				return adapter.getItemId(position);
			}
			public View getView(int position, View convertView, ViewGroup parent) {
				Row row = convertView instanceof Row ? (Row) convertView : new Row();
				row.bind(position, adapter.getView(position, row.content, parent), adapter.getItemViewType(position));
				return row;
			}
			@Override
			public void registerDataSetObserver(DataSetObserver observer) {
				adapter.registerDataSetObserver(observer);
			}
			@Override
			public void unregisterDataSetObserver(DataSetObserver observer) {
				adapter.unregisterDataSetObserver(observer);
			}
		});
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent e) {
		float dx = e.getX() - downX;
		switch (e.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = e.getX();
			downY = e.getY();
			swiping = eat = false;
			View v = getChildAt(pointToPosition((int) downX, (int) downY) - getFirstVisiblePosition());
			touchRow = v instanceof Row ? (Row) v : null;
			if (openRow != null && (openRow != touchRow || downX < openRow.getWidth() - openRow.menuWidth)) {
				openRow.open(false);
				eat = true;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (!swiping && !eat && touchRow != null && touchRow.menuWidth > 0 && Math.abs(dx) > slop && Math.abs(dx) > Math.abs(e.getY() - downY)) {
				swiping = true;
				MotionEvent c = MotionEvent.obtain(e);
				c.setAction(MotionEvent.ACTION_CANCEL);
				super.dispatchTouchEvent(c);
				c.recycle();
				if (swipeListener != null) swipeListener.onSwipeStart(touchRow.position);
			}
			if (swiping) touchRow.slide((touchRow == openRow ? -touchRow.menuWidth : 0) + dx);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (swiping) {
				swiping = false;
				// The row jumps open or shut here, where the library scrolls it there smoothly.
				touchRow.open(-touchRow.content.getTranslationX() > touchRow.menuWidth / 2);
				if (swipeListener != null) swipeListener.onSwipeEnd(touchRow.position);
				return true;
			}
		}
		return swiping || eat || super.dispatchTouchEvent(e);
	}

	private class Row extends FrameLayout {
		final LinearLayout menuView = new LinearLayout(getContext());
		View content;
		int position, menuWidth;

		Row() {
			super(SwipeMenuListView.this.getContext());
			addView(menuView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, Gravity.RIGHT));
		}

		void bind(int pos, View v, int viewType) {
			position = pos;
			if (v != content) {
				if (content != null) removeView(content);
				addView(content = v);
			}
			final SwipeMenu menu = new SwipeMenu(viewType);
			// The menu is rebuilt on every bind here, while the library builds it only when it
			// makes a new row and reuses it with recycled rows.
			if (creator != null) creator.create(menu, pos);
			menuView.removeAllViews();
			menuWidth = 0;
			for (int i = 0; i < menu.items.size(); i++) {
				SwipeMenuItem it = menu.items.get(i);
				// Each button shows only a title; the library's menu items can also carry an icon.
				TextView tv = new TextView(getContext());
				tv.setGravity(Gravity.CENTER);
				tv.setText(it.title);
				tv.setTextSize(it.titleSize);
				tv.setTextColor(it.titleColor);
				tv.setBackground(it.background);
				final int index = i;
				tv.setOnClickListener(new OnClickListener() {
					public void onClick(View view) {
						if (menuListener == null || !menuListener.onMenuItemClick(position, menu, index)) open(false);
					}
				});
				menuView.addView(tv, new LinearLayout.LayoutParams(it.width, LayoutParams.MATCH_PARENT));
				menuWidth += it.width;
			}
			open(false);
		}

		void slide(float x) {
			x = Math.max(-menuWidth, Math.min(0, x));
			content.setTranslationX(x);
			menuView.setTranslationX(menuWidth + x);
		}

		void open(boolean open) {
			slide(open ? -menuWidth : 0);
			if (open) openRow = this;
			else if (openRow == this) openRow = null;
		}
	}
}
