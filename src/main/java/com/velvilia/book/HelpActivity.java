/*
 * Shows a pull-to-refresh, paged list of topics for one section and caches each filter combination
 * locally. The type and sort pickers set the good, order and userid filters, and getKey folds
 * those filters into one cache key. loadLocale first shows the cached list for that key and then
 * calls the server only when the cache time is older than six hours. Each server response for the
 * list, delete, flower and egg requests goes to its own listener, which updates dataList, the
 * adapter and the cache. A broadcast receiver keeps the flower and egg counts in step when they
 * change elsewhere.
 */
package com.velvilia.book;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.book.myks.R;
import com.google.gson.Gson;
import com.velvilia.book.adapter.DividerItemDecoration;
import com.velvilia.book.adapter.HelpAdapter;
import com.velvilia.book.adapter.RecyclerViewBaseAdapter;
import com.velvilia.book.dialog.BaseDialogFragment;
import com.velvilia.book.dialog.CategoryMoreFragmentDialog;
import com.velvilia.book.dialog.TipsFragmentDialog;
import com.velvilia.book.manager.UserManager;
import com.velvilia.book.model.BookCategoryModel;
import com.velvilia.book.model.TopicModel;
import com.velvilia.book.transport.DeleteTopicRequest;
import com.velvilia.book.transport.DeleteTopicResponse;
import com.velvilia.book.transport.GetTopicListRequest;
import com.velvilia.book.transport.GetTopicListResponse;
import com.velvilia.book.transport.ResponseBase;
import com.velvilia.book.transport.ResponseListener;
import com.velvilia.book.transport.TopicEvaluateRequest;
import com.velvilia.book.transport.TopicEvaluateResponse;
import com.velvilia.book.util.JsonUtil;
import com.velvilia.book.util.NetUtil;
import com.velvilia.book.util.Util;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The page counter, isRefresh and isEnd used below come from the superclass. Together they carry
 * the paging state between getDiscusses and its response listener.
 */
public class HelpActivity extends SystemBarActivity
{
    /**
     * Kept as a field because the scroll listener asks it for the last visible position and the
     * item count.
     */
    private LinearLayoutManager  layoutManager;
    private SwipeRefreshLayout   swipeRefreshLayout;      // 动画控件
    private LinearLayout         btnBack;                // 返回
    private ImageButton          btnCreate;              // 创建
    private LinearLayout         btnType;                // 选择类型
    private LinearLayout         btnSort;                // 选择排序
    private RecyclerView         rvDiscuss;              // 帖子列表
    private TextView             tvType;                 // 类型
    private TextView             tvSort;                 // 排序
    private ImageView            ivType;                 // 类型图标
    private ImageView            ivSort;                 // 排序图标

    /**
     * Order matters: positions 0, 1 and 2 are the cases of the switch in the type picker's
     * callback.
     */
    private ArrayList<BookCategoryModel> typeList;                       // 类型
    /**
     * Positions 0 and 1 become order values 0 and 1, and position 2 becomes order 3.
     */
    private ArrayList<BookCategoryModel> sortList;                       // 排序
    /**
     * Shared with HelpAdapter and with the click, scroll, response and broadcast handlers, so
     * every change to it must be followed by notifyDataSetChanged.
     */
    private ArrayList<TopicModel>        dataList;                       // 数据
    private HelpAdapter helpAdapter;

    private int    sectionid = 2;                                       // 版块
    private int    good      = 0;                                       // 0全部 1精品
    /**
     * Sent as is in the request and used as part of the cache key, so each sort gets its own cache
     * entry.
     */
    private int    order     = 0;                                       // 排序 0最新 1最多回复 3最多鲜花
    /**
     * Empty unless the third type entry is chosen and the user is logged in. It is also part of
     * the cache key.
     */
    private String userid    = "";                                      // 我的互助贴

