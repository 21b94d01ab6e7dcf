/*
 * Shows one book's detail page: the BooksModel passed as the "book" Intent extra fills the header
 * at once, then four server requests (detail, hot comments, similar books, book lists) refresh the
 * header and fill three list adapters through their ResponseListener callbacks. The book field is
 * shared by every handler and updated in place by the detail response, so screens opened
 * afterwards receive the refreshed values. onCreate must run initView, then initData, then
 * setListener. Adding to the shelf updates the local AppData lists for a signed-out user or sends
 * an add request for a signed-in one, and a broadcast tells the home screen to refresh.
 */
package com.velvilia.book;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Layout;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.book.myks.R;
import com.velvilia.book.adapter.BookDetailBookListAdapter;
import com.velvilia.book.adapter.BookDetailCommendsAdapter;
import com.velvilia.book.adapter.BookDetailInterestAdapter;
import com.velvilia.book.controls.AutoFitTextView;
import com.velvilia.book.controls.HorizontalListView;
import com.velvilia.book.controls.ListViewForScrollView;
import com.velvilia.book.controls.MenuPopupWindow;
import com.velvilia.book.manager.UserManager;
import com.velvilia.book.model.AdviceModel;
import com.velvilia.book.model.BookCommendModel;
import com.velvilia.book.model.BookListModel;
import com.velvilia.book.model.BooksModel;
import com.velvilia.book.model.ShelfModel;
import com.velvilia.book.transport.AddBookCaseRequest;
import com.velvilia.book.transport.AddBookCaseResponse;
import com.velvilia.book.transport.GetBookDetailRequest;
import com.velvilia.book.transport.GetBookDetailResponse;
import com.velvilia.book.transport.GetBookListListByBoodIDResponse;
import com.velvilia.book.transport.GetBookListListByBookIDRequest;
import com.velvilia.book.transport.GetHotBookCommentListRequest;
import com.velvilia.book.transport.GetHotBookCommentListResponse;
import com.velvilia.book.transport.GetSimilarBookRequest;
import com.velvilia.book.transport.GetSimilarBookResponse;
import com.velvilia.book.transport.ResponseBase;
import com.velvilia.book.transport.ResponseListener;
import com.velvilia.book.util.NetUtil;
import com.velvilia.book.util.Util;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import me.gujun.android.taggroup.TagGroup;

public class BookDetailActivity extends SystemBarActivity {
	private ImageButton moreButton;
	private LinearLayout btnBack;
	private Button btnMore, btnRead;
	private LinearLayout btnXing;
	private LinearLayout btnAddShelf;
	private SwipeRefreshLayout swipeRefreshLayout;

	/**
	 * Book shown by this screen; read from the Intent in initData, passed as the "book" extra to
	 * each child screen, and overwritten field by field when the detail response succeeds.
	 */
	private BooksModel book;

	private MenuPopupWindow moreMenu;
	private ImageView ivIcon, ivXing4, ivXing5, ivXing1, ivXing2, ivXing3;
	private AutoFitTextView tvName;
	private TextView tvUpdateTime, tvIntro, tvScore, tvUserCounts, tvRetetion,
			tvUserScorers, tvDesc, tvState, tvLastchapter;
	private HorizontalListView gv;
	private LinearLayout btnCommendsMore, btnInterestMore;
	private TagGroup tg;

	/**
	 * Backing list for the comments adapter; the response handler clears and refills this same
	 * instance, and row clicks index into it by position.
	 */
	private ArrayList<BookCommendModel> bookCommentList;
	/**
	 * Backing list for the horizontal similar-books list; refilled in place by the similar-books
	 * handler and indexed by position on item click.
	 */
	private ArrayList<BooksModel> bookSimilarList;
	private ListViewForScrollView lvCommends;
	private BookDetailInterestAdapter bookDetailInterestAdapter;
	private BookDetailCommendsAdapter bookDetailCommendsAdapter;
	private List<String> menuList;

	private ListViewForScrollView lvBookList;
	/**
	 * Backing list for the book-list adapter, refilled in place with at most the first page of ten
	 * entries.
	 */
	private ArrayList<BookListModel> bookListList;

	private BookDetailBookListAdapter bookDetailBookListAdapter;

	private TextView tvAddShelf;
	private ImageView ivAddShelf;

