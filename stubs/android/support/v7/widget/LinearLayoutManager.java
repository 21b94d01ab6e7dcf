// Stand-in for the support library's LinearLayoutManager (not served here): a list's orientation and its visible positions.
package android.support.v7.widget;

import android.content.Context;

public class LinearLayoutManager extends RecyclerView.LayoutManager {
	public static final int HORIZONTAL = OrientationHelper.HORIZONTAL;
	public static final int VERTICAL = OrientationHelper.VERTICAL;

	public LinearLayoutManager(Context context) {
	}

	public void setOrientation(int orientation) {
		this.orientation = orientation;
		if (rv != null) rv.requestLayout();
	}

	public int getOrientation() {
		return orientation;
	}

	public int findLastVisibleItemPosition() {
		return rv == null ? -1 : rv.lastVisible();
	}
}
