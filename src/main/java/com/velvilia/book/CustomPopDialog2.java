/*
 * Share dialog built through its Builder. create inflates the share layout and fills it from
 * Configuration's share text and URL. It also wires a copy button that puts both values on the
 * clipboard, shows a toast and dismisses the dialog.
 */
package com.velvilia.book;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.book.myks.R;
import com.velvilia.book.util.Util;

/**
 * @Description: 分享对话框（分享语与链接，一键复制）
 */
public class CustomPopDialog2 extends Dialog {

	/**
	 * Private, so instances come only from Builder.create.
	 */
	private CustomPopDialog2(Context context) {
		super(context, R.style.mystyle);
	}

	public static class Builder {
		private Context context;

		public Builder(Context context) {
			this.context = context;
		}

		public CustomPopDialog2 create() {
			final CustomPopDialog2 dialog = new CustomPopDialog2(context);
			// The share text and URL below are read once, when create runs; later Configuration
			// changes do not update an open dialog.
			View v = LayoutInflater.from(context).inflate(R.layout.dialog_share, null);
			((TextView) v.findViewById(R.id.dialog_share_tv_text)).setText(Configuration.getShareText());
			((TextView) v.findViewById(R.id.dialog_share_tv_url)).setText(Configuration.getShareUrl());
			v.findViewById(R.id.dialog_share_btn_copy).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
					// The values are joined with one space and trimmed, so with empty share text
					// only the URL is copied, without a leading space.
					cm.setText((Configuration.getShareText() + " " + Configuration.getShareUrl()).trim());
					Toast.makeText(context, "复制成功！去粘贴并分享吧～", Toast.LENGTH_SHORT).show();
					dialog.dismiss();
				}
			});
			dialog.setContentView(v);
			// The width is the screen width minus 60dp, and the height wraps the content.
			dialog.getWindow().setLayout(context.getResources().getDisplayMetrics().widthPixels - Util.dip2px(context, 60),
					WindowManager.LayoutParams.WRAP_CONTENT);
			return dialog;
		}
	}
}
