/*
 * Shows book categories in two grids: one is filled by a request with sex 1, the other by a
 * request with sex 2, and tapping a cell opens that category's book list. On start both lists are
 * first filled from JSON cached in AppData. If the stored cache time is older than six hours, both
 * lists are then requested from the server, and a pull-to-refresh does the same. The two requests
 * run side by side and share the size counter, so the spinner stops only after both responses
 * arrive. A success replaces its list, writes it back to the cache and stamps the cache time,
 * while most failures set that time to -1.
 */
package com.velvilia.book;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.book.myks.R;
import com.google.gson.Gson;
import com.velvilia.book.adapter.CategoryAdapter;
import com.velvilia.book.controls.GridViewForScrollView;
import com.velvilia.book.manager.UserManager;
import com.velvilia.book.model.BookCategoryModel;
import com.velvilia.book.transport.GetBookSortRequest;
import com.velvilia.book.transport.GetBookSortResponse;
import com.velvilia.book.transport.ResponseBase;
import com.velvilia.book.transport.ResponseListener;
import com.velvilia.book.util.JsonUtil;
import com.velvilia.book.util.NetUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CategoryActivity extends SystemBarActivity {

    private LinearLayout btnBack;
    private SwipeRefreshLayout swipeRefreshLayout;
    private GridViewForScrollView manGrid;
    private GridViewForScrollView womanGrid;

    private ArrayList<BookCategoryModel> manList;
    private ArrayList<BookCategoryModel> womanList;
    private CategoryAdapter manAdapter;
    private CategoryAdapter womanAdapter;
    /**
     * Counts the responses received in the current refresh round. It is reset to 0 before each
     * pair of requests, and both listeners compare it to 2.
     */
    private int size;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category);

        // initView must run first, because initData and setListener both use the views it looks
        // up.
        initView();
        initData();
        setListener();
    }

    private void initView() {
        btnBack = (LinearLayout) findViewById(R.id.category_btn_back);
        manGrid = (GridViewForScrollView) findViewById(R.id.category_gvsv_man);
        womanGrid = (GridViewForScrollView) findViewById(R.id.category_gvsv_woman);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.category_swipe_container);
        swipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.red_240_40_40));
    }

    private void initData() {
        manList = new ArrayList<>();
        womanList = new ArrayList<>();
        // Each adapter keeps the list instance it is given, so the listeners' clear/addAll
        // followed by notifyDataSetChanged updates the grids without building new adapters.
        manAdapter = new CategoryAdapter(manList, this);
        womanAdapter = new CategoryAdapter(womanList, this);
        manGrid.setAdapter(manAdapter);
        womanGrid.setAdapter(womanAdapter);

        // Posting to the view queues the work to run on the UI thread after onCreate returns, once
        // the view hierarchy is attached.
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {

                // Cached lists are shown first, so the grids have content even when no fetch
                // follows or the fetch fails.
                addData();

                // 每6小时刷新一遍
                if (System.currentTimeMillis() - AppData.categoryManCacheTime(CategoryActivity.this) > 6 * 3600 * 1000) {
                    // 6 * 3600 * 1000 is 21,600,000 ms. A stored time of -1, written after a
                    // failed fetch, makes the difference larger than that, so the next start
                    // fetches again.
                    swipeRefreshLayout.setRefreshing(true);
                    // The counter is cleared before the two requests so the listeners can tell
                    // when both have answered.
                    size = 0;
                    getSortMan();
                    getSortWoMan();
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

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // This is the same two-request round as the startup fetch. The pull gesture has
                // already turned the spinner on.
                size = 0;
                getSortMan();
                getSortWoMan();
            }
        });

        manGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(CategoryActivity.this, CategoryBookActivity.class);
                // The list index matches the grid position because each adapter is built directly
                // on its list. The cast requires BookCategoryModel to implement Parcelable, or it
                // throws ClassCastException.
                intent.putExtra("category", (Parcelable) manList.get(position));
                startActivity(intent);
            }
        });

        womanGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(CategoryActivity.this, CategoryBookActivity.class);
                intent.putExtra("category", (Parcelable) womanList.get(position));
                startActivity(intent);
            }
        });
    }

    private ResponseListener manResponseListener = new ResponseListener() {

        @Override
        public void onResponseHandle(ResponseBase response) {

            // The counter is raised before the result is checked, so a failed response still ends
            // the spinner. For example, if the man request succeeds (size 1) and the woman request
            // fails (size 2), setRefreshing(false) runs.
            size++;
            if (2 == size)
                swipeRefreshLayout.setRefreshing(false);

            GetBookSortResponse reps = (GetBookSortResponse) response;
            if (reps.isSuccess()) {
                manList.clear();
                manList.addAll(reps.categoryList);
                // Both listeners stamp this same cache-time key, so one successful response marks
                // the whole screen fresh for six hours.
                AppData.saveCategoryManCacheTime(CategoryActivity.this, System.currentTimeMillis());
                AppData.saveCategoryManListCache(CategoryActivity.this, new Gson().toJson(manList).toString());
            } else if (reps.isKeyUnValid()) {
                // -1 makes the next start treat the cache as stale and fetch again.
                AppData.saveCategoryManCacheTime(CategoryActivity.this, -1);
            } else if (reps.isEditUserInfo()) {
                AppData.saveCategoryManCacheTime(CategoryActivity.this, -1);
            } else if (response.mErrorCode == ResponseBase.ResponseErrorCommUnknown) {
                // A communication error only shows a toast. The cache time is left as it was.
                showToast(NetUtil.NET_TIPS);
            } else {
                AppData.saveCategoryManCacheTime(CategoryActivity.this, -1);
            }

            // This runs for every outcome. On failure the list is unchanged, so the grid just
            // redraws the content it already has.
            manAdapter.notifyDataSetChanged();
        }
    };

    private ResponseListener womanResponseListener = new ResponseListener() {

        @Override
        public void onResponseHandle(ResponseBase response) {

            size++;

            if (2 == size)
                swipeRefreshLayout.setRefreshing(false);
            // Mirrors the man listener, but stores the woman list cache. It writes the same shared
            // cache-time key, so either list's success or failure moves that timestamp.
            GetBookSortResponse reps = (GetBookSortResponse) response;
            if (reps.isSuccess()) {
                womanList.clear();
                womanList.addAll(reps.categoryList);
                int s = reps.categoryList.size();
                AppData.saveCategoryManCacheTime(CategoryActivity.this, System.currentTimeMillis());
                AppData.saveCategoryWoManListCache(CategoryActivity.this, new Gson().toJson(womanList).toString());
            } else if (reps.isKeyUnValid()) {
                AppData.saveCategoryManCacheTime(CategoryActivity.this, -1);
            } else if (reps.isEditUserInfo()) {
                AppData.saveCategoryManCacheTime(CategoryActivity.this, -1);
            } else if (response.mErrorCode == ResponseBase.ResponseErrorCommUnknown) {
                showToast(NetUtil.NET_TIPS);
            } else {
                AppData.saveCategoryManCacheTime(CategoryActivity.this, -1);
            }

            womanAdapter.notifyDataSetChanged();
        }
    };

    private void getSortMan() {
        GetBookSortRequest request = new GetBookSortRequest();
        request.userkey = UserManager.getUserKey();
        // The sex value selects which list the server returns: 1 feeds manGrid, and getSortWoMan
        // sends 2 for womanGrid.
        request.sex = 1;
        request.setListener(manResponseListener);
        request.request(this);
    }

    private void getSortWoMan() {
        GetBookSortRequest request = new GetBookSortRequest();
        request.userkey = UserManager.getUserKey();
        request.sex = 2;
        request.setListener(womanResponseListener);
        request.request(this);
    }

    private void addData() {
        // Rebuilds the models key by key from the JSON the listeners wrote with Gson, using 0 or
        // null for missing keys. A parse failure is only logged, and items added before it stay in
        // the list. The woman part has its own try, so it runs even if the man part fails.
        String json = AppData.categoryManCache(this);
        JSONArray ja ;
        try {
            ja = new JSONArray(json);

            for (int i = 0; i < ja.length(); i++) {
                JSONObject jo = ja.getJSONObject(i);
                BookCategoryModel item = new BookCategoryModel();
                item.setSortCount(JsonUtil.getJsonInt(jo, "sortCount", 0));
                item.setSortID(JsonUtil.getJsonString(jo, "sortID", null));
                item.setSortName(JsonUtil.getJsonString(jo, "sortName", null));
                manList.add(item);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        String json1 = AppData.categoryWoManCache(this);
        try {
            ja = new JSONArray(json1);

            for (int i = 0; i < ja.length(); i++) {

                JSONObject jo = ja.getJSONObject(i);
                BookCategoryModel item = new BookCategoryModel();
                item.setSortCount(JsonUtil.getJsonInt(jo, "sortCount", 0));
                item.setSortID(JsonUtil.getJsonString(jo, "sortID", null));
                item.setSortName(JsonUtil.getJsonString(jo, "sortName", null));
                womanList.add(item);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        manAdapter.notifyDataSetChanged();
        womanAdapter.notifyDataSetChanged();
    }
}
