/*
 * Shows the books of one category in three swipeable tabs: hot, new and good-rating order, each a
 * SwipeRefreshLayout around a RecyclerView. Startup fills all three lists from the AppData cache
 * and reloads the hot tab if its cache is stale; the other tabs get the same check when they are
 * selected. A pull-to-refresh resets a tab's page counter and asks for page 1, and scrolling to
 * the bottom asks for the next page while the tab is not at its end. Each tab's response listener
 * replaces or extends its list and writes the list, fetch time, end flag and page number back to
 * the cache under that tab's key.
 */
package com.velvilia.book;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.book.myks.R;
import com.google.gson.Gson;
import com.velvilia.book.adapter.BookAdapter;
import com.velvilia.book.adapter.CategoryBookPagerAdapter;
import com.velvilia.book.adapter.DividerItemDecoration;
import com.velvilia.book.adapter.RecyclerItemClickListener;
import com.velvilia.book.controls.PagerSlidingTabStrip;
import com.velvilia.book.manager.UserManager;
import com.velvilia.book.model.BookCategoryModel;
import com.velvilia.book.model.BooksModel;
import com.velvilia.book.transport.GetBookListBySortRequest;
import com.velvilia.book.transport.GetBookListBySortResponse;
import com.velvilia.book.transport.ResponseBase;
import com.velvilia.book.transport.ResponseListener;
import com.velvilia.book.util.JsonUtil;
import com.velvilia.book.util.NetUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Each tab keeps its own page, end and refresh state, and all three follow the same pattern. A
 * change to one tab's flow usually has to be repeated for the other two.
 */
public class CategoryBookActivity extends SystemBarActivity  {

