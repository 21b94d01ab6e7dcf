// Stand-in for the FBReader engine's ZLApplication (not served here): the reader's single instance and its current view.
package org.geometerplus.zlibrary.core.application;

import org.geometerplus.zlibrary.core.view.ZLView;

public class ZLApplication {
	private static final ZLApplication instance = new ZLApplication();
	private final ZLView view = new ZLView();

	public static ZLApplication Instance() {
		return instance;
	}

	public ZLView getCurrentView() {
		return view;
	}
}
