package com.velvilia.book.controls.wheelview;

/** 滚轮滚动事件的监听器。 */
public interface OnWheelScrollListener {
	/** 滚动开始的回调。
	 * @param wheel 滚轮。 */
	void onScrollingStarted(WheelView wheel);

	/** 滚动结束的回调。
	 * @param wheel 滚轮。 */
	void onScrollingFinished(WheelView wheel);
}
