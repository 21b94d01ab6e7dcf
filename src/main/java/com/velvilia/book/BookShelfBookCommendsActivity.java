/*
 * Shows a paged, pull-to-refresh list of reviews for the book passed in the "book" intent extra.
 * It also handles sorting, writing a short comment, deleting, and flower and egg votes. Two
 * parallel list pipelines exist, each with its own page counter, end flag, refresh flag, backing
 * list and adapter, and each is fed by a GetBookCommentListRequest whose listener either replaces
 * or appends results. Only the second pipeline's view is placed in the ViewPager, and only that
 * pipeline is cached in AppData under a key built from the sort settings and book id. The add,
 * delete, flower and egg callbacks, the add broadcast and an OK activity result all reset that
 * list's page to 0 and reload it.
 */
package com.velvilia.book;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.book.myks.R;
import com.google.gson.Gson;
import com.velvilia.book.adapter.BookShelfBookCommendsAdapter;
import com.velvilia.book.adapter.CategoryBookPagerAdapter;
import com.velvilia.book.adapter.DividerItemDecoration;
import com.velvilia.book.adapter.RecyclerItemClickListener;
import com.velvilia.book.adapter.RecyclerViewBaseAdapter;
import com.velvilia.book.controls.MenuPopupWindow;
import com.velvilia.book.controls.PagerSlidingTabStrip;
import com.velvilia.book.manager.UserManager;
import com.velvilia.book.model.BookCommendModel;
import com.velvilia.book.model.BooksModel;
import com.velvilia.book.transport.AddBookCommentRequest;
import com.velvilia.book.transport.BookCommendEvaluateRequest;
import com.velvilia.book.transport.BookCommendEvaluateResponse;
import com.velvilia.book.transport.DeleteBookCommondsRequest;
import com.velvilia.book.transport.DeleteBookCommondsResponse;
import com.velvilia.book.transport.GetBookCommentListRequest;
import com.velvilia.book.transport.GetBookCommentListResponse;
import com.velvilia.book.transport.ResponseBase;
import com.velvilia.book.transport.ResponseListener;
import com.velvilia.book.util.NetUtil;
import com.velvilia.book.util.Util;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 书友点评列表
 */
public class BookShelfBookCommendsActivity extends SystemBarActivity {

    /**
     * 分类视图页Adapter
     */
    private CategoryBookPagerAdapter bookPagerAdapter;
    /**
     * 列表页Adapter
     */
    private BookShelfBookCommendsAdapter commendsListAdapter;
    /**
     * Adapter for the list that is placed in the pager and cached; its item, delete, egg and
     * flower clicks are wired in initData.
     */
    private BookShelfBookCommendsAdapter bookCommendsListAdapter;
    /**
     * 图书book
     */
    private BooksModel book;
    /**
     * 广播接收器
     */
    private BroadcastReceiver broadcastReceiver;
    /**
     * 视图列表
     */
    private List<View> views;
    /**
     * 菜单列表
     */
    private List<String> menuList;
    /**
     * 图书书评列表Dta
     */
    private ArrayList<BookCommendModel> commendsList;
    /**
     * Backing list for bookCommendsListAdapter; after initData it is only cleared and refilled,
     * never reassigned, and the click handlers index into it by adapter position.
     */
    private ArrayList<BookCommendModel> bookCommendsList;
    /**
     * 标题
     */
    private TextView tvTitle, tvCommendTitle;
    /**
     * 写评论按钮
     */
    private Button btnCreate;
    /**
     * 后退按钮
     */
    private LinearLayout btnBack, btnStar;
    /**
     * 更多下来菜单
     */
    private ImageButton btnMore, btnCancel, btnSave;
    /**
     * Input of the inline comment panel llCommond; its trimmed text decides whether btnSave is
     * enabled.
     */
    private EditText etCommend;
    /**
     * 更多菜单对象
     */
    private MenuPopupWindow moreMenu;

    /**
     * Tab strip bound to vp in initData; its page-change listener toggles the header buttons.
     */
    private PagerSlidingTabStrip psts;
    private ViewPager vp;
    /**
     * Inline comment panel, made visible by commeendShow and hidden by commendHide, the cancel
     * button and touches on the activity.
     */
    private View llCommond;

    private LinearLayoutManager layoutManagerCommends;
    private LinearLayoutManager layoutManagerBookCommends;

