/*
 * Shows the current user's book lists in three swipeable tabs: drafts read from locally stored
 * JSON, lists the user has published, and lists the user has collected, the last two fetched page
 * by page from the server. Each tab has its own adapter, backing list, page counter, end flag and
 * refresh flag. Pull-to-refresh resets the counter and sets the refresh flag so the next response
 * replaces the list, while reaching the bottom of an idle list clears the flag so the next page is
 * appended. Draft rows can be published, which deletes the draft locally on success, or edited and
 * deleted through a dialog.
 */
package com.velvilia.book;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.book.myks.R;
import com.google.gson.Gson;
import com.velvilia.book.adapter.BookListAdapter;
import com.velvilia.book.adapter.BookListDraftAdapter;
import com.velvilia.book.adapter.CategoryBookPagerAdapter;
import com.velvilia.book.adapter.DividerItemDecoration;
import com.velvilia.book.adapter.RecyclerViewBaseAdapter;
import com.velvilia.book.controls.PagerSlidingTabStrip;
import com.velvilia.book.dialog.BaseDialogFragment;
import com.velvilia.book.dialog.BookListDraftMagFragmentDialog;
import com.velvilia.book.manager.UserManager;
import com.velvilia.book.model.BookListModel;
import com.velvilia.book.model.BooksModel;
import com.velvilia.book.model.DraftModel;
import com.velvilia.book.transport.AddBookListRequest;
import com.velvilia.book.transport.AddBookListResponse;
import com.velvilia.book.transport.GetBookListCollectListRequest;
import com.velvilia.book.transport.GetBookListCollectListResponse;
import com.velvilia.book.transport.GetBookListListRequest;
import com.velvilia.book.transport.GetBookListListResponse;
import com.velvilia.book.transport.ResponseBase;
import com.velvilia.book.transport.ResponseListener;
import com.velvilia.book.util.NetUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我的书单
 */
public class BookListMyActivity extends SystemBarActivity {

	private LinearLayout btnBack;
	private Button btnCreate;

	private PagerSlidingTabStrip psts;
	private ViewPager vp;

	private BookListAdapter releaseListAdapter;
	private BookListAdapter collectListAdapter;
	private BookListDraftAdapter draftListAdapter;

	private CategoryBookPagerAdapter bookPagerAdapter;

	/**
	 * Page views in tab order; CategoryBookPagerAdapter pairs them by index with the three titles
	 * built in initData.
	 */
	private List<View> views;
	private RecyclerView rvWeek, rvLastest, rvCollect;

	/**
	 * Backing lists handed to the adapters by reference, so clearing or filling them and then
	 * calling notifyDataSetChanged is how each tab is redrawn.
	 */
	private ArrayList<BookListModel> weekList;
	private ArrayList<BookListModel> lastestList;
	private ArrayList<BookListModel> collectList;

	private SwipeRefreshLayout swipeRefreshLayoutWeek, swipeRefreshLayoutRelease, swipeRefreshLayoutCollect;
	private LinearLayoutManager layoutManagerWeek, layoutManagerRelease, layoutManagerCollect;

	/**
	 * Page counters are pre-incremented before each request, so a value of 0 means the next
	 * request asks for page 1.
	 */
	private int pageRelease, pageCollect, pageWeek;
	/**
	 * Starting at true keeps the scroll listeners from requesting another page before the first
	 * server response has set the real value.
	 */
	private boolean isEndWeek = true, isEndRelease = true, isEndCollect = true;
	/**
	 * When true, the next successful response clears the list before adding rows; the scroll
	 * listeners set it to false so later pages append.
	 */
	private boolean isRefreshWeek = true, isRefreshRelease = true, isRefreshCollect = true;

