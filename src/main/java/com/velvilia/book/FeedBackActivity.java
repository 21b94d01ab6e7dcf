/*
 * Sends a titled feedback message for the signed-in user, keyed by UserManager's user key. Tapping
 * save with an empty title does nothing. Otherwise the button stays disabled while the request is
 * out and is turned back on by the listener. A success shows a toast and closes without returning
 * a result. Failures go to the invalid-key, edit-profile or network handlers or show the server's
 * message.
 */
package com.velvilia.book;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.book.myks.R;
import com.velvilia.book.manager.UserManager;
import com.velvilia.book.transport.AddFeedBackRequest;
import com.velvilia.book.transport.ResponseBase;
import com.velvilia.book.transport.ResponseListener;
import com.velvilia.book.util.NetUtil;

public class FeedBackActivity extends SystemBarActivity {
	private LinearLayout btnBack;
	private Button btnSave;
	private EditText etTitle;
	private EditText etContent;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feed_back);

		btnBack = (LinearLayout) findViewById(R.id.feed_back_btn_back);
		btnSave = (Button) findViewById(R.id.feed_back_btn_save);
		etTitle = (EditText) findViewById(R.id.feed_back_et_title);
		etContent = (EditText) findViewById(R.id.feed_back_et_content);

		btnBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		btnSave.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The content may be empty; only the title is required.
				if (etTitle.getText().length() > 0) {
					btnSave.setEnabled(false);
					addFeedBack();
				}
			}
		});
	}

	private ResponseListener responseListener = new ResponseListener() {
		public void onResponseHandle(ResponseBase response) {
			btnSave.setEnabled(true);
			if (response.isSuccess()) {
				showToast("提交成功");
				finish();
			} else if (response.isKeyUnValid()) {
				keyUnVaild();
			} else if (response.isEditUserInfo()) {
				editUserInfo(response.getErrorDesc());
			} else if (ResponseBase.ResponseErrorCommUnknown == response.mErrorCode) {
				showToast(NetUtil.NET_TIPS);
			} else {
				showToast(response.getErrorDesc());
			}
		}
	};

	private void addFeedBack() {
		AddFeedBackRequest request = new AddFeedBackRequest();
		request.userkey = UserManager.getUserKey();
		request.title = etTitle.getText().toString();
		request.content = etContent.getText().toString();
		request.setListener(responseListener);
		request.request(this);
	}
}