	private DisplayImageOptions options;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_book_detail);
		// The order matters: initView finds the views that initData writes to, and setListener
		// calls moreMenu.setmItemsOnClick, while moreMenu is only created in initData.
		initView();
		initData();
		setListener();
	}

	/**
	 * Looks up every view by id and sets the refresh spinner colour; the header advert is wired
	 * only when UserManager returns one.
	 */
	private void initView() {
		moreButton = (ImageButton) findViewById(R.id.moreButton);
		btnBack = (LinearLayout) findViewById(R.id.shelf_book_detail_btn_back);
		btnMore = (Button) findViewById(R.id.shelf_book_detail_btn_more);
		btnRead = (Button) findViewById(R.id.book_detail_btn_read);
		btnXing = (LinearLayout) findViewById(R.id.book_detail_ll_score);
		btnAddShelf = (LinearLayout) findViewById(R.id.book_detail_ll_add_group);
		swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.book_detail_container);
		ivIcon = (ImageView) findViewById(R.id.book_detail_iv_icon);
		tg = (TagGroup) findViewById(R.id.book_detail_tag_group);
		ivXing4 = (ImageView) findViewById(R.id.book_detail_iv_xing4);
		ivXing5 = (ImageView) findViewById(R.id.book_detail_iv_xing5);
		ivXing1 = (ImageView) findViewById(R.id.book_detail_iv_xing1);
		ivXing2 = (ImageView) findViewById(R.id.book_detail_iv_xing2);
		ivXing3 = (ImageView) findViewById(R.id.book_detail_iv_xing3);
		tvName = (AutoFitTextView) findViewById(R.id.book_detail_tv_name);
		tvUpdateTime = (TextView) findViewById(R.id.book_detail_tv_update_time);
		tvIntro = (TextView) findViewById(R.id.book_detail_tv_intro);
		tvScore = (TextView) findViewById(R.id.book_detail_tv_score);
		tvUserCounts = (TextView) findViewById(R.id.book_detail_tv_readers);
		tvRetetion = (TextView) findViewById(R.id.book_detail_tv_retention);
		tvUserScorers = (TextView) findViewById(R.id.book_detail_tv_scores);
		tvDesc = (TextView) findViewById(R.id.book_detail_tv_desc);
		tvState = (TextView) findViewById(R.id.book_detail_tv_update_state);
		tvLastchapter = (TextView) findViewById(R.id.book_detail_tv_update_lastchapter);
		btnCommendsMore = (LinearLayout) findViewById(R.id.book_detail__commends_btn_more);
		btnInterestMore = (LinearLayout) findViewById(R.id.book_detail_interest_btn_more);
		lvCommends = (ListViewForScrollView) findViewById(R.id.book_detail_lv_commends);
		gv = (HorizontalListView) findViewById(R.id.book_detail_gv_interest);
		lvBookList = (ListViewForScrollView) findViewById(R.id.book_detail_lv_book_list);
		// 设置下拉进度的主题颜色
		swipeRefreshLayout.setColorSchemeColors(getResources().getColor(
				R.color.red_240_40_40));

		ivAddShelf = (ImageView) findViewById(R.id.book_detail_iv_add_shelf);
		tvAddShelf = (TextView) findViewById(R.id.book_detail_tv_add_shelf);

		// With no advert the header image view is never looked up, so it keeps whatever the layout
		// gives it.
		final AdviceModel am = UserManager.getHeaderAdsUrl(this);
		if (am != null) {
			final ImageButton ivHeader = (ImageButton) this
					.findViewById(R.id.book_detail_ads_common_iv);
			ImageLoader.getInstance().displayImage(am.getImg(), ivHeader,
					Util.getDisplayImageOptions());
			ivHeader.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// A book advert uses its url as a book id and opens a new detail screen for a
					// BooksModel carrying only that id; any other advert opens its url in whatever
					// app handles ACTION_VIEW.
					if (am.isBook()) {
						Intent intent = new Intent(BookDetailActivity.this,
								BookDetailActivity.class);
						BooksModel book = new BooksModel();
						book.setBookId(am.getUrl());
						intent.putExtra("book", book);
						startActivity(intent);
					} else {
						Uri uri = Uri.parse(am.getUrl());
						Intent it = new Intent(Intent.ACTION_VIEW, uri);
						startActivity(it);
					}

				}
			});
		}

	}

	/**
	 * Registers all click, refresh and item listeners; the listeners read book and the backing
	 * lists at click time, so they see the latest refreshed data.
	 */
	private void setListener() {
		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		moreButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Lifting the line cap shows the whole description; the global layout listener
				// from initData then finds no ellipsis and keeps the button gone.
				tvDesc.setMaxLines(Integer.MAX_VALUE);
				moreButton.setVisibility(View.GONE);
			}
		});

		btnMore.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(BookDetailActivity.this,
						BookCommendsCreateActivity.class);
				intent.putExtra("book", book);
				startActivity(intent);
			}
		});

		moreMenu.setmItemsOnClick(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				switch (arg2) {
				case 0:

					break;
				case 1:

					break;
				case 2:

					break;
				default:
					break;
				}
			}
		});

		// OpenReaderBook gets false here for a normal open; tapping the last-chapter text passes
		// true for the same book.
		btnRead.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// 进入阅读页面
				Util.OpenReaderBook(BookDetailActivity.this, book, false);
			}
		});

		btnXing.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(BookDetailActivity.this,
						BookStarActivity.class);
				intent.putExtra("book", book);
				startActivity(intent);
			}
		});

		btnAddShelf.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				// Signed-out users keep the shelf only in AppData: the book is copied field by
				// field into a ShelfModel and appended locally; signed-in users go through
				// shelfAddBook and the server instead.
				if (!Util.hasLogin(BookDetailActivity.this)) {
					ShelfModel sbm = new ShelfModel();
					sbm.setBookId(book.getBookId());
					sbm.setBookName(book.getBookName());
					sbm.setBookImage(book.getBookImage());
					sbm.setAuthor(book.getAuthor());
					sbm.setScore(book.getScore());
					sbm.setScorecount(book.getScorecount());
					sbm.setRetention(book.getRetention());
					sbm.setUserCount(book.getUserCount());
					sbm.setChapterCount(book.getChapterCount());
					sbm.setDescription(book.getDescription());
					sbm.setSortId(book.getSortId());
					sbm.setSortName(book.getSortName());
					sbm.setUpdateTime(book.getUpdateTime());
					sbm.setLastChapterName(book.getLastChapterName());
					sbm.setGroupName(book.getGroupName());
					sbm.setGroupId(book.getGroupId());
					// 判断书籍是否已经在书架上
					boolean isFound = false;
					// Ids match case-insensitively, so "AB12" and "ab12" count as the same book.
					for (ShelfModel tempShelf : AppData.SHELF_BOOK_LIST) {
						if (0 == tempShelf.getBookId().compareToIgnoreCase(
								sbm.getBookId())) {
							isFound = true;
							break;
						}
					}
					// The recommended shelf list is searched only when the plain shelf list had no
					// match.
					if (!isFound) {
						for (ShelfModel tempShelf : AppData.SHELF_COMMEND_LIST) {
							if (0 == tempShelf.getBookId().compareToIgnoreCase(
									sbm.getBookId())) {
								isFound = true;
								break;
							}
						}
					}

					// A book already on either list is not appended and no broadcast is sent, but
					// the toast and the disabled button below still run, so the result looks the
					// same as a fresh add.
					if (!isFound) {
						AppData.SHELF_BOOK_LIST.add(sbm);
						// 通知主页更新列表
						sendBroadcast(new Intent("com.velvilia.book.shelf.add"));
					}

					showToast("已加入书架");
					btnAddShelf.setEnabled(false);
					tvAddShelf.setText("已在书架");
					ivAddShelf.setEnabled(false);

				} else {
					shelfAddBook();
				}

			}
		});

		// Pull-to-refresh reloads only the detail and the hot comments; similar books and book
		// lists are fetched once, in initData.
		swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				getBookDetail();
				getHotCommends();
			}
		});

		btnCommendsMore.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(BookDetailActivity.this,
						BookShelfBookCommendsActivity.class);
				intent.putExtra("book", book);
				startActivity(intent);
			}
		});

		btnInterestMore.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(BookDetailActivity.this,
						BooksInterestActivity.class);
				intent.putExtra("book", book);
				startActivity(intent);
			}
		});

		tvLastchapter.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 进入阅读页面，打开最后一章
				Util.OpenReaderBook(BookDetailActivity.this, book, true);
			}
		});

		lvCommends.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Intent intent = new Intent(BookDetailActivity.this,
						BookCommendDetailActivity.class);
				// The clicked position is used directly as an index into bookCommentList, the list
				// handed to the comments adapter.
				intent.putExtra("commend", bookCommentList.get(arg2));
				intent.putExtra("book", book);
				startActivity(intent);
			}
		});

		gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Intent intent = new Intent(BookDetailActivity.this,
						BookDetailActivity.class);
				// Opens another instance of this activity for the tapped similar book, which then
				// runs its own requests.
				intent.putExtra("book", bookSimilarList.get(arg2));
				startActivity(intent);
			}
		});

	}

	/**
	 * 判断TextView内容是否超出
	 */
	@SuppressLint("NewApi")
	public static boolean isOverFlowed(TextView tv) {
		boolean isOverSize = false;
		// getLayout is null before the first layout pass, so the method reports false until the
		// text has been measured.
		Layout l = tv.getLayout();
		if (l != null) {
			int lines = l.getLineCount();
			if (lines > 0) {
				// Only the last laid-out line is checked: with three lines shown, lines is 3 and
				// index 2 is tested; a non-zero ellipsis count there means text was cut off,
				// otherwise it counts as fitting.
				if (l.getEllipsisCount(lines - 1) > 0)
					isOverSize = true;
				else
					isOverSize = false;
			}
		}
		return isOverSize;
	}

	/**
	 * Fills the header from the Intent's book straight away, builds the adapters on the shared
	 * lists, fires the four requests and disables the add button when the book is already on the
	 * shelf.
	 */
	private void initData() {
		book = (BooksModel) getIntent().getParcelableExtra("book");

		bookCommentList = new ArrayList<BookCommendModel>();
		bookSimilarList = new ArrayList<BooksModel>();
		bookListList = new ArrayList<BookListModel>();
		// The popup menu gets a single item; its click listener is set in setListener.
		menuList = new ArrayList<String>(Arrays.asList("全本缓存"));
		moreMenu = new MenuPopupWindow(this, menuList, null);
		if (book != null && book.getBookName() != null) {
			tvName.setText(book.getBookName());
		}

		tvUpdateTime.setText(String.format("时间: %s",
				Util.timeFormateStr2(book.getUpdateTime())));
		tvIntro.setText(String.format("作者: %s | %s", book.getAuthor(),
				book.getSortName()));
		tvLastchapter.setText(String.format("更新: %s", book.getLastChapterName()));
		tvScore.setText(String.valueOf(book.getScore()));
		ImageLoader.getInstance().displayImage(book.getBookImage(), ivIcon,
				Util.getDisplayImageOptions());
		// Without a sort name the tag group is cleared by calling setTags with no arguments.
		if (book != null && book.getSortName() != null) {
			tg.setTags(book.getSortName());
		} else {
			tg.setTags();
		}

		tvUserCounts.setText(String.valueOf(book.getUserCount()));
		// The retention value is printed as it is, followed by "%", both here and in the detail
		// handler.
		tvRetetion.setText(String.valueOf(book.getRetention()) + "%");
		tvUserScorers.setText(String.valueOf(book.getScorecount()));
		tvDesc.setText(book.getDescription());
		// 每次布局时检测，如果溢出就显示按钮
		tvDesc.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						if (isOverFlowed(tvDesc)) {
							moreButton.setVisibility(View.VISIBLE);
						} else {
							moreButton.setVisibility(View.GONE);
						}
					}
				});

		// Each adapter holds the same ArrayList the handlers clear and refill, so
		// notifyDataSetChanged alone is enough to redraw it.
		bookDetailCommendsAdapter = new BookDetailCommendsAdapter(
				bookCommentList, this);
		lvCommends.setAdapter(bookDetailCommendsAdapter);
		
		bookDetailInterestAdapter = new BookDetailInterestAdapter(
				bookSimilarList, this);
		gv.setAdapter(bookDetailInterestAdapter);
		
		bookDetailBookListAdapter = new BookDetailBookListAdapter(bookListList,
				this);
		lvBookList.setAdapter(bookDetailBookListAdapter);
		
		getHotCommends();

		// getBookDetail also switches the refresh spinner on; each response handler touches only
		// its own views and list.
		getBookDetail();
		getSimilarList();
		getBookLists();
		// Only SHELF_BOOK_LIST is searched here, with the same case-insensitive id match as the
		// add handler.
		boolean ext = false;
		for (BooksModel item : AppData.SHELF_BOOK_LIST) {
			if (item.getBookId().equalsIgnoreCase(book.getBookId())) {
				ext = true;
				break;
			}
		}
		if (ext) {
			btnAddShelf.setEnabled(false);
			tvAddShelf.setText("已在书架");
			ivAddShelf.setEnabled(false);
		}
	}

	private void getHotCommends() {
		GetHotBookCommentListRequest request = new GetHotBookCommentListRequest();
		// A missing user key is sent as an empty string instead of null; every request in this
		// class follows the same rule.
		request.userkey = UserManager.USER.getUserKey() == null ? ""
				: UserManager.USER.getUserKey();
		request.bookid = book.getBookId();
		request.setListener(hotCommentListResponseListener);
		request.request(this);
	}

	/**
	 * On success the comment list is replaced in place; the adapter is notified on every outcome,
	 * so a failed refresh leaves the previous comments on screen.
	 */
	private ResponseListener hotCommentListResponseListener = new ResponseListener() {
		@Override
		public void onResponseHandle(ResponseBase response) {
			GetHotBookCommentListResponse reps = (GetHotBookCommentListResponse) response;
			if (reps.isSuccess()) {
				bookCommentList.clear();
				bookCommentList.addAll(reps.bookCommentList);
			} else if (reps.isKeyUnValid()) {
				// Expired keys and demands to edit the profile go to the inherited keyUnVaild and
				// editUserInfo handlers, the same pattern every handler here uses.
				keyUnVaild();
			} else if (reps.isEditUserInfo()) {
				editUserInfo(response.getErrorDesc());
			} else {
				int errorcode = response.mErrorCode;
			}
			bookDetailCommendsAdapter.notifyDataSetChanged();
		}
	};

	private void getBookDetail() {
		// The spinner is shown both for the first load and for pull-to-refresh, and the handler
		// clears it first, whatever the outcome.
		swipeRefreshLayout.setRefreshing(true);
		GetBookDetailRequest request = new GetBookDetailRequest();
		request.userkey = UserManager.USER.getUserKey() == null ? ""
				: UserManager.USER.getUserKey();
		request.bookid = book.getBookId();
		request.setListener(bookDetailResponseListener);
		request.request(this);
	}

	private ResponseListener bookDetailResponseListener = new ResponseListener() {
		@Override
		public void onResponseHandle(ResponseBase response) {
			GetBookDetailResponse reps = (GetBookDetailResponse) response;
			swipeRefreshLayout.setRefreshing(false);
			if (reps.isSuccess()) {
				// The book is updated in place, book id included, so later child screens get the
				// server's values; the description and the update state are shown but not stored
				// in book.
				book.setAuthor(reps.author);
				book.setBookId(reps.bookid);
				book.setBookImage(reps.bookimage);
				book.setBookName(reps.bookname);
				book.setLastChapterName(reps.lastchaptername);
				book.setRetention(reps.retention);
				book.setScore(reps.score);
				book.setScorecount(reps.scoreall);
				book.setSortId(reps.sortid);
				book.setSortName(reps.sortname);
				book.setUpdateTime(reps.updatetime);
				book.setUserCount(reps.usercount);

				tvName.setText(reps.bookname);
				tvUpdateTime.setText(String.format("时间: %s",
						Util.timeFormateStr2(reps.updatetime)));
				tvIntro.setText(String.format("作者: %s | %s", reps.author,
						reps.sortname));
				tvState.setText(reps.bookprocess);
				tvLastchapter.setText(String.format("更新: %s",
						reps.lastchaptername));
				tvScore.setText(String.valueOf(reps.score));
				tvUserCounts.setText(String.valueOf(reps.usercount));
				tvRetetion.setText(String.valueOf(reps.retention) + "%");
				tvUserScorers.setText(String.valueOf(reps.scoreall));
				tvDesc.setText(reps.description);
				ImageLoader.getInstance().displayImage(reps.bookimage, ivIcon,
						options);

				// The star images are set only here from the server score; the first header fill
				// from the Intent shows the numeric score but leaves the stars unchanged.
				handleXing(reps.score);
			} else if (reps.isKeyUnValid()) {
				keyUnVaild();
			} else if (reps.isEditUserInfo()) {
				editUserInfo(response.getErrorDesc());
			} else {
				int errorcode = response.mErrorCode;
			}
		}
	};

	/**
	 * 根据评分显示星级
	 * 
	 * @param xing 评分（0-10）
	 */
	private void handleXing(float xing) {
		// Each star covers two points: the first point of its range gives it xing_2, the second
		// xing_3, and later stars stay xing_1. For example 7.5 falls in (7, 8], so stars one to
		// four get xing_3 and star five xing_1. Scores below 0, above 10 or NaN match no branch
		// and leave the images as they were.
		if (xing == 0) {
			ivXing1.setImageResource(R.drawable.xing_1);
			ivXing2.setImageResource(R.drawable.xing_1);
			ivXing3.setImageResource(R.drawable.xing_1);
			ivXing4.setImageResource(R.drawable.xing_1);
			ivXing5.setImageResource(R.drawable.xing_1);
		} else if (xing > 0 && xing <= 1) {
			ivXing1.setImageResource(R.drawable.xing_2);
			ivXing2.setImageResource(R.drawable.xing_1);
			ivXing3.setImageResource(R.drawable.xing_1);
			ivXing4.setImageResource(R.drawable.xing_1);
			ivXing5.setImageResource(R.drawable.xing_1);
		} else if (xing > 1 && xing <= 2) {
			ivXing1.setImageResource(R.drawable.xing_3);
			ivXing2.setImageResource(R.drawable.xing_1);
			ivXing3.setImageResource(R.drawable.xing_1);
			ivXing4.setImageResource(R.drawable.xing_1);
			ivXing5.setImageResource(R.drawable.xing_1);
		} else if (xing > 2 && xing <= 3) {
			ivXing1.setImageResource(R.drawable.xing_3);
			ivXing2.setImageResource(R.drawable.xing_2);
			ivXing3.setImageResource(R.drawable.xing_1);
			ivXing4.setImageResource(R.drawable.xing_1);
			ivXing5.setImageResource(R.drawable.xing_1);
		} else if (xing > 3 && xing <= 4) {
			ivXing1.setImageResource(R.drawable.xing_3);
			ivXing2.setImageResource(R.drawable.xing_3);
			ivXing3.setImageResource(R.drawable.xing_1);
			ivXing4.setImageResource(R.drawable.xing_1);
			ivXing5.setImageResource(R.drawable.xing_1);
		} else if (xing > 4 && xing <= 5) {
			ivXing1.setImageResource(R.drawable.xing_3);
			ivXing2.setImageResource(R.drawable.xing_3);
			ivXing3.setImageResource(R.drawable.xing_2);
			ivXing4.setImageResource(R.drawable.xing_1);
			ivXing5.setImageResource(R.drawable.xing_1);
		} else if (xing > 5 && xing <= 6) {
			ivXing1.setImageResource(R.drawable.xing_3);
			ivXing2.setImageResource(R.drawable.xing_3);
			ivXing3.setImageResource(R.drawable.xing_3);
			ivXing4.setImageResource(R.drawable.xing_1);
			ivXing5.setImageResource(R.drawable.xing_1);
		} else if (xing > 6 && xing <= 7) {
			ivXing1.setImageResource(R.drawable.xing_3);
			ivXing2.setImageResource(R.drawable.xing_3);
			ivXing3.setImageResource(R.drawable.xing_3);
			ivXing4.setImageResource(R.drawable.xing_2);
			ivXing5.setImageResource(R.drawable.xing_1);
		} else if (xing > 7 && xing <= 8) {
			ivXing1.setImageResource(R.drawable.xing_3);
			ivXing2.setImageResource(R.drawable.xing_3);
			ivXing3.setImageResource(R.drawable.xing_3);
			ivXing4.setImageResource(R.drawable.xing_3);
			ivXing5.setImageResource(R.drawable.xing_1);
		} else if (xing > 8 && xing <= 9) {
			ivXing1.setImageResource(R.drawable.xing_3);
			ivXing2.setImageResource(R.drawable.xing_3);
			ivXing3.setImageResource(R.drawable.xing_3);
			ivXing4.setImageResource(R.drawable.xing_3);
			ivXing5.setImageResource(R.drawable.xing_2);
		} else if (xing > 9 && xing <= 10) {
			ivXing1.setImageResource(R.drawable.xing_3);
			ivXing2.setImageResource(R.drawable.xing_3);
			ivXing3.setImageResource(R.drawable.xing_3);
			ivXing4.setImageResource(R.drawable.xing_3);
			ivXing5.setImageResource(R.drawable.xing_3);
		}
	}

	// 请求：以下为请求代码-----默认加入到：groupid为空
	private void shelfAddBook() {

		// The button changes state only in the response handler, after the server accepts the add.
		AddBookCaseRequest request = new AddBookCaseRequest();
		request.userkey = UserManager.USER.getUserKey() == null ? ""
				: UserManager.USER.getUserKey();
		request.groupid = "";
		request.bookid = book.getBookId();
		request.setListener(shelfAddBookResponseListener);
		request.request(this);
	}

	private ResponseListener shelfAddBookResponseListener = new ResponseListener() {
		@Override
		public void onResponseHandle(ResponseBase response) {
			// On success the same shelf-add broadcast and disabled state as the signed-out path
			// are applied.
			AddBookCaseResponse reps = (AddBookCaseResponse) response;
			if (reps.isSuccess()) {
				// 通知主页更新列表
				sendBroadcast(new Intent("com.velvilia.book.shelf.add"));
				showToast("已加入书架");
				btnAddShelf.setEnabled(false);
				tvAddShelf.setText("已在书架");
				ivAddShelf.setEnabled(false);
			} else if (reps.isKeyUnValid()) {
				keyUnVaild();
			} else if (reps.isEditUserInfo()) {
				editUserInfo(response.getErrorDesc());
			} else {
				int errorcode = response.mErrorCode;
				// Error code 4 shows the shared network tip from NetUtil instead of the server's
				// description.
				if (4 == errorcode) {
					showToast(NetUtil.NET_TIPS);
				} else {
					showToast(reps.mErrorDesc);
				}

			}
		}
	};

	private void getSimilarList() {
		GetSimilarBookRequest request = new GetSimilarBookRequest();
		request.userkey = UserManager.USER.getUserKey() == null ? ""
				: UserManager.USER.getUserKey();
		// Similar books are fetched by the sort id from the Intent's book, not by book id, and the
		// later detail response does not request them again.
		request.categoryid = book.getSortId();
		request.setListener(similarBookResponseListener);
		request.request(this);
	}

	private ResponseListener similarBookResponseListener = new ResponseListener() {
		@Override
		public void onResponseHandle(ResponseBase response) {
			GetSimilarBookResponse reps = (GetSimilarBookResponse) response;
			if (reps.isSuccess()) {
				bookSimilarList.clear();
				bookSimilarList.addAll(reps.bookList);
			} else if (reps.isKeyUnValid()) {
				keyUnVaild();
			} else if (reps.isEditUserInfo()) {
				editUserInfo(response.getErrorDesc());
			} else {
				int errorcode = response.mErrorCode;
			}
			// When the list is empty, whether the server returned none or the request failed, the
			// horizontal list is set to zero height; nothing in this class restores its height
			// afterwards.
			if (bookSimilarList.size() <= 0) {
				LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, 0);
				gv.setLayoutParams(llp);
			}
			bookDetailInterestAdapter.notifyDataSetChanged();
		}
	};

	private void getBookLists() {
		GetBookListListByBookIDRequest request = new GetBookListListByBookIDRequest();
		request.userkey = UserManager.USER.getUserKey() == null ? ""
				: UserManager.USER.getUserKey();
		request.bookid = book.getBookId();
		// Only the first page of up to ten book lists is requested.
		request.page = 1;
		request.size = 10;
		request.setListener(bookListResponseListener);
		request.request(this);
	}

	private ResponseListener bookListResponseListener = new ResponseListener() {
		@Override
		public void onResponseHandle(ResponseBase response) {
			GetBookListListByBoodIDResponse rep = (GetBookListListByBoodIDResponse) response;
			if (rep.isSuccess()) {
				bookListList.clear();
				bookListList.addAll(rep.bookList);
			} else if (rep.isKeyUnValid()) {
				keyUnVaild();
			} else if (rep.isEditUserInfo()) {
				editUserInfo(response.getErrorDesc());
			} else {
				int errorcode = response.mErrorCode;
				// Error code 4 produces no toast here; every other unhandled failure shows the
				// server's description.
				if (4 != errorcode) {
					showToast(rep.mErrorDesc);
				}

			}
			// Notified on every outcome, so a failed request keeps whatever the list already held.
			bookDetailBookListAdapter.notifyDataSetChanged();
		}
	};

}
