/*
 * Shows one book list received in the "booklist" intent extra and fills in its header, book rows
 * and favourite state from requests sent during setup. Each request class is paired with its own
 * ResponseListener field, and that listener updates the views when the reply arrives. The views
 * read shared state: blm, whose id keys every request; dataList, which backs the adapter; and the
 * label on btnJoin, which also stands for the favourite state. initView must run before initData,
 * which writes to those views. initData must run before setListener, which needs the moreMenu
 * built in initData.
 */
package com.velvilia.book;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.book.myks.R;
import com.velvilia.book.adapter.BookListDetailAdapter;
import com.velvilia.book.controls.CircularImageView;
import com.velvilia.book.controls.MenuPopupWindow;
import com.velvilia.book.manager.UserManager;
import com.velvilia.book.model.BookListModel;
import com.velvilia.book.model.BooksModel;
import com.velvilia.book.model.UserModel;
import com.velvilia.book.transport.CollectBookListCancelRequest;
import com.velvilia.book.transport.CollectBookListCancelResponse;
import com.velvilia.book.transport.CollectBookListRequest;
import com.velvilia.book.transport.CollectBookListResponse;
import com.velvilia.book.transport.DeleteBookListRequest;
import com.velvilia.book.transport.DeleteBookListResponse;
import com.velvilia.book.transport.GetBookListDetailRequest;
import com.velvilia.book.transport.GetBookListDetailResponse;
import com.velvilia.book.transport.IsCollectBookListRequest;
import com.velvilia.book.transport.IsCollectBookListResponse;
import com.velvilia.book.transport.ResponseBase;
import com.velvilia.book.transport.ResponseListener;
import com.velvilia.book.util.NetUtil;
import com.velvilia.book.util.Util;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/***
 * 书单详情
 */
public class BookListDetailActivity extends SystemBarActivity
{
	// UI
	private LinearLayout btnBack;
	private TextView tvTitle, tvName, tvDate, tvTitle1, tvDesc, tvShare;
	private Button btnJoin;
	private TextView tvCreator;
	private CircularImageView civHead, civHeadCreator;
	private ListView lv;
	private ImageButton btnMore,btnShare;

