/*
 * Shows book lists in three swipeable tabs, ordered by this week's popularity, by newest posting
 * and by most collections. Each tab has its own SwipeRefreshLayout, RecyclerView, list, adapter,
 * page counter and end-of-data flag. On first display every list is restored from JSON, page and
 * end flags saved in AppData. A tab is fetched from the server again only when its saved timestamp
 * is more than six hours old or the user pulls to refresh. Each fetch pre-increments the tab's
 * page, and the matching response listener replaces or appends items, then writes the list, page,
 * flag and timestamp back to AppData.
 */
package com.velvilia.book.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.book.myks.R;
import com.google.gson.Gson;
import com.velvilia.book.AppData;
import com.velvilia.book.BookListDetailActivity;
import com.velvilia.book.BookListMyActivity;
import com.velvilia.book.LoginActivity;
import com.velvilia.book.adapter.BookListAdapter;
import com.velvilia.book.adapter.CategoryBookPagerAdapter;
import com.velvilia.book.adapter.DividerItemDecoration;
import com.velvilia.book.adapter.RecyclerViewBaseAdapter;
import com.velvilia.book.controls.PagerSlidingTabStrip;
import com.velvilia.book.manager.UserManager;
import com.velvilia.book.model.BookListModel;
import com.velvilia.book.model.BooksModel;
import com.velvilia.book.transport.GetBookListListRequest;
import com.velvilia.book.transport.GetBookListListResponse;
import com.velvilia.book.transport.ResponseBase;
import com.velvilia.book.transport.ResponseListener;
import com.velvilia.book.util.JsonUtil;
import com.velvilia.book.util.NetUtil;
import com.velvilia.book.util.Util;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Tab index 0 is the weekly list, 1 the latest list and 2 the most-collected list. This order
 * comes from the order of views.add calls and the title array in initData, and onPageSelected
 * depends on it.
 */
public class BookListFragment extends BaseFragment {

    private LinearLayout btnListAll;
    private Button btnListMy;;
    private CategoryBookPagerAdapter bookPagerAdapter;
    private List<View> views;
    private PagerSlidingTabStrip psts;
    private ViewPager vp;
    /**
     * Set only in initView and initData, so setListener, the scroll checks and the response
     * listeners must not run before those two. All three tabs inflate the same layout, so they are
     * told apart only by which field holds each view.
     */
    private SwipeRefreshLayout swipeRefreshLayoutWeek, swipeRefreshLayoutLastest, swipeRefreshLayoutMuch;
    private RecyclerView rvWeek, rvLastest, rvMuch;
    private LinearLayoutManager layoutManagerWeek, layoutManagerLastest, layoutManagerMuch;
    /**
     * These lists are the same objects handed to the adapters in onCreate, so they are changed in
     * place with clear and addAll and never reassigned; a new list would not reach the adapters.
     */
    private ArrayList<BookListModel> weekList, lastestList, muchList;
    private BookListAdapter weekListAdapter, lastestListAdapter, muchListAdapter;
    /**
     * Start true, so reaching the bottom of a list requests nothing until addData restores a saved
     * flag or a response reports that more pages exist.
     */
    private boolean isEndHot = true;
    private boolean isEndNew = true;
    private boolean isEndTop = true;
    /**
     * Last page number fetched for each tab. Requests pre-increment it, so setting it to 0 makes
     * the next request ask for page 1, and a failed response decrements it so the same page is
     * asked for again.
     */
    private int pageWeek;
    private int pageLastest;
    private int pageMuch;
    /**
     * True when the next successful response must replace the tab's list (pull to refresh,
     * stale-cache reload) and false when it must append (load more at the bottom).
     */
    private boolean isRefreshWeek = true;
    private boolean isRefreshLastest = true;
    private boolean isRefreshMuch = true;

