// Stand-in for the FBReader engine's ZLViewEnums (not served here): page-turn animations and page indexes.
package org.geometerplus.zlibrary.core.view;

public interface ZLViewEnums {
	enum Animation {
		none, curl, slide, slideOldStyle, shift
	}

	enum PageIndex {
		previous, current, next
	}
}
