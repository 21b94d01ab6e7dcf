/*
 * Shows a ranked book list in a RecyclerView, filtered by reader gender and by a ranking order,
 * and keeps a cached copy for each combination. The gender and sort menus change the shared fields
 * sex, order, isOther and otherIndex, then reload the list from that cache through loadLocale or
 * loadLocaleOther, which request fresh data when the cache is over six hours old. Pull-to-refresh
 * resets page to 0, and scrolling to the last item asks for the next page. Two paged requests, the
 * standard ranking and an "other" ranking picked by top ID, feed listeners that append to bookList
 * and write the list, time, end flag and page back under the key built by getkey. A third request
 * loads the names of the other rankings into topList and topArr for the action sheet.
 */
package com.velvilia.book;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.book.myks.R;
import com.google.gson.Gson;
import com.velvilia.book.adapter.BookAdapter;
import com.velvilia.book.adapter.DividerItemDecoration;
import com.velvilia.book.adapter.RecyclerItemClickListener;
import com.velvilia.book.controls.ActionSheet;
import com.velvilia.book.controls.MenuPopupCheckWindow;
import com.velvilia.book.manager.UserManager;
import com.velvilia.book.model.BooksModel;
import com.velvilia.book.model.TopModel;
import com.velvilia.book.transport.GetBookTopListRequest;
import com.velvilia.book.transport.GetBookTopListResponse;
import com.velvilia.book.transport.GetTopOtherListRequest;
import com.velvilia.book.transport.GetTopOtherListResponse;
import com.velvilia.book.transport.GetTopOtherNameRequest;
import com.velvilia.book.transport.GetTopOtherNameResponse;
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
 * 排行榜
 *
 */
public class RankingActivity extends SystemBarActivity {

    /**
     * Its spinner is switched on when a load starts and switched off at the top of both paged
     * response listeners.
     */
    private SwipeRefreshLayout swipeRefreshLayout;
    private LinearLayout btnBack, btnSex;
    private TextView tvTitle, tvSex;
    private ImageButton btnMore;
    private RecyclerView lvClassic;
    private BookAdapter classicBookAdapter;
    /**
     * Shared with the adapter and assigned only once, in initData; every later change clears or
     * adds in place so the adapter keeps seeing the same list.
     */
    private ArrayList<BooksModel> bookList;
    private List<String> menuList;
    /**
     * moreMenu picks the gender from menuList, and moreScoreMenu picks the sort mode from
     * menuScoreList.
     */
    private MenuPopupCheckWindow moreMenu, moreScoreMenu;
    /**
     * Other rankings for the current gender, filled by the name request; otherIndex points into
     * it.
     */
    private List<TopModel> topList;
    /**
     * 1 for 男生 and 2 for 女生, which is the menuList index plus one.
     */
    private int sex;
    private int order = 1; // 默认评分排序，2：追书周榜，3：留存率排序，4：完结排序
    private int menuIndex = 0; // 默认评分排序
    private List<String> menuScoreList;
    /**
     * Action sheet titles built from topList; this stays null until the first non-empty name
     * response arrives.
     */
    private String[] topArr;
    /**
     * Chooses which paged request and response listener the refresh and scroll handlers use.
     */
    private boolean isOther;// 是否其他排行版
    /**
     * Position of the chosen other ranking in topList; it is also the last part of that ranking's
     * cache key.
     */
    private int otherIndex;
    private LinearLayoutManager layoutManager;

