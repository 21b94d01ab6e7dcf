package com.velvilia.book.controls.wheelview;

/** 滑轮改变滚轮事件监听。 */
public interface OnWheelChangedListener {
	/** 回调。
	 * @param wheel 滚轮。
	 * @param oldValue 旧值。
	 * @param newValue 新值。 */
	void onChanged(WheelView wheel, int oldValue, int newValue);
}