    private LinearLayout btnBack,btnMore;
    private TextView tvTitle;
    private ImageView ivArrow;
    private LinearLayoutManager layoutManagerHot,layoutManagerNew,layoutManagerComment;
    /**
     * Last page number requested for each tab. The getBookList methods pre-increment it, so 0
     * means the next request asks for page 1. It is restored from the cache at startup and after a
     * failed response.
     */
    private int pageHot, pageNew, pageComment;
    private RecyclerView rvHot, rvNew;
    private RecyclerView rvComment;
    private BookCategoryModel bcm;
    /**
     * These lists are the backing data of the three adapters. They are cleared and refilled in
     * place, never replaced, so the adapters keep seeing the same list objects.
     */
    private ArrayList<BooksModel> hotList, commentList, newList;
    private ArrayList<BookCategoryModel> catList;
    /**
     * All three adapters show a header row, so adapter position 0 is the header and book i sits at
     * position i + 1.
     */
    private BookAdapter hotAdapter, CommentAdapter, newAdapter;
    /**
     * The isEnd flags start true, so load-more does nothing until the cache or a response says
     * more pages exist. The isRefresh flags tell the response listener whether to clear the list
     * first (refresh) or append (load-more).
     */
    private boolean isEndNew = true, isEndHot = true,
            isEndComment = true, isRefreshNew, isRefreshHot, isRefreshComment;
    private SwipeRefreshLayout swipeRefreshLayoutHot, swipeRefreshLayoutNew, swipeRefreshLayoutComment;
    private ViewPager vp;
    private CategoryBookPagerAdapter bookPagerAdapter;
    private PagerSlidingTabStrip psts;
    /**
     * Tab pages in pager order: index 0 hot, 1 new, 2 good rating. onPageSelected and the title
     * array rely on this order.
     */
    private List<View> views;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category_book);
        // initView must run first because initData uses the pager, tab strip and title views it
        // finds. setListener must run last because it attaches to the recycler views and refresh
        // layouts that initData inflates.
        initView();
        initData();
        setListener();
    }

    private void initView() {
        btnBack = (LinearLayout) findViewById(R.id.category_book_btn_back);
        btnMore = (LinearLayout) findViewById(R.id.category_book_btn_more);
        tvTitle = (TextView) findViewById(R.id.category_book_tv_title);
        ivArrow = (ImageView) findViewById(R.id.category_book_iv_title);
        psts = (PagerSlidingTabStrip) findViewById(R.id.category_book_psts);
        vp = (ViewPager) findViewById(R.id.category_book_viewPager);
        // The title arrow is kept invisible on this screen.
        ivArrow.setVisibility(View.INVISIBLE);
    }

    /**
     * Builds the three tab pages and their lists and adapters, then schedules the cache load and
     * the first staleness check.
     */
    private void initData() {
        // The launching Intent must carry a "category" extra. bcm is dereferenced for the title,
        // every request and every cache key.
        bcm = getIntent().getParcelableExtra("category");
        views = new ArrayList<View>();
        hotList = new ArrayList<BooksModel>();
        newList = new ArrayList<BooksModel>();
        commentList = new ArrayList<BooksModel>();
        catList = new ArrayList<BookCategoryModel>();

        // Each tab inflates the same layout with no parent, and the pager adapter attaches it
        // later. The order of the views.add calls fixes the tab index.
        View hotView = LayoutInflater.from(this).inflate(R.layout.activity_category_book_view, null);
        swipeRefreshLayoutHot = (SwipeRefreshLayout) hotView.findViewById(R.id.book_category_view_swipe_container);
        rvHot = (RecyclerView) hotView.findViewById(R.id.category_book_view_rv_book);
        views.add(hotView);

        View newView = LayoutInflater.from(this).inflate(R.layout.activity_category_book_view, null);
        swipeRefreshLayoutNew = (SwipeRefreshLayout) newView.findViewById(R.id.book_category_view_swipe_container);
        rvNew = (RecyclerView) newView.findViewById(R.id.category_book_view_rv_book);
        views.add(newView);

        View commentView = LayoutInflater.from(this).inflate(R.layout.activity_category_book_view, null);
        swipeRefreshLayoutComment = (SwipeRefreshLayout) commentView.findViewById(R.id.book_category_view_swipe_container);
        rvComment = (RecyclerView) commentView.findViewById(R.id.category_book_view_rv_book);
        views.add(commentView);

        // Tab titles, given in the same order as views.
        bookPagerAdapter = new CategoryBookPagerAdapter(views, new String[]{"热门排序", "新书排序", "好评排序"});
        vp.setAdapter(bookPagerAdapter);
        psts.setViewPager(vp);
        // All three pull-to-refresh spinners use the same color.
        swipeRefreshLayoutHot.setColorSchemeColors(getResources().getColor(R.color.red_240_40_40));
        swipeRefreshLayoutNew.setColorSchemeColors(getResources().getColor(R.color.red_240_40_40));
        swipeRefreshLayoutComment.setColorSchemeColors(getResources().getColor(R.color.red_240_40_40));

        // Each RecyclerView needs its own LinearLayoutManager, because the scroll listeners ask
        // their own manager for the last visible position.
        layoutManagerHot = new LinearLayoutManager(this);
        layoutManagerHot.setOrientation(LinearLayoutManager.VERTICAL);
        layoutManagerHot.scrollToPosition(0);
        rvHot.setLayoutManager(layoutManagerHot);
        rvHot.setHasFixedSize(true);
        // The divider is drawn in the list's vertical orientation with a light gray color.
        rvHot.addItemDecoration(new DividerItemDecoration(
                this, layoutManagerHot.getOrientation(), getResources().getColor(R.color.gray_230_230_230)));

        layoutManagerNew = new LinearLayoutManager(this);
        layoutManagerNew.setOrientation(LinearLayoutManager.VERTICAL);
        layoutManagerNew.scrollToPosition(0);
        rvNew.setLayoutManager(layoutManagerNew);
        rvNew.setHasFixedSize(true);
        rvNew.addItemDecoration(new DividerItemDecoration(
                this, layoutManagerNew.getOrientation(), getResources().getColor(R.color.gray_230_230_230)));

        layoutManagerComment = new LinearLayoutManager(this);
        layoutManagerComment.setOrientation(LinearLayoutManager.VERTICAL);
        layoutManagerComment.scrollToPosition(0);
        rvComment.setLayoutManager(layoutManagerComment);
        rvComment.setHasFixedSize(true);
        rvComment.addItemDecoration(new DividerItemDecoration(
                this, layoutManagerComment.getOrientation(), getResources().getColor(R.color.gray_230_230_230)));

        // Each adapter wraps the list that the matching response listener and addData fill.
        // Changes to those lists show only after notifyDataSetChanged.
        hotAdapter = new BookAdapter(hotList, this);
        newAdapter = new BookAdapter(newList, this);
        CommentAdapter = new BookAdapter(commentList, this);
        // Turning the header on shifts every book one position down. The click handlers below
        // subtract one to compensate.
        hotAdapter.setShowHeader(true);
        newAdapter.setShowHeader(true);
        CommentAdapter.setShowHeader(true);
        rvHot.setAdapter(hotAdapter);
        rvNew.setAdapter(newAdapter);
        rvComment.setAdapter(CommentAdapter);
        // Posting to the tab strip runs this after the current layout pass. The cached lists are
        // therefore filled once the views exist.
        psts.post(new Runnable() {
            @Override
            public void run() {
                // addData restores the cached lists and pageHot/isEndHot first, so the reload
                // below only runs when the cache is too old. A failed response stores -1 as the
                // cache time, so now minus -1 always exceeds the limit and forces a reload.
                addData();
                // cached lists are reloaded once they are older than six hours
                if ((System.currentTimeMillis() - AppData.categoryBookCacheTime(CategoryBookActivity.this, getKeyHot())) > 21600000L) {
                    // A forced reload shows the spinner, resets the page to 0 so the request asks
                    // for page 1, and sets isRefreshHot so the listener clears the list before
                    // adding the fresh page.
                    swipeRefreshLayoutHot.setRefreshing(true);
                    pageHot = 0;
                    isRefreshHot = true;
                    getBookListHot();
                }
            }
        });
        // The hot tab is checked once at startup above, and every tab is rechecked whenever it is
        // selected. Returning to a tab after six hours therefore reloads it.
        psts.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageSelected(int arg0) {
                // The page index follows the views order: 0 hot, 1 new, 2 good rating. Each branch
                // uses that tab's own cache key, page counter and refresh flag.
                if (arg0 == 0) {
                    if ((System.currentTimeMillis() - AppData.categoryBookCacheTime(CategoryBookActivity.this, getKeyHot())) > 21600000L) {
                        swipeRefreshLayoutHot.setRefreshing(true);
                        pageHot = 0;
                        isRefreshHot = true;
                        getBookListHot();
                    }
                } else if (1 == arg0) {
                    if ((System.currentTimeMillis() - AppData.categoryBookCacheTime(CategoryBookActivity.this, getKeyNew())) > 21600000L) {
                        swipeRefreshLayoutNew.setRefreshing(true);
                        pageNew = 0;
                        isRefreshNew = true;
                        getBookListNew();
                    }
                } else if (2 == arg0) {
                    if ((System.currentTimeMillis() - AppData.categoryBookCacheTime(CategoryBookActivity.this, getKeyGood())) > 21600000L) {
                        swipeRefreshLayoutComment.setRefreshing(true);
                        pageComment = 0;
                        isRefreshComment = true;
                        getBookListComment();
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });
        // The category name from the Intent extra becomes the screen title.
        tvTitle.setText(bcm.getSortName());
        ivArrow.setSelected(false);
    }

    /**
     * Wires the back button, the pull-to-refresh handlers, the load-more scroll listeners and the
     * item click handlers for all three tabs.
     */
    private void setListener() {
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
        // A pull-to-refresh restarts the tab from page 1 and marks the next response as a
        // replacement rather than an append.
        swipeRefreshLayoutNew.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                pageNew = 0;
                isRefreshNew = true;
                getBookListNew();
            }
        });
        swipeRefreshLayoutComment.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                pageComment = 0;
                isRefreshComment = true;
                getBookListComment();
            }
        });
        swipeRefreshLayoutHot.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                pageHot = 0;
                isRefreshHot = true;
                getBookListHot();
            }
        });
        // Load-more for the hot tab runs only when scrolling stops, not on every scroll step.
        rvHot.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                int lastVisibleItem = layoutManagerHot.findLastVisibleItemPosition();
                // The fetch fires when the list is idle, the last adapter position (header
                // included) is visible, and no pull-to-refresh is running. For example, with a
                // header and 30 books the count is 31, so the fetch fires when position 30 is
                // visible.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && lastVisibleItem + 1 == hotAdapter.getItemCount()
                        && !swipeRefreshLayoutHot.isRefreshing()) {
                    // Clearing the refresh flag makes the response listener append the next page
                    // instead of replacing the list.
                    isRefreshHot = false;
                    if (!isEndHot) {
                        // Once a further page exists, the adapter is told the list is not finished
                        // and redraws before the request goes out. Its final state is set again in
                        // the response listener.
                        hotAdapter.SetLoadOver(isEndHot);
                        hotAdapter.notifyDataSetChanged();
                        getBookListHot();
                    }
                }
            }
        });
        // Maps a tapped position to a book. Position 0 with a header shown runs the header's ads()
        // action; any other position is shifted by one into hotList.
        rvHot.addOnItemTouchListener(new RecyclerItemClickListener(this, new RecyclerItemClickListener.RecyclerOnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                if (hotAdapter.isShowHeader()) {
                    if (position == 0) {
                        hotAdapter.ads();
                    } else {
                        Intent intent = new Intent(CategoryBookActivity.this, BookDetailActivity.class);
                        // For example, position 3 opens hotList.get(2). The book is passed as a
                        // Parcelable extra named "book".
                        intent.putExtra("book", (Parcelable) hotList.get(position - 1));
                        startActivity(intent);
                    }
                } else {
                    Intent intent = new Intent(CategoryBookActivity.this, BookDetailActivity.class);
                    intent.putExtra("book", (Parcelable) hotList.get(position));
                    startActivity(intent);
                }
            }
        }));
        // Same load-more rule as the hot tab, using the new tab's layout manager, adapter, end
        // flag and refresh flag.
        rvNew.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                int lastVisibleItem = layoutManagerNew.findLastVisibleItemPosition();
                if (newState == RecyclerView.SCROLL_STATE_IDLE && lastVisibleItem + 1 == newAdapter.getItemCount()
                        && !swipeRefreshLayoutNew.isRefreshing()) {
                    isRefreshNew = false;
                    if (!isEndNew) {
                        newAdapter.SetLoadOver(isEndNew);
                        newAdapter.notifyDataSetChanged();
                        getBookListNew();
                    }
                }
            }
        });
        // Same header-aware position mapping as the hot tab, indexing newList.
        rvNew.addOnItemTouchListener(new RecyclerItemClickListener(this, new RecyclerItemClickListener.RecyclerOnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                if (newAdapter.isShowHeader()) {
                    if (position == 0) {
                        newAdapter.ads();
                    } else {
                        Intent intent = new Intent(CategoryBookActivity.this, BookDetailActivity.class);
                        intent.putExtra("book", (Parcelable) newList.get(position - 1));
                        startActivity(intent);
                    }
                } else {
                    Intent intent = new Intent(CategoryBookActivity.this, BookDetailActivity.class);
                    intent.putExtra("book", (Parcelable) newList.get(position));
                    startActivity(intent);
                }
            }
        }));
        // Same load-more rule as the hot tab, using the good-rating tab's state.
        rvComment.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                int lastVisibleItem = layoutManagerComment.findLastVisibleItemPosition();
                if (newState == RecyclerView.SCROLL_STATE_IDLE && lastVisibleItem + 1 == CommentAdapter.getItemCount()
                        && !swipeRefreshLayoutComment.isRefreshing()) {
                    isRefreshComment = false;
                    if (!isEndComment) {
                        CommentAdapter.SetLoadOver(isEndComment);
                        CommentAdapter.notifyDataSetChanged();
                        getBookListComment();
                    }
                }
            }
        });
        // Same header-aware position mapping as the hot tab, indexing commentList.
        rvComment.addOnItemTouchListener(new RecyclerItemClickListener(this, new RecyclerItemClickListener.RecyclerOnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                if (CommentAdapter.isShowHeader()) {
                    if (position == 0) {
                        CommentAdapter.ads();
                    } else {
                        Intent intent = new Intent(CategoryBookActivity.this, BookDetailActivity.class);
                        intent.putExtra("book", (Parcelable) commentList.get(position - 1));
                        startActivity(intent);
                    }
                } else {
                    Intent intent = new Intent(CategoryBookActivity.this, BookDetailActivity.class);
                    intent.putExtra("book", (Parcelable) commentList.get(position));
                    startActivity(intent);
                }
            }
        }));
    }

    /**
     * Requests one page of 30 books of this category in the hot tab's order. The result arrives in
     * bookHotResponseListener, which decides from isRefreshHot whether to replace or append.
     */
    private void getBookListHot() {
        GetBookListBySortRequest request = new GetBookListBySortRequest();
        request.userkey = UserManager.getUserKey();
        // The counter advances before the response arrives. A failed response puts it back to the
        // cached page, so the same page is asked for again next time.
        request.page = ++pageHot;
        request.size = 30;
        // The order code picks the tab's sorting: 1 here, 2 for the new tab, 3 for the good-rating
        // tab.
        request.order = 1;
        request.sortid = bcm.getSortID();
        request.setListener(bookHotResponseListener);
        // The request runs asynchronously, so this method returns before the list changes.
        request.request(this);
    }

    /**
     * Same as getBookListHot, but with order 2, pageNew and the new tab's listener.
     */
    private void getBookListNew() {
        GetBookListBySortRequest request = new GetBookListBySortRequest();
        request.userkey = UserManager.getUserKey();
        request.page = ++pageNew;
        request.size = 30;
        request.order = 2;
        request.sortid = bcm.getSortID();
        request.setListener(bookNewResponseListener);
        request.request(this);
    }

    /**
     * Same as getBookListHot, but with order 3, pageComment and the good-rating tab's listener.
     */
    private void getBookListComment() {
        GetBookListBySortRequest request = new GetBookListBySortRequest();
        request.userkey = UserManager.getUserKey();
        request.page = ++pageComment;
        request.size = 30;
        request.order = 3;
        request.sortid = bcm.getSortID();
        request.setListener(bookComemntResponseListener);
        request.request(this);
    }

    /**
     * Restores all three tabs from the cache: the JSON list written by the response listeners, the
     * end flag and the last page number. The next load-more therefore continues after the last
     * cached page.
     */
    private void addData() {
        // The cached list is stored under the sort id, while the end flag, page and fetch time use
        // the prefixed key from getKeyHot.
        String json = AppData.categoryBookListHotCache(this, bcm.getSortID());
        isEndHot = AppData.cacheIsEndPage(this, getKeyHot());
        // With a restored page of 2, the next load-more pre-increments and asks for page 3.
        pageHot = AppData.cachePage(this, getKeyHot());
        try {
            // The keys read here have to match the JSON that Gson writes for BooksModel in the
            // response listeners, since that is what the cache holds.
            JSONArray ja = new JSONArray(json);
            for (int i = 0; i < ja.length(); i++) {
                JSONObject jo;
                jo = ja.getJSONObject(i);
                BooksModel item = new BooksModel();
                item.setBookId(JsonUtil.getJsonString(jo, "bookId", null));
                item.setBookName(JsonUtil.getJsonString(jo, "bookName", null));
                item.setBookImage(JsonUtil.getJsonString(jo, "bookImage", null));
                item.setAuthor(JsonUtil.getJsonString(jo, "author", null));
                // Score and retention are read as strings and parsed. A missing value becomes 0,
                // and a non-numeric one throws into the catch below.
                item.setScore(Float.valueOf(JsonUtil.getJsonString(jo, "score", "0")));
                item.setScorecount(JsonUtil.getJsonInt(jo, "scorecount", 0));
                item.setRetention(Float.valueOf(JsonUtil.getJsonString(jo, "retention", "0")));
                item.setUserCount(JsonUtil.getJsonInt(jo, "userCount", 0));
                item.setChapterCount(JsonUtil.getJsonInt(jo, "chapterCount", 0));
                item.setDescription(JsonUtil.getJsonString(jo, "description", null));
                item.setSortId(JsonUtil.getJsonString(jo, "sortId", null));
                item.setSortName(JsonUtil.getJsonString(jo, "sortName", null));
                item.setUpdateTime(JsonUtil.getJsonString(jo, "updateTime", null));
                item.setToptime(JsonUtil.getJsonLong(jo, "toptime", 0L));
                // A missing bookprocess becomes an empty string rather than null.
                item.bookprocess =JsonUtil.getJsonString(jo, "bookprocess", "");
                hotList.add(item);
            }
            hotAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The new tab is restored in the same way, with its own end flag, page and cached list.
        isEndNew = AppData.cacheIsEndPage(this, getKeyNew());
        pageNew = AppData.cachePage(this, getKeyNew());
        String json1 = AppData.categoryBookListNewCache(this, bcm.getSortID());
        try {
            JSONArray ja = new JSONArray(json1);
            for (int i = 0; i < ja.length(); i++) {
                JSONObject jo;
                jo = ja.getJSONObject(i);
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
                item.setToptime(JsonUtil.getJsonLong(jo, "toptime", 0L));
                item.bookprocess = JsonUtil.getJsonString(jo, "bookprocess", "");
                newList.add(item);
            }
            newAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The good-rating tab is restored in the same way, with its cache under getKeyGood.
        isEndComment = AppData.cacheIsEndPage(this, getKeyGood());
        pageComment = AppData.cachePage(this, getKeyGood());
        String json2 = AppData.categoryBookListCommandCache(this, bcm.getSortID());
        try {
            JSONArray ja = new JSONArray(json2);
            for (int i = 0; i < ja.length(); i++) {
                JSONObject jo;
                jo = ja.getJSONObject(i);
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
                item.setToptime(JsonUtil.getJsonLong(jo, "toptime", 0L));
                item.bookprocess = JsonUtil.getJsonString(jo, "bookprocess", "");
                commentList.add(item);
            }
            CommentAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles a hot-tab page response, whether from refresh, load-more or the stale-cache reload.
     * It runs after the spinner was shown or the load-more footer was set.
     */
    private ResponseListener bookHotResponseListener = new ResponseListener() {
        @Override
        public void onResponseHandle(ResponseBase response) {
            // The spinner stops first on every outcome, so a failure never leaves it spinning.
            swipeRefreshLayoutHot.setRefreshing(false);
            GetBookListBySortResponse reps = (GetBookListBySortResponse) response;
            // The end flag is taken from the response before success is checked, so a failed
            // response also sets it.
            isEndHot = reps.isEndPage;
            if (response.isSuccess()) {
                // A refresh replaces the list; a load-more appends to it.
                if (isRefreshHot)
                    hotList.clear();
                if (reps.bookList.size() > 0) {
                    hotList.addAll(reps.bookList);
                }
                // The whole accumulated list is cached, together with the fetch time, end flag and
                // page number. addData can then rebuild the tab and carry on paging from the same
                // point.
                AppData.saveCategoryBookListHotCache(CategoryBookActivity.this, bcm.getSortID(), new Gson().toJson(hotList).toString());
                AppData.saveCategoryBookCacheTime(CategoryBookActivity.this, getKeyHot(), System.currentTimeMillis());
                AppData.saveCacheIsEndPage(CategoryBookActivity.this, getKeyHot(), isEndHot);
                AppData.saveCachePage(CategoryBookActivity.this, getKeyHot(), pageHot);
            } else {
                // A failure rolls the page counter back to the last successfully cached page. For
                // example, cached page 2, a load-more sends 3 and fails, so the counter returns to
                // 2 and the next try sends 3 again.
                pageHot = AppData.cachePage(CategoryBookActivity.this, getKeyHot());
                // An invalid key or a user-info error is handed to the base activity's keyUnVaild
                // or editUserInfo. Its cache time is set to -1, so the tab reloads the next time
                // it is checked.
                if (reps.isKeyUnValid()) {
                    keyUnVaild();
                    AppData.saveCategoryBookCacheTime(CategoryBookActivity.this, getKeyHot(), -1L);
                } else if (reps.isEditUserInfo()) {
                    editUserInfo(response.getErrorDesc());
                    AppData.saveCategoryBookCacheTime(CategoryBookActivity.this, getKeyHot(), -1L);
                } else if (ResponseBase.ResponseErrorCommUnknown == response.mErrorCode) {
                    showToast(NetUtil.NET_TIPS);
                } else {
                    AppData.saveCategoryBookCacheTime(CategoryBookActivity.this, getKeyHot(), -1L);
                }
            }
            // Whatever the outcome, the adapter learns whether the list is finished and redraws.
            hotAdapter.SetLoadOver(isEndHot);
            hotAdapter.notifyDataSetChanged();
        }
    };
    /**
     * Same handling as bookHotResponseListener for the new tab's list, flags and cache key.
     */
    private ResponseListener bookNewResponseListener = new ResponseListener() {
        @Override
        public void onResponseHandle(ResponseBase response) {
            swipeRefreshLayoutNew.setRefreshing(false);
            GetBookListBySortResponse reps = (GetBookListBySortResponse) response;
            isEndNew = reps.isEndPage;
            if (response.isSuccess()) {
                if (isRefreshNew)
                    newList.clear();
                if (reps.bookList.size() > 0) {
                    newList.addAll(reps.bookList);
                }
                AppData.saveCategoryBookListNewCache(CategoryBookActivity.this, bcm.getSortID(), new Gson().toJson(newList).toString());
                AppData.saveCategoryBookCacheTime(CategoryBookActivity.this, getKeyNew(), System.currentTimeMillis());
                AppData.saveCacheIsEndPage(CategoryBookActivity.this, getKeyNew(), isEndNew);
                AppData.saveCachePage(CategoryBookActivity.this, getKeyNew(), pageNew);
            } else {
                pageNew = AppData.cachePage(CategoryBookActivity.this, getKeyNew());
                if (reps.isKeyUnValid()) {
                    keyUnVaild();
                    AppData.saveCategoryBookCacheTime(CategoryBookActivity.this, getKeyNew(), -1L);
                } else if (reps.isEditUserInfo()) {
                    editUserInfo(response.getErrorDesc());
                    AppData.saveCategoryBookCacheTime(CategoryBookActivity.this, getKeyNew(), -1L);
                } else if (ResponseBase.ResponseErrorCommUnknown == response.mErrorCode) {
                    showToast(NetUtil.NET_TIPS);
                } else {
                    AppData.saveCategoryBookCacheTime(CategoryBookActivity.this, getKeyNew(), -1L);
                }
            }
            newAdapter.SetLoadOver(isEndNew);
            newAdapter.notifyDataSetChanged();
        }
    };
    /**
     * Same handling as bookHotResponseListener for the good-rating tab's list, flags and cache
     * key.
     */
    private ResponseListener bookComemntResponseListener = new ResponseListener() {
        @Override
        public void onResponseHandle(ResponseBase response) {
            swipeRefreshLayoutComment.setRefreshing(false);
            GetBookListBySortResponse reps = (GetBookListBySortResponse) response;
            isEndComment = reps.isEndPage;
            if (response.isSuccess()) {
                if (isRefreshComment)
                    commentList.clear();
                if (reps.bookList.size() > 0) {
                    commentList.addAll(reps.bookList);
                }
                AppData.saveCategoryBookListCommandCache(CategoryBookActivity.this, bcm.getSortID(), new Gson().toJson(commentList).toString());
                AppData.saveCategoryBookCacheTime(CategoryBookActivity.this, getKeyGood(), System.currentTimeMillis());
                AppData.saveCacheIsEndPage(CategoryBookActivity.this, getKeyGood(), isEndComment);
                AppData.saveCachePage(CategoryBookActivity.this, getKeyGood(), pageComment);
            } else {
                pageComment = AppData.cachePage(CategoryBookActivity.this, getKeyGood());
                if (reps.isKeyUnValid()) {
                    keyUnVaild();
                    AppData.saveCategoryBookCacheTime(CategoryBookActivity.this, getKeyGood(), -1L);
                } else if (reps.isEditUserInfo()) {
                    editUserInfo(response.getErrorDesc());
                    AppData.saveCategoryBookCacheTime(CategoryBookActivity.this, getKeyGood(), -1L);
                } else if (ResponseBase.ResponseErrorCommUnknown == response.mErrorCode) {
                    showToast(NetUtil.NET_TIPS);
                } else {
                    AppData.saveCategoryBookCacheTime(CategoryBookActivity.this, getKeyGood(), -1L);
                }
            }
            CommentAdapter.SetLoadOver(isEndComment);
            CommentAdapter.notifyDataSetChanged();
        }
    };

    /**
     * Cache key for the hot tab's fetch time, end flag and page. The three prefixes keep the tabs
     * of one category apart, and the sort id keeps categories apart.
     */
    private String getKeyHot() {
        return String.format(Locale.CHINA, "category_book_hot_%s", bcm.getSortID());
    }

    private String getKeyNew() {
        return String.format(Locale.CHINA, "category_book_new_%s", bcm.getSortID());
    }

    private String getKeyGood() {
        return String.format(Locale.CHINA, "category_book_good_%s", bcm.getSortID());
    }

}
