// Stand-in for this app's variant of baoyz SwipeMenuListView's SwipeMenuCreator (not served here): fills a row's menu.
package com.baoyz.swipemenulistview;

public interface SwipeMenuCreator {
	void create(SwipeMenu menu, int position);
}
