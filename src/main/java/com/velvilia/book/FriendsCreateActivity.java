/*
 * Publishes a post to the friends feed with a title and content, sending both the user key and the
 * user id. Save works only with a non-empty title. It disables the button until the listener,
 * which runs for every answer, turns it back on. On success the screen sets RESULT_OK, so its
 * caller can tell that a post was made, and closes. Failures use the shared invalid-key,
 * edit-profile, network and server-message branches.
 */
package com.velvilia.book;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.book.myks.R;
import com.velvilia.book.manager.UserManager;
import com.velvilia.book.transport.AddDynamicRequest;
import com.velvilia.book.transport.ResponseBase;
import com.velvilia.book.transport.ResponseListener;
import com.velvilia.book.util.NetUtil;

/**
 * 发布动态（朋友圈）
 */
public class FriendsCreateActivity extends SystemBarActivity {
	private Button btnSave;
	private EditText etTitle;
	private EditText etContent;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_friends_create);
		btnSave = (Button) findViewById(R.id.friends_create_btn_save);
		etTitle = (EditText) findViewById(R.id.friends_create_et_title);
		etContent = (EditText) findViewById(R.id.friends_create_et_content);
		findViewById(R.id.friends_create_btn_back).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		btnSave.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (etTitle.getText().length() > 0) {
					btnSave.setEnabled(false);
					addDynamic();
				}
			}
		});
	}

	private void addDynamic() {
		AddDynamicRequest request = new AddDynamicRequest();
		request.userkey = UserManager.getUserKey();
		// Unlike the other posting screens, this request also carries the user id.
		request.userid = UserManager.getUserId();
		request.title = etTitle.getText().toString();
		request.content = etContent.getText().toString();
		request.setListener(addDynamicResponseListener);
		request.request(this);
	}

	private ResponseListener addDynamicResponseListener = new ResponseListener() {
		public void onResponseHandle(ResponseBase response) {
			btnSave.setEnabled(true);
			if (response.isSuccess()) {
				showToast("发布成功");
				setResult(RESULT_OK);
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
}