    /**
     * Order matters: initView finds the views that initData uses, and initData creates both menus
     * that setListener attaches handlers to.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ranking);
        initView();
        initData();
        setListener();
    }

    private void initView() {
        btnBack = (LinearLayout) findViewById(R.id.ranking_btn_back);
        btnSex = (LinearLayout) findViewById(R.id.ranking_btn_sex);
        tvTitle = (TextView) findViewById(R.id.ranking_tv_title);
        tvSex = (TextView) findViewById(R.id.ranking_tv_sex);
        btnMore = (ImageButton) findViewById(R.id.ranking_btn_more);
        lvClassic = (RecyclerView) findViewById(R.id.ranking_rv_book);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.ranking_swipe_container);
    }

    private void initData() {
        topList = new ArrayList<>();
        sex = AppData.sex(this);
        bookList = new ArrayList<>();
        // The header occupies adapter position 0, so book positions are shifted by one, as the
        // click handler shows.
        classicBookAdapter = new BookAdapter(bookList, this);
        classicBookAdapter.setShowHeader(true);
        lvClassic.setAdapter(classicBookAdapter);
        swipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.red_240_40_40));
        layoutManager = new LinearLayoutManager(this);
        //设置布局管理器
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        layoutManager.scrollToPosition(0);
        lvClassic.setLayoutManager(layoutManager);
        lvClassic.setHasFixedSize(true);

        lvClassic.addItemDecoration(new DividerItemDecoration(this, layoutManager.getOrientation(), getResources().getColor(R.color.gray_230_230_230)));
        // Posting defers the first cache load and any refresh spinner until after onCreate returns
        // and the view's queue runs.
        swipeRefreshLayout.post(new Runnable() {

            @Override
            public void run() {
                loadLocale();
                // Runs asynchronously; the "other" menu entry does nothing until this response
                // fills topArr.
                topList();
                classicBookAdapter.notifyDataSetChanged();
            }
        });

        menuList = new ArrayList<String>();
        menuList.add("男生");
        menuList.add("女生");
        moreMenu = new MenuPopupCheckWindow(this, menuList, null, 0);
        // For any value other than 1 or 2, the label keeps its layout text.
        switch (sex) {
            case 1:
                tvSex.setText("男生");
                break;
            case 2:
                tvSex.setText("女生");
                break;
        }

        menuScoreList = new ArrayList<String>();
        menuScoreList.add("评分排序");
        menuScoreList.add("追书周榜排序");
        menuScoreList.add("读者留存率排序");
        menuScoreList.add("追书完结总榜");
        menuScoreList.add("别人家的排行榜");
        // Index 0–4 of this menu maps to order 1–5, and order 5 means an other ranking.
        moreScoreMenu = new MenuPopupCheckWindow(this, menuScoreList, null, 2);
    }

    /**
     * For example, sex 2, order 1 and otherIndex "0" give "ranking_sex_2_type_1_otherindex_0". The
     * standard lists always pass "0" as the last part.
     */
    private String getkey(int order, String otherIndex) {
        return String.format(Locale.CHINA, "ranking_sex_%d_type_%d_otherindex_%s", sex, order, otherIndex);
    }

