/*
 * A centred progress dialog for downloading one book. On creation it broadcasts a start request
 * that carries the book from its arguments. Unless onlyProgress is set, it also registers a
 * receiver. The receiver first learns the total chapter count, then turns each progress broadcast
 * into a percentage and closes with a toast when the download is done. The cancel button dismisses
 * the dialog and reports BDClick(0, 0) to an optional listener. onDestroy unregisters the
 * receiver.
 */
package com.velvilia.book.dialog;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.book.myks.R;
import com.velvilia.book.model.BooksModel;

import java.util.Locale;

public class DownloadFragmentDialog extends BaseDialogFragment {

	private BooksModel book;
	// 为true时只显示进度，不注册下载广播
	private boolean onlyProgress = false;

	private ProgressBar pb;
	private TextView tv;
	private BroadcastReceiver broadcastReceiver;
	/**
	 * Total chapter count taken from the chapters broadcast. It stays 0 until that broadcast
	 * arrives.
	 */
	private int chapters;
	private BookDetaiListener _listener=null;  
	

	public BookDetaiListener getListener() {
		return _listener;
	}

	public void setListener(BookDetaiListener _listener) {
		this._listener = _listener;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(DialogFragment.STYLE_NO_TITLE, R.style.mystyle1);
		// 书籍信息
		if (getArguments() != null) {
			book = getArguments().getParcelable("book");
			onlyProgress = getArguments().getBoolean("onlyProgress");
		}
		// Without a book argument, no start broadcast is sent.
		if (book != null) {
			/**发送广播要求下载指定的书籍*/
			Intent intent = new Intent("com.velvilia.book.down.start");
			intent.putExtra("book", book);
			getActivity().sendBroadcast(intent);
		}

		// 注册广播
		if (!onlyProgress) {
			// With onlyProgress true, no receiver exists, so the percentage text is never updated
			// and the dialog never closes itself.
			initRegisterBroadcast();
		}

	}

	@Override
	public void onStart() {
		super.onStart();
		// 点击屏幕不会退出Dialog，
		this.getDialog().setCanceledOnTouchOutside(false);
		// 居中显示，背景不变暗
		Window window = this.getDialog().getWindow();
		WindowManager.LayoutParams wlp = window.getAttributes();
		wlp.gravity = Gravity.CENTER;
		wlp.dimAmount = 0.0f;
		window.setAttributes(wlp);
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		this.getDialog()
				.getWindow()
				.setLayout(WindowManager.LayoutParams.WRAP_CONTENT,
						WindowManager.LayoutParams.WRAP_CONTENT);

	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = View.inflate(getActivity(), R.layout.dialog_download, null);
		initView(view);
		return view;
	}

	private void initView(View v) {
		pb = (ProgressBar) v.findViewById(R.id.dialog_download_pb);
		tv = (TextView) v.findViewById(R.id.dialog_download_tv_progress);
		ImageButton btnCancel = (ImageButton) v
				.findViewById(R.id.dialog_download_btn_cancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Dismisses first, then reports the cancel to the listener as type 0 with index 0.
				dismiss();
				 if (DownloadFragmentDialog.this._listener != null)
		            {
					 DownloadFragmentDialog.this._listener.BDClick(0, 0);  
		            }  
			}
		});
	}

	private void initRegisterBroadcast() {
		// 注册广播，接收更新进度
		// 注册广播，接收更新章节
		broadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context arg0, Intent arg1) {
				// getAction() is compared without regard to case against the two actions in the
				// filter.
				if (arg1.getAction().equalsIgnoreCase(
						"com.velvilia.book.down.doing")) {
					tv.setVisibility(View.VISIBLE);
					// 当前正在下载第几个章节
					int chaptersCurr = arg1.getIntExtra("chaptersCurr", 0);
					// The percentage is chaptersCurr divided by chapters, times 100, printed with
					// no decimals. For example, 1 of 4 gives 25%. When chaptersCurr equals
					// chapters, the download counts as finished.
					if (chapters > 0 && chaptersCurr > 0) {
						float rate = (chaptersCurr / (1f * chapters)) * 100;
						String s = String.format(Locale.getDefault(), "%.0f",
								rate);
						tv.setText(s + "%");

						// 下载完成
						if (chapters == chaptersCurr) {
							showToast("已下载");
							dismiss();
						}
					} else {
						// 下载完成
						showToast("已下载");
						// Reached when the total is still 0 or chaptersCurr is 0, which is also
						// the default when the extra is missing. Either case is treated as
						// finished.
						dismiss();
					}

				} else if (arg1.getAction().equalsIgnoreCase(
						"com.velvilia.book.down.chapters")) {// 收到总章节数
					chapters = arg1.getIntExtra("chapters", 0);
				}

			}
		};

		IntentFilter intentFilter = new IntentFilter(
				"com.velvilia.book.down.doing");
		intentFilter.addAction("com.velvilia.book.down.chapters");
		getActivity().registerReceiver(broadcastReceiver, intentFilter);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The receiver exists only when it was registered. The catch prints a failed unregister
		// instead of throwing it out of onDestroy.
		if (broadcastReceiver != null) {
			try {
				getActivity().unregisterReceiver(broadcastReceiver);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

}