	// Var
	private ArrayList<BooksModel> dataList;
	/**
	 * Built on dataList, so the detail response appends to that list and then notifies this
	 * adapter instead of replacing it.
	 */
	private BookListDetailAdapter bookAdapter;
	/**
	 * Book list from the launching screen; its id goes into every request, and the detail response
	 * stores its books here before the model is handed to the edit screen.
	 */
	private BookListModel blm;
	private MenuPopupWindow moreMenu;
	/**
	 * Entry order matters: the menu click handler maps position 0 to edit and position 1 to
	 * delete.
	 */
	private List<String> menuList;
	private DisplayImageOptions options;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_book_list_detail);

		initView();
		initData();
		setListener();
	}

	private void initView()
	{
		btnBack = (LinearLayout) findViewById(R.id.book_list_detail_btn_back);
		tvTitle = (TextView) findViewById(R.id.book_list_detail_tv_title);
		lv = (ListView) findViewById(R.id.book_list_detail_lv);
		tvName = (TextView) findViewById(R.id.book_list_detail_tv_name);
		tvDate = (TextView) findViewById(R.id.book_list_detail_tv_date);
		tvTitle1 = (TextView) findViewById(R.id.book_list_detail_tv_title1);
		tvDesc = (TextView) findViewById(R.id.book_list_detail_tv_desc);
		btnJoin = (Button) findViewById(R.id.book_list_detail_btn_join);
		tvCreator = (TextView) findViewById(R.id.book_list_detail_tv_name_creator);
		civHead = (CircularImageView) findViewById(R.id.book_list_detail_civ_head);
		civHeadCreator = (CircularImageView) findViewById(R.id.book_list_detail_civ_head_creator);
		lv = (ListView) findViewById(R.id.book_list_detail_lv);
		btnMore = (ImageButton) findViewById(R.id.book_list_detail_btn_more);
		btnShare=(ImageButton)findViewById(R.id.btn_share);
		tvShare=(TextView)findViewById(R.id.tvShare);
		dataList = new ArrayList<BooksModel>();
		bookAdapter = new BookListDetailAdapter(dataList, this);
		lv.setAdapter(bookAdapter);

	}

	private void initData()
	{
		options = Util.getDisplayImageOptions();

		// The caller must supply this extra, since blm is used on the very next line.
		blm = (BookListModel) this.getIntent().getParcelableExtra("booklist");
		tvTitle.setText(blm.getTitle());
		tvCreator.setText(blm.getNickname());

		// 布标menu
		menuList = new ArrayList<String>();
		menuList.add("编辑书单");
		menuList.add("删除书单");
		moreMenu = new MenuPopupWindow(this, menuList, null);

		// Shows the owner's avatar from the passed-in model straight away; the detail response may
		// later redraw it.
		ImageLoader.getInstance().displayImage(blm.getUserimage(), civHead, options);

		// Both requests return later through responseListener and responseListener4, which fill in
		// the page and the favourite label.
		bookListDetail();
		isBookListCollect();
		// First owner check, using the user id from the intent; the detail response repeats it
		// with the server's user id.
		isMyBookList(blm.getUserid());
		// The edit and delete menu button is shown only to the list's owner; INVISIBLE keeps its
		// space in the layout.
		if(blm.getUserid() != null && blm.getUserid().equalsIgnoreCase(UserManager.USER.getUserID()))
		{
			btnMore.setVisibility(View.VISIBLE);
		}
		else
		{
			btnMore.setVisibility(View.INVISIBLE);
		}
	}

	private void setListener()
	{
		btnBack.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				BookListDetailActivity.this.finish();
			}
		});

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long id)
			{

				Intent intent = new Intent(BookListDetailActivity.this, BookDetailActivity.class);
				// The position indexes dataList directly, which matches the rows because the
				// adapter was built on that same list.
				intent.putExtra("book", (Parcelable) dataList.get(position));
				startActivity(intent);
				BookListDetailActivity.this.finish();
			}
		});

		btnJoin.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The label doubles as the favourite state: "加收藏" sends a collect request and any
				// other text sends a cancel request. responseListener1, responseListener2 and
				// responseListener4 set exactly these strings, and until one of them runs the
				// label comes from the layout.
				if (btnJoin.getText().toString().equalsIgnoreCase("加收藏"))
					bookListCollect();
				else
					bookListCollectCancel();
			}
		});

		btnMore.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// All sizes and offsets go through Util.dip2px, and the first value is negated
				// before it is passed.
				moreMenu.ShowAsDropDown(btnMore, Util.dip2px(BookListDetailActivity.this, 80) * -1, 10, Util.dip2px(BookListDetailActivity.this, 120), 
						Util.dip2px(BookListDetailActivity.this, 130), -1);
			}
		});

		moreMenu.setmItemsOnClick(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3)
			{
				// Positions follow the menuList order. Edit passes blm, including any books stored
				// by the detail response, and closes this screen.
				switch (position)
				{
				case 0:
					Intent intent = new Intent(BookListDetailActivity.this, BookListEditActivity.class);
					intent.putExtra("booklist", blm);
					startActivity(intent);
					BookListDetailActivity.this.finish();
					break;

				case 1:
					delete();
					break;
				}
			}
		});
		
		civHead.setOnClickListener(new View.OnClickListener() {
		
			@Override
			public void onClick(View v) {
				// Builds a minimal user from the list owner's fields, with level fixed at 0, and
				// passes it as the "user" extra.
				UserModel user = new UserModel();
                user.setUserID(blm.getUserid());
                user.setNickName(blm.getNickname());
                user.setImage(blm.getUserimage());
                user.setLevel(0);
                Intent intent = new Intent(BookListDetailActivity.this,BookFriendsActivity.class);
                intent.putExtra("user", user);
                startActivity(intent);
			}
		});
		
		btnShare.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
            	// Puts Configuration.getShareText() on the clipboard; tvShare below does exactly
            	// the same, so both controls act alike.
            	ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);  
                cm.setText(Configuration.getShareText());
                Toast.makeText(BookListDetailActivity.this, "复制成功！去粘贴并分享吧～", Toast.LENGTH_SHORT).show();
  			}
		});
		tvShare.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
            	ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);  
                cm.setText(Configuration.getShareText());
                Toast.makeText(BookListDetailActivity.this, "复制成功！去粘贴并分享吧～", Toast.LENGTH_SHORT).show();
  			}
		});
	}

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
			// Called before the result is checked, so the dialog closes on failure as well as on
			// success.
			closeKryDialog();
			GetBookListDetailResponse reps = (GetBookListDetailResponse) response;
			// On success, each header field is written only when the response carries it, so a
			// null field keeps the value set in initData or in the layout.
			if (reps.isSuccess())
			{
				// 显示
				if(reps.userimage != null)
				{
					ImageLoader.getInstance().displayImage(reps.userimage, civHead, options);
					ImageLoader.getInstance().displayImage(reps.userimage, civHeadCreator, options);
				}
				if(reps.nickname != null)
				{
					tvName.setText(reps.nickname);
				}
				if(reps.posttime != null)
				{
					tvDate.setText(Util.timeFormateStrDate(reps.posttime));
				}
				if(reps.title != null)
				{
					tvTitle1.setText(reps.title);
				}
				if(reps.nickname != null)
				{
					tvCreator.setText(reps.nickname);
				}
				if(reps.description != null)
				{
					tvDesc.setText(reps.description);
				}

				// blm keeps the books so the edit screen starts with them, and dataList receives
				// the same books for display.
				blm.setBooksList(reps.bookList);
				dataList.addAll(reps.bookList);
				bookAdapter.notifyDataSetChanged();
				// Repeats the owner check with the server's user id, hiding the favourite button
				// if the current user owns the list.
				isMyBookList(reps.userid);
			}
			else
			{
				// Failures are checked in order: invalid key, then the profile-edit prompt with
				// the server message, then a network tip for an unknown error; any other code
				// shows nothing.
				if (reps.isKeyUnValid())
					keyUnVaild();
				else if (reps.isEditUserInfo())
					editUserInfo(response.getErrorDesc());
				else if (ResponseBase.ResponseErrorCommUnknown == response.mErrorCode)
					showToast(NetUtil.NET_TIPS);
			}

		}
	};

	private ResponseListener responseListener1 = new ResponseListener()
	{
		@Override
		public void onResponseHandle(ResponseBase response)
		{
			CollectBookListResponse reps = (CollectBookListResponse) response;
			// Success switches the label to the cancel text, so the next tap sends a cancel
			// request.
			if (reps.isSuccess())
			{
				// 显示
				btnJoin.setText("取消收藏");
				showToast("已收藏");
			}
			else
			{
				if (reps.isKeyUnValid())
					keyUnVaild();
				else if (reps.isEditUserInfo())
					editUserInfo(response.getErrorDesc());
				else if (ResponseBase.ResponseErrorCommUnknown == response.mErrorCode)
					showToast(NetUtil.NET_TIPS);
			}

		}
	};

	private ResponseListener responseListener2 = new ResponseListener()
	{
		@Override
		public void onResponseHandle(ResponseBase response)
		{
			CollectBookListCancelResponse reps = (CollectBookListCancelResponse) response;
			// Success restores the collect label, so the next tap collects again.
			if (reps.isSuccess())
			{
				btnJoin.setText("加收藏");
				showToast("取消收藏");
			}
			else
			{
				if (reps.isKeyUnValid())
					keyUnVaild();
				else if (reps.isEditUserInfo())
					editUserInfo(response.getErrorDesc());
				else if (ResponseBase.ResponseErrorCommUnknown == response.mErrorCode)
					showToast(NetUtil.NET_TIPS);
			}

		}
	};

	private ResponseListener responseListener4 = new ResponseListener()
	{
		@Override
		public void onResponseHandle(ResponseBase response)
		{
			IsCollectBookListResponse reps = (IsCollectBookListResponse) response;
			// Only a success changes the label. iscollect 1 means favourited; any other value
			// shows the add label. Failures are ignored and leave the current label.
			if (reps.isSuccess())
			{
				if (reps.iscollect == 1)// 已收藏
					btnJoin.setText("取消收藏");
				else
					// 未收藏
					btnJoin.setText("加收藏");
			}
		}
	};

	private ResponseListener responseListener5 = new ResponseListener()
	{
		@Override
		public void onResponseHandle(ResponseBase response)
		{
			DeleteBookListResponse reps = (DeleteBookListResponse) response;
			if (reps.isSuccess())
			{
				showToast("已删除");
				// 返回刷新
				BookListDetailActivity.this.setResult(Activity.RESULT_OK);
				BookListDetailActivity.this.finish();
			}
			else
			{
				if (reps.isKeyUnValid())
					keyUnVaild();
				else if (reps.isEditUserInfo())
					editUserInfo(response.getErrorDesc());
				else if (ResponseBase.ResponseErrorCommUnknown == response.mErrorCode)
					showToast(NetUtil.NET_TIPS);
			}

		}
	};

	// //////////////////////////////////////////////////////////////////////
	//
	// 方法
	//
	// //////////////////////////////////////////////////////////////////////
	private void bookListDetail()
	{
		GetBookListDetailRequest request = new GetBookListDetailRequest();
		// A missing user key is sent as an empty string instead of null; every request method
		// below does the same.
		request.userkey = UserManager.USER.getUserKey() == null ? "" : UserManager.USER.getUserKey();
		request.booklistid = blm.getId();

		request.setListener(responseListener);
		request.request(this);
	}

	private void bookListCollect()
	{
		CollectBookListRequest request = new CollectBookListRequest();
		request.userkey = UserManager.USER.getUserKey() == null ? "" : UserManager.USER.getUserKey();
		request.booklistid = blm.getId();
		request.setListener(responseListener1);
		request.request(this);
	}

	private void bookListCollectCancel()
	{
		CollectBookListCancelRequest request = new CollectBookListCancelRequest();
		request.userkey = UserManager.USER.getUserKey() == null ? "" : UserManager.USER.getUserKey();
		request.booklistid = blm.getId();

		request.setListener(responseListener2);
		request.request(this);
	}

	private void isBookListCollect()
	{
		IsCollectBookListRequest request = new IsCollectBookListRequest();
		request.userkey = UserManager.USER.getUserKey() == null ? "" : UserManager.USER.getUserKey();
		request.booklistid = blm.getId();

		request.setListener(responseListener4);
		request.request(this);
	}

	private void delete()
	{
		DeleteBookListRequest request = new DeleteBookListRequest();
		request.userkey = UserManager.USER.getUserKey() == null ? "" : UserManager.USER.getUserKey();
		request.booklistid = blm.getId();

		request.setListener(responseListener5);
		request.request(this);
	}

	private void isMyBookList(String userid)
	{
		// This check only hides the button, never shows it again; a null id or another user's id
		// leaves it as it is.
		if (userid != null && userid.equalsIgnoreCase(UserManager.USER.getUserID()) && btnJoin.getVisibility() == View.VISIBLE)
		{
			btnJoin.setVisibility(View.INVISIBLE);
		}
	}
}
