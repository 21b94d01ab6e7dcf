/*
 * Shows a paged, vertical list of books for one of three titles passed in the intent, and the
 * title string decides which request type is used. Pages hold 20 books, and page counts the pages
 * already requested. Each request pre-increments page, a failed response decrements it, and a
 * pull-to-refresh resets it to 0 and sets isRefresh so the next successful page replaces the list
 * instead of appending. Stopping the scroll on the last adapter item loads the next page unless
 * isEnd is set. Only the "完本推荐" list is read from and written to the AppData cache, and it is
 * refetched when the cache is older than six hours.
 */
package com.velvilia.book;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.book.myks.R;
import com.google.gson.Gson;
import com.velvilia.book.adapter.BookAdapter;
import com.velvilia.book.adapter.DividerItemDecoration;
import com.velvilia.book.adapter.RecyclerItemClickListener;
import com.velvilia.book.manager.UserManager;
import com.velvilia.book.model.BooksModel;
import com.velvilia.book.transport.GetClassicBookRequest;
import com.velvilia.book.transport.GetClassicBookResponse;
import com.velvilia.book.transport.GetCommendBookRequest;
import com.velvilia.book.transport.GetCommendBookResponse;
import com.velvilia.book.transport.GetRecentlyGoodBookRequest;
import com.velvilia.book.transport.GetRecentlyGoodBookResponse;
import com.velvilia.book.transport.ResponseBase;
import com.velvilia.book.transport.ResponseListener;
import com.velvilia.book.util.JsonUtil;
import com.velvilia.book.util.NetUtil;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class ClassicActivity extends SystemBarActivity {

    private LinearLayout btnBack;
    private TextView tvTitle;
    private RecyclerView lvClassic;
    private SwipeRefreshLayout swipeRefreshLayout;

    private BookAdapter classicBookAdapter;
    private ArrayList<BooksModel> bookList;
    private LinearLayoutManager layoutManager;

    private String title;
    /**
     * Number of the last page requested. It starts at 0, so the first request sends page 1.
     */
    private int page;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_classic);

        initView();
        initData();
        setListener();

    }

    private void initView() {
        btnBack = (LinearLayout) findViewById(R.id.classsic_btn_back);
        tvTitle = (TextView) findViewById(R.id.classic_tv_title);
        lvClassic = (RecyclerView) findViewById(R.id.classic_rv_book);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.classic_swipe_container);
    }

    private void initData() {

        // The title sets both the heading and which endpoint getBookList calls.
        title = getIntent().getStringExtra("title");

        if (title != null)
            tvTitle.setText(title);

        bookList = new ArrayList<>();
        classicBookAdapter = new BookAdapter(bookList, this);
        // With a header shown, adapter position 0 is the header and book i sits at position i + 1.
        // The click handler relies on this offset.
        classicBookAdapter.setShowHeader(true);
        lvClassic.setAdapter(classicBookAdapter);

        swipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.red_240_40_40));

        layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        layoutManager.scrollToPosition(0);
        lvClassic.setLayoutManager(layoutManager);
        lvClassic.setHasFixedSize(true);
        lvClassic.addItemDecoration(new DividerItemDecoration(this, layoutManager.getOrientation(), getResources().getColor(R.color.gray_230_230_230)));

        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {

                // 如果是完本推荐
                if (title.equals("完本推荐")) {
                    // Cached books appear before any fetch is made.
                    addData();

                    // 每6小时刷新一遍
                    if (System.currentTimeMillis() - AppData.classicBookCacheTime(ClassicActivity.this, title) > 6 * 3600 * 1000) {
                        swipeRefreshLayout.setRefreshing(true);
                        // isRefresh makes the fetched first page replace the cached books instead
                        // of being appended after them.
                        isRefresh = true;
                        getBookList();
                    } else {
                        // With a fresh cache, page is restored as the ceiling of cached count / 20
                        // so the next scroll asks for the following page. For example, 45 cached
                        // books give (45 + 19) / 20 = 3, so the next request sends page 4, and 40
                        // books give 59 / 20 = 2.
                        page = (bookList.size() + 19) / 20;
                    }
                } else {
                    // Other titles are never cached, so they always fetch on open.
                    swipeRefreshLayout.setRefreshing(true);
                    isRefresh = true;
                    getBookList();
                }
            }
        });
    }

    private void setListener() {

        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        lvClassic.addOnItemTouchListener(new RecyclerItemClickListener(this, new RecyclerItemClickListener.RecyclerOnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {

                if (classicBookAdapter.isShowHeader()) {
                    // Position 0 is the header and is passed to the adapter's ads(). Every other
                    // position is shifted down by one to index bookList.
                    if (position == 0)
                        classicBookAdapter.ads();
                    else {
                        Intent intent = new Intent(ClassicActivity.this, BookDetailActivity.class);
                        intent.putExtra("book", (Parcelable) bookList.get(position - 1));
                        startActivity(intent);
                    }
                } else {
                    Intent intent = new Intent(ClassicActivity.this, BookDetailActivity.class);
                    intent.putExtra("book", (Parcelable) bookList.get(position));
                    startActivity(intent);
                }
            }
        }));

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                isRefresh = true;
                // Resetting page to 0 makes the pre-increment in the request method send page 1.
                // Because isRefresh is set, the reply replaces the list.
                page = 0;
                swipeRefreshLayout.setRefreshing(true);
                getBookList();
            }
        });

        lvClassic.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // The next page loads only when scrolling has stopped, the last visible position
                // plus one equals the adapter's total count, and no refresh is running.
                int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                if (newState == RecyclerView.SCROLL_STATE_IDLE && lastVisibleItem + 1 == classicBookAdapter.getItemCount()
                        && !swipeRefreshLayout.isRefreshing()) {
                    // isRefresh false makes the next successful page append to the list.
                    isRefresh = false;

                    // Passes the current isEnd to the adapter and redraws. Once isEnd is true,
                    // reaching the bottom sends no request.
                    classicBookAdapter.SetLoadOver(isEnd);
                    classicBookAdapter.notifyDataSetChanged();
                    if (!isEnd)
                        getBookList();
                }
            }
        });
    }

    private void getBookList() {

        // A title that matches none of the three strings sends no request and leaves page
        // unchanged.
        if (title.equals("畅销精选"))
            changxiao();
        else if (title.equals("主编力荐"))
            recommend();
        else if (title.equals("完本推荐"))
            editor();
    }

    private ResponseListener recommendResponseListener = new ResponseListener() {

        @Override
        public void onResponseHandle(ResponseBase response) {
            swipeRefreshLayout.setRefreshing(false);
            GetCommendBookResponse reps = (GetCommendBookResponse) response;
            // A failed page rolls page back so the same number is requested again. For example, if
            // page 3 fails, page drops to 2 and the next scroll sends 3 again.
            if (!reps.isSuccess()) {
                page--;
            }
            if (reps.isSuccess()) {
                isEnd = reps.isEnd;
                // An empty page leaves the list untouched even on refresh, so an empty first page
                // keeps the old books on screen.
                if (reps.bookList.size() > 0) {
                    if (isRefresh)
                        bookList.clear();
                    bookList.addAll(reps.bookList);
                }
                classicBookAdapter.SetLoadOver(isEnd);
            } else if (reps.isKeyUnValid()) {
                keyUnVaild();
                // -1 marks this title's cache as stale, so the next open treats it as older than
                // six hours.
                AppData.saveClassicCacheTime(ClassicActivity.this, title, -1);
            } else if (reps.isEditUserInfo()) {
                editUserInfo(response.getErrorDesc());
                AppData.saveClassicCacheTime(ClassicActivity.this, title, -1);
            } else if (response.mErrorCode == ResponseBase.ResponseErrorCommUnknown) {
                // A communication error only shows a toast. The cache time stays as it was.
                showToast(NetUtil.NET_TIPS);
            } else {
                AppData.saveClassicCacheTime(ClassicActivity.this, title, -1);
            }

            classicBookAdapter.notifyDataSetChanged();
        }
    };


    private ResponseListener classicResponseListener = new ResponseListener() {

        @Override
        public void onResponseHandle(ResponseBase response) {
            // Same handling as the recommend listener, but for the "畅销精选" request. No book list is
            // cached here.
            swipeRefreshLayout.setRefreshing(false);
            GetClassicBookResponse reps = (GetClassicBookResponse) response;
            if (!reps.isSuccess()) {
                page--;
            }
            if (reps.isSuccess()) {
                isEnd = reps.isEnd;
                if (reps.bookList.size() > 0) {
                    if (isRefresh)
                        bookList.clear();
                    bookList.addAll(reps.bookList);
                }
                classicBookAdapter.SetLoadOver(isEnd);
            } else if (reps.isKeyUnValid()) {
                keyUnVaild();
                AppData.saveClassicCacheTime(ClassicActivity.this, title, -1);
            } else if (reps.isEditUserInfo()) {
                editUserInfo(response.getErrorDesc());
                AppData.saveClassicCacheTime(ClassicActivity.this, title, -1);
            } else if (response.mErrorCode == ResponseBase.ResponseErrorCommUnknown) {
                showToast(NetUtil.NET_TIPS);
            } else {
                AppData.saveClassicCacheTime(ClassicActivity.this, title, -1);
            }

            classicBookAdapter.notifyDataSetChanged();
        }
    };


    private ResponseListener editorResponseListener = new ResponseListener() {

        @Override
        public void onResponseHandle(ResponseBase response) {
            // Serves the "完本推荐" request, and is the only listener that writes the list cache and a
            // real timestamp.
            swipeRefreshLayout.setRefreshing(false);
            GetRecentlyGoodBookResponse reps = (GetRecentlyGoodBookResponse) response;
            if (!reps.isSuccess()) {
                page--;
            }
            if (response.isSuccess()) {
                isEnd = reps.isEnd;
                if (reps.bookList.size() > 0) {
                    if (isRefresh)
                        bookList.clear();
                    bookList.addAll(reps.bookList);
                }

                classicBookAdapter.SetLoadOver(isEnd);
                // Stores the whole accumulated bookList, not just the latest page. After three
                // pages the cache holds all of them, which is why initData divides the cached
                // count by 20 to restore page.
                AppData.saveClassicBookListCache(ClassicActivity.this, title, new Gson().toJson(bookList).toString());
                AppData.saveClassicCacheTime(ClassicActivity.this, title, System.currentTimeMillis());
            } else if (response.isKeyUnValid()) {
                keyUnVaild();
                AppData.saveClassicCacheTime(ClassicActivity.this, title, -1);
            } else if (response.isEditUserInfo()) {
                editUserInfo(response.getErrorDesc());
                AppData.saveClassicCacheTime(ClassicActivity.this, title, -1);
            } else if (response.mErrorCode == ResponseBase.ResponseErrorCommUnknown) {
                showToast(NetUtil.NET_TIPS);
            } else {
                AppData.saveClassicCacheTime(ClassicActivity.this, title, -1);
            }

            classicBookAdapter.notifyDataSetChanged();
        }
    };


    private void recommend() {
        GetCommendBookRequest request = new GetCommendBookRequest();
        request.userkey = UserManager.getUserKey();
        request.sex = AppData.sex(this);
        // page is advanced before the send and rolled back by the listener if the request fails.
        request.page = ++page;
        // The page size of 20 matches the divisor used when page is restored from the cache.
        request.size = 20;
        request.setListener(recommendResponseListener);
        request.request(this);
    }

    private void changxiao() {

        GetClassicBookRequest request = new GetClassicBookRequest();
        request.userkey = UserManager.getUserKey();
        request.sex = AppData.sex(this);
        // Same paging as recommend(), but sent to the classic-book request with its own listener.
        request.page = ++page;
        request.size = 20;
        request.setListener(classicResponseListener);
        request.request(this);
    }

    private void editor() {

        GetRecentlyGoodBookRequest request = new GetRecentlyGoodBookRequest();
        request.userkey = UserManager.getUserKey();
        request.sex = AppData.sex(this);
        // Same paging as the other two request methods. Its listener is the one that also
        // refreshes the cache.
        request.page = ++page;
        request.size = 20;
        request.setListener(editorResponseListener);
        request.request(this);
    }

    private void addData() {
        // Parses the cached JSON back into BooksModel objects key by key. Missing keys fall back
        // to null, 0, "0" or "", and score and retention are read as strings and parsed with
        // Float.valueOf. Any exception, such as invalid JSON or a non-numeric score, is logged and
        // ends the loop: items already added stay, but notifyDataSetChanged is skipped.
        String json = AppData.classicBookListCache(this, title);
        JSONArray ja;
        try {
            ja = new JSONArray(json);
            for (int i = 0; i < ja.length(); i++) {
                JSONObject jo = ja.getJSONObject(i);

                BooksModel item = new BooksModel();
                item.setBookId(JsonUtil.getJsonString(jo, "bookId", null));
                item.setBookName(JsonUtil.getJsonString(jo, "bookName", null));
                item.setBookImage(JsonUtil.getJsonString(jo, "bookImage", null));
                item.setAuthor(JsonUtil.getJsonString(jo, "author", null));
                item.setScore(Float.valueOf(JsonUtil.getJsonString(jo, "score", "0")));
                item.setScorecount(JsonUtil.getJsonInt(jo, "scorecount", 0));
                item.setRetention(Float.valueOf(JsonUtil.getJsonString(jo, "retention", "0")));
                item.setUserCount(JsonUtil.getJsonInt(jo, "userCount", 0));
                item.setChapterCount(JsonUtil.getJsonInt(jo, "chapterCount", 0));
                item.setDescription(JsonUtil.getJsonString(jo, "description", null));
                item.setSortId(JsonUtil.getJsonString(jo, "sortId", null));
                item.setSortName(JsonUtil.getJsonString(jo, "sortName", null));
                item.setUpdateTime(JsonUtil.getJsonString(jo, "updateTime", null));
                item.setToptime(JsonUtil.getJsonLong(jo, "toptime", 0));
                item.bookprocess = JsonUtil.getJsonString(jo, "bookprocess", "");

                bookList.add(item);
            }

            classicBookAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private String getKey() {
        // Builds "book_clissic_" followed by the title. Locale.CHINA fixes the locale that format
        // uses.
        return String.format(Locale.CHINA, "book_clissic_%s", title);
    }

}
