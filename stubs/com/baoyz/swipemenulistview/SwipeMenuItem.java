// Stand-in for baoyz SwipeMenuListView's SwipeMenuItem (not served here): title, colours, background and width of a menu item.
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class SwipeMenuItem {
	String title;
	Drawable background;
	int titleColor, titleSize = 15, width;

	/**
	 * The context is dropped here, while the real item keeps it to load resources.
	 */
	public SwipeMenuItem(Context context) {
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setBackground(Drawable background) {
		this.background = background;
	}

	public void setTitleColor(int titleColor) {
		this.titleColor = titleColor;
	}

	public void setTitleSize(int titleSize) {
		this.titleSize = titleSize;
	}

	public void setWidth(int width) {
		this.width = width;
	}
}
