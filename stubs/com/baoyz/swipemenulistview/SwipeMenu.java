// Stand-in for baoyz SwipeMenuListView's SwipeMenu (not served here): the items of one row's menu, for that row's view type.
package com.baoyz.swipemenulistview;

import java.util.ArrayList;

public class SwipeMenu {
	final ArrayList<SwipeMenuItem> items = new ArrayList<SwipeMenuItem>();
	private final int viewType;

	/**
	 * The real SwipeMenu is built from a Context and gets its view type from setViewType.
	 */
	SwipeMenu(int viewType) {
		this.viewType = viewType;
	}

	public void addMenuItem(SwipeMenuItem item) {
		items.add(item);
	}

	public int getViewType() {
		return viewType;
	}
}
