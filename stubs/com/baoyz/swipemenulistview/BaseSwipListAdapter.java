// Stand-in for baoyz SwipeMenuListView's BaseSwipListAdapter (not served here): the adapter base of a swipe-menu list.
package com.baoyz.swipemenulistview;

import android.widget.BaseAdapter;

public abstract class BaseSwipListAdapter extends BaseAdapter {
}
