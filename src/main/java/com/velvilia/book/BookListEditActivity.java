/*
 * Edits an existing book list passed in the "booklist" extra, with its title and description in
 * text fields and its books in a grid. The grid ends with one placeholder entry whose book id is
 * null, and tapping it opens an action sheet. The sheet starts ShelfSelectActivity or
 * BookStockActivity for result 100, and the "books" list they return replaces the grid contents.
 * Saving builds an update request from the fields and the grid list, and its response either
 * finishes the screen with RESULT_OK or reports the error.
 */
package com.velvilia.book;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.book.myks.R;
import com.velvilia.book.adapter.BookListCreateBooksAdapter;
import com.velvilia.book.controls.ActionSheet;
import com.velvilia.book.manager.UserManager;
import com.velvilia.book.model.BookListModel;
import com.velvilia.book.model.BooksModel;
import com.velvilia.book.transport.ResponseBase;
import com.velvilia.book.transport.ResponseListener;
import com.velvilia.book.transport.UpdateBookListRequest;
import com.velvilia.book.transport.UpdateBookListResponse;
import com.velvilia.book.util.NetUtil;

import java.util.ArrayList;

/****
 * 编辑书单
 */
public class BookListEditActivity extends SystemBarActivity
{
	// UI
	private LinearLayout btnBack;
	private Button btnSave;
	private EditText etTitle, etContent;
	private GridView gv;

