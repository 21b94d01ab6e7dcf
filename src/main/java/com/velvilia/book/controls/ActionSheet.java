/*
 * Bottom action sheet built as a Fragment with no view of its own. Builder collects titles, cancel
 * text and the outside-tap option into arguments, then adds the fragment. onCreateView draws a dim
 * overlay with a button panel straight onto the activity's decor view. A numbered button reports
 * its index and clears the cancel flag, and any click then removes the fragment. onDestroyView
 * takes the overlay down and reports the dismissal with that flag.
 */
package com.velvilia.book.controls;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.book.myks.R;

public class ActionSheet extends Fragment implements View.OnClickListener {

	private ActionSheetListener mListener;
	private FrameLayout mView;
	/**
	 * Stays true unless a numbered button is pressed, so closing through the overlay or the cancel
	 * button reports a cancel.
	 */
	private boolean mCancel = true;

	public static Builder createBuilder(Context context, FragmentManager fragmentManager) {
		// The context is not used; only the fragment manager is kept.
		return new Builder(fragmentManager);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Context context = getActivity();
		Bundle args = getArguments();
		float dp = getResources().getDisplayMetrics().density;
		mView = new FrameLayout(context);
		// Half-transparent black behind the panel.
		mView.setBackgroundColor(0x88000000);
		// When this flag is off the overlay has no listener, so taps outside the panel do nothing.
		if (args.getBoolean("outside")) {
			mView.setOnClickListener(this);
		}
		LinearLayout panel = new LinearLayout(context);
		panel.setOrientation(LinearLayout.VERTICAL);
		// Clickable, so taps on gaps inside the panel are consumed and never reach the overlay
		// listener.
		panel.setClickable(true);
		panel.setBackgroundColor(getResources().getColor(R.color.gray_230_230_230));
		String[] titles = args.getStringArray("titles");
		// One extra pass past the titles adds the cancel button. "titles" must have been set,
		// since the array is read without a check.
		for (int i = 0; i <= titles.length; i++) {
			TextView button = new TextView(context);
			button.setText(i < titles.length ? titles[i] : args.getString("cancel"));
			// Numbered buttons carry their index; the cancel button's null tag is what onClick
			// treats as a cancel.
			button.setTag(i < titles.length ? i : null);
			button.setTextSize(16);
			button.setTextColor(getResources().getColor(R.color.blue_0_122_255));
			button.setBackgroundColor(getResources().getColor(R.color.white));
			button.setGravity(Gravity.CENTER);
			button.setOnClickListener(this);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (48 * dp));
			// Example with two titles: the first button has no margin, the second has 1dp, which
			// shows as a thin line of the gray panel, and cancel has 8dp.
			lp.topMargin = i == 0 ? 0 : (int) (i < titles.length ? dp : 8 * dp);
			panel.addView(button, lp);
		}
		mView.addView(panel, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
		((ViewGroup) getActivity().getWindow().getDecorView()).addView(mView);
		return null;
	}

	@Override
	public void onDestroyView() {
		((ViewGroup) mView.getParent()).removeView(mView);
		if (mListener != null) {
			mListener.onDismiss(this, mCancel);
		}
		super.onDestroyView();
	}

	@Override
	public void onClick(View v) {
		// A null tag means the overlay or the cancel button was clicked.
		if (v.getTag() != null) {
			mCancel = false;
			if (mListener != null) {
				mListener.onOtherButtonClick(this, (Integer) v.getTag());
			}
		}
		dismiss();
	}

	public void dismiss() {
		// Allows state loss, so a dismiss after the activity has saved its state does not throw.
		getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
	}

	public static class Builder {

		private final FragmentManager mFragmentManager;
		private final Bundle mArgs = new Bundle();
		private ActionSheetListener mListener;

		Builder(FragmentManager fragmentManager) {
			mFragmentManager = fragmentManager;
		}

		public Builder setCancelableOnTouchOutside(boolean cancelable) {
			mArgs.putBoolean("outside", cancelable);
			return this;
		}

		public Builder setCancelButtonTitle(String title) {
			mArgs.putString("cancel", title);
			return this;
		}

		public Builder setOtherButtonTitles(String... titles) {
			mArgs.putStringArray("titles", titles);
			return this;
		}

		public Builder setListener(ActionSheetListener listener) {
			mListener = listener;
			return this;
		}

		public ActionSheet show() {
			ActionSheet sheet = new ActionSheet();
			sheet.setArguments(mArgs);
			// Set directly on the fragment rather than through the arguments.
			sheet.mListener = mListener;
			// Tagged "actionSheet". commit is asynchronous, so the overlay appears once the
			// transaction executes.
			mFragmentManager.beginTransaction().add(sheet, "actionSheet").commit();
			return sheet;
		}
	}

	public interface ActionSheetListener {

		void onDismiss(ActionSheet actionSheet, boolean isCancel);

		void onOtherButtonClick(ActionSheet actionSheet, int index);
	}
}
