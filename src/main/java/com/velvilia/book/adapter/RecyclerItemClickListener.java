/*
 * Touch listener for a RecyclerView that feeds every event to a GestureDetector. When a single tap
 * ends over a row, it reports that row's view and adapter position.
 */
package com.velvilia.book.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * @Description: RecyclerView 单击行回调
 */
public class RecyclerItemClickListener implements RecyclerView.OnItemTouchListener {
	private RecyclerOnItemClickListener listener;
	private GestureDetector gestureDetector;

	public interface RecyclerOnItemClickListener {
		void onItemClick(View view, int position);
	}

	public RecyclerItemClickListener(Context context, RecyclerOnItemClickListener listener) {
		this.listener = listener;
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				// Only this callback returns true, so the detector reports true just for the up
				// event that ends a single tap.
				return true;
			}
		});
	}

	@Override
	public boolean onInterceptTouchEvent(RecyclerView view, MotionEvent e) {
		View child = view.findChildViewUnder(e.getX(), e.getY());
		if (gestureDetector.onTouchEvent(e) && child != null && listener != null) {
			// The position can be RecyclerView.NO_POSITION (-1) while adapter changes are pending
			// layout.
			listener.onItemClick(child, view.getChildAdapterPosition(child));
		}
		// Never intercepts, so children and scrolling still receive the whole gesture.
		return false;
	}

	@Override
	public void onTouchEvent(RecyclerView view, MotionEvent e) {
	}

	@Override
	public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
	}
}
