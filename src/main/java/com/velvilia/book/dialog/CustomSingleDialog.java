/*
 * A one-button message dialog. Callers set the title and message before it is shown. onCreate then
 * inflates the given layout, fills in the texts, and narrows the window. The confirm button only
 * dismisses the dialog.
 */
package com.velvilia.book.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.book.myks.R;
import com.velvilia.book.util.Util;

public class CustomSingleDialog extends Dialog implements
		android.view.View.OnClickListener {

	Context context;
	/**
	 * Layout passed to setContentView. It must contain confirm_btn and the title and content text
	 * views that onCreate looks up by id.
	 */
	int layoutRes;
	private Button confirmBtn;
	private TextView tvTitle, tvContent;
	private String title;
	private String Msg;

	public CustomSingleDialog(Context context) {
		super(context);
		this.context = context;
	}

	public CustomSingleDialog(Context context, int resLayout) {
		super(context);
		this.context = context;
		this.layoutRes = resLayout;
	}

	public CustomSingleDialog(Context context, int theme, int resLayout) {
		super(context, theme);
		this.context = context;
		this.layoutRes = resLayout;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(layoutRes);
		confirmBtn = (Button) findViewById(R.id.confirm_btn);
		tvTitle = (TextView) findViewById(R.id.dialog_customer1_tv_title);
		tvContent = (TextView) findViewById(R.id.dialog_customer1_tv_content);
		// A null or blank title hides the title view. A non-blank title is shown.
		if (title != null) {
			// 如果标题为空，就去掉
			if (title.trim().length() <= 0) {
				tvTitle.setVisibility(View.GONE);
			}
			tvTitle.setText(title);
		} else {
			tvTitle.setVisibility(View.GONE);
		}
		if (Msg != null) {
			tvContent.setText(Msg);
		}
		confirmBtn.setTextColor(0xff1e90ff);
		confirmBtn.setOnClickListener(this);

		WindowManager m = getWindow().getWindowManager();
		Display d = m.getDefaultDisplay();
		WindowManager.LayoutParams p = getWindow().getAttributes();
		// Width is the display width minus 80 dp converted by Util.dip2px, which leaves a margin
		// on each side. If the conversion gives 240 px, a 1080 px display yields 840 px.
		p.width = (int) d.getWidth() - Util.dip2px(getContext(), 80);
		getWindow().setAttributes(p);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.confirm_btn:
			dismiss();
			break;

		default:
			break;
		}

	}

	/**
	 * This value and the message are read only in onCreate, so both must be set before the dialog
	 * is first shown.
	 */
	public void setDialogTitle(String title) {
		this.title = title;
	}

	public void setDialogMsg(String msg) {
		this.Msg = msg;
	}

}