	// Var
	private BookListCreateBooksAdapter bookListCreateBooksAdapter;
	private BookListModel booklist;
	/**
	 * Grid data whose last element is always the null-id placeholder; the grid click handler and
	 * the comma logic in addBookList both rely on it being last.
	 */
	private ArrayList<BooksModel> bookList;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_book_list_create);

		initView();
		initData();
		setListener();
	}

	private void initView()
	{
		btnBack = (LinearLayout) findViewById(R.id.book_list_create_btn_back);
		btnSave = (Button) findViewById(R.id.book_list_create_btn_save);
		etTitle = (EditText) findViewById(R.id.book_list_create_et_title);
		etContent = (EditText) findViewById(R.id.book_list_create_et_content);
		gv = (GridView) findViewById(R.id.book_list_create_gv);
	}

	private void initData()
	{
		// getBooksList may be null, so the books are copied only when it is present; the
		// placeholder is appended either way.
		booklist = (BookListModel) this.getIntent().getParcelableExtra("booklist");
		bookList = new ArrayList<BooksModel>();
		if (booklist.getBooksList() != null)
			bookList.addAll(booklist.getBooksList());
		BooksModel bm = new BooksModel();
		bm.setBookId(null);
		bookList.add(bm);
		bookListCreateBooksAdapter = new BookListCreateBooksAdapter(bookList, this);
		gv.setAdapter(bookListCreateBooksAdapter);

		etTitle.setText(booklist.getTitle());
		etContent.setText(booklist.getDescription());
	}

	private void setListener()
	{
		btnBack.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Leaving by the back control reports RESULT_CANCELED.
				BookListEditActivity.this.setResult(Activity.RESULT_CANCELED);
				BookListEditActivity.this.finish();
			}
		});

		btnSave.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// An empty title is silently ignored. Otherwise the button stays disabled until
				// the response listener enables it again, which blocks repeat submissions while a
				// save is in flight.
				if (etTitle.getText().toString().length() > 0)
				{
					btnSave.setEnabled(false);
					addBookList();
				}
			}
		});

		gv.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long id)
			{
				// Only the trailing placeholder cell reacts; taps on book cells do nothing.
				if (position == bookList.size() - 1)
				{
					ActionSheet.createBuilder(
							BookListEditActivity.this,
							BookListEditActivity.this.getSupportFragmentManager())
							.setCancelableOnTouchOutside(true)
							.setCancelButtonTitle(
									BookListEditActivity.this.getString(R.string.cancel))
							.setOtherButtonTitles("从书架添加", "从书库添加")
							.setListener(new ActionSheet.ActionSheetListener()
							{

								@Override
								public void onOtherButtonClick(ActionSheet actionSheet, int index)
								{
									if (index == 0)
									{
										Intent intent = new Intent(BookListEditActivity.this,
												ShelfSelectActivity.class);
										// The current list, placeholder included, is sent as
										// "sel". Both choices use request code 100, so a single
										// branch in onActivityResult handles either picker.
										intent.putParcelableArrayListExtra("sel", bookList);
										BookListEditActivity.this.startActivityForResult(intent,
												100);
									}
									else if (index == 1)
									{
										Intent intent = new Intent(BookListEditActivity.this,
												BookStockActivity.class);
										intent.putParcelableArrayListExtra("sel", bookList);
										BookListEditActivity.this.startActivityForResult(intent,
												100);
									}
								}

								@Override
								public void onDismiss(ActionSheet actionSheet, boolean isCancel)
								{
								}
							}).show();
				}
			}
		});

		etTitle.addTextChangedListener(new EditChangedListener());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled picker leaves the list unchanged.
		if (Activity.RESULT_OK == resultCode)
		{
			switch (requestCode)
			{
			case 100:
				// The list is rebuilt from the picker's "books" extra, and a new placeholder is
				// appended so it stays last.
				ArrayList<BooksModel> temp = data.getParcelableArrayListExtra("books");
				BooksModel tem = new BooksModel();
				tem.setBookId(null);
				bookList.clear();
				bookList.addAll(temp);
				bookList.add(tem);
				bookListCreateBooksAdapter.notifyDataSetChanged();
				break;
			}
		}
	}

	// //////////////////////////////////////////////////////////////////////
	//
	// 文本监听
	//
	// //////////////////////////////////////////////////////////////////////
	class EditChangedListener implements TextWatcher
	{
		@Override
		public void beforeTextChanged(CharSequence s, int i, int j, int k)
		{

		}

		@Override
		public void onTextChanged(CharSequence s, int i, int j, int k)
		{

		}

		@Override
		public void afterTextChanged(Editable s)
		{
			// Past 30 characters, this removes the text from just before the cursor to the
			// selection end. For example, typing a 31st character at the end deletes that
			// character again.
			int editStart = etTitle.getSelectionStart();
			int editEnd = etTitle.getSelectionEnd();

			if (s.length() > 30)
			{
				showToast("你输入的字数已经超过了限制！");
				s.delete(editStart - 1, editEnd);
			}
		}
	};

	// //////////////////////////////////////////////////////////////////////
	//
	// 监听
	//
	// //////////////////////////////////////////////////////////////////////
	private ResponseListener responseListener = new ResponseListener()
	{
		@Override
		public void onResponseHandle(ResponseBase response)
		{
			// Enabled again on every response, so a failed save can be retried.
			btnSave.setEnabled(true);

			UpdateBookListResponse reps = (UpdateBookListResponse) response;
			if (response.isSuccess())
			{
				showToast("编辑书单成功");
				BookListEditActivity.this.setResult(Activity.RESULT_OK);
				BookListEditActivity.this.finish();
			}
			else
			{
				// Unlike the detail screen, an error matching no other case shows the server's own
				// description.
				if (reps.isKeyUnValid())
					keyUnVaild();
				else if (reps.isEditUserInfo())
					editUserInfo(response.getErrorDesc());
				else if (ResponseBase.ResponseErrorCommUnknown == response.mErrorCode)
					showToast(NetUtil.NET_TIPS);
				else
					showToast(reps.mErrorDesc);
			}

		}
	};

	// //////////////////////////////////////////////////////////////////////
	//
	// 方法
	//
	// //////////////////////////////////////////////////////////////////////
	private void addBookList()
	{
		// Builds an array of book entries and skips the placeholder by its null id. The comma rule
		// assumes the placeholder is last: for ids 7 and 9 plus the placeholder, size is 3, so i=0
		// adds a comma, i=1 does not, and i=2 is skipped. That gives
		// [{bookid:7,reason:""},{bookid:9,reason:""}].
		String bookIds = "[";
		int i;
		for (i = 0; i < bookList.size(); i++)
		{
			BooksModel bm = bookList.get(i);
			if (bm.getBookId() != null)
			{
				bookIds += String.format("{bookid:%s,reason:\"\"}", bm.getBookId());
				if (i < bookList.size() - 2)
					bookIds += ",";
			}
		}
		bookIds += "]";

		String labels = "[";
		for (i = 0; i < bookList.size(); i++)
		{
			BooksModel bm = bookList.get(i);
			if (bm.getBookId() != null)
			{
				labels += String.format("%s", bm.getBookId());
				if (i < bookList.size() - 2)
					labels += ",";
			}
		}
		labels += "]";
		labels = "[1,2,3]";

		UpdateBookListRequest request = new UpdateBookListRequest();
		request.userkey = UserManager.USER.getUserKey() == null ? "" : UserManager.USER.getUserKey();
		request.sex = 0;
		request.booklistid = booklist.getId();
		request.title = etTitle.getText().toString();
		request.description = etContent.getText().toString();
		request.labellist = labels;
		// Sends the book array built above together with the title and description exactly as
		// typed.
		request.booklist = bookIds;

		request.setListener(responseListener);
		request.request(this);
	}
}
