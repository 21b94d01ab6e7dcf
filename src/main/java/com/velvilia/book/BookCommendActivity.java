/*
 * Shows a paged, pull-to-refresh list of book commentaries that can be filtered by a type menu
 * (all, featured, own posts) and a sort menu, with a local cache for each filter combination.
 * onCreate runs initView, initData, setListener and initBroadCast in that order. initData builds
 * the menu lists, wires the adapter callbacks and posts loadLocale, which restores cached rows,
 * page and end flag under the key from getKey and refetches when the saved time is more than six
 * hours old. Every list fetch goes through getComments, and its shared listener replaces or
 * appends rows and writes them back to the cache. Flower, egg and delete actions, whether tapped
 * here or received as broadcasts, edit dataList in place and re-save it.
 */
package com.velvilia.book;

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
import com.velvilia.book.adapter.BookCommendAdapter;
import com.velvilia.book.adapter.DividerItemDecoration;
import com.velvilia.book.adapter.RecyclerViewBaseAdapter;
import com.velvilia.book.dialog.BaseDialogFragment;
import com.velvilia.book.dialog.CategoryMoreFragmentDialog;
import com.velvilia.book.dialog.TipsFragmentDialog;
import com.velvilia.book.manager.UserManager;
import com.velvilia.book.model.BookCategoryModel;
import com.velvilia.book.model.BookCommendModel;
import com.velvilia.book.model.BooksModel;
import com.velvilia.book.model.UserModel;
import com.velvilia.book.transport.BookCommendEvaluateRequest;
import com.velvilia.book.transport.BookCommendEvaluateResponse;
import com.velvilia.book.transport.DeleteBookCommondsRequest;
import com.velvilia.book.transport.DeleteBookCommondsResponse;
import com.velvilia.book.transport.GetBookCommentListRequest;
import com.velvilia.book.transport.GetBookCommentListResponse;
import com.velvilia.book.transport.GetBookSortRequest;
import com.velvilia.book.transport.GetBookSortResponse;
import com.velvilia.book.transport.ResponseBase;
import com.velvilia.book.transport.ResponseListener;
import com.velvilia.book.util.JsonUtil;
import com.velvilia.book.util.NetUtil;
import com.velvilia.book.util.Util;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class BookCommendActivity extends SystemBarActivity {
    private LinearLayout btnBack;
    private LinearLayout btnType;
    private LinearLayout btnSort;
    private LinearLayout btnStyle;
    private ImageButton btnCreate;
    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView rvDiscuss;
    private LinearLayoutManager layoutManager;
    private TextView tvType;
    private ImageView ivType;
    private TextView tvSort;
    private ImageView ivSort;
    private TextView tvStyle;
    private ImageView ivStyle;
    private BookCommendAdapter discussesAdapter;
    private int good = 0;//0：全部，1：精品
    /**
     * Only 0, 1 and 3 are ever stored here: the sort menu callback turns its third entry (position
     * 2) into 3, and other positions map directly.
     */
    private int order = 0;//0：最新发布，1：最多回复，3：最多鲜花
    /**
     * Empty means posts from every user. A user id limits the list to that user's posts. The value
     * is sent with each list request and is part of the cache key.
     */
    private String userid = "";
    /**
     * Not reassigned anywhere in this class, so each list request sends an empty book id.
     */
    private String bookid = "";
    /**
     * Not reassigned in this class. "0" matches the sort id given to the first entry of styleList.
     */
    private String categoryid = "0";
    /**
     * Row positions recorded when a button is tapped. The reply listeners range-check them against
     * dataList before use, because the list may have changed while the request was in flight.
     */
    private int eggIndex = -1;
    private int flowerIndex = -1;
    private int deleteIndex = -1;
    /**
     * Number of the last page loaded. getComments pre-increments it, so 0 means the next request
     * asks for page 1. loadLocale restores it from the cache, and a failed reply decrements it
     * again.
     */
    private int page;
    /**
     * Handed to BookCommendAdapter in initData. Every edit made here is followed by
     * notifyDataSetChanged, and the whole list is serialized with Gson into the cache.
     */
    private ArrayList<BookCommendModel> dataList;
    /**
     * Taken from the "user" extra. When it is non-null, type-menu choices never change userid;
     * they only switch the featured flag.
     */
    private UserModel user;
    /**
     * Lists shown by CategoryMoreFragmentDialog. The current choice is found by comparing each
     * entry's name with the matching label text.
     */
    private ArrayList<BookCategoryModel> styleList;
    private ArrayList<BookCategoryModel> typeList;
    private ArrayList<BookCategoryModel> sortList;
    /**
     * Registered in initBroadCast and unregistered in onDestroy.
     */
    private BroadcastReceiver broadcastReceiver;//广播接收器

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_commend);
        // initView must run first, because initData writes tvType and attaches the adapter and a
        // posted task to views found there.
        initView();
        initData();
        setListener();
        initBroadCast();
    }

    private void initView() {
        btnBack = (LinearLayout) findViewById(R.id.book_commend_btn_back);
        btnType = (LinearLayout) findViewById(R.id.book_commend_ll_type);

        btnSort = (LinearLayout) findViewById(R.id.book_commend_ll_sort);

        btnStyle = (LinearLayout) findViewById(R.id.book_commend_ll_style);

        tvType = (TextView) findViewById(R.id.book_commend_tv_type);
        ivType = (ImageView) findViewById(R.id.book_commend_iv_type);

        tvSort = (TextView) findViewById(R.id.book_commend_tv_sort);
        ivSort = (ImageView) findViewById(R.id.book_commend_iv_sort);

        tvStyle = (TextView) findViewById(R.id.book_commend_tv_style);
        ivStyle = (ImageView) findViewById(R.id.book_commend_iv_style);

        btnCreate = (ImageButton) findViewById(R.id.book_commend_btn_create);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.book_commend_swipe_container);
        rvDiscuss = (RecyclerView) findViewById(R.id.book_commend_rv_book);
        layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        layoutManager.scrollToPosition(0);
        rvDiscuss.setLayoutManager(layoutManager);
        // Declares that adapter changes do not change the RecyclerView's own size, so updates need
        // no full relayout of the parent.
        rvDiscuss.setHasFixedSize(true);
        // Draws a divider between rows that follows the layout manager's vertical orientation.
        rvDiscuss.addItemDecoration(new DividerItemDecoration(this, layoutManager.getOrientation(), getResources().getColor(R.color.gray_230_230_230)));
        swipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.red_240_40_40));
    }

    private void initData() {
        user = getIntent().getParcelableExtra("user");
        // A launch with a non-blank user id starts filtered to that user's posts, and the type
        // label shows the third menu entry to match.
        if (user != null) {
            userid = user.getUserID();
            if (userid.trim().length() > 0) {
                tvType.setText("我的讨论贴");
            }
        }
        // Entry order matters: btnType's callback maps positions 0, 1 and 2 to good and userid,
        // and onActivityResult reads index 2 by position.
        typeList = new ArrayList<>();
        BookCategoryModel bcm = new BookCategoryModel();
        bcm.setSortName("全部");
        typeList.add(bcm);
        bcm = new BookCategoryModel();
        bcm.setSortName("精品");
        typeList.add(bcm);
        bcm = new BookCategoryModel();
        bcm.setSortName("我的讨论贴");
        typeList.add(bcm);

        // Positions 0, 1 and 2 become order values 0, 1 and 3 in btnSort's callback.
        sortList = new ArrayList<>();
        bcm = new BookCategoryModel();
        bcm.setSortName("最新发布");
        sortList.add(bcm);
        bcm = new BookCategoryModel();
        bcm.setSortName("最多回复");
        sortList.add(bcm);
        bcm = new BookCategoryModel();
        bcm.setSortName("最多鲜花");
        sortList.add(bcm);

        // Starts with an "all types" entry whose id is "0". Server categories are appended when
        // getSortList's reply arrives, so the menu may show only this entry until then.
        styleList = new ArrayList<>();
        bcm = new BookCategoryModel();
        bcm.setSortID("0");
        bcm.setSortName("全部类型");
        styleList.add(bcm);
        getSortList();

        dataList = new ArrayList<>();
        discussesAdapter = new BookCommendAdapter(dataList, this);
        // The adapter is told to render a header row along with the data rows.
        discussesAdapter.setShowHeader(true);


        //条目点击
        discussesAdapter.setItemClickListener(new RecyclerViewBaseAdapter.RecyclerViewItemClickListener() {
            @Override
            public void ItemClick(RecyclerView.ViewHolder view, int position) {
                // Builds a minimal book from the tapped row (id, name, score 0) so the detail
                // screen gets a book alongside the commentary.
                BooksModel book = new BooksModel();
                BookCommendModel bcm = dataList.get(position);
                book.setBookId(bcm.getBookid());
                book.setBookName(bcm.getBookname());
                book.setScore(0);

                Intent intent = new Intent(BookCommendActivity.this, BookCommendDetailActivity.class);
                // Cast selects the Parcelable overload of putExtra for the model.
                intent.putExtra("commend", (Parcelable) dataList.get(position));
                intent.putExtra("book", book);
                startActivity(intent);
            }
        });
        //删除
        discussesAdapter.setDeleteOnClickListener(new RecyclerViewBaseAdapter.RecyclerViewItemClickListener() {
            @Override
            public void ItemClick(RecyclerView.ViewHolder view, int position) {
                // Stored before the confirm dialog opens. responseListener4 removes whatever row
                // this index holds when the reply comes, so a later delete tap overwrites it.
                deleteIndex = position;
                // Reads a static connectivity flag. When it is false, no request is sent, any
                // refresh spinner is stopped and the offline tip is shown.
                if (NetUtil.NET_ISCONNECT) {
                    deleteDynamic(position);
                } else {
                    swipeRefreshLayout.setRefreshing(false);
                    showToast(NetUtil.NET_TIPS);
                }
            }
        });
        //砸鸡蛋
        discussesAdapter.setEggsOnClickListener(new RecyclerViewBaseAdapter.RecyclerViewItemClickListener() {
            @Override
            public void ItemClick(RecyclerView.ViewHolder view, int position) {
                // Same pattern as delete: the index is kept for responseListener6, which
                // increments the egg count of that row on success.
                eggIndex = position;
                if (NetUtil.NET_ISCONNECT) {
                    eggs(position);
                } else {
                    swipeRefreshLayout.setRefreshing(false);
                    showToast(NetUtil.NET_TIPS);
                }
            }
        });
        //送鲜花
        discussesAdapter.setFlowerOnClickListener(new RecyclerViewBaseAdapter.RecyclerViewItemClickListener() {
            @Override
            public void ItemClick(RecyclerView.ViewHolder view, int position) {
                // Kept for responseListener5, which increments the flower count of that row on
                // success.
                flowerIndex = position;
                if (NetUtil.NET_ISCONNECT) {
                    flowers(position);

                } else {
                    swipeRefreshLayout.setRefreshing(false);
                    showToast(NetUtil.NET_TIPS);
                }
            }
        });


        discussesAdapter.setShareClickListener(new RecyclerViewBaseAdapter.RecyclerViewItemClickListener() {
            @Override
            public void ItemClick(RecyclerView.ViewHolder view, int position) {
                //获取剪贴板管理器并复制分享文案
                ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                cm.setText(Configuration.getShareText());
                Toast.makeText(BookCommendActivity.this, "复制成功！去粘贴并分享吧～", Toast.LENGTH_SHORT).show();
            }
        });
        rvDiscuss.setAdapter(discussesAdapter);
        // Posted to the view's queue so it runs after onCreate finishes and the layout is
        // attached. getCommentsList's setRefreshing(true) can then show the spinner.
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                loadLocale();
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

        btnType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CategoryMoreFragmentDialog discussTypeFragmentDialog = new CategoryMoreFragmentDialog();
                // Counts up to the first entry whose name matches the label, ignoring case.
                // Example: label "精品" stops at 1. If nothing matches, the loop ends at the last
                // index, 2 for this three-entry list.
                int selectIndex = -1;
                for (BookCategoryModel bc : typeList) {
                    selectIndex++;
                    if (bc.getSortName().equalsIgnoreCase(tvType.getText().toString())) {
                        break;
                    }
                }
                Bundle bundle = new Bundle();
                bundle.putInt("selectIndex", selectIndex);
                // 91 dp converted to pixels for the dialog's "toTop" argument.
                bundle.putInt("toTop", Util.dip2px(BookCommendActivity.this, 91));
                bundle.putParcelableArrayList("cats", typeList);
                discussTypeFragmentDialog.setArguments(bundle);
                discussTypeFragmentDialog.setBookDetaiListener(new BaseDialogFragment.BookDetaiListener() {
                    @Override
                    public void BDClick(int type, int position) {
                        // Type 0 is a selection. Any other type only restores the closed arrow
                        // icon set back at the end of onClick.
                        if (type == 0) {
                            tvType.setText(typeList.get(position).getSortName());
                            ivType.setImageResource(R.drawable.btn_muchmore1);
                            // Launched for a given user, userid stays fixed, so each entry only
                            // switches good. Picking "all" still lists that user's posts.
                            if (user != null) {
                                switch (position) {
                                    case 0:
                                        good = 0;
                                        break;
                                    case 1:
                                        good = 1;
                                        break;
                                    case 2:
                                        good = 0;
                                        break;
                                }
                                // Reloads from the cache slot of the new key, and refetches if
                                // that slot is stale.
                                loadLocale();
                            } else {
                                switch (position) {
                                    case 0:
                                        good = 0;
                                        // Clearing userid widens the list back to all users, which
                                        // also changes the cache key.
                                        userid = "";
                                        loadLocale();
                                        break;
                                    case 1:
                                        good = 1;
                                        userid = "";
                                        loadLocale();
                                        break;
                                    case 2:
                                        good = 0;
                                        // The label already reads "my posts" at this point. If
                                        // there is no login, LoginActivity opens with request code
                                        // 101, and onActivityResult fills userid and reloads after
                                        // a successful login.
                                        if (Util.hasLogin(BookCommendActivity.this)) {
                                            userid = UserManager.getUserId();
                                            loadLocale();
                                        } else {
                                            Intent intent = new Intent(BookCommendActivity.this, LoginActivity.class);
                                            startActivityForResult(intent, 101);
                                        }
                                        break;
                                }
                            }

                        } else {
                            ivType.setImageResource(R.drawable.btn_muchmore1);
                        }
                    }
                });
                discussTypeFragmentDialog.show(getSupportFragmentManager(), "CategoryMoreFragmentDialog");
                // Switches to the open-arrow icon while the dialog is up. Both callback branches
                // switch it back.
                ivType.setImageResource(R.drawable.btn_muchmore);
            }
        });

        btnSort.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CategoryMoreFragmentDialog discussTypeFragmentDialog = new CategoryMoreFragmentDialog();
                // Same name-matching search as the type menu. Example: label "最多回复" gives index 1.
                int selectIndex = -1;
                for (BookCategoryModel bc : sortList) {
                    selectIndex++;
                    if (bc.getSortName().equalsIgnoreCase(tvSort.getText().toString())) {
                        break;
                    }
                }
                Bundle bundle = new Bundle();
                bundle.putInt("selectIndex", selectIndex);
                bundle.putInt("toTop", Util.dip2px(BookCommendActivity.this, 91));
                bundle.putParcelableArrayList("cats", sortList);
                discussTypeFragmentDialog.setArguments(bundle);
                discussTypeFragmentDialog.setBookDetaiListener(new BaseDialogFragment.BookDetaiListener() {
                    @Override
                    public void BDClick(int type, int position) {
                        if (type == 0) {
                            tvSort.setText(sortList.get(position).getSortName());
                            ivSort.setImageResource(R.drawable.btn_muchmore1);
                            //“最多鲜花”对应 order 3
                            if (position == 2) {
                                order = 3;
                            } else {
                                order = position;
                            }
                            // order is now part of getKey, so this reads the cache slot for the
                            // new sort.
                            loadLocale();
                        } else {
                            ivSort.setImageResource(R.drawable.btn_muchmore1);
                        }
                    }
                });
                discussTypeFragmentDialog.show(getSupportFragmentManager(), "CategoryMoreFragmentDialog");
                ivSort.setImageResource(R.drawable.btn_muchmore);
            }
        });

        btnStyle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CategoryMoreFragmentDialog discussTypeFragmentDialog = new CategoryMoreFragmentDialog();
                // Finds the current style entry by name. Until the categories arrive, only index 0
                // can match.
                int selectIndex = -1;
                for (BookCategoryModel bc : styleList) {
                    selectIndex++;
                    if (bc.getSortName().equalsIgnoreCase(tvStyle.getText().toString())) {
                        break;
                    }
                }
                Bundle bundle = new Bundle();
                bundle.putInt("selectIndex", selectIndex);
                bundle.putInt("toTop", Util.dip2px(BookCommendActivity.this, 91));
                bundle.putParcelableArrayList("cats", styleList);
                discussTypeFragmentDialog.setArguments(bundle);
                discussTypeFragmentDialog.setBookDetaiListener(new BaseDialogFragment.BookDetaiListener() {
                    @Override
                    public void BDClick(int type, int position) {
                        if (type == 0) {
                            tvStyle.setText(styleList.get(position).getSortName());
                            ivStyle.setImageResource(R.drawable.btn_muchmore1);
                        } else {
                            ivStyle.setImageResource(R.drawable.btn_muchmore1);
                        }
                    }
                });
                discussTypeFragmentDialog.show(getSupportFragmentManager(), "CategoryMoreFragmentDialog");
                ivStyle.setImageResource(R.drawable.btn_muchmore);
            }
        });

        btnCreate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(BookCommendActivity.this, BookCommendCreateSelectBookActivity.class);
                startActivity(intent);
            }
        });

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Resets to page 0 with isRefresh set, so the reply replaces the rows instead of
                // appending.
                if (NetUtil.NET_ISCONNECT) {
                    isRefresh = true;
                    page = 0;
                    getCommentsList();
                } else {
                    swipeRefreshLayout.setRefreshing(false);
                    showToast(NetUtil.NET_TIPS);
                }
            }
        });

        rvDiscuss.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Paging trigger: scrolling has stopped, the adapter's last row is on screen
                // (lastVisibleItem + 1 equals the item count, counting any header or footer rows),
                // and no refresh is running.
                int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                if (newState == RecyclerView.SCROLL_STATE_IDLE
                        && lastVisibleItem + 1 == layoutManager.getItemCount()
                        && !swipeRefreshLayout.isRefreshing()) {
                    // Cleared so the reply appends to dataList rather than clearing it.
                    isRefresh = false;
                    if (!isEnd) {
                        // Passes false here, since the branch runs only while more pages remain,
                        // and redraws before the request goes out.
                        discussesAdapter.SetLoadOver(isEnd);
                        discussesAdapter.notifyDataSetChanged();
                        getComments();
                    }
                }
            }
        });
    }

    /**
     * Full reload from page 1 with the spinner shown. Used by refresh, login return, failed index
     * checks, the "add" broadcast and stale caches.
     */
    private void getCommentsList() {
        swipeRefreshLayout.setRefreshing(true);
        isRefresh = true;
        page = 0;
        getComments();
    }

    private void getComments() {
        GetBookCommentListRequest request = new GetBookCommentListRequest();
        request.userkey = UserManager.getUserKey();
        request.userid = userid;
        request.bookid = bookid;
        request.good = good;
        request.order = order;
        request.categoryid = categoryid;
        // Pre-increment: page 0 sends 1 and leaves page at 1. A failed reply decrements it, so the
        // next scroll retries the same page.
        request.page = ++page;
        request.size = 30;
        // All list requests share one listener. Whether the rows are replaced or appended depends
        // on isRefresh when the reply arrives.
        request.setListener(responseListener);
        request.request(this);
    }

    private ResponseListener responseListener = new ResponseListener() {
        @Override
        public void onResponseHandle(ResponseBase responseBase) {
            swipeRefreshLayout.setRefreshing(false);
            GetBookCommentListResponse reps = (GetBookCommentListResponse) responseBase;
            if (!reps.isSuccess()) {
                // Undoes the increment from getComments so the failed page is requested again.
                page--;
            }
            // Read before the success check, so it is updated on failures too.
            isEnd = reps.isEndPage;
            if (reps.isSuccess()) {
                // A refresh reply replaces the list. A load-more reply appends, and an empty page
                // adds nothing.
                if (isRefresh) {
                    dataList.clear();
                }
                if (reps.bookCommentList.size() > 0)
                    dataList.addAll(reps.bookCommentList);
                // Saves time, full list, end flag and page under the current key, so loadLocale
                // can restore exactly this position later.
                AppData.saveBookCommandCacheTime(BookCommendActivity.this,getKey(),System.currentTimeMillis());
                AppData.saveBookCommandListCache(BookCommendActivity.this,getKey(),new Gson().toJson(dataList).toString());
                AppData.saveCacheIsEndPage(BookCommendActivity.this,getKey(),isEnd);
                AppData.saveCachePage(BookCommendActivity.this,getKey(),page);
            } else if (reps.isKeyUnValid()) {
                // A time of -1 makes the age check in loadLocale exceed six hours on the next
                // load, forcing a fetch for this key.
                AppData.saveBookCommandCacheTime(BookCommendActivity.this,getKey(),-1L);
                BookCommendActivity.this.keyUnVaild();
            } else if (reps.isEditUserInfo()) {
                AppData.saveBookCommandCacheTime(BookCommendActivity.this,getKey(),-1L);
                editUserInfo(responseBase.getErrorDesc());
            } else if (ResponseBase.ResponseErrorCommUnknown == responseBase.mErrorCode) {
                showToast(NetUtil.NET_TIPS);
            }else{
                AppData.saveBookCommandCacheTime(BookCommendActivity.this,getKey(),-1L);
            }
            // Runs for every outcome, so the footer state and rows redraw even after a failure.
            discussesAdapter.SetLoadOver(isEnd);
            discussesAdapter.notifyDataSetChanged();
        }
    };

    /**
     * Sends the id of the row at index. The reply goes to responseListener4, which works from
     * deleteIndex rather than this argument.
     */
    private void delete(int index) {
        DeleteBookCommondsRequest request = new DeleteBookCommondsRequest();
        request.userkey = UserManager.getUserKey();
        request.bookcommentid = dataList.get(index).getBookcommentid();
        request.setListener(responseListener4);
        request.request(this);
    }

    private ResponseListener responseListener4 = new ResponseListener() {
        @Override
        public void onResponseHandle(ResponseBase responseBase) {
            DeleteBookCommondsResponse reps = (DeleteBookCommondsResponse) responseBase;
            if (reps.isSuccess()) {
                // Removes the row locally and re-saves the cache. If the index no longer fits the
                // list, the whole list is reloaded from page 1 instead.
                if (deleteIndex >= 0 && deleteIndex < dataList.size()) {
                    dataList.remove(deleteIndex);
                    discussesAdapter.notifyDataSetChanged();
                    AppData.saveBookCommandListCache(BookCommendActivity.this,getKey(),new Gson().toJson(dataList).toString());
                } else {
                    swipeRefreshLayout.setRefreshing(true);
                    isRefresh = true;
                    page = 0;
                    getCommentsList();
                }
                showToast("已删除");
            } else if (reps.isKeyUnValid()) {
                BookCommendActivity.this.keyUnVaild();
            } else if (reps.isEditUserInfo()) {
                editUserInfo(responseBase.getErrorDesc());
            } else if (ResponseBase.ResponseErrorCommUnknown == responseBase.mErrorCode) {
                showToast(NetUtil.NET_TIPS);
            } else {
                showToast(responseBase.mErrorDesc);
            }
        }
    };

    /**
     * Type 0 evaluates the commentary with a flower. eggs sends the same request with type 1.
     */
    private void flowers(int index) {
        BookCommendEvaluateRequest request = new BookCommendEvaluateRequest();
        request.userkey = UserManager.getUserKey();
        request.bookcommentid = dataList.get(index).getBookcommentid();
        request.userid = UserManager.USER.getUserID();
        request.type = 0;
        request.setListener(responseListener5);
        request.request(this);
    }

    private ResponseListener responseListener5 = new ResponseListener() {
        @Override
        public void onResponseHandle(ResponseBase responseBase) {
            BookCommendEvaluateResponse reps = (BookCommendEvaluateResponse) responseBase;
            if (reps.isSuccess()) {
                if (flowerIndex >= 0 && flowerIndex < dataList.size()) {
                    // Mirrors the server change locally by adding one, so no reload is needed.
                    // Example: 4 flowers shows 5.
                    dataList.get(flowerIndex).setFlowercount(dataList.get(flowerIndex).getFlowercount() + 1);
                    discussesAdapter.notifyDataSetChanged();
                    AppData.saveBookCommandListCache(BookCommendActivity.this,getKey(),new Gson().toJson(dataList).toString());
                } else {
                    swipeRefreshLayout.setRefreshing(true);
                    isRefresh = true;
                    page = 0;
                    getCommentsList();
                }
                showToast("送鲜花成功");
            } else if (reps.isKeyUnValid()) {
                BookCommendActivity.this.keyUnVaild();
            } else if (reps.isEditUserInfo()) {
                editUserInfo(responseBase.getErrorDesc());
            } else if (ResponseBase.ResponseErrorCommUnknown == responseBase.mErrorCode) {
                showToast(NetUtil.NET_TIPS);
            } else {
                showToast(responseBase.mErrorDesc);
            }
        }
    };

    private void eggs(int index) {
        BookCommendEvaluateRequest request = new BookCommendEvaluateRequest();
        request.userkey = UserManager.getUserKey();
        request.bookcommentid = dataList.get(index).getBookcommentid();
        request.userid = UserManager.USER.getUserID();
        request.type = 1;
        request.setListener(responseListener6);
        request.request(this);
    }

    private ResponseListener responseListener6 = new ResponseListener() {
        @Override
        public void onResponseHandle(ResponseBase responseBase) {
            BookCommendEvaluateResponse reps = (BookCommendEvaluateResponse) responseBase;
            if (reps.isSuccess()) {
                if (eggIndex >= 0 && eggIndex < dataList.size()) {
                    // Adds one egg to the row locally and re-saves the cache, rather than
                    // refetching.
                    dataList.get(eggIndex).setEggcount(dataList.get(eggIndex).getEggcount() + 1);
                    discussesAdapter.notifyDataSetChanged();
                    AppData.saveBookCommandListCache(BookCommendActivity.this,getKey(),new Gson().toJson(dataList).toString());
                } else {
                    swipeRefreshLayout.setRefreshing(true);
                    isRefresh = true;
                    page = 0;
                    getCommentsList();
                }
                showToast("砸鸡蛋成功");
            } else if (reps.isKeyUnValid()) {
                BookCommendActivity.this.keyUnVaild();
            } else if (reps.isEditUserInfo()) {
                editUserInfo(responseBase.getErrorDesc());
            } else if (ResponseBase.ResponseErrorCommUnknown == responseBase.mErrorCode) {
                showToast(NetUtil.NET_TIPS);
            } else {
                showToast(responseBase.mErrorDesc);
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a RESULT_OK from request 101, the login screen, is handled.
        switch (resultCode) {
            case RESULT_OK:
                switch (requestCode) {
                    case 101:
                        // Switches to the logged-in user's posts only if the type label still
                        // shows the third menu entry. Either way the list is reloaded from page 1.
                        if (typeList.get(2).getSortName().equals(tvType.getText().toString())) {
                            userid = UserManager.getUserId(); // 登录后的“我的”帖
                        }
                        getCommentsList();
                        break;
                }
                break;
        }
    }

    private void getSortList() {
        GetBookSortRequest request = new GetBookSortRequest();
        // Sends an empty key when the current user has none.
        request.userkey = UserManager.USER.getUserKey() == null ? "" : UserManager.USER.getUserKey();
        request.sex = 1;
        request.setListener(sortResponseListener);
        request.request(this);
    }

    private ResponseListener sortResponseListener = new ResponseListener() {
        @Override
        public void onResponseHandle(ResponseBase responseBase) {
            GetBookSortResponse reps = (GetBookSortResponse) responseBase;
            if (reps.isSuccess()) {
                // Appended after the fixed "all types" entry, so index 0 stays that entry.
                styleList.addAll(reps.categoryList);
            } else if (reps.isKeyUnValid()) {
                BookCommendActivity.this.keyUnVaild();
            } else if (reps.isEditUserInfo()) {
                editUserInfo(responseBase.getErrorDesc());
            } else if (ResponseBase.ResponseErrorCommUnknown == responseBase.mErrorCode) {
                showToast(NetUtil.NET_TIPS);
            } else {
                showToast(responseBase.mErrorDesc);
            }
        }
    };

    private void initBroadCast() {
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                // The "add" action reloads from page 1. The other actions patch the first row
                // whose comment id equals the extra "id", ignoring case.
                if ("com.velvilia.book.commonds.add".equalsIgnoreCase(intent.getAction())) {
                    getCommentsList();
                } else if (intent.getAction().equalsIgnoreCase("com.velvilia.book.eggs")) {
                    String id = intent.getStringExtra("id");
                    if (id != null) {
                        for (BookCommendModel item : dataList) {
                            // Stops at the first match, so duplicate ids get only one increment.
                            if (item.getBookcommentid().equalsIgnoreCase(id)) {
                                item.setEggcount(item.getEggcount() + 1);
                                break;
                            }
                        }
                        discussesAdapter.notifyDataSetChanged();
                        // Redraws and saves even when no row matched, which leaves the list
                        // unchanged.
                        AppData.saveDisscussListCache(BookCommendActivity.this,getKey(),new Gson().toJson(dataList).toString());
                    }
                } else if (intent.getAction().equalsIgnoreCase("com.velvilia.book.flowers")) {
                    String id = intent.getStringExtra("id");
                    if (id != null) {
                        for (BookCommendModel item : dataList) {
                            if (item.getBookcommentid().equalsIgnoreCase(id)) {
                                item.setFlowercount(item.getFlowercount() + 1);
                                break;
                            }
                        }
                        discussesAdapter.notifyDataSetChanged();
                        AppData.saveDisscussListCache(BookCommendActivity.this,getKey(),new Gson().toJson(dataList).toString());
                    }

                } else if (intent.getAction().equalsIgnoreCase("com.velvilia.book.commond.delete")) {
                    String id = intent.getStringExtra("id");
                    if (id != null) {
                        for (BookCommendModel item : dataList) {
                            if (item.getBookcommentid().equalsIgnoreCase(id)) {
                                // The break right after remove keeps the for-each from advancing
                                // its iterator over a list that was just changed.
                                dataList.remove(item);
                                break;
                            }
                        }
                        discussesAdapter.notifyDataSetChanged();
                        AppData.saveDisscussListCache(BookCommendActivity.this,getKey(),new Gson().toJson(dataList).toString());
                    }
                }
            }
        };
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.velvilia.book.eggs");
        intentFilter.addAction("com.velvilia.book.flowers");
        intentFilter.addAction("com.velvilia.book.commonds.add");
        intentFilter.addAction("com.velvilia.book.commond.delete");
        registerReceiver(broadcastReceiver, intentFilter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered, so the call is guarded and the error is only logged.
        try {
            if (broadcastReceiver != null) {
                this.unregisterReceiver(broadcastReceiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks for confirmation first. A dialog reply of type 2 is taken as confirm and deletes the
     * row at the captured position; any other type does nothing.
     */
    void deleteDynamic(final int position) {
        TipsFragmentDialog fragmentDialog = new TipsFragmentDialog();
        fragmentDialog.setBookDetaiListener(new BaseDialogFragment.BookDetaiListener() {
            @Override
            public void BDClick(int type, int pos) {
                if (type == 2) {
                    delete(position);
                }
            }
        });
        Bundle bundle =  new Bundle();
        bundle.putString("title","确认删除书评？");
        bundle.putString("sureStr","确认");
        fragmentDialog.setArguments(bundle);
        fragmentDialog.show(getSupportFragmentManager(), "TipsFragmentDialog");
    }

    void addData(){
        // Cleared first, so a missing or unparsable cache leaves an empty list. The JSON exception
        // is caught and only printed.
        dataList.clear();
        String json= AppData.bookCommandCache(this,getKey());
        try {
            JSONArray ja = new JSONArray(json);
            for (int i = 0; i < ja.length(); i++) {
                // Rebuilds each row field by field with defaults (null for strings, 0 for
                // numbers), so keys missing from older cache entries still give a usable model.
                JSONObject jo = ja.getJSONObject(i);
                BookCommendModel item = new BookCommendModel();
                item.setBookcommentid(JsonUtil.getJsonString(jo,"bookcommentid",null));
                item.setBookid(JsonUtil.getJsonString(jo,"bookid",null));
                item.setBookimage(JsonUtil.getJsonString(jo,"bookimage",null));
                item.setBookname(JsonUtil.getJsonString(jo,"bookname",null));
                item.setCategoryid(JsonUtil.getJsonString(jo,"categoryid",null));
                item.setCategoryname(JsonUtil.getJsonString(jo,"categoryname",null));
                item.setGood(JsonUtil.getJsonInt(jo,"good",0));
                item.setCollectcount(JsonUtil.getJsonInt(jo,"collectcount",0));
                item.setContent(JsonUtil.getJsonString(jo,"content",null));
                item.setEggcount(JsonUtil.getJsonInt(jo,"eggcount",0));
                item.setFlowercount(JsonUtil.getJsonInt(jo,"flowercount",0));
                item.setForwardingcount(JsonUtil.getJsonInt(jo,"forwardingcount",0));
                item.setGood(JsonUtil.getJsonInt(jo,"good",0));
                item.setNickname(JsonUtil.getJsonString(jo,"nickname",null));
                item.setPosttime(JsonUtil.getJsonString(jo,"posttime",null));
                item.setReplycount(JsonUtil.getJsonInt(jo,"replycount",0));
                item.setTitle(JsonUtil.getJsonString(jo,"title",null));
                item.setTop(JsonUtil.getJsonInt(jo,"top",0));
                item.setUserid(JsonUtil.getJsonString(jo,"userid",null));
                item.setUserimage(JsonUtil.getJsonString(jo,"userimage",null));
                item.setUserlevel(JsonUtil.getJsonInt(jo,"userlevel",0));
                dataList.add(item);
            }
            // Marks loading as over once the cached rows are shown.
            discussesAdapter.SetLoadOver(true);
            discussesAdapter.notifyDataSetChanged();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 缓存数据的处理
     */
    private void loadLocale() {
        // Restores paging state before the rows, so a scroll-to-bottom load-more continues from
        // the cached page.
        isEnd = AppData.cacheIsEndPage(BookCommendActivity.this, getKey());
        page = AppData.cachePage(BookCommendActivity.this, getKey());
        addData();
        //超过6小时强制刷新
        if (System.currentTimeMillis() - AppData.bookCommandCacheTime(this, getKey()) > 6 * 60 * 60 * 1000) {
            // 6*60*60*1000 is 21,600,000 ms. A slot saved at -1 after a failure, or one older than
            // six hours, exceeds this and triggers a page-1 fetch.
            getCommentsList();
        }

    }

    private String getKey() {
        // One cache slot per filter combination. Example: good 1, order 3 and an empty userid give
        // "book_commond_community_good_1_order_3_userid_". Locale.CHINA fixes how the %d numbers
        // are formatted.
        String str = String.format(Locale.CHINA, "book_commond_community_good_%d_order_%d_userid_%s", good, order, userid);
        return str;
    }
}
