// Stand-in for the support library's RecyclerView (not served here): binds a holder for every item, lays them in a line, scrolls.
package android.support.v7.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import java.util.ArrayList;

@SuppressWarnings({"rawtypes", "unchecked"})
public class RecyclerView extends ViewGroup {
	public static final int SCROLL_STATE_IDLE = 0;
	public static final int SCROLL_STATE_DRAGGING = 1;

	public static abstract class ViewHolder {
		public final View itemView;
		int type;
		public ViewHolder(View itemView) {
			this.itemView = itemView;
		}
	}

	public static abstract class Adapter<VH extends ViewHolder> {
		RecyclerView rv;
		public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);
		public abstract void onBindViewHolder(VH holder, int position);
		public abstract int getItemCount();
		public int getItemViewType(int position) {
			return 0;
		}
		public final void notifyDataSetChanged() {
			if (rv != null) rv.rebuild();
		}
		/**
		 * Rebinds every item in this stub; RecyclerView rebinds only the given position.
		 */
		public final void notifyItemChanged(int position) {
			notifyDataSetChanged();
		}
	}

	public static abstract class LayoutManager {
		RecyclerView rv;
		int orientation = OrientationHelper.VERTICAL;
		int pending = -1;
		public int getItemCount() {
			return rv == null || rv.adapter == null ? 0 : rv.adapter.getItemCount();
		}
		public void scrollToPosition(int position) {
			if (rv != null && rv.isLaidOut() && !rv.isLayoutRequested() && position < rv.getChildCount()) {
				View c = rv.getChildAt(position);
				rv.scrollTo(c.getLeft() - rv.getPaddingLeft(), c.getTop() - rv.getPaddingTop());
			} else {
				pending = position;
			}
		}
	}

	public static class State {
	}

	public static abstract class ItemDecoration {
		public void onDraw(Canvas c, RecyclerView parent, State state) {
			onDraw(c, parent);
		}
		public void onDraw(Canvas c, RecyclerView parent) {
		}
		public void onDrawOver(Canvas c, RecyclerView parent, State state) {
			onDrawOver(c, parent);
		}
		public void onDrawOver(Canvas c, RecyclerView parent) {
		}
		public void getItemOffsets(Rect outRect, View view, RecyclerView parent, State state) {
			getItemOffsets(outRect, parent.indexOfChild(view), parent);
		}
		public void getItemOffsets(Rect outRect, int itemPosition, RecyclerView parent) {
			outRect.set(0, 0, 0, 0);
		}
	}

	public static abstract class OnScrollListener {
		public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
		}
		public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
		}
	}

	public interface OnItemTouchListener {
		boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e);
		void onTouchEvent(RecyclerView rv, MotionEvent e);
		void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept);
	}

	public static class LayoutParams extends MarginLayoutParams {
		final Rect decor = new Rect();
		public LayoutParams(Context c, AttributeSet attrs) {
			super(c, attrs);
		}
		public LayoutParams(int width, int height) {
			super(width, height);
		}
		public LayoutParams(MarginLayoutParams source) {
			super(source);
		}
		public LayoutParams(ViewGroup.LayoutParams source) {
			super(source);
		}
	}

	private Adapter adapter;
	private LayoutManager layout;
	private OnScrollListener scrollListener;
	private final ArrayList<ViewHolder> holders = new ArrayList<ViewHolder>();
	private final ArrayList<ItemDecoration> decorations = new ArrayList<ItemDecoration>();
	private final ArrayList<OnItemTouchListener> touchListeners = new ArrayList<OnItemTouchListener>();
	private OnItemTouchListener touchTarget;
	private final State state = new State();
	private final Rect tmp = new Rect();
	private final int slop;
	private int length, scrollState;
	private float last;

	public RecyclerView(Context context) {
		this(context, null);
	}

	public RecyclerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		slop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	// Ignored in this stub; in RecyclerView it says the view's own size does not depend on adapter
	// contents, so item changes can skip a full relayout.
	public void setHasFixedSize(boolean hasFixedSize) {
	}

	public void setLayoutManager(LayoutManager layoutManager) {
		layout = layoutManager;
		layoutManager.rv = this;
		requestLayout();
	}

	public void setAdapter(Adapter a) {
		if (adapter != null) adapter.rv = null;
		adapter = a;
		if (a != null) a.rv = this;
		removeAllViews();
		holders.clear();
		rebuild();
	}

	public void addItemDecoration(ItemDecoration decor) {
		decorations.add(decor);
		setWillNotDraw(false);
		requestLayout();
	}

	public void addOnItemTouchListener(OnItemTouchListener listener) {
		touchListeners.add(listener);
	}

	public void setOnScrollListener(OnScrollListener listener) {
		scrollListener = listener;
	}

	public View findChildViewUnder(float x, float y) {
		x += getScrollX();
		y += getScrollY();
		for (int i = getChildCount() - 1; i >= 0; i--) {
			View c = getChildAt(i);
			float tx = c.getTranslationX(), ty = c.getTranslationY();
			if (x >= c.getLeft() + tx && x <= c.getRight() + tx && y >= c.getTop() + ty && y <= c.getBottom() + ty) return c;
		}
		return null;
	}

	public int getChildAdapterPosition(View child) {
		return indexOfChild(child);
	}

	public int getChildPosition(View child) {
		return indexOfChild(child);
	}

	// Creates or rebinds a holder for every adapter item and keeps them all as children, with no
	// recycling, so a child's index equals its adapter position; RecyclerView creates views only
	// for items on screen and recycles the rest.
	void rebuild() {
		int n = adapter == null ? 0 : adapter.getItemCount();
		while (holders.size() > n) {
			holders.remove(holders.size() - 1);
			removeViewAt(holders.size());
		}
		for (int i = 0; i < n; i++) {
			int t = adapter.getItemViewType(i);
			ViewHolder h = i < holders.size() ? holders.get(i) : null;
			if (h == null || h.type != t) {
				if (h != null) removeViewAt(i);
				h = adapter.onCreateViewHolder(this, t);
				h.type = t;
				if (i < holders.size()) holders.set(i, h);
				else holders.add(h);
				addView(h.itemView, i);
			}
			adapter.onBindViewHolder(h, i);
		}
		requestLayout();
		invalidate();
	}

	private boolean vertical() {
		return layout == null || layout.orientation == OrientationHelper.VERTICAL;
	}

	// Before the view has a size, every bound item counts as visible, so this returns the last
	// index; LinearLayoutManager, with nothing laid out yet, reports -1.
	int lastVisible() {
		boolean v = vertical();
		int extent = v ? getHeight() : getWidth();
		if (extent == 0) return getChildCount() - 1;
		int end = (v ? getScrollY() : getScrollX()) + extent;
		for (int i = getChildCount() - 1; i >= 0; i--) {
			View c = getChildAt(i);
			if ((v ? c.getTop() : c.getLeft()) < end) return i;
		}
		return -1;
	}

	@Override
	protected void onMeasure(int widthSpec, int heightSpec) {
		boolean v = vertical();
		int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		int padH = getPaddingLeft() + getPaddingRight(), padV = getPaddingTop() + getPaddingBottom();
		int len = v ? padV : padH, cross = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View c = getChildAt(i);
			LayoutParams lp = (LayoutParams) c.getLayoutParams();
			Rect d = lp.decor;
			d.setEmpty();
			for (ItemDecoration dec : decorations) {
				tmp.setEmpty();
				dec.getItemOffsets(tmp, c, this, state);
				d.set(d.left + tmp.left, d.top + tmp.top, d.right + tmp.right, d.bottom + tmp.bottom);
			}
			int mh = padH + lp.leftMargin + lp.rightMargin + d.left + d.right;
			int mv = padV + lp.topMargin + lp.bottomMargin + d.top + d.bottom;
			c.measure(getChildMeasureSpec(v ? widthSpec : unspecified, mh, lp.width),
					getChildMeasureSpec(v ? unspecified : heightSpec, mv, lp.height));
			len += v ? c.getMeasuredHeight() + mv - padV : c.getMeasuredWidth() + mh - padH;
			cross = Math.max(cross, v ? c.getMeasuredWidth() + mh : c.getMeasuredHeight() + mv);
		}
		length = len;
		setMeasuredDimension(resolveSize(v ? cross : len, widthSpec), resolveSize(v ? len : cross, heightSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		boolean v = vertical();
		int pos = v ? getPaddingTop() : getPaddingLeft();
		for (int i = 0; i < getChildCount(); i++) {
			View c = getChildAt(i);
			LayoutParams lp = (LayoutParams) c.getLayoutParams();
			Rect d = lp.decor;
			int x = (v ? getPaddingLeft() : pos) + lp.leftMargin + d.left;
			int y = (v ? pos : getPaddingTop()) + lp.topMargin + d.top;
			c.layout(x, y, x + c.getMeasuredWidth(), y + c.getMeasuredHeight());
			pos = v ? c.getBottom() + lp.bottomMargin + d.bottom : c.getRight() + lp.rightMargin + d.right;
		}
		int off = v ? getScrollY() : getScrollX();
		if (layout != null && layout.pending >= 0) {
			if (layout.pending < getChildCount()) off = v ? getChildAt(layout.pending).getTop() - getPaddingTop() : getChildAt(layout.pending).getLeft() - getPaddingLeft();
			layout.pending = -1;
		}
		moveTo(off);
	}

	private int moveTo(int off) {
		boolean v = vertical();
		off = Math.max(0, Math.min(off, length - (v ? getHeight() : getWidth())));
		super.scrollTo(v ? 0 : off, v ? off : 0);
		return off;
	}

	// RecyclerView ignores scrollTo and only logs a warning, but this stub scrolls to the clamped
	// offset and reports it through onScrolled; scrollBy from dragging also arrives here.
	@Override
	public void scrollTo(int x, int y) {
		boolean v = vertical();
		int d = -(v ? getScrollY() : getScrollX());
		d += moveTo(v ? y : x);
		if (scrollListener != null) {
			scrollListener.onScrolled(this, v ? 0 : d, v ? d : 0);
			// While idle, each scroll also sends onScrollStateChanged(IDLE), whereas RecyclerView
			// reports a state only when it changes.
			if (scrollState == SCROLL_STATE_IDLE) scrollListener.onScrollStateChanged(this, SCROLL_STATE_IDLE);
		}
	}

	@Override
	protected int computeVerticalScrollRange() {
		return vertical() ? length : getHeight();
	}

	@Override
	protected int computeHorizontalScrollRange() {
		return vertical() ? getWidth() : length;
	}

	private void setScrollState(int s) {
		if (scrollState == s) return;
		scrollState = s;
		if (scrollListener != null) scrollListener.onScrollStateChanged(this, s);
	}

	private boolean itemTouch(MotionEvent e, boolean intercept) {
		int a = e.getActionMasked();
		if (touchTarget != null) {
			if (a == MotionEvent.ACTION_DOWN) {
				touchTarget = null;
			} else {
				touchTarget.onTouchEvent(this, e);
				if (a == MotionEvent.ACTION_UP || a == MotionEvent.ACTION_CANCEL) touchTarget = null;
				return true;
			}
		}
		if (intercept || a != MotionEvent.ACTION_DOWN) {
			for (OnItemTouchListener l : touchListeners) {
				if (l.onInterceptTouchEvent(this, e) && a != MotionEvent.ACTION_CANCEL) {
					touchTarget = l;
					return true;
				}
			}
		}
		return false;
	}

	private boolean drag(MotionEvent e, boolean intercept) {
		boolean v = vertical();
		float p = v ? e.getY() : e.getX();
		switch (e.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			last = p;
			break;
		case MotionEvent.ACTION_MOVE:
			if (scrollState != SCROLL_STATE_DRAGGING && Math.abs(p - last) > slop) {
				last = p;
				setScrollState(SCROLL_STATE_DRAGGING);
			}
			if (scrollState == SCROLL_STATE_DRAGGING && !intercept && (int) (last - p) != 0) {
				scrollBy(v ? 0 : (int) (last - p), v ? (int) (last - p) : 0);
				last = p;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// On release the state drops straight to idle with no fling; RecyclerView keeps
			// scrolling with the finger's velocity in a settling state.
			setScrollState(SCROLL_STATE_IDLE);
			break;
		}
		return !intercept || scrollState == SCROLL_STATE_DRAGGING;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent e) {
		return itemTouch(e, true) || drag(e, true);
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		return itemTouch(e, false) || drag(e, false);
	}

	@Override
	public void requestDisallowInterceptTouchEvent(boolean disallow) {
		for (OnItemTouchListener l : touchListeners) l.onRequestDisallowInterceptTouchEvent(disallow);
		super.requestDisallowInterceptTouchEvent(disallow);
	}

	@Override
	protected void onDraw(Canvas c) {
		for (ItemDecoration d : decorations) d.onDraw(c, this, state);
	}

	@Override
	public void draw(Canvas c) {
		super.draw(c);
		for (ItemDecoration d : decorations) d.onDrawOver(c, this, state);
	}

	@Override
	protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
		return p instanceof LayoutParams;
	}

	@Override
	protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
		return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	}

	@Override
	public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
		return new LayoutParams(getContext(), attrs);
	}

	@Override
	protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
		return p instanceof MarginLayoutParams ? new LayoutParams((MarginLayoutParams) p) : new LayoutParams(p);
	}
}
