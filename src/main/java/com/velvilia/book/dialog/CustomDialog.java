/*
 * Confirm dialog built from a caller-supplied layout, which must contain title, content, confirm
 * and cancel views with the ids used here. Title, message and confirm listener are stored by
 * setters and applied only in onCreate, so they must be set before the dialog is first shown.
 * Confirm runs the listener and then dismisses; cancel only dismisses.
 */
package com.velvilia.book.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.book.myks.R;
import com.velvilia.book.util.Util;

/**
 * @Description: 标题、内容、确定与取消的提示框
 */
public class CustomDialog extends Dialog {
	private int layoutRes;
	private CharSequence title;
	private String msg;
	private View.OnClickListener sureListener;

	public CustomDialog(Context context, int theme, int resLayout) {
		super(context, theme);
		this.layoutRes = resLayout;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(layoutRes);
		TextView tvTitle = (TextView) findViewById(R.id.dialog_customer_tv_title);
		// A null, empty or whitespace-only title hides the title view.
		if (title != null && title.toString().trim().length() > 0) {
			tvTitle.setText(title);
		} else {
			tvTitle.setVisibility(View.GONE);
		}
		((TextView) findViewById(R.id.dialog_customer_tv_content)).setText(msg);
		findViewById(R.id.confirm_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The listener runs before dismiss, while the dialog is still showing.
				if (sureListener != null) sureListener.onClick(v);
				dismiss();
			}
		});
		findViewById(R.id.cancel_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		WindowManager.LayoutParams p = getWindow().getAttributes();
		// Screen width less Util.dip2px of 80 dp; e.g. if that returns 240 on a 1080 px screen,
		// the dialog is 840 px wide.
		p.width = getContext().getResources().getDisplayMetrics().widthPixels - Util.dip2px(getContext(), 80);
		getWindow().setAttributes(p);
	}

	@Override
	public void setTitle(CharSequence title) {
		// Only stores the text for the custom title view; the window title is left unset.
		this.title = title;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public void setOnSureClickListener(View.OnClickListener listener) {
		this.sureListener = listener;
	}
}
