/*
 * Drives a book search screen. On start it fetches suggested tags for a TagGroup and loads saved
 * search history from a semicolon-separated string. It then searches books page by page when the
 * user types, presses Enter, taps a tag or history row, pulls to refresh or scrolls to the bottom.
 * Each reset of the result list bumps searchSeq, and each request captures that counter so replies
 * to older queries are dropped. bookPage advances before each request and rolls back on failure,
 * while isRefresh decides whether a reply replaces or extends the list.
 */
package com.velvilia.book;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.book.myks.R;
import com.velvilia.book.adapter.BookAdapter;
import com.velvilia.book.adapter.DividerItemDecoration;
import com.velvilia.book.adapter.RecyclerItemClickListener;
import com.velvilia.book.adapter.SearchHisttoryAdapter;
import com.velvilia.book.controls.ListViewForScrollView;
import com.velvilia.book.manager.UserManager;
import com.velvilia.book.model.BooksModel;
import com.velvilia.book.transport.BookSearchAllRequest;
import com.velvilia.book.transport.BookSearchAllResponse;
import com.velvilia.book.transport.BookSearchRequest;
import com.velvilia.book.transport.BookSearchResponse;
import com.velvilia.book.transport.ResponseBase;
import com.velvilia.book.transport.ResponseListener;
import com.velvilia.book.util.NetUtil;
import com.velvilia.book.util.Util;

import java.util.ArrayList;

import me.gujun.android.taggroup.TagGroup;

public class SearchActivity extends SystemBarActivity {

	private Button btnCancel;
	private LinearLayout btnRef;
	private LinearLayout btnClear;
	private ImageButton btnClearSearch;
	private ListViewForScrollView lvHistory;
	private RecyclerView lvSearch;
	private TextView tvHistiryNO;
	private TextView hintTextView;
	private LinearLayout ll;
	private EditText etSearch;
	private TagGroup tagGroup;
	private ArrayList<String> historyList;
	private SearchHisttoryAdapter histtoryAdapter;
	private BookAdapter searchBookAdapter;
	private ArrayList<BooksModel> searchBookList;
	private SwipeRefreshLayout swipeRefreshLayout;

