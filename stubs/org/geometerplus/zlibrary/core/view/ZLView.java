// Stand-in for the FBReader engine's ZLView (not served here): a reading view and its page-turn animation.
package org.geometerplus.zlibrary.core.view;

public class ZLView {
	public ZLViewEnums.Animation getAnimationType() {
		return ZLViewEnums.Animation.curl;
	}
}
