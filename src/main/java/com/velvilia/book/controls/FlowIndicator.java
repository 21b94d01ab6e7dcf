/*
 * Receives a ViewFlow reference, its view-switch events and scroll offsets.
 */
package com.velvilia.book.controls;

public interface FlowIndicator extends ViewFlow.ViewSwitchListener {

	public void setViewFlow(ViewFlow view);

	void onScrolled(int h, int v, int oldh, int oldv);

}