	private String[] tags;
	private LinearLayoutManager layoutManager;
	/**
	 * Last page number requested; searchBook pre-increments it, so 0 means the next request asks
	 * for page 1.
	 */
	private int bookPage;
	/**
	 * Generation counter for the current query, bumped whenever the list is reset so that
	 * in-flight replies for older text fail the seq check in searchBook.
	 */
	private int searchSeq;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);

		initView();
		initData();
		setListener();

		searchAll();
	}

	private void initView() {

		btnCancel = (Button) findViewById(R.id.search_btn_cancel);
		btnRef = (LinearLayout) findViewById(R.id.search_btn_ref);
		btnClear = (LinearLayout) findViewById(R.id.search_btn_clear);
		tvHistiryNO = (TextView) findViewById(R.id.search_tv_history_no);
		hintTextView=(TextView)findViewById(R.id.hintTextView);
		lvHistory = (ListViewForScrollView) findViewById(R.id.search_lv_history);
		lvSearch = (RecyclerView) findViewById(R.id.search_lv_book);
		ll = (LinearLayout) findViewById(R.id.search_ll);
		etSearch = (EditText) findViewById(R.id.search_et_txt);
		tagGroup = (TagGroup) findViewById(R.id.search_tg_tag_group);
		swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.search_swipe_container);
		btnClearSearch=(ImageButton)findViewById(R.id.search_btn_clear_search);

	}

	private void initData() {
		this.historyList = new ArrayList<String>();
		String history = AppData.searchHistory(this);
		// History is one string joined by ';', and blank pieces are skipped, so "a;;b" gives two
		// entries.
		String[] arr = history.split("\\;");
		for (int i = 0; i < arr.length; i++) {
			if (arr[i].trim().length() > 0) {
				this.historyList.add(arr[i]);
			}

		}

		this.histtoryAdapter = new SearchHisttoryAdapter(historyList, this);

		lvHistory.setAdapter(histtoryAdapter);

		// The history list is shown at start even when it is empty; the no-history label only
		// appears after historyClear.
		tvHistiryNO.setVisibility(View.GONE);

		lvHistory.setVisibility(View.VISIBLE);

		searchBookList = new ArrayList<BooksModel>();

		searchBookAdapter = new BookAdapter(searchBookList, this);

		lvSearch.setAdapter(searchBookAdapter);

		swipeRefreshLayout.setColorSchemeColors(getResources().getColor(
				R.color.red_240_40_40));

		layoutManager = new LinearLayoutManager(this);

		layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		layoutManager.scrollToPosition(0);

		lvSearch.setLayoutManager(layoutManager);
		lvSearch.setHasFixedSize(true);
		lvSearch.addItemDecoration(new DividerItemDecoration(this, layoutManager.getOrientation(), 
				getResources().getColor(R.color.gray_230_230_230)));
	}

	private void setListener() {
		btnCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				SearchActivity.this.finish();
			}
		});
		btnRef.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				searchAll();
			}
		});
		btnClear.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				historyClear();
			}
		});
		lvHistory.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// Setting the text below fires EditChangedListener, which resets the page and runs
				// the search; this only empties the old results first.
				searchBookList.clear();
				searchBookAdapter.notifyDataSetChanged();

				etSearch.setText(historyList.get(position));

			}
		});

		lvSearch
				.addOnItemTouchListener(new RecyclerItemClickListener(this,
						new RecyclerItemClickListener.RecyclerOnItemClickListener() {

							@Override
							public void onItemClick(View view, int position) {

								// Positions at or past the book list size open nothing.
								if (position < searchBookList.size()) {

									Intent intent = new Intent(
											SearchActivity.this,
											BookDetailActivity.class);
									intent.putExtra("book",
											(Parcelable) searchBookList.get(position));
									startActivity(intent);
								}

							}
						}));

		etSearch.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {

				// Only the key release is handled, so one Enter press starts one search; returning
				// false leaves the key unconsumed for the EditText.
				if (KeyEvent.KEYCODE_ENTER == keyCode
						&& event.getAction() == KeyEvent.ACTION_UP) {
					// 执行按键动作
					String txt = etSearch.getText().toString().trim();

					if (Util.searchTxtValid(txt)) {

						searchBookList.clear();
						searchBookAdapter.notifyDataSetChanged();

						bookPage = 0;
						searchSeq++;

						// Unlike typing, Enter passes true so the query is added to the saved
						// history.
						searchBook(txt, true);
					}
				}

				return false;

			}

		});

		tagGroup.setOnTagClickListener(new TagGroup.OnTagClickListener() {

			@Override
			public void onTagClick(String tag) {

				if (Util.searchTxtValid(tag)) {

					searchBookList.clear();
					searchBookAdapter.notifyDataSetChanged();

					etSearch.setText(tag);

				}

			}
		});

		swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh() {

				// Refresh keeps searchSeq, so in-flight replies for the same query still count,
				// and isRefresh makes the reply replace the list instead of appending.
				isRefresh = true;

				bookPage = 0;
				String txt = etSearch.getText().toString().trim();

				if (Util.searchTxtValid(txt)) {
					searchBook(txt, false);
				}

			}
		});

		lvSearch.setOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);

			}

			@Override
			public void onScrollStateChanged(RecyclerView recyclerView,
					int newState) {
				super.onScrollStateChanged(recyclerView, newState);
				int lastVisibleItem = layoutManager.findLastVisibleItemPosition();

				// Loads the next page when scrolling stops with the last adapter position visible,
				// for example item count 15 and last visible index 14, unless a refresh is already
				// running.
				if (newState == RecyclerView.SCROLL_STATE_IDLE
						&& lastVisibleItem + 1 == searchBookAdapter
								.getItemCount()
						&& !swipeRefreshLayout.isRefreshing()) {

					// With isRefresh false the reply is appended to the current results.
					isRefresh = false;

					searchBookAdapter.SetLoadOver(isEnd);
					searchBookAdapter.notifyDataSetChanged();
					String txt = etSearch.getText().toString();

					// isEnd holds the last reply's isEndPage, so paging stops once the server
					// marks the final page.
					if (!isEnd) {
						searchBook(txt, false);
					}

				}

			}
		});

		etSearch.addTextChangedListener(new EditChangedListener());
		
        btnClearSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            	// Clearing the text also fires EditChangedListener with an empty string, which
            	// calls searchBack itself.
            	etSearch.getText().clear();
            	// Rebuilds historyList from the stored string with the same parsing as initData.
            	historyList.clear();
				String history = AppData.searchHistory(SearchActivity.this);
				String[] arr = history.split("\\;");
				for (int i = 0; i < arr.length; i++) {
					if (arr[i].trim().length() > 0) {
						historyList.add(arr[i]);
					}

				}
        		histtoryAdapter.notifyDataSetChanged();
        		
        		searchBack();
            }
        });		

	}

	private void historyClear() {

		// Empties both the stored string and the in-memory list, then swaps the list for the
		// no-history label.
		AppData.saveSearchHistory(this, "");
		historyList.clear();
		histtoryAdapter.notifyDataSetChanged();

		tvHistiryNO.setVisibility(View.VISIBLE);
		lvHistory.setVisibility(View.GONE);
	}

	private void searchAll() {

		BookSearchAllRequest request = new BookSearchAllRequest();
		// A missing user key is sent as an empty string; searchBook does the same.
		request.userkey = UserManager.USER.getUserKey() == null ? ""
				: UserManager.USER.getUserKey();
		request.page = ++page;

		request.setListener(searchAllResponseListener);
		request.request(this);

	}

	private ResponseListener searchAllResponseListener = new ResponseListener() {

		@Override
		public void onResponseHandle(ResponseBase response) {

			BookSearchAllResponse reps = (BookSearchAllResponse) response;
			if (reps.isSuccess()) {

				// An empty tag list leaves the tags already shown.
				if (reps.dataList.size() > 0) {
					tags = new String[reps.dataList.size()];

					for (int i = 0; i < tags.length; i++) {

						tags[i] = reps.dataList.get(i);
					}

					tagGroup.setTags(tags);
				}

			} else {
				reps.isKeyUnValid();
			}
		}
	};

	/**
	 * Case-insensitive duplicates are not added; otherwise the whole list is rejoined, e.g.
	 * ["a","b"] builds ";a;b" and substring(1) stores "a;b".
	 */
	private void saveSearchHistory(String txt) {

		boolean isExist = false;

		for (String string : historyList) {

			if (string.equalsIgnoreCase(txt)) {
				isExist = true;
				break;
			}
		}
		if (!isExist) {
			historyList.add(txt);

			String searchHistory = "";

			for (String string : historyList) {

				searchHistory += ";" + string;
			}

			if (searchHistory.length() > 0) {

				AppData.saveSearchHistory(this, searchHistory.substring(1));
			}
		}
	}

	private void searchBook(String txt, boolean saveHistory) {

		// Whitespace-only text sends no request, including the empty text the watcher passes after
		// a clear.
		if (txt.trim().length() > 0) {

			if (saveHistory) {
				saveSearchHistory(txt);
			}

			ll.setVisibility(View.GONE);

			swipeRefreshLayout.setVisibility(View.VISIBLE);
			swipeRefreshLayout.setRefreshing(true);

			BookSearchRequest request = new BookSearchRequest();
			request.userkey = UserManager.USER.getUserKey() == null ? ""
					: UserManager.USER.getUserKey();
			request.key = txt;
			// The page counter is advanced before the reply arrives, so a failed reply must undo
			// it; pages hold 15 books.
			request.page = ++bookPage;
			request.size = 15;

			// Captures the generation at send time; if the query changed before the reply,
			// searchSeq differs and the reply is ignored.
			final int seq = searchSeq;
			request.setListener(new ResponseListener() {

				@Override
				public void onResponseHandle(ResponseBase response) {
					if (seq == searchSeq) {
						searchBookResponseListener.onResponseHandle(response);
					}
				}
			});
			request.request(this);

		}

	}

	private ResponseListener searchBookResponseListener = new ResponseListener() {

		@Override
		public void onResponseHandle(ResponseBase response) {
			
			closeKryDialog();

			swipeRefreshLayout.setRefreshing(false);

			BookSearchResponse reps = (BookSearchResponse) response;
			if (!reps.isSuccess()) {
				// Rolls back the page so the next load asks for it again: bookPage 2 sends page 3,
				// fails, returns to 2, and the retry sends page 3.
				bookPage--;
			}
			// isEnd is taken from every reply, failed ones included.
			isEnd = reps.isEndPage;
			if (reps.isSuccess()) {

				// A pull-to-refresh starts over, so the old results are replaced rather than
				// extended.
				if (isRefresh) {
					searchBookList.clear();
				}

				searchBookAdapter.SetLoadOver(true);

				searchBookList.addAll(reps.bookList);

				searchBookAdapter.notifyDataSetChanged();
				// Every branch ends the same way: the no-results hint is visible only while the
				// list holds no books.
				if(searchBookList.size()>0){
				    hintTextView.setVisibility(View.INVISIBLE);
				}else{
				    hintTextView.setVisibility(View.VISIBLE);
				}

			} else if (reps.isKeyUnValid()) {

				keyUnVaild();
				if(searchBookList.size()>0){
				    hintTextView.setVisibility(View.INVISIBLE);
				}else{
				    hintTextView.setVisibility(View.VISIBLE);
				}

			} else if (reps.isEditUserInfo()) {

				editUserInfo(response.getErrorDesc());
				if(searchBookList.size()>0){
				    hintTextView.setVisibility(View.INVISIBLE);
				}else{
				    hintTextView.setVisibility(View.VISIBLE);
				}

			} else if (ResponseBase.ResponseErrorCommUnknown == response.mErrorCode) {
				showToast(NetUtil.NET_TIPS);
				if(searchBookList.size()>0){
				    hintTextView.setVisibility(View.INVISIBLE);
				}else{
				    hintTextView.setVisibility(View.VISIBLE);
				}

			} else {
				
				showToast(response.mErrorDesc);
				if(searchBookList.size()>0){
				    hintTextView.setVisibility(View.INVISIBLE);
				}else{
				    hintTextView.setVisibility(View.VISIBLE);
				}
				
			}
		}
	};

	/**
	 * Runs a fresh search on every edit without saving history, including the setText calls made
	 * by tag and history taps.
	 */
	class EditChangedListener implements TextWatcher {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

			Log.e("TAG", "onTextChanged--------------->" + s.toString());
			
			searchBookList.clear();
			searchBookAdapter.notifyDataSetChanged();
			
			bookPage = 0;
			searchSeq++;

			searchBook(s.toString(), false);
			
			// An empty field returns to the history panel; searchBook has already skipped the
			// request for it.
			if(s.toString().length()==0){
			    searchBack();
			}
		}

		@Override
		public void afterTextChanged(Editable s) {
		}

	}
	
	/**
	 * Hides the results and the hint and shows the history and tag panel again.
	 */
	private void searchBack(){
        ll.setVisibility(View.VISIBLE);

        swipeRefreshLayout.setVisibility(View.GONE);
        hintTextView.setVisibility(View.INVISIBLE);
	}

}