    private SwipeRefreshLayout swipeRefreshLayoutCommends;
    private SwipeRefreshLayout swipeRefreshLayoutBookCommends;

    private RecyclerView rvCommends;
    private RecyclerView rvBookCommends;


    /**
     * Starts true, so a scroll to the bottom before the first response has arrived starts no
     * load-more.
     */
    private boolean isEndCommends = true;
    private boolean isEndBookCommends = true;

    /**
     * While true, the next successful response replaces the list; load-more sets it to false so
     * results are appended instead.
     */
    private boolean isRefreshCommends = true;
    private boolean isRefreshBookCommends = true;

    /**
     * Last page number requested. The get methods pre-increment it, so 0 means the next request
     * asks for page 1, and a failed response decrements it back.
     */
    private int pageCommends;
    private int pageBookCommends;
    /**
     * 0为默认排序，1为精品排序
     */
    private int good = 0;
    /**
     * 0为默认排序，1为热门排序
     */
    private int order = 0;
    /**
     * 获取书评列表回调
     */
    private ResponseListener commendsResponseListener = new ResponseListener() {
        // Handles responses for the list that is not cached; unlike the cached list's listener,
        // error codes other than the three checked here produce no toast.
        @Override
        public void onResponseHandle(ResponseBase response) {
            swipeRefreshLayoutCommends.setRefreshing(false);
            GetBookCommentListResponse reps = (GetBookCommentListResponse) response;
            // Undoes the pre-increment on failure, e.g. pageCommends 2 was raised to 3 for the
            // request and drops back to 2, so the next load-more asks for page 3 again.
            if (!reps.isSuccess()) {
                pageCommends--;
            }
            // The end flag is copied even from a failed response, before the success check.
            isEndCommends = reps.isEndPage;
            if (response.isSuccess()) {
                // A refresh replaces the whole list, while load-more keeps the earlier pages and
                // appends.
                if (isRefreshCommends) {
                    commendsList.clear();
                }
                if (reps.bookCommentList.size() > 0) {
                    commendsList.addAll(reps.bookCommentList);
                }
            } else if (response.isKeyUnValid()) {
                keyUnVaild();
            } else if (response.isEditUserInfo()) {
                editUserInfo(response.getErrorDesc());
            } else if (ResponseBase.ResponseErrorCommUnknown == response.mErrorCode) {
                showToast(NetUtil.NET_TIPS);
            }

            // Runs on every path, success or error, so the adapter's load-over state and contents
            // always match the latest response.
            commendsListAdapter.SetLoadOver(isEndCommends);
            commendsListAdapter.notifyDataSetChanged();
        }
    };

    /**
     * 获取书友书评列表回调
     */
    private ResponseListener bookCommendsResponseListener = new ResponseListener() {
        // Handles responses for the pager list and, on success, persists that list so addData can
        // show it again without a network call.
        @Override
        public void onResponseHandle(ResponseBase response) {
            swipeRefreshLayoutBookCommends.setRefreshing(false);
            GetBookCommentListResponse reps = (GetBookCommentListResponse) response;
            // Same rollback as the other listener: a failed request leaves pageBookCommends at the
            // last page that actually loaded.
            if (!reps.isSuccess()) {
                pageBookCommends--;
            }
            isEndBookCommends = reps.isEndPage;
            if (reps.isSuccess()) {
                if (isRefreshBookCommends) {
                    bookCommendsList.clear();
                }
                if (reps.bookCommentList.size() > 0) {
                    bookCommendsList.addAll(reps.bookCommentList);
                }

                // The cache stores the whole accumulated list, not just this page, together with
                // the last page number and end flag, so addData can resume paging from where it
                // stopped. The key uses the good and order values current at response time.
                AppData.saveBookCommondListCache(BookShelfBookCommendsActivity.this, getKeyBook(),new Gson().toJson(bookCommendsList).toString());
                AppData.saveBookCommondCacheTime(BookShelfBookCommendsActivity.this,getKeyBook(),System.currentTimeMillis());
                AppData.saveCacheIsEndPage(BookShelfBookCommendsActivity.this, getKeyBook(), isEndBookCommends);
                AppData.saveCachePage(BookShelfBookCommendsActivity.this, getKeyBook(), pageBookCommends);
            } else if (reps.isKeyUnValid()) {
                keyUnVaild();
            } else if (reps.isEditUserInfo()) {
                editUserInfo(response.getErrorDesc());
            }  else if (ResponseBase.ResponseErrorCommUnknown == response.mErrorCode) {
                // An unknown common error shows the network tip; any other failure falls through
                // to a toast of the server's error description.
                showToast(NetUtil.NET_TIPS);
            } else
                showToast(reps.mErrorDesc);
            // Called on every path so the adapter's load-over state follows isEndBookCommends
            // after each response.
            bookCommendsListAdapter.SetLoadOver(isEndBookCommends);
            bookCommendsListAdapter.notifyDataSetChanged();
        }
    };
    /**
     * 添加书评评论列表
     */
    private ResponseListener responseListener2 = new ResponseListener() {
        // Result of posting a comment with commond; success reloads the pager list from page 1.
        @Override
        public void onResponseHandle(ResponseBase response) {
            if (response.isSuccess()) {
                pageBookCommends = 0;
                isRefreshBookCommends = true;
                // The spinner is switched on by hand because calling setRefreshing(true) from code
                // does not fire the OnRefreshListener, and the reload is started directly below.
                swipeRefreshLayoutBookCommends.setRefreshing(true);
                getBookListBookCommends();
            } else if (response.isKeyUnValid()) {
                keyUnVaild();
            } else if (response.isEditUserInfo()) {
                editUserInfo(response.getErrorDesc());
            } else if (ResponseBase.ResponseErrorCommUnknown == response.mErrorCode) {
                showToast(NetUtil.NET_TIPS);
            }
        }
    };

