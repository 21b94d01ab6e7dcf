package com.velvilia.book;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.book.myks.R;
import com.velvilia.book.manager.UserManager;
import com.velvilia.book.transport.AddTopicRequest;
import com.velvilia.book.transport.ResponseBase;
import com.velvilia.book.transport.ResponseListener;
import com.velvilia.book.util.NetUtil;

/**
 * 发起讨论（讨论区，版块1）
 */
public class DiscussCreateActivity extends SystemBarActivity {
	private Button btnSave;
	private EditText etTitle;
	private EditText etContent;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_discuss_create);
		btnSave = (Button) findViewById(R.id.discuss_create_btn_save);
		etTitle = (EditText) findViewById(R.id.discuss_create_et_title);
		etContent = (EditText) findViewById(R.id.discuss_create_et_content);
		findViewById(R.id.discuss_create_btn_back).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		btnSave.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (etTitle.getText().length() > 0) {
					btnSave.setEnabled(false);
					addTopic();
				}
			}
		});
	}

	private void addTopic() {
		AddTopicRequest request = new AddTopicRequest();
		request.userkey = UserManager.getUserKey();
		request.title = etTitle.getText().toString();
		request.content = etContent.getText().toString();
		// Every topic from this screen goes to section 1 with type 0 and an empty vote text; the
		// user cannot change any of these here.
		request.sectionid = 1;
		request.type = 0;
		request.votecontent = "";
		request.setListener(addTopicResponseListener);
		request.request(this);
	}

	private ResponseListener addTopicResponseListener = new ResponseListener() {
		public void onResponseHandle(ResponseBase response) {
			btnSave.setEnabled(true);
			if (response.isSuccess()) {
				showToast("发布成功");
				// This lets the activity that started the screen learn that a topic was posted.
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
