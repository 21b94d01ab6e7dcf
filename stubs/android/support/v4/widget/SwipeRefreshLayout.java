// Stand-in for the support library's SwipeRefreshLayout (not served here): a pull down at the top of its child asks for a refresh.
package android.support.v4.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

public class SwipeRefreshLayout extends FrameLayout {
	public interface OnRefreshListener {
		void onRefresh();
	}

	private OnRefreshListener listener;
	private final ProgressBar bar;
	private final int slop, trigger;
	private boolean refreshing, pulling;
	private float downY;

	public SwipeRefreshLayout(Context context) {
		this(context, null);
	}

	public SwipeRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		slop = ViewConfiguration.get(context).getScaledTouchSlop();
		trigger = (int) (64 * getResources().getDisplayMetrics().density);
		bar = new ProgressBar(context);
	}

	public void setOnRefreshListener(OnRefreshListener l) {
		listener = l;
	}

	public void setColorSchemeColors(int... colors) {
		// Uses only the first colour; the support library's spinner cycles through all of them.
		bar.setIndeterminateTintList(ColorStateList.valueOf(colors[0]));
	}

	public void setRefreshing(boolean refreshing) {
		this.refreshing = refreshing;
		if (refreshing && bar.getParent() == null) addView(bar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL));
		bar.setVisibility(refreshing ? VISIBLE : GONE);
	}

	public boolean isRefreshing() {
		return refreshing;
	}

	private boolean canPull() {
		View c = getChildAt(0);
		return isEnabled() && !refreshing && c != null && !c.canScrollVertically(-1);
	}

	private void pull(MotionEvent e) {
		float dy = e.getY() - downY;
		switch (e.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downY = e.getY();
			pulling = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (!pulling && dy > slop && canPull()) pulling = true;
			break;
		case MotionEvent.ACTION_UP:
			// No spinner follows the pull here and onRefresh runs at once on release; the support
			// library animates its spinner into place first.
			if (pulling && dy > trigger) {
				setRefreshing(true);
				if (listener != null) listener.onRefresh();
			}
		case MotionEvent.ACTION_CANCEL:
			pulling = false;
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent e) {
		pull(e);
		return pulling;
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		pull(e);
		return e.getActionMasked() != MotionEvent.ACTION_DOWN || canPull();
	}
}