    /**
     * 删除书评回调
     */
    private ResponseListener responseListener4 = new ResponseListener() {
        @Override
        public void onResponseHandle(ResponseBase response) {
            // Result of delete; success reloads from page 1 without showing the refresh spinner,
            // then confirms with a toast.
            DeleteBookCommondsResponse reps = (DeleteBookCommondsResponse) response;
            if (reps.isSuccess()) {
               pageBookCommends = 0;
                isRefreshBookCommends = true;
                getBookListBookCommends();
                showToast("已删除");
            } else if (reps.isKeyUnValid()) {
                keyUnVaild();
            } else if (reps.isEditUserInfo()) {
                editUserInfo(response.getErrorDesc());
            } else if (ResponseBase.ResponseErrorCommUnknown == response.mErrorCode) {
                showToast(NetUtil.NET_TIPS);
            }
        }
    };
    /**
     * 送鲜花回调
     */
    private ResponseListener responseListener5 = new ResponseListener() {
        @Override
        public void onResponseHandle(ResponseBase response) {
            // Result of flowers (type 0); success reloads the list from page 1 so the updated
            // counts appear.
            BookCommendEvaluateResponse reps = (BookCommendEvaluateResponse) response;
            if (reps.isSuccess()) {
                pageBookCommends = 0;
                isRefreshBookCommends = true;
                getBookListBookCommends();
                showToast("送鲜花成功");
            } else if (reps.isKeyUnValid()) {
                keyUnVaild();
            } else if (reps.isEditUserInfo()) {
                editUserInfo(response.getErrorDesc());
            } else if (ResponseBase.ResponseErrorCommUnknown == response.mErrorCode) {
                showToast(NetUtil.NET_TIPS);
            }
        }
    };
    /**
     * 踩评论
     */
    private ResponseListener responseListener6 = new ResponseListener() {
        @Override
        public void onResponseHandle(ResponseBase response) {
            // Result of eggs (type 1); handled the same way as the flower result apart from the
            // toast text.
            BookCommendEvaluateResponse reps = (BookCommendEvaluateResponse) response;
            if (reps.isSuccess()) {
                pageBookCommends = 0;
                isRefreshBookCommends = true;
                getBookListBookCommends();
                showToast("砸鸡蛋成功");
            } else if (reps.isKeyUnValid()) {
                keyUnVaild();
            } else if (reps.isEditUserInfo()) {
                editUserInfo(response.getErrorDesc());
            } else if (ResponseBase.ResponseErrorCommUnknown == response.mErrorCode) {
                showToast(NetUtil.NET_TIPS);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Order matters: initData uses views found by initView, and setListener uses the swipe
        // layouts, lists and moreMenu created in initData.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_shelf_book_commends);
        initView();
        initData();
        setListener();
        // The receiver is registered last and unregistered in onDestroy.
        initBroadCast();
    }

    private void initView() {
        btnBack = (LinearLayout) findViewById(R.id.book_shelf_book_commends_btn_back);
        btnCreate = (Button) findViewById(R.id.book_shelf_book_commends_btn_create);
        btnStar = (LinearLayout) findViewById(R.id.book_shelf_book_commends_btn_star);
        tvTitle = (TextView) findViewById(R.id.book_shelf_book_commends_tv_title);
        btnMore = (ImageButton) findViewById(R.id.book_shelf_book_commends_btn_more);
        psts = (PagerSlidingTabStrip) findViewById(R.id.main_book_shelf_book_commends_psts);
        vp = (ViewPager) findViewById(R.id.main_book_shelf_book_commends_viewPager);

        llCommond = findViewById(R.id.book_shelf_book_commends_ll_commend);
        btnCancel = (ImageButton) findViewById(R.id.friends_btn_cancel);
        btnSave = (ImageButton) findViewById(R.id.friends_btn_sure);
        tvCommendTitle = (TextView) findViewById(R.id.friends_tv_title);
        etCommend = (EditText) findViewById(R.id.friends_et_content);

    }

    private void initData() {
        // book may be null; the title code below checks for that, but the request builders call
        // book.getBookId() directly, so loading needs a non-null book.
        book = getIntent().getParcelableExtra("book");

        views = new ArrayList<>();

        commendsList = new ArrayList<>();
        commendsListAdapter = new BookShelfBookCommendsAdapter(commendsList, BookShelfBookCommendsActivity.this);

        bookCommendsList = new ArrayList<>();
        bookCommendsListAdapter = new BookShelfBookCommendsAdapter(bookCommendsList, BookShelfBookCommendsActivity.this);


        // Both list views are inflated from the same layout, so the same ids are looked up
        // separately in each inflated tree.
        View weekView = LayoutInflater.from(this).inflate(R.layout.activity_category_book_view, null);
        swipeRefreshLayoutCommends = (SwipeRefreshLayout) weekView.findViewById(R.id.book_category_view_swipe_container);
        rvCommends = (RecyclerView) weekView.findViewById(R.id.category_book_view_rv_book);
        rvCommends.setAdapter(commendsListAdapter);

        View lastestView = LayoutInflater.from(this).inflate(R.layout.activity_category_book_view, null);
        swipeRefreshLayoutBookCommends = (SwipeRefreshLayout) lastestView.findViewById(R.id.book_category_view_swipe_container);
        rvBookCommends = (RecyclerView) lastestView.findViewById(R.id.category_book_view_rv_book);
        rvBookCommends.setAdapter(bookCommendsListAdapter);

        // Only lastestView is handed to the pager, matching the single "书评" title passed to the
        // pager adapter.
        views.add(lastestView);

        bookPagerAdapter = new CategoryBookPagerAdapter(views, new String[]{"书评"});
        vp.setAdapter(bookPagerAdapter);
        psts.setViewPager(vp);

        swipeRefreshLayoutCommends.setColorSchemeColors(getResources().getColor(R.color.red_240_40_40));
        swipeRefreshLayoutBookCommends.setColorSchemeColors(getResources().getColor(R.color.red_240_40_40));

        layoutManagerCommends = new LinearLayoutManager(BookShelfBookCommendsActivity.this);
        layoutManagerCommends.setOrientation(LinearLayoutManager.VERTICAL);
        layoutManagerCommends.scrollToPosition(0);
        rvCommends.setLayoutManager(layoutManagerCommends);
        rvCommends.setHasFixedSize(true);
        rvCommends.addItemDecoration(new DividerItemDecoration(BookShelfBookCommendsActivity.this, layoutManagerCommends.getOrientation(), getResources().getColor(R.color.gray_230_230_230)));

        layoutManagerBookCommends = new LinearLayoutManager(BookShelfBookCommendsActivity.this);
        layoutManagerBookCommends.setOrientation(LinearLayoutManager.VERTICAL);
        layoutManagerBookCommends.scrollToPosition(0);
        rvBookCommends.setLayoutManager(layoutManagerBookCommends);
        rvBookCommends.setHasFixedSize(true);
        rvBookCommends.addItemDecoration(new DividerItemDecoration(BookShelfBookCommendsActivity.this, layoutManagerBookCommends.getOrientation(), getResources().getColor(R.color.gray_230_230_230)));

        // post defers loadLocale to a later pass of the UI thread's queue, after onCreate has
        // returned, by which point setListener has run and both adapters are attached.
        psts.post(new Runnable() {
            @Override
            public void run() {
                loadLocale();
            }
        });
        // Falls back to a plain title when no book or no book name was passed.
        if (book != null && book.getBookName() != null)
            tvTitle.setText(String.format("%s的书评", book.getBookName()));
        else
            tvTitle.setText("书评");

        // The menu positions 0, 1 and 2 map to the good/order settings in the switch in
        // setListener.
        menuList = new ArrayList<>();
        menuList.add("默认排序");
        menuList.add("精品排序");
        menuList.add("热门排序");

        moreMenu = new MenuPopupWindow(BookShelfBookCommendsActivity.this, menuList, null);

        // Save stays disabled until the TextWatcher sees non-blank text.
        btnSave.setEnabled(false);
        tvCommendTitle.setText("写评论");

        // Opening a review builds a fresh BooksModel holding only the review's book id and name
        // with score 0, and passes it with the review to BookCommendDetailActivity.
        bookCommendsListAdapter.setItemClickListener(new RecyclerViewBaseAdapter.RecyclerViewItemClickListener() {
            @Override
            public void ItemClick(RecyclerView.ViewHolder view, int position) {
                BooksModel book = new BooksModel();
                BookCommendModel bcm = bookCommendsList.get(position);
                book.setBookId(bcm.getBookid());
                book.setBookName(bcm.getBookname());
                book.setScore(0);

                Intent intent = new Intent(BookShelfBookCommendsActivity.this, BookCommendDetailActivity.class);
                intent.putExtra("commend", bookCommendsList.get(position));
                intent.putExtra("book", book);
                startActivity(intent);
            }
        });

        // The delete, egg and flower clicks pass adapter positions straight to methods that index
        // bookCommendsList, so positions must stay in step with that list.
        bookCommendsListAdapter.setDeleteOnClickListener(new RecyclerViewBaseAdapter.RecyclerViewItemClickListener() {
            @Override
            public void ItemClick(RecyclerView.ViewHolder view, int position) {
                delete(position);
            }
        });
        bookCommendsListAdapter.setEggsOnClickListener(new RecyclerViewBaseAdapter.RecyclerViewItemClickListener() {
            @Override
            public void ItemClick(RecyclerView.ViewHolder view, int position) {
                eggs(position);
            }
        });
        bookCommendsListAdapter.setFlowerOnClickListener(new RecyclerViewBaseAdapter.RecyclerViewItemClickListener() {
            @Override
            public void ItemClick(RecyclerView.ViewHolder view, int position) {
                flowers(position);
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

        swipeRefreshLayoutCommends.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh restarts paging: page 0 plus the refresh flag makes the next
                // response replace the list with page 1.
                pageCommends = 0;
                isRefreshCommends = true;
                getBookListCommends();
            }
        });
        rvCommends.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                int lastVisibleItem = layoutManagerCommends
                        .findLastVisibleItemPosition();
                // Load-more fires only when scrolling stops, the last adapter item is visible and
                // no pull-refresh is running, e.g. 30 items with last visible position 29 gives 29
                // + 1 == 30.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && lastVisibleItem + 1 == commendsListAdapter.getItemCount()
                        && !swipeRefreshLayoutCommends.isRefreshing()) {
                    // The refresh flag is cleared before the end check, so even when no request is
                    // sent, the next response appends unless a refresh sets it again.
                    isRefreshCommends = false;
                    if (!isEndCommends) {
                        commendsListAdapter.SetLoadOver(isEndCommends);
                        commendsListAdapter.notifyDataSetChanged();
                        getBookListCommends();
                    }

                }
            }
        });

        swipeRefreshLayoutBookCommends.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                pageBookCommends = 0;
                isRefreshBookCommends = true;
                getBookListBookCommends();
            }
        });
        rvBookCommends.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                int lastVisibleItem = layoutManagerBookCommends
                        .findLastVisibleItemPosition();
                // Same trigger as the other list: idle scroll, last item visible and no
                // pull-refresh in progress.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && lastVisibleItem + 1 == bookCommendsListAdapter.getItemCount()
                        && !swipeRefreshLayoutBookCommends.isRefreshing()) {
                    isRefreshBookCommends = false;
                    if (!isEndBookCommends) {
                        bookCommendsListAdapter.SetLoadOver(isEndBookCommends);
                        bookCommendsListAdapter.notifyDataSetChanged();
                        getBookListBookCommends();
                    }

                }
            }
        });
        // Taps on the first list open BookListDetailActivity with the tapped entry as "booklist"
        // and the current book.
        rvCommends.addOnItemTouchListener(new RecyclerItemClickListener(this, new RecyclerItemClickListener.RecyclerOnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {

                Intent intent = new Intent(BookShelfBookCommendsActivity.this, BookListDetailActivity.class);
                intent.putExtra("booklist", commendsList.get(position));
                intent.putExtra("book",book);
                startActivity(intent);
            }
        }));


        btnCreate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                commeendShow();
            }
        });


        psts.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Any page selection hides btnCreate and shows the star and more buttons.
                btnCreate.setVisibility(View.GONE);
                btnStar.setVisibility(View.VISIBLE);
                btnMore.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageScrollStateChanged(int state) {


            }
        });

        btnStar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the review editor with plain startActivity; new reviews reach this list
                // through the add broadcast or a later refresh.
                Intent intent = new Intent(BookShelfBookCommendsActivity.this, BookCommendsCreateActivity.class);
                intent.putExtra("book",book);
                startActivity(intent);
            }
        });

        btnMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The first offset is multiplied by -1 so the popup opens shifted left of btnMore;
                // each pixel size comes from Util.dip2px.
                moreMenu.ShowAsDropDown(btnMore, Util.dip2px(BookShelfBookCommendsActivity.this, 80) * -1, 10, Util.dip2px(BookShelfBookCommendsActivity.this, 120), Util.dip2px(BookShelfBookCommendsActivity.this, 130), -1);
            }
        });

        moreMenu.setmItemsOnClick(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Default sets both flags to 0, quality sets good to 1, and hot sets order to 1;
                // any other position leaves both unchanged.
                switch (position) {
                    case 0:
                        good = 0;
                        order = 0;
                        break;
                    case 1:
                        good = 1;
                        order = 0;
                        break;
                    case 2:
                        good = 0;
                        order = 1;
                        break;
                    default:
                        break;
                }
                // Because good and order are part of the cache key, switching sort first shows
                // that sort's own cache and refetches only if it is stale.
                loadLocale();
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // commendHide also hides the panel, so the keyboard is dismissed along with it.
                llCommond.setVisibility(View.GONE);
                commendHide(etCommend);
            }
        });
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sends the comment and then hides the panel and keyboard; the text is not cleared
                // here.
                commond();
                commendHide(etCommend);
            }
        });
        etCommend.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Whitespace-only input counts as empty, so a comment cannot be sent blank.
                if (etCommend.getText().toString().trim().length() > 0)
                    btnSave.setEnabled(true);
                else
                    btnSave.setEnabled(false);
            }
        });
    }

    /**
     * 获取书友书评列表
     */
    private void getBookListCommends() {
        // Request for the list that is not cached; it uses the same parameters as
        // getBookListBookCommends and differs only in its page counter and listener.
        GetBookCommentListRequest request = new GetBookCommentListRequest();
        request.userkey = UserManager.getUserKey();
        // User and category filters are sent empty; the list is narrowed by book id, good and
        // order.
        request.userid = "";
        request.bookid = book.getBookId();
        request.good = good;
        request.order = order;
        request.categoryid = "";
        // Pre-increment: after a refresh sets the counter to 0 this sends page 1, and each
        // load-more asks for the next page.
        request.page = ++pageCommends;
        // Pages hold up to 30 entries.
        request.size = 30;
        request.setListener(commendsResponseListener);
        request.request(BookShelfBookCommendsActivity.this);
    }

    /**
     * 获取书评列表
     */
    private void getBookListBookCommends() {
        GetBookCommentListRequest request = new GetBookCommentListRequest();
        request.userkey = UserManager.getUserKey();
        request.userid = "";
        request.bookid = book.getBookId();
        request.good = good;
        request.order = order;
        request.categoryid = "";
        request.page = ++pageBookCommends;
        request.size = 30;
        request.setListener(bookCommendsResponseListener);
        request.request(BookShelfBookCommendsActivity.this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any request code with RESULT_OK reloads both lists from page 1 with both spinners shown.
        if (resultCode == RESULT_OK) {

            pageBookCommends = 0;
            pageCommends = 0;
            isRefreshBookCommends = true;
            isRefreshCommends = true;

            swipeRefreshLayoutCommends.setRefreshing(true);
            swipeRefreshLayoutBookCommends.setRefreshing(true);

            getBookListCommends();
            getBookListBookCommends();
        }
    }

    /**
     * Hides the comment panel and then the soft keyboard for the given view's window.
     */
    private void commendHide(EditText view) {
        llCommond.setVisibility(View.GONE);
        InputMethodManager imm = (InputMethodManager) getSystemService(
                INPUT_METHOD_SERVICE);
        // The input method is shown and then immediately hidden, so the visible result is a hidden
        // keyboard.
        imm.showSoftInput(view, InputMethodManager.SHOW_FORCED);
        imm.hideSoftInputFromWindow(view
                .getWindowToken(), 0);
    }

    /**
     * Shows the comment panel and focuses the input first, so the keyboard request targets a
     * focused, visible field.
     */
    private void commeendShow() {
        llCommond.setVisibility(View.VISIBLE);
        etCommend.requestFocus();
        InputMethodManager inputManager =
                (InputMethodManager) etCommend.getContext().getSystemService(
                        Context.INPUT_METHOD_SERVICE);
        inputManager.showSoftInput(etCommend, 0);
    }

    private void commond() {
        // Posts the panel text as a new comment on the current book; the result goes to
        // responseListener2.
        AddBookCommentRequest request = new AddBookCommentRequest();
        request.userkey = UserManager.getUserKey();
        request.title = etCommend.getText().toString();
        // The same text is sent as both title and content.
        request.content = request.title;
        request.bookname = book.getBookName();
        request.bookid = book.getBookId();
        request.categoryid = book.getSortId();
        request.setListener(responseListener2);
        request.request(this);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // onTouchEvent only receives touches that no child view consumed, so tapping empty space
        // closes an open comment panel.
        if (llCommond.getVisibility() == View.VISIBLE) {
            commendHide(etCommend);
        }
        return super.onTouchEvent(event);
    }

    /**
     * 删除点评调用
     *
     * @param index
     */
    private void delete(int index) {

        // Deletes the review at the given list position; responseListener4 reloads the list on
        // success.
        DeleteBookCommondsRequest request = new DeleteBookCommondsRequest();
        // A null user key is sent as an empty string.
        request.userkey = UserManager.USER.getUserKey() == null ? "" : UserManager.USER.getUserKey();
        request.bookcommentid = bookCommendsList.get(index).getBookcommentid();
        request.setListener(responseListener4);
        request.request(BookShelfBookCommendsActivity.this);
    }

    /**
     * 送鲜花调用
     *
     * @param index
     */
    private void flowers(int index) {
        BookCommendEvaluateRequest request = new BookCommendEvaluateRequest();
        // A null user key is replaced with an empty string, and the user id is read from
        // UserManager.USER.
        request.userkey = UserManager.USER.getUserKey() == null ? "" : UserManager.USER.getUserKey();
        request.bookcommentid = bookCommendsList.get(index).getBookcommentid();
        request.userid = UserManager.USER.getUserID();
        // Type 0 records a flower; eggs sends type 1 to the same request class.
        request.type = 0;
        request.setListener(responseListener5);
        request.request(BookShelfBookCommendsActivity.this);
    }

    /**
     * 砸鸡蛋调用
     *
     * @param index
     */
    private void eggs(int index) {
        BookCommendEvaluateRequest request = new BookCommendEvaluateRequest();
        request.userkey = UserManager.getUserKey();
        request.bookcommentid = bookCommendsList.get(index).getBookcommentid();
        request.userid = UserManager.USER.getUserID();
        // Type 1 records an egg; its result goes to responseListener6.
        request.type = 1;
        request.setListener(responseListener6);
        request.request(BookShelfBookCommendsActivity.this);
    }

    private void initBroadCast() {
        // Listens for the add action and reloads the pager list from page 1 with the spinner
        // shown.
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if ("com.velvilia.book.commonds.add".equals(intent.getAction())) {
                    pageBookCommends = 0;
                    isRefreshBookCommends = true;
                    swipeRefreshLayoutBookCommends.setRefreshing(true);
                    getBookListBookCommends();
                }
            }
        };
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.velvilia.book.commonds.add");
        // Registered for the activity's lifetime; onDestroy unregisters it.
        registerReceiver(broadcastReceiver, intentFilter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered, so the call is wrapped and the error only printed.
        try {
            if (broadcastReceiver != null) {
                unregisterReceiver(broadcastReceiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取key值，标识
     * @return
     */
    private String getKey(){
        // Locale.CHINA fixes how %d is formatted; e.g. good 1, order 0 and book id "42" give
        // "book_shlef_command_good_1_order_0_orderid_42".
        return String.format(Locale.CHINA,"book_shlef_command_good_%d_order_%d_orderid_%s",good,order,book.getBookId());
    }
    private String getKeyBook(){
        // Key for every AppData entry of the pager list; e.g. good 0, order 1 and book id "42"
        // give "book_shlef_book_command_good_0_order_1_orderid_42", so each sort of each book has
        // its own cache.
        return String.format(Locale.CHINA,"book_shlef_book_command_good_%d_order_%d_orderid_%s",good,order,book.getBookId());
    }

    /**
     * 有缓存先取缓存显示，缓存超过6小时则重新请求
     */
    private void loadLocale() {
        // The cached list is shown first, then a refresh from page 1 starts if the stored time is
        // more than 6 hours old.
        addData();
        // 6 * 3600 * 1000 = 21,600,000 ms; the int product fits without overflow and is widened to
        // long in the subtraction.
        if (System.currentTimeMillis() - AppData.bookCommondCacheTime(this, getKeyBook()) > 6 * 3600 * 1000) {
            swipeRefreshLayoutBookCommends.setRefreshing(true);
            pageBookCommends = 0;
            isRefreshBookCommends = true;
            getBookListBookCommends();
        }
    }

    void addData() {
        // Both lists are cleared, but only bookCommendsList is refilled from cache; the other list
        // stays empty until a request fills it.
        commendsList.clear();
        bookCommendsList.clear();
        String json = AppData.bookCommondListCache(this, getKeyBook());
        // Restores the paging state saved with the cache, so load-more continues after the last
        // cached page.
        isEndBookCommends = AppData.cacheIsEndPage(this, getKeyBook());
        pageBookCommends = AppData.cachePage(this, getKeyBook());
        try {
            // If parsing fails, or a required field is missing, the exception is caught and the
            // list keeps the entries parsed before it.
            JSONArray ja = new JSONArray(json);
            for (int i = 0; i < ja.length(); i++) {
                JSONObject jo = ja.getJSONObject(i);
                BookCommendModel sbm = new BookCommendModel();
                // getString and getInt throw when a key is absent, so these fields are required;
                // content and bookimage are read only when present.
                sbm.setBookcommentid(jo.getString("bookcommentid"));
                sbm.setBookid(jo.getString("bookid"));
                sbm.setBookname(jo.getString("bookname"));
                sbm.setCategoryid(jo.getString("categoryid"));
                sbm.setCategoryname(jo.getString("categoryname"));
                sbm.setGood(jo.getInt("good"));
                sbm.setTop(jo.getInt("top"));
                sbm.setTitle(jo.getString("title"));
                sbm.setUserid(jo.getString("userid"));
                sbm.setUserimage(jo.getString("userimage"));
                sbm.setNickname(jo.getString("nickname"));
                sbm.setUserlevel(jo.getInt("userlevel"));
                sbm.setReplycount(jo.getInt("replycount"));
                sbm.setCollectcount(jo.getInt("collectcount"));
                sbm.setFlowercount(jo.getInt("flowercount"));
                sbm.setEggcount(jo.getInt("eggcount"));
                sbm.setPosttime(jo.getString("posttime"));
                if (jo.has("content"))
                    sbm.setContent(jo.getString("content"));
                if (jo.has("bookimage"))
                    sbm.setBookimage(jo.getString("bookimage"));
                bookCommendsList.add(sbm);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The adapter is always told true here, whatever isEndBookCommends was restored as; the
        // scroll listener still uses the restored flag to decide whether to load more.
        bookCommendsListAdapter.SetLoadOver(true);
        bookCommendsListAdapter.notifyDataSetChanged();
    }
}