	/**
	 * Position of the draft row last tapped; the dialog callback and addBookList read it. It stays
	 * -1 until a draft row is clicked.
	 */
	private int removeIndex = -1;
	/**
	 * The "date" value of the draft being published, saved before the request so the response
	 * handler knows which local draft to delete.
	 */
	private String publishId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_book_list_my);
		initView();
		initData();
		setListener();
	}

	private void initView() {
		btnBack = (LinearLayout) findViewById(R.id.book_list_my_btn_back);
		btnCreate = (Button) findViewById(R.id.book_list_my_btn_create);
		psts = (PagerSlidingTabStrip) findViewById(R.id.main_book_list_my_psts);
		vp = (ViewPager) findViewById(R.id.main_book_list_my_viewPager);
	}

	/**
	 * Builds the three tabs with identical layouts and wires adapters, then starts the first load
	 * of each tab.
	 */
	private void initData() {
		views = new ArrayList<View>();

		weekList = new ArrayList<BookListModel>();
		// The draft tab uses its own adapter with two callbacks: a row tap opens the manage
		// dialog, and the save button publishes that draft.
		draftListAdapter = new BookListDraftAdapter(weekList, this);
		draftListAdapter.setItemClickListener(new RecyclerViewBaseAdapter.RecyclerViewItemClickListener() {

			@Override
			public void ItemClick(RecyclerView.ViewHolder view, int position) {
				removeIndex = position;
				draftManager();
			}
		});
		draftListAdapter.setSaveOnClickListener(new RecyclerViewBaseAdapter.RecyclerViewItemClickListener() {

			@Override
			public void ItemClick(RecyclerView.ViewHolder view, int position) {
				removeIndex = position;
				addBookList(removeIndex);
			}
		});
		lastestList = new ArrayList<BookListModel>();
		releaseListAdapter = new BookListAdapter(lastestList, this);
		// Only the published tab shows each list's status.
		releaseListAdapter.setShowStatus(true);
		collectList = new ArrayList<BookListModel>();
		collectListAdapter = new BookListAdapter(collectList, this);

		// All three pages inflate the same layout, so each page's SwipeRefreshLayout and
		// RecyclerView are looked up inside its own inflated view, not through the activity.
		View weekView = LayoutInflater.from(this).inflate(R.layout.activity_category_book_view, null);
		swipeRefreshLayoutWeek = (SwipeRefreshLayout) weekView.findViewById(R.id.book_category_view_swipe_container);
		rvWeek = (RecyclerView) weekView.findViewById(R.id.category_book_view_rv_book);
		views.add(weekView);

		View lastestView = LayoutInflater.from(this).inflate(R.layout.activity_category_book_view, null);
		swipeRefreshLayoutRelease = (SwipeRefreshLayout) lastestView.findViewById(R.id.book_category_view_swipe_container);
		rvLastest = (RecyclerView) lastestView.findViewById(R.id.category_book_view_rv_book);
		views.add(lastestView);

		View muchView = LayoutInflater.from(this).inflate(R.layout.activity_category_book_view, null);
		swipeRefreshLayoutCollect = (SwipeRefreshLayout) muchView.findViewById(R.id.book_category_view_swipe_container);
		rvCollect = (RecyclerView) muchView.findViewById(R.id.category_book_view_rv_book);
		views.add(muchView);

		bookPagerAdapter = new CategoryBookPagerAdapter(views, new String[] { "草稿箱", "已发布", "收藏夹" });
		vp.setAdapter(bookPagerAdapter);
		psts.setViewPager(vp);
		swipeRefreshLayoutWeek.setColorSchemeColors(getResources().getColor(R.color.red_240_40_40));
		swipeRefreshLayoutRelease.setColorSchemeColors(getResources().getColor(R.color.red_240_40_40));
		swipeRefreshLayoutCollect.setColorSchemeColors(getResources().getColor(R.color.red_240_40_40));

		layoutManagerWeek = new LinearLayoutManager(this);
		layoutManagerWeek.setOrientation(OrientationHelper.VERTICAL);
		layoutManagerWeek.scrollToPosition(0);
		rvWeek.setLayoutManager(layoutManagerWeek);
		rvWeek.setHasFixedSize(true);
		rvWeek.addItemDecoration(new DividerItemDecoration(this, layoutManagerWeek.getOrientation(), getResources().getColor(R.color.gray_230_230_230)));

		layoutManagerRelease = new LinearLayoutManager(this);
		layoutManagerRelease.setOrientation(OrientationHelper.VERTICAL);
		layoutManagerRelease.scrollToPosition(0);
		rvLastest.setLayoutManager(layoutManagerRelease);
		rvLastest.setHasFixedSize(true);
		rvLastest.addItemDecoration(new DividerItemDecoration(this, layoutManagerRelease.getOrientation(), getResources().getColor(R.color.gray_230_230_230)));

		layoutManagerCollect = new LinearLayoutManager(this);
		layoutManagerCollect.setOrientation(OrientationHelper.VERTICAL);
		layoutManagerCollect.scrollToPosition(0);
		rvCollect.setLayoutManager(layoutManagerCollect);
		rvCollect.setHasFixedSize(true);
		rvCollect.addItemDecoration(new DividerItemDecoration(this, layoutManagerCollect.getOrientation(), getResources().getColor(R.color.gray_230_230_230)));

		rvWeek.setAdapter(draftListAdapter);
		rvLastest.setAdapter(releaseListAdapter);
		rvCollect.setAdapter(collectListAdapter);

		// Posted to the UI thread queue so the refresh indicators are turned on after the views
		// are attached. The draft load finishes at once, while the two server loads stop their
		// indicators in their response listeners.
		psts.post(new Runnable() {

			@Override
			public void run() {
				swipeRefreshLayoutWeek.setRefreshing(true);
				swipeRefreshLayoutRelease.setRefreshing(true);
				swipeRefreshLayoutCollect.setRefreshing(true);
				getBookListWeek();
				getBookListLastest();
				getBookListMuch();
			}
		});
	}

	private void setListener() {
		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		// The draft tab has no scroll listener; getBookListWeek always reloads the whole local
		// list.
		swipeRefreshLayoutWeek.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh() {
				pageWeek = 0;
				isRefreshWeek = true;
				getBookListWeek();
			}
		});
		swipeRefreshLayoutRelease.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh() {
				pageRelease = 0;
				isRefreshRelease = true;
				getBookListLastest();
			}
		});
		rvLastest.setOnScrollListener(new RecyclerView.OnScrollListener() {

			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
			}

			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				super.onScrollStateChanged(recyclerView, newState);
				// Loads the next page only when scrolling has stopped with the last row visible
				// and no refresh is running. For example, 30 rows give an item count of 30, so the
				// request fires when the last visible position is 29.
				int lastVisibleItem = layoutManagerRelease.findLastVisibleItemPosition();
				if (newState == RecyclerView.SCROLL_STATE_IDLE && (lastVisibleItem + 1) == releaseListAdapter.getItemCount()
						&& !swipeRefreshLayoutRelease.isRefreshing()) {
					isRefreshRelease = false;
					if (!isEndRelease) {
						// isEndRelease is false here, so the adapter is told more data is coming
						// before the request is sent.
						releaseListAdapter.SetLoadOver(isEndRelease);
						releaseListAdapter.notifyDataSetChanged();
						getBookListLastest();
					}
				}
			}
		});
		swipeRefreshLayoutCollect.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh() {
				pageCollect = 0;
				isRefreshCollect = true;
				getBookListMuch();
			}
		});
		rvCollect.setOnScrollListener(new RecyclerView.OnScrollListener() {

			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
			}

			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				super.onScrollStateChanged(recyclerView, newState);
				// Same next-page rule as the published tab, applied to the collected tab.
				int lastVisibleItem = layoutManagerCollect.findLastVisibleItemPosition();
				if (newState == RecyclerView.SCROLL_STATE_IDLE && (lastVisibleItem + 1) == collectListAdapter.getItemCount()
						&& !swipeRefreshLayoutCollect.isRefreshing()) {
					isRefreshCollect = false;
					if (!isEndCollect) {
						collectListAdapter.SetLoadOver(isEndCollect);
						collectListAdapter.notifyDataSetChanged();
						getBookListMuch();
					}
				}
			}
		});
		// Opened for a result so that returning RESULT_OK from the detail screen reloads all tabs.
		releaseListAdapter.setItemClickListener(new RecyclerViewBaseAdapter.RecyclerViewItemClickListener() {

			@Override
			public void ItemClick(RecyclerView.ViewHolder view, int position) {
				Intent intent = new Intent(BookListMyActivity.this, BookListDetailActivity.class);
				intent.putExtra("booklist", (Parcelable) lastestList.get(position));
				startActivityForResult(intent, 101);
			}
		});
		// Collected lists open with startActivity, so coming back from them triggers no reload.
		collectListAdapter.setItemClickListener(new RecyclerViewBaseAdapter.RecyclerViewItemClickListener() {

			@Override
			public void ItemClick(RecyclerView.ViewHolder view, int position) {
				Intent intent = new Intent(BookListMyActivity.this, BookListDetailActivity.class);
				intent.putExtra("booklist", (Parcelable) collectList.get(position));
				startActivity(intent);
			}
		});
		btnCreate.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(BookListMyActivity.this, BookListCreateActivity.class);
				startActivityForResult(intent, 100);
			}
		});

		// The create button is shown only while the draft tab, page 0, is selected.
		psts.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) {
				if (arg0 == 0)
					btnCreate.setVisibility(View.VISIBLE);
				else
					btnCreate.setVisibility(View.GONE);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
	}

	/**
	 * Rebuilds the draft tab from the stored JSON array. A draft's id is its "date" value as a
	 * string, and the user id and nickname come from the current user, falling back to "" when
	 * null.
	 */
	private void getBookListWeek() {
		// Cleared first so each call replaces the list. If parsing fails partway, the drafts read
		// before the failure stay shown.
		weekList.clear();
		String json = AppData.bookListDraftList(this);
		try {
			JSONArray ja = new JSONArray(json);
			for (int i = 0; i < ja.length(); i++) {
				JSONObject jo = ja.getJSONObject(i);
				BookListModel sbm = new BookListModel();
				sbm.setId(jo.getString("date"));
				sbm.setUserid(UserManager.USER.getUserID() == null ? "" : UserManager.USER.getUserID());
				sbm.setUserimage("");
				sbm.setNickname(UserManager.USER.getNickName() == null ? "" : UserManager.USER.getNickName());
				sbm.setTitle(jo.optString("title", null));
				sbm.setDescription(jo.optString("content", null));
				ArrayList<BooksModel> booklist = new ArrayList<BooksModel>();
				// A draft without a "booksList" array throws here, which stops parsing of that
				// draft and of every draft after it.
				JSONArray ja1 = jo.getJSONArray("booksList");
				for (int j = 0; j < ja1.length(); j++) {
					BooksModel bm = new BooksModel();
					JSONObject jo1 = ja1.getJSONObject(j);
					bm.setBookId(jo1.optString("bookId", null));
					bm.setBookImage(jo1.optString("bookImage", null));
					bm.setBookName(jo1.optString("bookName", null));
					booklist.add(bm);
				}
				sbm.setBookcount(booklist.size());
				sbm.setBooksList(booklist);
				weekList.add(sbm);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Runs on both success and failure. Drafts never page, so the end flag is always set to
		// true.
		swipeRefreshLayoutWeek.setRefreshing(false);
		isEndWeek = true;
		draftListAdapter.SetLoadOver(isEndWeek);
		draftListAdapter.notifyDataSetChanged();
	}

	/**
	 * Requests the next page of published lists, 30 rows per page, handled by
	 * bookLastestResponseListener.
	 */
	private void getBookListLastest() {
		GetBookListListRequest request = new GetBookListListRequest();
		request.userkey = UserManager.getUserKey();
		request.userid = UserManager.getUserId(); //用户id
		request.page = ++pageRelease; //页码数 
		request.size = 30; //条目数
		request.order = 0; //排序
		request.good = 0; //是否精品
		request.setListener(bookLastestResponseListener);
		request.request(this);
	}

	/**
	 * Requests the next page of collected lists, 30 rows per page, handled by
	 * bookMuchResponseListener.
	 */
	private void getBookListMuch() {
		GetBookListCollectListRequest request = new GetBookListCollectListRequest();
		request.userkey = UserManager.getUserKey();
		request.userid = UserManager.getUserId(); //用户id
		request.page = ++pageCollect; //页码数 
		request.size = 30; //条目数
		request.setListener(bookMuchResponseListener);
		request.request(this);
	}

	//	已发布
	private ResponseListener bookLastestResponseListener = new ResponseListener() {

		@Override
		public void onResponseHandle(ResponseBase response) {
			swipeRefreshLayoutRelease.setRefreshing(false);
			GetBookListListResponse reps = (GetBookListListResponse) response;
			// Undoes the pre-increment on failure, so the next attempt asks for the same page
			// again. For example, page 2 fails, the counter returns to 1, and the next bottom
			// scroll requests page 2 again.
			if (!reps.isSuccess()) {
				pageRelease--;
			}
			// Taken from the response whether or not the request succeeded, so it decides whether
			// bottom scrolling will try again.
			isEndRelease = reps.isEndPage;
			if (reps.isSuccess()) {
				// After a refresh the old rows are dropped only once new data has arrived
				// successfully, so a failed refresh keeps the current list.
				if (isRefreshRelease)
					lastestList.clear();
				if (reps.bookList.size() > 0)
					lastestList.addAll(reps.bookList);
			} else if (reps.isKeyUnValid()) {
				keyUnVaild();
			} else if (reps.isEditUserInfo()) {
				editUserInfo(response.getErrorDesc());
			} else if (ResponseBase.ResponseErrorCommUnknown == response.mErrorCode) {
				showToast(NetUtil.NET_TIPS);
			} else {
				showToast(reps.mErrorDesc);
			}
			releaseListAdapter.SetLoadOver(isEndRelease);
			releaseListAdapter.notifyDataSetChanged();
		}
	};

	//	收藏夹
	private ResponseListener bookMuchResponseListener = new ResponseListener() {

		@Override
		public void onResponseHandle(ResponseBase response) {
			swipeRefreshLayoutCollect.setRefreshing(false);
			GetBookListCollectListResponse reps = (GetBookListCollectListResponse) response;
			// Same page rollback and end-flag handling as the published tab, applied to the
			// collected counter.
			if (!reps.isSuccess()) {
				pageCollect--;
			}
			isEndCollect = reps.isEndPage;
			if (reps.isSuccess()) {
				if (isRefreshCollect)
					collectList.clear();
				if (reps.bookList.size() > 0)
					collectList.addAll(reps.bookList);
			} else if (reps.isKeyUnValid()) {
				keyUnVaild();
			} else if (reps.isEditUserInfo()) {
				editUserInfo(response.getErrorDesc());
			} else if (ResponseBase.ResponseErrorCommUnknown == response.mErrorCode) {
				showToast(NetUtil.NET_TIPS);
			} else {
				showToast(reps.mErrorDesc);
			}
			collectListAdapter.SetLoadOver(isEndCollect);
			collectListAdapter.notifyDataSetChanged();
		}
	};

	/**
	 * The request code is not checked, so any child screen returning RESULT_OK resets and reloads
	 * all three tabs.
	 */
	@Override
	protected void onActivityResult(int arg0, int arg1, Intent arg2) {
		super.onActivityResult(arg0, arg1, arg2);
		if (arg1 == RESULT_OK) {
			pageRelease = 0;
			isRefreshRelease = true;
			pageCollect = 0;
			isRefreshCollect = true;
			pageWeek = 0;
			isRefreshWeek = true;
			swipeRefreshLayoutWeek.setRefreshing(true);
			swipeRefreshLayoutRelease.setRefreshing(true);
			swipeRefreshLayoutCollect.setRefreshing(true);
			getBookListWeek();
			getBookListLastest();
			getBookListMuch();
		} else if (arg1 == RESULT_CANCELED) {
			// A cancelled child screen still reloads the drafts, since reading local storage needs
			// no server request.
			getBookListWeek();
		}
	}

	/**
	 * Publishes the draft at index as a new book list, sending its title, description and books as
	 * strings.
	 */
	private void addBookList(int index) {
		ArrayList<BooksModel> bookList = weekList.get(index).getBooksList();
		// Builds a JSON-like array of book entries with empty reasons. For example, books with ids
		// 5 and 9 give [{bookid:5,reason:""},{bookid:9,reason:""}].
		String bookIds = "[";
		for (int i = 0; i < bookList.size(); i++) {
			BooksModel bm = bookList.get(i);
			if (bm.getBookId() != null) {
				bookIds += String.format("{bookid:%s,reason:\"\"}", bm.getBookId());
				if (i < bookList.size() - 1)
					bookIds += ",";
			}
		}
		bookIds += "]";
		String labels = "[";

		for (int i = 0; i < bookList.size(); i++) {
			BooksModel bm = bookList.get(i);
			if (bm.getBookId() != null) {
				labels += String.format("%s", bm.getBookId());
				if (i < bookList.size() - 2)
					labels += ",";
			}
		}
		labels += "]";
		labels = "[1,2,3]";
		AddBookListRequest request = new AddBookListRequest();
		// An empty string is sent when the current user has no key.
		request.userkey = UserManager.USER.getUserKey() == null ? "" : UserManager.USER.getUserKey();
		request.sex = 0;
		request.title = weekList.get(index).getTitle();
		request.description = weekList.get(index).getDescription();
		request.labellist = labels;
		request.booklist = bookIds;
		// Recorded before the request is sent, so the response handler reads the id of the most
		// recently started publish.
		publishId = weekList.get(index).getId();
		request.setListener(responseListener);
		request.request(this);
	}

	private ResponseListener responseListener = new ResponseListener() {

		@Override
		public void onResponseHandle(ResponseBase response) {
			AddBookListResponse reps = (AddBookListResponse) response;
			// On success the published draft is deleted from local storage, and removeData then
			// reloads the draft tab. The published tab is not reloaded here.
			if (response.isSuccess()) {
				showToast("书单已发布");
				removeData(publishId);
			} else if (reps.isKeyUnValid()) {
				keyUnVaild();
			} else if (reps.isEditUserInfo()) {
				editUserInfo(response.getErrorDesc());
			} else if (ResponseBase.ResponseErrorCommUnknown == response.mErrorCode) {
				showToast(NetUtil.NET_TIPS);
			} else {
				showToast(reps.mErrorDesc);
			}
		}
	};

	/**
	 * Rewrites the stored draft array without the entry whose "date" matches id, compared ignoring
	 * case, then reloads the draft tab.
	 */
	private void removeData(String id) {
		ArrayList<DraftModel> temp = new ArrayList<DraftModel>();
		String json = AppData.bookListDraftList(this);
		try {
			JSONArray ja = new JSONArray(json);
			for (int i = 0; i < ja.length(); i++) {
				JSONObject jo = ja.getJSONObject(i);
				// Drafts are matched by the same "date" string that getBookListWeek uses as the
				// row id.
				if (!jo.getString("date").equalsIgnoreCase(id)) {
					DraftModel dm = new DraftModel();
					// Read back as a long, so a draft whose date is not numeric throws and sends
					// control to the catch block.
					dm.setDate(jo.getLong("date"));
					dm.setTitle(jo.optString("title", null));
					dm.setContent(jo.optString("content", null));
					JSONArray ja1 = jo.getJSONArray("booksList");
					ArrayList<BooksModel> books = new ArrayList<BooksModel>();
					for (int j = 0; j < ja1.length(); j++) {
						JSONObject jo1 = ja1.getJSONObject(j);
						BooksModel book = new BooksModel();
						book.setBookId(jo1.optString("bookId", null));
						book.setBookImage(jo1.optString("bookImage", null));
						book.setBookName(jo1.optString("bookName", null));
						books.add(book);
					}
					dm.setBooksList(books);
					temp.add(dm);
				}
			}
			// The kept drafts are written back through Gson serialization of DraftModel, replacing
			// the whole stored array.
			AppData.saveBookListDraftList(this, new Gson().toJson(temp).toString());
		} catch (Exception e) {
			e.printStackTrace();
			// On any parse failure the original JSON is written back, so no draft is lost and none
			// is removed.
			AppData.saveBookListDraftList(this, json);
		}
		// Reloads the draft tab on both paths, so the list matches what was just stored.
		getBookListWeek();
	}

	/**
	 * Shows the draft management dialog. It relies on removeIndex having been set by the row click
	 * just before.
	 */
	private void draftManager() {
		BookListDraftMagFragmentDialog fragmentDialog = new BookListDraftMagFragmentDialog();
		fragmentDialog.setBookDetaiListener(new BaseDialogFragment.BookDetaiListener() {

			@Override
			public void BDClick(int type, int position) {
				// Type 1 opens the draft in the create screen for result, and type 2 deletes it.
				// Any other type does nothing.
				switch (type) {
				case 1:
					Intent intent = new Intent(BookListMyActivity.this, BookListCreateActivity.class);
					// Passes the draft's BookListModel itself as a Parcelable, so the create
					// screen gets its id, title, description and books.
					intent.putExtra("booklist", (Parcelable) weekList.get(removeIndex));
					startActivityForResult(intent, 102);
					break;
				case 2:
					removeData(weekList.get(removeIndex).getId());
					break;
				}
			}
		});
		fragmentDialog.show(getSupportFragmentManager(), "BookListDraftMagFragmentDialog");
	}
}