    /**
     * The position tapped for an egg, stored because the response listener receives no position.
     * The value -1 means none.
     */
    private int eggIndex   = -1;
    /**
     * The position tapped for a flower, read back by responseListener5 after the request returns.
     */
    private int flowerIndex = -1;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);

        // The views must exist first, because initData attaches the adapter to rvDiscuss and posts
        // to swipeRefreshLayout, and setListener uses both the views and the lists built in
        // initData.
        initView();
        initData();
        setListener();
        // Registered here and unregistered in onDestroy, so flower and egg broadcasts reach this
        // screen for its whole life.
        initRegisterBroadcast();
    }

    /**
     * 初始化UI控件
     */
    private void initView()
    {
        btnBack = (LinearLayout) findViewById(R.id.help_btn_back);
        btnType = (LinearLayout) findViewById(R.id.help_ll_type);
        btnSort = (LinearLayout) findViewById(R.id.help_ll_sort);
        tvType = (TextView) findViewById(R.id.help_tv_type);
        ivType = (ImageView) findViewById(R.id.help_iv_type);
        tvSort = (TextView) findViewById(R.id.help_tv_sort);
        ivSort = (ImageView) findViewById(R.id.help_iv_sort);
        btnCreate = (ImageButton) findViewById(R.id.help_btn_create);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.help_swipe_container);
        rvDiscuss = (RecyclerView) findViewById(R.id.help_rv_book);

        // Builds a vertical list and adds a gray divider between items. The divider takes the
        // layout manager's orientation, so changing the orientation changes both.
        layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        layoutManager.scrollToPosition(0);
        rvDiscuss.setLayoutManager(layoutManager);
        // Tells the RecyclerView that item changes do not change its own size, so it need not redo
        // its layout on each update.
        rvDiscuss.setHasFixedSize(true);
        rvDiscuss.addItemDecoration(new DividerItemDecoration(this, layoutManager.getOrientation(), getResources()
            .getColor(R.color.gray_230_230_230)));

        // Sets the color of the pull-to-refresh spinner.
        swipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.red_240_40_40));
    }

    /**
     * 初始化数据
     */
    private void initData()
    {
        // The display names here are also matched against tvType and tvSort to find the selected
        // index, so the names and the order of the entries must stay in step with the labels and
        // the switch cases.
        typeList = new ArrayList<BookCategoryModel>();
        BookCategoryModel bcm = new BookCategoryModel();
        bcm.setSortName("全部");
        typeList.add(bcm);

        BookCategoryModel bcm1 = new BookCategoryModel();
        bcm1.setSortName("精品");
        typeList.add(bcm1);

        BookCategoryModel bcm2 = new BookCategoryModel();
        bcm2.setSortName("我的互助贴");
        typeList.add(bcm2);

        sortList = new ArrayList<BookCategoryModel>();
        BookCategoryModel bcm3 = new BookCategoryModel();
        bcm3.setSortName("最新发布");
        sortList.add(bcm3);

        BookCategoryModel bcm4 = new BookCategoryModel();
        bcm4.setSortName("最多回复");
        sortList.add(bcm4);

        BookCategoryModel bcm6 = new BookCategoryModel();
        bcm6.setSortName("最多鲜花");
        sortList.add(bcm6);

        dataList = new ArrayList<>();
        // The adapter holds the same dataList instance, so later clear and addAll calls on
        // dataList show up in it after a notify.
        helpAdapter = new HelpAdapter(dataList, this);
        helpAdapter.setShowHeader(true);
        helpAdapter.setItemClickListener(new RecyclerViewBaseAdapter.RecyclerViewItemClickListener()
        {
            @Override
            public void ItemClick(RecyclerView.ViewHolder view, int position)
            {
                Intent intent = new Intent(HelpActivity.this, HelpDetailActivity.class);
                // The cast means TopicModel must be Parcelable, or putExtra fails with a
                // ClassCastException.
                intent.putExtra("topic", (Parcelable)dataList.get(position));
                startActivity(intent);
            }
        });

        helpAdapter.setDeleteOnClickListener(new RecyclerViewBaseAdapter.RecyclerViewItemClickListener()
        {
            @Override
            public void ItemClick(RecyclerView.ViewHolder view, final int position)
            {
                deleteDynamic(position);
            }
        });

        helpAdapter.setEggsOnClickListener(new RecyclerViewBaseAdapter.RecyclerViewItemClickListener()
        {
            @Override
            public void ItemClick(RecyclerView.ViewHolder view, int position)
            {
                // The position is stored before the network check, so it is overwritten by the
                // latest tap even when no request is sent.
                eggIndex = position;
                if (NetUtil.NET_ISCONNECT)
                {
                    eggs(position);
                }
                else
                {
                    swipeRefreshLayout.setRefreshing(false);
                    showToast(NetUtil.NET_TIPS);
                }
            }
        });

        helpAdapter.setFlowerOnClickListener(new RecyclerViewBaseAdapter.RecyclerViewItemClickListener()
        {
            @Override
            public void ItemClick(RecyclerView.ViewHolder view, int position)
            {
                // Same pattern as eggs: the position is kept for responseListener5, and when
                // offline the spinner is stopped and a toast is shown.
                flowerIndex = position;
                if (NetUtil.NET_ISCONNECT)
                {
                    flowers(position);
                }
                else
                {
                    swipeRefreshLayout.setRefreshing(false);
                    showToast(NetUtil.NET_TIPS);
                }
            }
        });

        helpAdapter.setShareClickListener(new RecyclerViewBaseAdapter.RecyclerViewItemClickListener()
        {
            @SuppressWarnings("deprecation")
            @Override
            public void ItemClick(RecyclerView.ViewHolder view, int position)
            {
                // Uses the deprecated content ClipboardManager.setText, hence the
                // SuppressWarnings. The text is the same for every item.
                ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                cm.setText(Configuration.getShareText());
                Toast.makeText(HelpActivity.this, "复制成功！去粘贴并分享吧～", Toast.LENGTH_SHORT).show();
            }
        });

        rvDiscuss.setAdapter(helpAdapter);

        // The first load runs from the view's message queue after onCreate returns, not inside
        // initData itself.
        swipeRefreshLayout.post(new Runnable()
        {
            @Override
            public void run()
            {
                loadLocale();
            }
        });
    }

    /**
     * 设置事件监听
     */
    private void setListener()
    {
        btnBack.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });

        btnType.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                CategoryMoreFragmentDialog discussTypeFragmentDialog = new CategoryMoreFragmentDialog();
                // Finds the index of the entry whose name equals the current label, ignoring case.
                // If no name matches, the loop ends on the last index. For example, with three
                // entries and no match, selectIndex ends at 2.
                int selectIndex = -1;
                for (BookCategoryModel bc : typeList)
                {
                    selectIndex++;
                    if (bc.getSortName().equalsIgnoreCase(tvType.getText().toString()))
                    {
                        break;
                    }
                }
                Bundle bundle = new Bundle();
                bundle.putInt("selectIndex", selectIndex);
                // toTop is 91dp converted to pixels for this device and passed to the dialog.
                bundle.putInt("toTop", Util.dip2px(HelpActivity.this, 91f));
                bundle.putParcelableArrayList("cats", typeList);
                discussTypeFragmentDialog.setArguments(bundle);
                discussTypeFragmentDialog.setBookDetaiListener(new BaseDialogFragment.BookDetaiListener()
                {
                    @Override
                    public void BDClick(int type, int position)
                    {
                        // Type 0 means an entry was picked. Any other type only turns the arrow
                        // icon back.
                        if (type == 0)
                        {
                            tvType.setText(typeList.get(position).getSortName());
                            ivType.setImageResource(R.drawable.btn_muchmore1);
                            switch (position)
                            {
                                case 0:
                                    good = 0;
                                    userid = "";
                                    loadLocale();
                                    break;
                                case 1:
                                    good = 1;
                                    userid = "";
                                    loadLocale();
                                    break;
                                // For "my topics" without login, the label is already changed but
                                // userid is not. It is set in onActivityResult once login returns
                                // RESULT_OK with request code 101.
                                case 2:
                                    good = 0;
                                    if (Util.hasLogin(HelpActivity.this))
                                    {
                                        userid = UserManager.getUserId();
                                        loadLocale();
                                    }
                                    else
                                    {
                                        Intent intent = new Intent(HelpActivity.this, LoginActivity.class);
                                        startActivityForResult(intent, 101);
                                    }
                                    break;
                                default:
                                    break;
                            }
                        }
                        else
                        {
                            ivType.setImageResource(R.drawable.btn_muchmore1);
                        }
                    }
                });
                discussTypeFragmentDialog.show(getSupportFragmentManager(), "CategoryMoreFragmentDialog");
                // The arrow icon is switched when the dialog opens and switched back in BDClick,
                // whether an entry was picked or not.
                ivType.setImageResource(R.drawable.btn_muchmore);
            }
        });

        btnSort.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                CategoryMoreFragmentDialog discussTypeFragmentDialog = new CategoryMoreFragmentDialog();
                int selectIndex = -1;
                for (BookCategoryModel bc : sortList)
                {
                    selectIndex++;
                    if (bc.getSortName().equalsIgnoreCase(tvSort.getText().toString()))
                    {
                        break;
                    }
                }
                Bundle bundle = new Bundle();
                bundle.putInt("selectIndex", selectIndex);
                bundle.putInt("toTop", Util.dip2px(HelpActivity.this, 91f));
                bundle.putParcelableArrayList("cats", sortList);
                discussTypeFragmentDialog.setArguments(bundle);
                discussTypeFragmentDialog.setBookDetaiListener(new BaseDialogFragment.BookDetaiListener()
                {
                    @Override
                    public void BDClick(int type, int position)
                    {
                        if (type == 0)
                        {
                            tvSort.setText(sortList.get(position).getSortName());
                            ivSort.setImageResource(R.drawable.btn_muchmore1);
                            // Maps the list position to the order code: 0 to 0, 1 to 1, 2 to 3.
                            if (position == 2)
                            {
                                order = 3;
                            }
                            else
                            {
                                order = position;
                            }
                            // A new order changes the cache key, so loadLocale reads that key's
                            // cache and goes to the server only if the cache is stale.
                            loadLocale();
                        }
                        else
                        {
                            ivSort.setImageResource(R.drawable.btn_muchmore1);
                        }
                    }
                });
                discussTypeFragmentDialog.show(getSupportFragmentManager(), "CategoryMoreFragmentDialog");
                ivSort.setImageResource(R.drawable.btn_muchmore);
            }
        });

        btnCreate.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(HelpActivity.this, HelpCreateActivity.class);
                // Uses the same request code 101 as login, so returning from creating a topic with
                // RESULT_OK also reloads the list from page 1.
                startActivityForResult(intent, 101);
            }
        });

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
        {
            @Override
            public void onRefresh()
            {
                // A pull always goes to the server and ignores the cache age. Offline, the spinner
                // is stopped at once.
                if (NetUtil.NET_ISCONNECT)
                {
                    getHelpList();
                }
                else
                {
                    swipeRefreshLayout.setRefreshing(false);
                    showToast(NetUtil.NET_TIPS);
                }
            }
        });

        rvDiscuss.setOnScrollListener(new RecyclerView.OnScrollListener()
        {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy)
            {
                super.onScrolled(recyclerView, dx, dy);
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState)
            {
                super.onScrollStateChanged(recyclerView, newState);
                // More is loaded only when scrolling stops, the last visible position is the
                // adapter's last item and no refresh is running. For example, with 31 items, the
                // last visible position must be 30.
                int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                if (newState == RecyclerView.SCROLL_STATE_IDLE && lastVisibleItem + 1 == layoutManager.getItemCount()
                        && !swipeRefreshLayout.isRefreshing())
                {
                    // False makes the response append the next page instead of clearing the list.
                    isRefresh = false;
                    if (!isEnd)
                    {
                        if (NetUtil.NET_ISCONNECT)
                        {
                            helpAdapter.SetLoadOver(isEnd);
                            helpAdapter.notifyDataSetChanged();
                            getDiscusses();
                        }
                        else
                        {
                            swipeRefreshLayout.setRefreshing(false);
                            showToast(NetUtil.NET_TIPS);
                        }
                    }
                }
            }
        });
    }

    /**
     * 发送请求获取话题列表，刷新
     */
    private void getHelpList()
    {
        // Reset to 0 because getDiscusses pre-increments, so a refresh always asks for page 1.
        page = 0;
        isRefresh = true;
        swipeRefreshLayout.setRefreshing(true);
        getDiscusses();
    }

    /**
     * 获取话题列表
     */
    private void getDiscusses()
    {
        GetTopicListRequest request = new GetTopicListRequest();
        request.userkey = UserManager.getUserKey();
        request.userid = userid;
        // The page is advanced before the request. The response listener steps it back if the
        // request fails, so a failed load of page 3 leaves page at 2.
        request.page = ++page;
        // Thirty topics per page.
        request.size = 30;
        request.order = order;
        request.sectionid = sectionid;
        request.good = good;
        request.setListener(responseListener);
        request.request(this);
    }

    private ResponseListener responseListener = new ResponseListener()
    {
        @Override
        public void onResponseHandle(ResponseBase response)
        {
            // Every response stops the spinner, whether it came from a pull, a reload or a load of
            // more.
            swipeRefreshLayout.setRefreshing(false);
            GetTopicListResponse reps = (GetTopicListResponse) response;
            if (!reps.isSuccess())
            {
                page--;
            }
            // Taken from the response even when the request failed.
            isEnd = reps.isEndPage;
            if (reps.isSuccess())
            {
                // A refresh replaces the list, and a load of more appends to it.
                if (isRefresh)
                {
                    dataList.clear();
                }

                if (reps.topicList.size() > 0)
                {
                    dataList.addAll(reps.topicList);
                }

                // Saves the time, the list as JSON, the end flag and the page under the current
                // key, so addData can restore the same state, page counter included, on the next
                // visit.
                AppData.saveHelpCacheTime(HelpActivity.this, getKey(), System.currentTimeMillis());
                AppData.saveHelpListCache(HelpActivity.this, getKey(), new Gson().toJson(dataList).toString());
                AppData.saveCacheIsEndPage(HelpActivity.this, getKey(), isEnd);
                AppData.saveCachePage(HelpActivity.this, getKey(), page);
            }
            else if (reps.isKeyUnValid())
            {
                // A cache time of -1 makes the six-hour test in loadLocale true on the next load,
                // which forces a server refresh.
                AppData.saveHelpCacheTime(HelpActivity.this, getKey(), -1);
                keyUnVaild();
            }
            else if (reps.isEditUserInfo())
            {
                AppData.saveHelpCacheTime(HelpActivity.this, getKey(), -1);
                editUserInfo(response.getErrorDesc());
            }
            else if (ResponseBase.ResponseErrorCommUnknown == response.mErrorCode)
            {
                // A communication error only shows a toast. The old cache time is kept, so the
                // cached list is still treated as fresh.
                showToast(NetUtil.NET_TIPS);
            }
            else
            {
                AppData.saveHelpCacheTime(HelpActivity.this, getKey(), -1);
            }
            // Runs on every branch, so the adapter always reflects the latest end flag and list.
            helpAdapter.SetLoadOver(isEnd);
            helpAdapter.notifyDataSetChanged();
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK with request code 101 is handled. Login and topic creation both use 101,
        // and a cancel does nothing.
        switch (resultCode)
        {
            case Activity.RESULT_OK:
                switch (requestCode)
                {
                    case 101:
                        // Compares the label with the third type name, so the user id is set only
                        // when "my topics" was the chosen filter.
                        if (typeList.get(2).getSortName().equals(tvType.getText().toString()))
                        {
                            userid = UserManager.getUserId(); // 登录后的“我的”帖
                        }
                        swipeRefreshLayout.setRefreshing(true);
                        isRefresh = true;
                        // page is set to 0 so getDiscusses requests page 1, and isRefresh makes
                        // the response replace the list.
                        page = 0;
                        getDiscusses();
                        break;

                    default:
                        break;
                }
                break;

            default:
                break;
        }
    }

    /**
     * 删除话题
     */
    private void delete(int index)
    {
        DeleteTopicRequest request = new DeleteTopicRequest();
        request.userkey = UserManager.getUserKey();
        // index is an adapter position from the delete click, passed on through the confirm
        // dialog.
        request.topicid = dataList.get(index).getTopicid();
        request.setListener(responseListener4);
        request.request(this);
    }

    private ResponseListener responseListener4 = new ResponseListener()
    {
        @Override
        public void onResponseHandle(ResponseBase response)
        {
            DeleteTopicResponse reps = (DeleteTopicResponse) response;
            if (reps.isSuccess())
            {
                // After a delete the list is reloaded from page 1 and is not edited in place.
                swipeRefreshLayout.setRefreshing(true);
                isRefresh = true;
                page = 0;
                getDiscusses();
                showToast("已删除");
            }
            else if (reps.isKeyUnValid())
            {
                keyUnVaild();
            }
            else if (reps.isEditUserInfo())
            {
                editUserInfo(response.getErrorDesc());
            }
            else
            {
                // Other failures with a different error code give no feedback.
                if (ResponseBase.ResponseErrorCommUnknown == response.mErrorCode)
                {
                    showToast(NetUtil.NET_TIPS);
                }
            }
        }
    };

    /**
     * 花
     */
    private void flowers(int index)
    {
        TopicEvaluateRequest request = new TopicEvaluateRequest();
        request.userkey = UserManager.getUserKey();
        request.topicid = dataList.get(index).getTopicid();
        request.userid = UserManager.USER.getUserID();
        // Type 0 marks a flower. eggs sends the same request with type 1.
        request.type = 0;
        request.setListener(responseListener5);
        request.request(this);
    }

    private ResponseListener responseListener5 = new ResponseListener()
    {
        @Override
        public void onResponseHandle(ResponseBase response)
        {
            TopicEvaluateResponse reps = (TopicEvaluateResponse) response;
            if (reps.isSuccess())
            {
                // The index is checked against the current list size. If it is in range, the count
                // is raised by one locally and the cache is rewritten. If not, the list is
                // reloaded from page 1.
                if (flowerIndex >= 0 && flowerIndex < dataList.size())
                {
                    // The local count is raised by one instead of reading a count from the server.
                    // For example, 4 flowers become 5.
                    dataList.get(flowerIndex).setFlowercount(dataList.get(flowerIndex).getFlowercount() + 1);
                    helpAdapter.notifyDataSetChanged();
                    AppData.saveHelpListCache(HelpActivity.this, getKey(), new Gson().toJson(dataList).toString());
                }
                else
                {
                    swipeRefreshLayout.setRefreshing(true);
                    isRefresh = true;
                    page = 0;
                    getDiscusses();
                }
                showToast("送鲜花成功");
            }
            else if (reps.isKeyUnValid())
            {
                keyUnVaild();
            }
            else if (reps.isEditUserInfo())
            {
                editUserInfo(response.getErrorDesc());
            }
            else
            {
                if (ResponseBase.ResponseErrorCommUnknown == response.mErrorCode)
                {
                    showToast(NetUtil.NET_TIPS);
                }
            }
        }
    };

    /**
     * 鸡蛋
     */
    private void eggs(int index)
    {
        TopicEvaluateRequest request = new TopicEvaluateRequest();
        request.userkey = UserManager.getUserKey();
        request.topicid = dataList.get(index).getTopicid();
        request.userid = UserManager.USER.getUserID();
        request.type = 1;
        request.setListener(responseListener6);
        request.request(this);
    }

    private ResponseListener responseListener6 = new ResponseListener()
    {
        @Override
        public void onResponseHandle(ResponseBase response)
        {
            // Mirrors responseListener5, but uses eggIndex and the egg count.
            TopicEvaluateResponse reps = (TopicEvaluateResponse) response;
            if (reps.isSuccess())
            {
                if (eggIndex >= 0 && eggIndex < dataList.size())
                {
                    dataList.get(eggIndex).setEggcount(dataList.get(eggIndex).getEggcount() + 1);
                    helpAdapter.notifyDataSetChanged();
                    AppData.saveHelpListCache(HelpActivity.this, getKey(), new Gson().toJson(dataList).toString());
                }
                else
                {
                    swipeRefreshLayout.setRefreshing(true);
                    isRefresh = true;
                    page = 0;
                    getDiscusses();
                }
                showToast("砸鸡蛋成功");
            }
            else if (reps.isKeyUnValid())
            {
                keyUnVaild();
            }
            else if (reps.isEditUserInfo())
            {
                editUserInfo(response.getErrorDesc());
            }
            else
            {
                if (ResponseBase.ResponseErrorCommUnknown == response.mErrorCode)
                {
                    showToast(NetUtil.NET_TIPS);
                }
            }
        }
    };

    /**
     * 删除话题
     */
    void deleteDynamic(final int position)
    {
        TipsFragmentDialog fragmentDialog = new TipsFragmentDialog();
        fragmentDialog.setBookDetaiListener(new BaseDialogFragment.BookDetaiListener()
        {
            @Override
            public void BDClick(int type, int pos)
            {
                // Type 2 from the tips dialog is the confirm button. Any other type closes without
                // deleting.
                if (type == 2)
                {
                    delete(position);
                }
            }
        });
        Bundle bundle = new Bundle();
        bundle.putString("title", "是否删除话题？");
        bundle.putString("sureStr", "确认");
        fragmentDialog.setArguments(bundle);
        fragmentDialog.show(getSupportFragmentManager(), "TipsFragmentDialog");
    }

    /**
     * 加载缓存
     */
    void addData()
    {
        // The list is cleared before parsing, so a missing or unparsable cache leaves the screen
        // empty. The exception is only printed, and the notify inside the try is skipped.
        dataList.clear();
        String json = AppData.helpCache(this, getKey());
        isEnd = AppData.cacheIsEndPage(this, getKey());
        // Restoring the page counter lets a later scroll continue after the last cached page
        // without starting again at page 1.
        page = AppData.cachePage(this, getKey());
        try
        {
            JSONArray ja = new JSONArray(json);
            // Each field is read with a default: 0 for numbers and null for strings, so missing
            // keys in older cache entries do not fail the parse.
            for (int i = 0; i < ja.length(); i++)
            {
                JSONObject jo = ja.getJSONObject(i);
                TopicModel item = new TopicModel();
                item.setEggcount(JsonUtil.getJsonInt(jo, "eggcount", 0));
                item.setFlowercount(JsonUtil.getJsonInt(jo, "flowercount", 0));
                item.setForwardingcount(JsonUtil.getJsonInt(jo, "forwardingcount", 0));
                item.setGood(JsonUtil.getJsonInt(jo, "good", 0));
                item.setGood(JsonUtil.getJsonInt(jo, "good", 0));
                item.setNickname(JsonUtil.getJsonString(jo, "nickname", null));
                item.setPosttime(JsonUtil.getJsonString(jo, "posttime", null));
                item.setReplycount(JsonUtil.getJsonInt(jo, "replycount", 0));
                item.setTitle(JsonUtil.getJsonString(jo, "title", null));
                item.setTop(JsonUtil.getJsonInt(jo, "top", 0));
                item.setTopicid(JsonUtil.getJsonString(jo, "topicid", null));
                item.setType(JsonUtil.getJsonInt(jo, "type", 0));
                item.setUserid(JsonUtil.getJsonString(jo, "userid", null));
                item.setUserimage(JsonUtil.getJsonString(jo, "userimage", null));
                item.setUserlevel(JsonUtil.getJsonInt(jo, "userlevel", 0));
                dataList.add(item);
            }
            // Passes true for cached data, whatever end flag was just read.
            helpAdapter.SetLoadOver(true);
            helpAdapter.notifyDataSetChanged();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private String getKey()
    {
        // Locale.CHINA fixes how %d is formatted, so the key is the same on every device. For
        // example, good 0, order 1 and userid u1 give
        // help_community_section_2_good_0_order_1_userid_u1.
        return String.format(Locale.CHINA, "help_community_section_%d_good_%d_order_%d_userid_%s", sectionid, good,
            order, userid);
    }

    /**
     * 加载本地缓存，并在超过缓存超时时间后更新数据
     */
    private void loadLocale()
    {
        addData();
        // The limit is 6 × 60 × 60 × 1000 = 21,600,000 ms, which is six hours. A time saved as -1
        // always passes the test.
        if (System.currentTimeMillis() - AppData.helpCacheTime(this, getKey()) > 6 * 60 * 60 * 1000)
        {
            getHelpList();
        }
    }

    private BroadcastReceiver broadcastReceiver;

    /**
     * 注册广播
     */
    private void initRegisterBroadcast()
    {
        broadcastReceiver = new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                // Both actions carry the topic id in the "id" extra. A null id is ignored.
                if (intent.getAction().equalsIgnoreCase("com.velvilia.book.eggs"))
                {
                    String id = intent.getStringExtra("id");
                    if (id != null)
                    {
                        // Only the first topic whose id matches, ignoring case, is changed. If no
                        // topic matches, the adapter is still notified and the list is written
                        // again.
                        for (TopicModel item : dataList)
                        {
                            if (item.getTopicid().equalsIgnoreCase(id))
                            {
                                item.setEggcount(item.getEggcount() + 1);
                                break;
                            }
                        }
                        helpAdapter.notifyDataSetChanged();
                        // Writes the updated list through AppData under the current filter key.
                        AppData.saveDisscussListCache(HelpActivity.this, getKey(), new Gson().toJson(dataList)
                            .toString());
                    }
                }
                else if (intent.getAction().equalsIgnoreCase("com.velvilia.book.flowers"))
                {
                    String id = intent.getStringExtra("id");
                    if (id != null)
                    {
                        for (TopicModel item : dataList)
                        {
                            if (item.getTopicid().equalsIgnoreCase(id))
                            {
                                item.setFlowercount(item.getFlowercount() + 1);
                                break;
                            }
                        }
                        helpAdapter.notifyDataSetChanged();
                        AppData.saveDisscussListCache(HelpActivity.this, getKey(), new Gson().toJson(dataList)
                            .toString());
                    }
                }
            }
        };
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.velvilia.book.eggs");
        intentFilter.addAction("com.velvilia.book.flowers");
        registerReceiver(broadcastReceiver, intentFilter);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        if (broadcastReceiver != null)
        {
            try
            {
                // Caught because unregisterReceiver throws IllegalArgumentException for a receiver
                // that is not registered.
                unregisterReceiver(broadcastReceiver);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }
}