    private void setListener() {

        btnBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                finish();
            }
        });

        lvClassic.addOnItemTouchListener(new RecyclerItemClickListener(this, new RecyclerItemClickListener.RecyclerOnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // 显示头部时第0项为头部，书目下标需减1
                if (classicBookAdapter.isShowHeader()) {
                    if (position == 0) {
                        classicBookAdapter.ads();
                    } else {
                        Intent intent = new Intent(RankingActivity.this, BookDetailActivity.class);
                        // With the header shown, tapping position 3 opens bookList.get(2).
                        intent.putExtra("book", bookList.get(position - 1));
                        startActivity(intent);
                    }
                } else {
                    Intent intent = new Intent(RankingActivity.this, BookDetailActivity.class);
                    intent.putExtra("book", bookList.get(position));
                    startActivity(intent);
                }
            }
        }));

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // isRefresh tells the response to replace bookList instead of appending; the
                // request pre-increments page, so this refresh asks for page 1.
                isRefresh = true;
                swipeRefreshLayout.setRefreshing(true);
                page = 0;
                if (!isOther) {
                    getBookList();
                } else {
                    getBookOtherList(topList.get(otherIndex).getTopID());
                }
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
                // newState 0 is the idle state. The load runs only when scrolling stops with the
                // last adapter item visible: with 31 items, the last visible position must be 30.
                int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                if (newState == 0 && ((lastVisibleItem + 1) == classicBookAdapter.getItemCount())) {
                    // A paging load appends, so any pending refresh state is dropped.
                    isRefresh = false;
                    classicBookAdapter.SetLoadOver(isEnd);
                    classicBookAdapter.notifyDataSetChanged();
                    // isEnd comes from the last response or from the cache, and it stops further
                    // page requests.
                    if (!isEnd) {
                        if (!isOther) {
                            getBookList();
                        } else {
                            getBookOtherList(topList.get(otherIndex).getTopID());
                        }
                    }
                }
            }
        });

        btnSex.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                // Saves the gender now shown before the menu opens. Its index in menuList becomes
                // the checked row, or -1 if the label matches neither entry.
                String sex = tvSex.getText().toString();
                AppData.saveSex(RankingActivity.this, sex.equalsIgnoreCase("男生") ? 1 : 2);

                // The offsets and size are given in dp and converted to pixels for this screen.
                moreMenu.ShowAsDropDown(btnSex, -1 * Util.dip2px(RankingActivity.this, 20), 5,
                        Util.dip2px(RankingActivity.this, 120), Util.dip2px(RankingActivity.this, 130), menuList.indexOf(sex));
            }
        });

        moreMenu.setmItemsOnClick(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                    long arg3) {
                // arg2 is the menu row: 0 gives sex 1 and 1 gives sex 2.
                sex = arg2 + 1;
                page = 0;
                isOther = false;
                otherIndex = 0;
                tvSex.setText(menuList.get(arg2));
                // Changing the gender leaves other-ranking mode, because topList is fetched again
                // below for the new gender, so order 5 falls back to score order.
                if (order == 5) {
                    order = 1;
                }
                AppData.saveSex(RankingActivity.this, sex);
                sendBroadcast(new Intent("com.velvilia.book.sex.modify"));
                // Reads the cache under the new gender's key and may start a network refresh.
                loadLocale();

                topList();

                classicBookAdapter.notifyDataSetChanged();
            }
        });

        moreScoreMenu.setmItemsOnClick(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                    long arg3) {

                // Snapshot so that cancelling the action sheet can restore the previous mode.
                final int lastOrder = order;
                final boolean lastOther = isOther;
                switch (arg2) {
                    case 0:
                        order = 1;
                        break;
                    case 1:
                        order = 2;
                        break;
                    case 2:
                        order = 3;
                        break;
                    case 3:
                        order = 4;
                        break;
                    case 4:
                        order = 5;
                        break;
                }

                // In other-ranking mode nothing loads here; the list changes only when an entry is
                // picked in the sheet.
                if (order == 5) {
                    if (topArr != null) {
                        isOther = true;
                        ActionSheet.createBuilder(RankingActivity.this, getSupportFragmentManager())
                                .setCancelableOnTouchOutside(true).setCancelButtonTitle(getString(R.string.cancel))
                                .setOtherButtonTitles(topArr).setListener(
                                new ActionSheet.ActionSheetListener() {

                                    @Override
                                    public void onOtherButtonClick(
                                            ActionSheet actionSheet, int index) {
                                        // A negative index is ignored. Otherwise the index matches
                                        // topList because topArr was built in the same order.
                                        if (index >= 0) {
                                            page = 0;
                                            otherIndex = index;
                                            loadLocaleOther(index);
                                            classicBookAdapter.notifyDataSetChanged();
                                        }
                                    }

                                    @Override
                                    public void onDismiss(ActionSheet actionSheet,
                                                          boolean isCancel) {
                                        // The list was not touched before the cancel, so restoring
                                        // these two fields is enough to return to the previous
                                        // mode.
                                        if (isCancel) {
                                            order = lastOrder;
                                            isOther = lastOther;
                                        }
                                    }
                                }).show();
                    }
                } else {
                    // Standard modes always use otherIndex 0, which matches the "0" key that
                    // bookListResponseListener writes.
                    otherIndex = 0;
                    isOther = false;
                    loadLocale();
                    classicBookAdapter.notifyDataSetChanged();
                }
            }
        });


        btnMore.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                String title = tvTitle.getText().toString();
                if (title.equalsIgnoreCase("排行榜")) {
                }

                // Reverses the menu mapping, order 1–5 to row 0–4, so the current sort mode shows
                // as checked.
                int index = 0;

                switch (order) {
                    case 1:
                        index = 0;
                        break;
                    case 2:
                        index = 1;
                        break;
                    case 3:
                        index = 2;
                        break;
                    case 4:
                        index = 3;
                        break;
                    case 5:
                        index = 4;
                        break;
                }

                moreScoreMenu.ShowAsDropDown(btnMore, -1 * Util.dip2px(RankingActivity.this, 165), 5, Util.dip2px(RankingActivity.this, 200),
                        Util.dip2px(RankingActivity.this, 220), index);
            }
        });
    }

    /**
     * Each page holds 30 items. page is incremented before sending, and the listener decrements it
     * on failure, so the next attempt asks for the same page again.
     */
    private void getBookList() {
        GetBookTopListRequest request = new GetBookTopListRequest();
        request.userkey = UserManager.getUserKey();
        request.sex = sex;
        request.size = 30;
        request.page = ++page;
        request.order = order;

        request.setListener(bookListResponseListener);
        request.request(this);
    }

    /**
     * Names depend on the gender, so this runs again whenever sex changes.
     */
    private void topList() {
        GetTopOtherNameRequest request = new GetTopOtherNameRequest();
        request.userkey = UserManager.getUserKey();
        request.sex = sex;

        request.setListener(topResponseListener);
        request.request(this);
    }

    /**
     * Keeps topList order, so a sheet index can be used directly as otherIndex.
     */
    private void actionSheetArr() {
        topArr = new String[topList.size()];
        for (int i = 0; i < topList.size(); i++) {
            topArr[i] = topList.get(i).getTopName();
        }
    }

    /**
     * 获取追书别人的榜
     */
    private void getBookOtherList(String topid) {
        // No gender is sent; the top ID alone selects the ranking.
        GetTopOtherListRequest request = new GetTopOtherListRequest();
        request.userkey = UserManager.getUserKey();
        request.size = 30;
        request.page = ++page;
        request.topid = topid;
        request.setListener(otherResponseListener);
        request.request(this);
    }

    /**
     * Rebuilds bookList from the cached JSON for the current sex, order and otherIndex. If parsing
     * throws, the loop stops, and entries read before the failure stay in the list. Only score has
     * a default ("0"); every other field is required.
     */
    private void addData() {
        // 读取缓存
        bookList.clear();
        String json = AppData.rankingCache(this, getkey(order, String.valueOf(otherIndex)));
        try {
            JSONArray ja = new JSONArray(json);
            for (int i = 0; i < ja.length(); i++) {
                JSONObject jo = ja.getJSONObject(i);
                BooksModel item = new BooksModel();
                item.setBookId(jo.getString("bookId"));
                item.setBookName(jo.getString("bookName"));
                item.setBookImage(jo.getString("bookImage"));
                item.setAuthor(jo.getString("author"));
                item.setScore(Float.valueOf(JsonUtil.getJsonString(jo, "score", "0")));
                item.setScorecount(jo.getInt("scorecount"));
                item.setRetention(Float.valueOf(jo.getString("retention")));
                item.setUserCount(jo.getInt("userCount"));
                item.setChapterCount(jo.getInt("chapterCount"));
                item.setDescription(jo.getString("description"));
                item.setSortId(jo.getString("sortId"));
                item.setSortName(jo.getString("sortName"));
                item.setUpdateTime(jo.getString("updateTime"));
                item.setToptime(jo.getLong("toptime"));
                item.bookprocess = jo.getString("bookprocess");
                bookList.add(item);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        classicBookAdapter.notifyDataSetChanged();
        // Restores the end flag and page count, so scrolling continues after the last cached page.
        isEnd = AppData.cacheIsEndPage(this, getkey(order, String.valueOf(otherIndex)));
        page = AppData.cachePage(this, getkey(order, String.valueOf(otherIndex)));
    }

    /**
     * 加载磁盘数据
     */
    private void loadLocale() {
        addData();
        // 6 * 60 * 60 * 1000 = 21,600,000 ms, which is six hours. A cache time of -1 set by a
        // failed response always exceeds this, so the next visit refetches.
        if (System.currentTimeMillis() - AppData.rankingCacheTime(this, getkey(order, String.valueOf(otherIndex))) > 6 * 60 * 60 * 1000) {
            swipeRefreshLayout.setRefreshing(true);
            isRefresh = true;
            page = 0;
            classicBookAdapter.SetLoadOver(true);
            getBookList();
        }
    }

    /**
     * 加载磁盘数据
     */
    private void loadLocaleOther(int index) {
        // Same flow as loadLocale, but it refetches the other ranking at topList[index].
        addData();
        if (System.currentTimeMillis() - AppData.rankingCacheTime(this, getkey(order, String.valueOf(otherIndex))) > 6 * 60 * 60 * 1000) {
            swipeRefreshLayout.setRefreshing(true);
            isRefresh = true;
            page = 0;
            classicBookAdapter.SetLoadOver(true);
            getBookOtherList(topList.get(index).getTopID());
        }
    }

    private ResponseListener bookListResponseListener = new ResponseListener() {

        @Override
        public void onResponseHandle(ResponseBase response) {
            swipeRefreshLayout.setRefreshing(false);

            // A failed request rolls page back by one so the page number can be asked for again.
            GetBookTopListResponse reps = (GetBookTopListResponse) response;
            if (!reps.isSuccess()) {
                page--;
            }
            GetBookTopListRequest request = (GetBookTopListRequest) reps.requestBase;
            // Applied only if this response still matches the current order and sex. A successful
            // but outdated response drops through to the last else branch and marks its key's
            // cache time as -1.
            if ((reps.isSuccess() && request.order == RankingActivity.this.order && request.sex == RankingActivity.this.sex)) {

                isEnd = reps.isEndPage;
                // An empty page leaves bookList untouched, even during a refresh.
                if (reps.bookList.size() > 0) {
                    if (isRefresh) {
                        bookList.clear();
                    }
                    bookList.addAll(reps.bookList);
                }
                classicBookAdapter.SetLoadOver(isEnd);
                // 保存数据到本地
                AppData.saveRankingListCache(RankingActivity.this, getkey(request.order, "0"), new Gson().toJson(bookList)
                        .toString());

                // The whole accumulated list is saved along with the time, end flag and page, so
                // addData can restore the same depth later.
                AppData.saveRankingCacheTime(RankingActivity.this, getkey(request.order, "0"), System.currentTimeMillis());
                AppData.saveCacheIsEndPage(RankingActivity.this, getkey(request.order, "0"), isEnd);
                AppData.saveCachePage(RankingActivity.this, getkey(request.order, "0"), page);

            } else if (reps.isKeyUnValid()) {
                keyUnVaild();

                // A cache time of -1 makes the next loadLocale for this key fetch again.
                AppData.saveRankingCacheTime(RankingActivity.this, getkey(request.order, "0"), -1);
            } else if (reps.isEditUserInfo()) {
                editUserInfo(response.getErrorDesc());

                AppData.saveRankingCacheTime(RankingActivity.this, getkey(request.order, "0"), -1);
            } else if (ResponseBase.ResponseErrorCommUnknown == response.mErrorCode) {
                // A communication error only shows a toast, and the cache time is kept.
                showToast(NetUtil.NET_TIPS);
            } else {
                AppData.saveRankingCacheTime(RankingActivity.this, getkey(request.order, "0"), -1);
            }
            classicBookAdapter.notifyDataSetChanged();
        }
    };

    private ResponseListener topResponseListener = new ResponseListener() {

        @Override
        public void onResponseHandle(ResponseBase response) {

            GetTopOtherNameResponse reps = (GetTopOtherNameResponse) response;
            if (response.isSuccess()) {
                // An empty or failed reply keeps the previous topList and topArr.
                if (reps.topList.size() > 0) {
                    topList.clear();
                    topList.addAll(reps.topList);

                    actionSheetArr();
                }
            }
        }
    };

    private ResponseListener otherResponseListener = new ResponseListener() {

        @Override
        public void onResponseHandle(ResponseBase response) {
            swipeRefreshLayout.setRefreshing(false);

            GetTopOtherListResponse reps = (GetTopOtherListResponse) response;
            if (!reps.isSuccess()) {
                page--;
            }
            GetTopOtherListRequest request = (GetTopOtherListRequest) reps.requestBase;
            // Accepted only while still in other mode and only if the top ID matches the current
            // selection. Unlike the standard listener, a refresh here clears bookList even when
            // the page is empty.
            if (response.isSuccess() && isOther && request.topid.equals(topList.get(otherIndex).getTopID())) {

                isEnd = reps.isEndPage;
                if (isRefresh) {
                    bookList.clear();
                }
                if (reps.bookList.size() > 0) {
                    bookList.addAll(reps.bookList);
                }
                classicBookAdapter.SetLoadOver(isEnd);
                // 保存数据到本地
                AppData.saveRankingListCache(RankingActivity.this, getkey(5, String.valueOf(otherIndex)), new Gson().toJson(bookList)
                        .toString());
                // Order 5 plus otherIndex is the same key that addData reads when the other mode
                // is active.
                AppData.saveRankingCacheTime(RankingActivity.this, getkey(5, String.valueOf(otherIndex)), System.currentTimeMillis());
                AppData.saveCacheIsEndPage(RankingActivity.this, getkey(5, String.valueOf(otherIndex)), isEnd);
                AppData.saveCachePage(RankingActivity.this, getkey(5, String.valueOf(otherIndex)), page);
            } else if (reps.isKeyUnValid()) {
                keyUnVaild();

                // Unlike the success branch, these error branches build the key from the top ID
                // rather than otherIndex.
                AppData.saveRankingCacheTime(RankingActivity.this, getkey(5, request.topid), -1);
            } else if (reps.isEditUserInfo()) {
                editUserInfo(response.getErrorDesc());

                AppData.saveRankingCacheTime(RankingActivity.this, getkey(5, request.topid), -1);
            } else if (ResponseBase.ResponseErrorCommUnknown == response.mErrorCode) {
                showToast(NetUtil.NET_TIPS);
            } else {
                AppData.saveRankingCacheTime(RankingActivity.this, getkey(5, request.topid), -1);
            }
            // Runs on every outcome, so the list and footer state show the result even after an
            // error.
            classicBookAdapter.notifyDataSetChanged();
        }
    };
}
