/*
 * Callback for scroll changes, giving the new and previous scroll offsets.
 */
package com.velvilia.book.controls;

public interface ScrollViewListener {

	void onScrollChanged(ObservableScrollView scrollView, int x, int y,
                         int oldx, int oldy);
}
