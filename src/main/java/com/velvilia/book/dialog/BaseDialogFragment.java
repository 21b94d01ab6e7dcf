/*
 * Base for the app's dialog fragments. It builds a dialog that ignores the back key, offers short
 * toasts centred on screen, and declares two callback interfaces that subclasses and their hosts
 * use to pass button events and new group names.
 */
package com.velvilia.book.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.widget.Toast;

public class BaseDialogFragment extends DialogFragment {

	protected boolean isHttping;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// The empty onBackPressed means the back key never closes the dialog, so it must be closed
		// by dismiss() or, where a subclass enables it, an outside touch.
		Dialog dialog = new Dialog(getActivity(), getTheme()) {
			@Override
			public void onBackPressed() {
			}
		};
		return dialog;
	}

	protected void showToast(String msg) {
		// Null or empty text is skipped, so no blank toast is shown.
		if (msg != null && msg.length() > 0) {
			Toast toast = Toast.makeText(getActivity(), (CharSequence) msg,
					Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}
	}
/**
 * 显示Toast消息
 */
	protected void showToastText(String text) {
		if (text != null && text.length() > 0) {
			Toast toast = Toast.makeText(getActivity(), (CharSequence) text,
					Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}
	}

	/**
	 * 书城BookDetailFragmentDialog 书书架BookDetailFragmentDialog 各种点击接口回调
	 * 
	 */
	public interface BookDetaiListener {
		/**
		 * dialog按钮的事件
		 */
		public void BDClick(int type, int index);
	}

	/**
	 * 书架添加分组接口
	 * 
	 */
	public interface ShelfGroupAddListener {
		public void groupAdd(String name);
	}

}
