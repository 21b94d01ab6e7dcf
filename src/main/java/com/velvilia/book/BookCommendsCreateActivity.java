/*
 * Lets the user write a review of the book passed in the starting intent under "book" and posts it
 * to the server. Save sends only when the title is not empty, and it disables itself until the
 * answer arrives. The response listener turns the button back on for every answer. On success it
 * broadcasts the review-added action and closes. On failure it picks a message by kind: an invalid
 * key, a profile the user must edit, an unknown communication error (the network tip), or the
 * server's own description.
 */
package com.velvilia.book;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.book.myks.R;
import com.velvilia.book.manager.UserManager;
import com.velvilia.book.model.BooksModel;
import com.velvilia.book.transport.AddBookCommentRequest;
import com.velvilia.book.transport.ResponseBase;
import com.velvilia.book.transport.ResponseListener;
import com.velvilia.book.util.NetUtil;

/**
 * 写书评："book"
 */
public class BookCommendsCreateActivity extends SystemBarActivity {
	private Button btnSave;
	private EditText etTitle;
	private EditText etContent;
	private BooksModel book;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_book_commends_create);
		// The extra must be present, because the book's name is read from it a few lines below and
		// a missing book fails onCreate.
		book = getIntent().getParcelableExtra("book");
		btnSave = (Button) findViewById(R.id.book_commends_create_btn_save);
		etTitle = (EditText) findViewById(R.id.book_commends_create_et_title);
		etContent = (EditText) findViewById(R.id.book_commends_create_et_content);
		((TextView) findViewById(R.id.book_commends_create_tv_book)).setText(book.getBookName());
		findViewById(R.id.book_commends_create_btn_back).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		btnSave.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (etTitle.getText().length() > 0) {
					// Turning the button off before sending stops a second tap from posting the
					// review twice while the first request is still out.
					btnSave.setEnabled(false);
					addBookComment();
				}
			}
		});
	}

	private void addBookComment() {
		AddBookCommentRequest request = new AddBookCommentRequest();
		request.userkey = UserManager.getUserKey();
		request.title = etTitle.getText().toString();
		request.content = etContent.getText().toString();
		request.bookname = book.getBookName();
		request.bookid = book.getBookId();
		// The review's category is the book's sort id.
		request.categoryid = book.getSortId();
		request.setListener(addBookCommentResponseListener);
		request.request(this);
	}

	private ResponseListener addBookCommentResponseListener = new ResponseListener() {
		public void onResponseHandle(ResponseBase response) {
			btnSave.setEnabled(true);
			if (response.isSuccess()) {
				showToast("发布成功");
				sendBroadcast(new Intent("com.velvilia.book.commonds.add"));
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
