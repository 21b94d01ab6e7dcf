// Stand-in for the FBReader engine's ZLView (not served here): a reading view and its page-turn animation.
package org.geometerplus.zlibrary.core.view;

public class ZLView {
	private ZLViewEnums.Animation animation = ZLViewEnums.Animation.curl;

	public ZLViewEnums.Animation getAnimationType() {
		return animation;
	}

	public void setAnimationType(ZLViewEnums.Animation animation) {
		this.animation = animation;
	}
}
