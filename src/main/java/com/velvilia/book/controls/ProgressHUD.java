/*
 * Builds and shows a modal progress overlay entirely in code: a translucent black vertical box
 * with a spinner, plus white text under it when a message is given. The static show call creates
 * the dialog, fills it, applies the cancel settings and displays it. It then returns the dialog so
 * the caller can dismiss it later.
 */
package com.velvilia.book.controls;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.book.myks.R;

public class ProgressHUD extends Dialog {

	public ProgressHUD(Context context) {
		super(context, R.style.mystyle);
	}

	public static ProgressHUD show(Context context, CharSequence message, boolean indeterminate,
			boolean cancelable, OnCancelListener cancelListener) {
		ProgressHUD dialog = new ProgressHUD(context);
		// 20 dp converted to pixels; e.g. density 2.0 gives 40 px around the box, and the message
		// gets half of that, 20 px, above it.
		int padding = (int) (20 * context.getResources().getDisplayMetrics().density);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER);
		layout.setPadding(padding, padding, padding, padding);
		layout.setBackgroundColor(0xcc000000);
		ProgressBar progressBar = new ProgressBar(context);
		progressBar.setIndeterminate(indeterminate);
		layout.addView(progressBar);
		// A null or empty message leaves only the spinner in the box.
		if (message != null && message.length() > 0) {
			TextView text = new TextView(context);
			text.setText(message);
			text.setTextColor(Color.WHITE);
			text.setPadding(0, padding / 2, 0, 0);
			layout.addView(text);
		}
		dialog.setContentView(layout);
		dialog.setCancelable(cancelable);
		dialog.setOnCancelListener(cancelListener);
		dialog.show();
		return dialog;
	}
}