    /**
     * Lists and adapters are built once per fragment instance, before any view exists, so initData
     * can attach these same adapters to the RecyclerViews it creates.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        views = new ArrayList<View>();
        weekList = new ArrayList<BookListModel>();
        weekListAdapter = new BookListAdapter(weekList, getActivity());
        lastestList = new ArrayList<BookListModel>();
        lastestListAdapter = new BookListAdapter(lastestList, getActivity());
        muchList = new ArrayList<BookListModel>();
        muchListAdapter = new BookListAdapter(muchList, getActivity());
    }

    /**
     * The calls must stay in this order: initView finds the pager and tab strip that initData
     * configures, and initData creates the swipe layouts and RecyclerViews that setListener wires
     * up.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.activity_main_book_list, container, false);
        initView(v);
        initData();
        setListener();
        return v;
    }

    private void initView(View v) {
        btnListAll = (LinearLayout) v.findViewById(R.id.book_list_btn_all);
        btnListMy = (Button) v.findViewById(R.id.book_list_btn_my);
        psts = (PagerSlidingTabStrip) v.findViewById(R.id.main_book_list_psts);
        vp = (ViewPager) v.findViewById(R.id.main_book_list_viewPager);
    }

    /**
     * Inflates one page view per tab with a null root and hands the three views to
     * CategoryBookPagerAdapter, then configures every RecyclerView and restores cached data.
     */
    private void initData() {

        View weekView = LayoutInflater.from(getActivity()).inflate(R.layout.activity_category_book_view, null);
        swipeRefreshLayoutWeek = (SwipeRefreshLayout) weekView.findViewById(R.id.book_category_view_swipe_container);
        rvWeek = (RecyclerView) weekView.findViewById(R.id.category_book_view_rv_book);
        views.add(weekView);

        View lastestView = LayoutInflater.from(getActivity()).inflate(R.layout.activity_category_book_view, null);
        swipeRefreshLayoutLastest = (SwipeRefreshLayout) lastestView.findViewById(R.id.book_category_view_swipe_container);
        rvLastest = (RecyclerView) lastestView.findViewById(R.id.category_book_view_rv_book);
        views.add(lastestView);

        View muchView = LayoutInflater.from(getActivity()).inflate(R.layout.activity_category_book_view, null);
        swipeRefreshLayoutMuch = (SwipeRefreshLayout) muchView.findViewById(R.id.book_category_view_swipe_container);
        rvMuch = (RecyclerView) muchView.findViewById(R.id.category_book_view_rv_book);
        views.add(muchView);

        // Titles are matched to the views list by position: this week's hottest, newest published,
        // most collected.
        bookPagerAdapter = new CategoryBookPagerAdapter(views, new String[]{"本周最热", "最新发布", "最多收藏"});
        vp.setAdapter(bookPagerAdapter);
        psts.setViewPager(vp);
        // A tab is reloaded on selection only when its cache is stale. For example, a timestamp
        // saved 7 hours ago gives 25,200,000 ms, above the 21,600,000 ms limit, so the spinner is
        // shown, the page reset to 0 and page 1 requested. A timestamp of -1, written after a
        // failed fetch, is always stale.
        psts.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int arg0) {
                if (arg0 == 0) {

                    long time = AppData.booklistCacheTime(getActivity(),"week");
                    if (System.currentTimeMillis()-time>6*60*60*1000){
                        swipeRefreshLayoutWeek.setRefreshing(true);
                        pageWeek = 0;
                        isRefreshWeek = true;
                        getBookListWeek();
                    }

                } else if (1 == arg0) {

                    long time = AppData.booklistCacheTime(getActivity(),"latest");
                    if (System.currentTimeMillis()-time>6*60*60*1000){
                        swipeRefreshLayoutLastest.setRefreshing(true);
                        pageLastest = 0;
                        isRefreshLastest = true;
                        getBookListLastest();
                    }


                } else if (2 == arg0) {

                    long time = AppData.booklistCacheTime(getActivity(),"much");
                    if (System.currentTimeMillis()-time>6*60*60*1000){
                        swipeRefreshLayoutMuch.setRefreshing(true);
                        pageMuch = 0;
                        isRefreshMuch = true;
                        getBookListMuch();
                    }
                }
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });

        // All three spinners use the same red from resources.
        swipeRefreshLayoutWeek.setColorSchemeColors(getResources().getColor(R.color.red_240_40_40));
        swipeRefreshLayoutLastest.setColorSchemeColors(getResources().getColor(R.color.red_240_40_40));
        swipeRefreshLayoutMuch.setColorSchemeColors(getResources().getColor(R.color.red_240_40_40));

        layoutManagerWeek = new LinearLayoutManager(getActivity());
        layoutManagerWeek.setOrientation(LinearLayoutManager.VERTICAL);
        // Each list starts at its first item before the layout manager is attached.
        layoutManagerWeek.scrollToPosition(0);
        rvWeek.setLayoutManager(layoutManagerWeek);
        // Tells the RecyclerView that adapter changes do not alter its own size, so item updates
        // do not force the RecyclerView itself to be measured again.
        rvWeek.setHasFixedSize(true);
        rvWeek.addItemDecoration(new DividerItemDecoration(getActivity(), layoutManagerWeek
                .getOrientation(), getResources().getColor(R.color.gray_230_230_230)));
        layoutManagerLastest = new LinearLayoutManager(getActivity());
        layoutManagerLastest.setOrientation(LinearLayoutManager.VERTICAL);
        layoutManagerLastest.scrollToPosition(0);
        rvLastest.setLayoutManager(layoutManagerLastest);
        rvLastest.setHasFixedSize(true);
        rvLastest.addItemDecoration(new DividerItemDecoration(getActivity(), layoutManagerLastest
                .getOrientation(), getResources().getColor(R.color.gray_230_230_230)));
        layoutManagerMuch = new LinearLayoutManager(getActivity());
        layoutManagerMuch.setOrientation(LinearLayoutManager.VERTICAL);
        layoutManagerMuch.scrollToPosition(0);
        rvMuch.setLayoutManager(layoutManagerMuch);
        rvMuch.setHasFixedSize(true);
        rvMuch.addItemDecoration(new DividerItemDecoration(getActivity(), layoutManagerMuch
                .getOrientation(), getResources().getColor(R.color.gray_230_230_230)));

        weekListAdapter.setShowHeader( true);
        lastestListAdapter.setShowHeader(true);
        muchListAdapter.setShowHeader(true);
        // Adapters are attached only after the layout managers and decorations are set.
        rvWeek.setAdapter(weekListAdapter);
        rvLastest.setAdapter(lastestListAdapter);
        rvMuch.setAdapter(muchListAdapter);

        // Posted to the tab strip, so restoring cached data and the first fetch run after
        // onCreateView has returned the view. Only the weekly tab is checked here because it is
        // page 0, the one shown first; the other tabs are checked in onPageSelected when the user
        // moves to them.
        psts.post(new Runnable() {
            @Override
            public void run() {
                addData();

                long time = AppData.booklistCacheTime(getActivity(),"week");
                if (System.currentTimeMillis()-time>6*60*60*1000){
                    swipeRefreshLayoutWeek.setRefreshing(true);
                    pageWeek = 0;
                    isRefreshWeek = true;
                    getBookListWeek();
                }

            }
        });

    }

    /**
     * Wires the two header buttons, pull to refresh and load more for each tab, and item clicks
     * that open the detail screen.
     */
    private void setListener() {
        btnListAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
            }
        });
        btnListMy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // A logged-in user goes straight to their own lists. Otherwise the login screen is
                // started with request code 100, and onActivityResult opens BookListMyActivity
                // when login returns RESULT_OK.
                if (Util.hasLogin(getActivity())) {
                    Intent intent = new Intent(getActivity(), BookListMyActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    startActivityForResult(intent, 100);
                }
            }
        });
        // Pull to refresh resets the page, so getBookListWeek asks for page 1 and the response
        // replaces the list instead of appending to it.
        swipeRefreshLayoutWeek.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                pageWeek = 0;
                isRefreshWeek = true;
                getBookListWeek();
            }
        });

        rvWeek.setOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Load more runs when scrolling has stopped and the adapter's last position is
                // visible; with 21 items, lastVisibleItem 20 plus 1 equals 21. It is skipped while
                // a refresh spinner is showing, so a refresh and a load more do not run together.
                int lastVisibleItem = layoutManagerWeek.findLastVisibleItemPosition();
                if (newState == RecyclerView.SCROLL_STATE_IDLE && lastVisibleItem + 1 == weekListAdapter.getItemCount()
                        && !swipeRefreshLayoutWeek.isRefreshing()) {
                    // Cleared before the end check, so the next weekly response appends even when
                    // no request is sent from here.
                    isRefreshWeek = false;
                    if (!isEndHot) {
                        // In this branch isEndHot is false, so the adapter is told loading is not
                        // over before the next page is requested.
                        weekListAdapter.SetLoadOver(isEndHot);
                        weekListAdapter.notifyDataSetChanged();
                        getBookListWeek();
                    }
                }
            }
        });
        //最新
        swipeRefreshLayoutLastest.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                pageLastest = 0;
                isRefreshLastest = true;
                getBookListLastest();
            }
        });

        // Same load-more rule as the weekly list, using the latest list's layout manager, adapter,
        // spinner and isEndNew.
        rvLastest.setOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                int lastVisibleItem = layoutManagerLastest.findLastVisibleItemPosition();
                if (newState == RecyclerView.SCROLL_STATE_IDLE && lastVisibleItem + 1 == lastestListAdapter.getItemCount()
                        && !swipeRefreshLayoutLastest.isRefreshing()) {
                    isRefreshLastest = false;
                    if (!isEndNew) {
                        lastestListAdapter.SetLoadOver(isEndNew);
                        lastestListAdapter.notifyDataSetChanged();
                        getBookListLastest();
                    }
                }
            }
        });
        //收藏
        swipeRefreshLayoutMuch.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                pageMuch = 0;
                isRefreshMuch = true;
                getBookListMuch();
            }
        });

        // Same load-more rule as the weekly list, using the most-collected list's own fields and
        // isEndTop.
        rvMuch.setOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                int lastVisibleItem = layoutManagerMuch.findLastVisibleItemPosition();
                if (newState == RecyclerView.SCROLL_STATE_IDLE && lastVisibleItem + 1 == muchListAdapter.getItemCount()
                        && !swipeRefreshLayoutMuch.isRefreshing()) {
                    isRefreshMuch = false;
                    if (!isEndTop) {
                        muchListAdapter.SetLoadOver(isEndTop);
                        muchListAdapter.notifyDataSetChanged();
                        getBookListMuch();
                    }
                }
            }
        });

        // A tap passes the chosen BookListModel to the detail screen under the extra "booklist".
        // The cast needs BookListModel to be Parcelable, and the click position is used directly
        // as the index into weekList.
        weekListAdapter.setItemClickListener(new RecyclerViewBaseAdapter.RecyclerViewItemClickListener() {

            @Override
            public void ItemClick(RecyclerView.ViewHolder view, int position) {
                // 书单列表单击进入书单详情：

                Intent intent = new Intent(getActivity(), BookListDetailActivity.class);
                intent.putExtra("booklist", (Parcelable) weekList.get(position));
                startActivity(intent);
            }
        });
        lastestListAdapter.setItemClickListener(new RecyclerViewBaseAdapter.RecyclerViewItemClickListener() {

            @Override
            public void ItemClick(RecyclerView.ViewHolder view, int position) {
                // 跳转至书单详情

                Intent intent = new Intent(getActivity(), BookListDetailActivity.class);
                intent.putExtra("booklist", (Parcelable) lastestList.get(position));
                startActivity(intent);
            }
        });
        muchListAdapter.setItemClickListener(new RecyclerViewBaseAdapter.RecyclerViewItemClickListener() {

            @Override
            public void ItemClick(RecyclerView.ViewHolder view, int position) {
                // 跳转至书单详情
                Intent intent = new Intent(getActivity(), BookListDetailActivity.class);
                intent.putExtra("booklist", (Parcelable) muchList.get(position));
                startActivity(intent);
            }
        });
    }

    /**
     * Sends one request for 20 book lists in weekly-hottest order (order 1); the result arrives in
     * bookHotResponseListener.
     */
    private void getBookListWeek() {
        GetBookListListRequest request = new GetBookListListRequest();
        request.userkey = UserManager.getUserKey();
        request.userid = "";
        // Pre-increment: a refresh that set pageWeek to 0 sends page 1, and a load more after page
        // 2 sends page 3.
        request.page = ++pageWeek;
        request.size = 20;
        request.order = 1;                      //本周最热
        request.good = 0;
        request.setListener(bookHotResponseListener);
        request.request(getActivity());
    }

    /**
     * Same request for the newest ordering (order 0), answered by bookLastestResponseListener.
     */
    private void getBookListLastest() {
        GetBookListListRequest request = new GetBookListListRequest();
        request.userkey = UserManager.getUserKey();
        request.userid = "";
        request.page = ++pageLastest;
        request.size = 20;
        request.order = 0;                    //最新列表
        request.good = 0;
        request.setListener(bookLastestResponseListener);
        request.request(getActivity());
    }

    /**
     * Same request for the most-collected ordering (order 2), answered by
     * bookMuchResponseListener.
     */
    private void getBookListMuch() {
        GetBookListListRequest request = new GetBookListListRequest();
        request.userkey = UserManager.getUserKey();
        request.userid = "";
        request.page = ++pageMuch;
        request.size = 20;
        request.order = 2;     //收藏列表
        request.good = 0;
        request.setListener(bookMuchResponseListener);
        request.request(getActivity());
    }

    /**
     * Handles every weekly response, success or failure. The spinner is stopped first, so both
     * pull to refresh and the stale-cache reload end their animation whatever the outcome.
     */
    private ResponseListener bookHotResponseListener = new ResponseListener() {
        @Override
        public void onResponseHandle(ResponseBase response) {

            swipeRefreshLayoutWeek.setRefreshing(false);
            GetBookListListResponse reps = (GetBookListListResponse) response;
            isEndHot = reps.isEndPage;
            // Rolls back the page sent by getBookListWeek, so the same page is retried: page 2
            // became 3 for the request, and a failure brings it back to 2.
            if (!response.isSuccess()) {
                pageWeek--;
            }
            if (response.isSuccess()) {
                // A refresh replaces the list; a load more keeps the earlier pages and appends the
                // new one.
                if (isRefreshWeek) {
                    weekList.clear();
                }
                if (reps.bookList.size() > 0) {
                    weekList.addAll(reps.bookList);
                }

                // Marks the weekly cache fresh, so selecting the tab again within six hours does
                // not reload it.
                AppData.saveBookListCacheTime(getActivity(), "week", System.currentTimeMillis());

                // Saves the whole list built so far, not just this page, with its page number and
                // end flag, so addData can restore the same depth on the next start. The field
                // names Gson writes here are the keys addData reads back.
                AppData.saveBookListHotListCache(getActivity(), new Gson().toJson(weekList).toString());
                AppData.saveCacheIsEndPage(getActivity(), getKeyHot(), isEndHot);
                AppData.saveCachePage(getActivity(), getKeyHot(), pageWeek);

            } else if (response.isKeyUnValid()) {

                // Failures other than a communication error set the timestamp to -1, so the next
                // selection of this tab reloads it.
                AppData.saveBookListCacheTime(getActivity(), "week", -1);

                Util.keyUnVaild(getActivity());
            } else if (response.isEditUserInfo()) {

                AppData.saveBookListCacheTime(getActivity(), "week", -1);
                Util.editUserInfo(getActivity(), response.getErrorDesc());
            } else if (ResponseBase.ResponseErrorCommUnknown == response.mErrorCode) {
                // A communication error only shows the network tip and leaves the saved timestamp
                // as it was, so a cache that is still fresh is not reloaded on the next selection.
                showToastText(NetUtil.NET_TIPS);
            } else {

                AppData.saveBookListCacheTime(getActivity(), "week", -1);
            }
            //提示没有更多
            weekListAdapter.SetLoadOver(isEndHot);
            // The end flag and a redraw are applied after every outcome; on failure the list is
            // shown unchanged.
            weekListAdapter.notifyDataSetChanged();
        }
    };

    /**
     * Mirrors the weekly handler for the newest list, using the "latest" timestamp key, the
     * publish-list cache and getKeyNew for page and end flag.
     */
    private ResponseListener bookLastestResponseListener = new ResponseListener() {
        @Override
        public void onResponseHandle(ResponseBase response) {

            swipeRefreshLayoutLastest.setRefreshing(false);
            GetBookListListResponse reps = (GetBookListListResponse) response;
            isEndNew = reps.isEndPage;
            if (!response.isSuccess()) {
                pageLastest--;
            }
            if (response.isSuccess()) {
                if (isRefreshLastest) {
                    lastestList.clear();
                }
                if (reps.bookList.size() > 0) {
                    lastestList.addAll(reps.bookList);
                }

                AppData.saveBookListCacheTime(getActivity(), "latest", System.currentTimeMillis());

                AppData.saveBookListPublishListCache(getActivity(), new Gson().toJson(lastestList).toString());
                AppData.saveCacheIsEndPage(getActivity(), getKeyNew(), isEndNew);
                AppData.saveCachePage(getActivity(), getKeyNew(), pageLastest);

            } else if (response.isKeyUnValid()) {

                AppData.saveBookListCacheTime(getActivity(), "latest", -1);
                Util.keyUnVaild(getActivity());
            } else if (response.isEditUserInfo()) {
                AppData.saveBookListCacheTime(getActivity(), "latest", -1);

                Util.editUserInfo(getActivity(), response.getErrorDesc());
            } else if (ResponseBase.ResponseErrorCommUnknown == response.mErrorCode) {
                showToastText(NetUtil.NET_TIPS);
            } else {

                AppData.saveBookListCacheTime(getActivity(), "latest", -1);
            }
            //提示没有更多
            lastestListAdapter.SetLoadOver(isEndNew);
            lastestListAdapter.notifyDataSetChanged();
        }
    };


    /**
     * Mirrors the weekly handler for the most-collected list, using the "much" timestamp key, the
     * collect-list cache and getKeyCollect.
     */
    private ResponseListener bookMuchResponseListener = new ResponseListener() {
        @Override
        public void onResponseHandle(ResponseBase response) {

            swipeRefreshLayoutMuch.setRefreshing(false);
            GetBookListListResponse reps = (GetBookListListResponse) response;
            isEndTop = reps.isEndPage;
            if (!response.isSuccess()) {
                pageMuch--;
            }
            if (response.isSuccess()) {
                if (isRefreshMuch) {
                    muchList.clear();
                }
                if (reps.bookList.size() > 0) {
                    muchList.addAll(reps.bookList);
                }
                AppData.saveBookListCacheTime(getActivity(), "much", System.currentTimeMillis());

                AppData.saveBookListCollectListCache(getActivity(), new Gson().toJson(muchList).toString());
                AppData.saveCacheIsEndPage(getActivity(), getKeyCollect(), isEndTop);
                AppData.saveCachePage(getActivity(), getKeyCollect(), pageMuch);

            } else if (response.isKeyUnValid()) {

                AppData.saveBookListCacheTime(getActivity(), "much", -1);
                Util.keyUnVaild(getActivity());
            } else if (response.isEditUserInfo()) {
                AppData.saveBookListCacheTime(getActivity(), "much", -1);
                Util.editUserInfo(getActivity(), response.getErrorDesc());
            } else if (ResponseBase.ResponseErrorCommUnknown == response.mErrorCode) {
                showToastText(NetUtil.NET_TIPS);
            } else {

                AppData.saveBookListCacheTime(getActivity(), "much", -1);
            }

            //提示没有更多
            muchListAdapter.SetLoadOver(isEndTop);
            muchListAdapter.notifyDataSetChanged();
        }
    };

    /**
     * Handles the return from the login screen started by the "my lists" button.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Zero is the platform's RESULT_CANCELED. Only RESULT_OK opens the user's lists, any other
        // result code is ignored, and the request code is not checked.
        if (resultCode == 0) {
            return;
        } else if (resultCode == FragmentActivity.RESULT_OK) {
            Intent intent = new Intent(getActivity(), BookListMyActivity.class);
            startActivity(intent);
        }
    }


    /**
     * Restores all three tabs from AppData. Each tab is parsed in its own try block, so a missing
     * or malformed cache for one tab leaves that list empty without stopping the others. Page and
     * end flag are read before parsing, so they are restored even when the list fails to parse.
     */
    private void addData() {

        //本周最热
        weekList.clear();
        // The JSON string written by bookHotResponseListener through Gson.
        String json = AppData.bookListHotCache(getActivity());
        isEndHot = AppData.cacheIsEndPage(getActivity(), getKeyHot());
        pageWeek = AppData.cachePage(getActivity(), getKeyHot());
        try {

            // If the cached string is not a valid JSON array, this constructor throws, the catch
            // below logs it, and weekList stays empty.
            JSONArray ja = new JSONArray(json);
            for (int i = 0; i < ja.length(); i++) {

                JSONObject jo = (JSONObject) ja.getJSONObject(i);

                BookListModel item = new BookListModel();

                // Each scalar field is read with its own fallback value: 0 for counts and good,
                // null for strings.
                item.setBookcount(JsonUtil.getJsonInt(jo, "bookcount", 0));
                item.setCollectcount(JsonUtil.getJsonInt(jo, "collectcount", 0));
                item.setDescription(JsonUtil.getJsonString(jo, "description", null));
                item.setGood(JsonUtil.getJsonInt(jo, "good", 0));
                item.setId(JsonUtil.getJsonString(jo, "id", null));
                item.setNickname(JsonUtil.getJsonString(jo, "nickname", null));
                item.setPosttime(JsonUtil.getJsonString(jo, "posttime", null));
                item.setTitle(JsonUtil.getJsonString(jo, "title", null));
                item.setUserid(JsonUtil.getJsonString(jo, "userid", null));
                item.setUserimage(JsonUtil.getJsonString(jo, "userimage", null));
                item.setWeekcollectcount(JsonUtil.getJsonInt(jo, "weekcollectcount", 0));

                // When booksList is absent, setBooksList is not called, and the item keeps
                // whatever BookListModel starts with.
                JSONArray ja1 = JsonUtil.getJsonArray(jo, "booksList");
                if (ja1 != null) {
                    ArrayList<BooksModel> itemList = new ArrayList<BooksModel>();

                    for (int j = 0; j < ja1.length(); j++) {

                        JSONObject jo1 = (JSONObject) ja1.getJSONObject(j);

                        BooksModel book = new BooksModel();

                        book.setAuthor(JsonUtil.getJsonString(jo1, "author", null));
                        book.setBookId(JsonUtil.getJsonString(jo1, "bookId", null));
                        book.setBookImage(JsonUtil.getJsonString(jo1, "bookImage", null));
                        book.setBookName(JsonUtil.getJsonString(jo1, "bookName", null));

                        itemList.add(book);
                    }
                    item.setBooksList(itemList);
                }

                weekList.add(item);
            }
            // The adapter is notified only after the whole array is parsed. If a later element
            // throws, the items added so far stay in weekList, but this redraw is skipped.
            weekListAdapter.notifyDataSetChanged();

        } catch (Exception e) {
            e.printStackTrace();
        }
        //最新
        lastestList.clear();
        // Restores the newest tab the same way, from the publish-list cache and getKeyNew.
        isEndNew = AppData.cacheIsEndPage(getActivity(), getKeyNew());
        pageLastest = AppData.cachePage(getActivity(), getKeyNew());
        json = AppData.bookListPublishCache(getActivity());
        try {

            JSONArray ja = new JSONArray(json);
            for (int i = 0; i < ja.length(); i++) {

                JSONObject jo = (JSONObject) ja.getJSONObject(i);

                BookListModel item = new BookListModel();

                item.setBookcount(JsonUtil.getJsonInt(jo, "bookcount", 0));
                item.setCollectcount(JsonUtil.getJsonInt(jo, "collectcount", 0));
                item.setDescription(JsonUtil.getJsonString(jo, "description", null));
                item.setGood(JsonUtil.getJsonInt(jo, "good", 0));
                item.setId(JsonUtil.getJsonString(jo, "id", null));
                item.setNickname(JsonUtil.getJsonString(jo, "nickname", null));
                item.setPosttime(JsonUtil.getJsonString(jo, "posttime", null));
                item.setTitle(JsonUtil.getJsonString(jo, "title", null));
                item.setUserid(JsonUtil.getJsonString(jo, "userid", null));
                item.setUserimage(JsonUtil.getJsonString(jo, "userimage", null));
                item.setWeekcollectcount(JsonUtil.getJsonInt(jo, "weekcollectcount", 0));

                JSONArray ja1 = JsonUtil.getJsonArray(jo, "booksList");
                if (ja1 != null) {
                    ArrayList<BooksModel> itemList = new ArrayList<BooksModel>();

                    for (int j = 0; j < ja1.length(); j++) {

                        JSONObject jo1 = (JSONObject) ja1.getJSONObject(j);

                        BooksModel book = new BooksModel();

                        book.setAuthor(JsonUtil.getJsonString(jo1, "author", null));
                        book.setBookId(JsonUtil.getJsonString(jo1, "bookId", null));
                        book.setBookImage(JsonUtil.getJsonString(jo1, "bookImage", null));
                        book.setBookName(JsonUtil.getJsonString(jo1, "bookName", null));

                        itemList.add(book);
                    }
                    item.setBooksList(itemList);
                }

                lastestList.add(item);
            }
            lastestListAdapter.notifyDataSetChanged();

        } catch (Exception e) {
            e.printStackTrace();
        }
        //最多收藏
        muchList.clear();
        // Restores the most-collected tab the same way, from the collect-list cache and
        // getKeyCollect.
        isEndTop = AppData.cacheIsEndPage(getActivity(), getKeyCollect());
        pageMuch = AppData.cachePage(getActivity(), getKeyCollect());
        json = AppData.bookListCollectCache(getActivity());
        try {

            JSONArray ja = new JSONArray(json);
            for (int i = 0; i < ja.length(); i++) {

                JSONObject jo = (JSONObject) ja.getJSONObject(i);

                BookListModel item = new BookListModel();

                item.setBookcount(JsonUtil.getJsonInt(jo, "bookcount", 0));
                item.setCollectcount(JsonUtil.getJsonInt(jo, "collectcount", 0));
                item.setDescription(JsonUtil.getJsonString(jo, "description", null));
                item.setGood(JsonUtil.getJsonInt(jo, "good", 0));
                item.setId(JsonUtil.getJsonString(jo, "id", null));
                item.setNickname(JsonUtil.getJsonString(jo, "nickname", null));
                item.setPosttime(JsonUtil.getJsonString(jo, "posttime", null));
                item.setTitle(JsonUtil.getJsonString(jo, "title", null));
                item.setUserid(JsonUtil.getJsonString(jo, "userid", null));
                item.setUserimage(JsonUtil.getJsonString(jo, "userimage", null));
                item.setWeekcollectcount(JsonUtil.getJsonInt(jo, "weekcollectcount", 0));

                JSONArray ja1 = JsonUtil.getJsonArray(jo, "booksList");
                if (ja1 != null) {
                    ArrayList<BooksModel> itemList = new ArrayList<BooksModel>();

                    for (int j = 0; j < ja1.length(); j++) {

                        JSONObject jo1 = (JSONObject) ja1.getJSONObject(j);

                        BooksModel book = new BooksModel();

                        book.setAuthor(JsonUtil.getJsonString(jo1, "author", null));
                        book.setBookId(JsonUtil.getJsonString(jo1, "bookId", null));
                        book.setBookImage(JsonUtil.getJsonString(jo1, "bookImage", null));
                        book.setBookName(JsonUtil.getJsonString(jo1, "bookName", null));

                        itemList.add(book);
                    }
                    item.setBooksList(itemList);
                }

                muchList.add(item);
            }
            muchListAdapter.notifyDataSetChanged();


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Keys for the saved page and end flag of each tab. The pattern has no format specifiers, so
     * String.format returns it unchanged and ignores the extra argument. The same key must be used
     * when saving in the response listeners and when restoring in addData.
     */
    private String getKeyHot(){
        return String.format(Locale.CHINA, "book_list_hot", "");
    }
    private String getKeyNew(){
        return String.format(Locale.CHINA, "book_list_new", "");
    }
    private String getKeyCollect(){
        return String.format(Locale.CHINA, "book_list_collect", "");
    }


}
