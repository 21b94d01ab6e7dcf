/*
 * Shows one book review with its book summary, author, flower and egg counts and a paged list of
 * replies, and lets the user reply to the review or to a reply, give flowers or eggs, report the
 * review, or delete it when they wrote it. The review and book arrive as parcelables in the
 * launching intent and fill the views first; detail responses then overwrite them. Each network
 * action builds a request and hands it its own ResponseListener, which updates views or reports
 * the error. Reply paging shares the fields page, isRefresh, isEnd and isLoadMore across
 * pull-to-refresh, posting a reply and scroll-to-bottom loading, and all of these go through
 * getDiscusses and responseListener. commonIndex decides whether the composer posts a top-level
 * reply or a reply to a list item.
 */
package com.velvilia.book;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.book.myks.R;
import com.velvilia.book.adapter.BookCommendDetailCommendAdapter;
import com.velvilia.book.adapter.DividerItemDecoration;
import com.velvilia.book.adapter.RecyclerViewBaseAdapter;
import com.velvilia.book.controls.ActionSheet;
import com.velvilia.book.controls.CircularImageView;
import com.velvilia.book.controls.ObservableScrollView;
import com.velvilia.book.controls.ScrollViewListener;
import com.velvilia.book.manager.UserManager;
import com.velvilia.book.model.BookCommendModel;
import com.velvilia.book.model.BookCommendReplyModel;
import com.velvilia.book.model.BooksModel;
import com.velvilia.book.model.UserModel;
import com.velvilia.book.transport.BookCommendEvaluateRequest;
import com.velvilia.book.transport.BookCommendEvaluateResponse;
import com.velvilia.book.transport.DeleteBookCommondsRequest;
import com.velvilia.book.transport.DeleteBookCommondsResponse;
import com.velvilia.book.transport.GetBookCommendDetailRequest;
import com.velvilia.book.transport.GetBookCommendDetailResponse;
import com.velvilia.book.transport.GetBookCommendReplyListRequest;
import com.velvilia.book.transport.GetBookCommendReplyListResponse;
import com.velvilia.book.transport.GetBookDetailRequest;
import com.velvilia.book.transport.GetBookDetailResponse;
import com.velvilia.book.transport.ReplyBookCommendRequest;
import com.velvilia.book.transport.ReplyBookCommendResponse;
import com.velvilia.book.transport.ReportBookCommendRequest;
import com.velvilia.book.transport.ReportBookCommendResponse;
import com.velvilia.book.transport.ResponseBase;
import com.velvilia.book.transport.ResponseListener;
import com.velvilia.book.util.NetUtil;
import com.velvilia.book.util.ReplyBookCommondComparator;
import com.velvilia.book.util.Util;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Collections;

public class BookCommendDetailActivity extends SystemBarActivity implements
        ScrollViewListener {

    private ObservableScrollView scrollView;

    private LinearLayout btnBack, btnFlower, btnEggs, btnTrans, btnMore;

    private Button btnCreate;

    private TextView tvBookName, tvScore, tvEgg, tvFlower, tvTurn, tvName,
            tvDate, tvTitle, tvDesc, tvCommendSize, tvCommendTitle;

    private ImageButton btnCancel, btnSave;

    private CircularImageView civHead;

    private RecyclerView bookRv;

    private LinearLayoutManager layoutManager;

    private BookCommendDetailCommendAdapter commendAdapter;

    private EditText etCommend;

    /**
     * llCommond is the composer panel; its visibility decides whether a touch on the activity
     * hides it. llBook opens the book's detail screen.
     */
    private View llBook, llCommond;

    /**
     * Taken from the intent, then changed in place by bookDetailResponseListener, so a later tap
     * on llBook passes the updated fields on.
     */
    private BooksModel book;

    /**
     * Taken from the intent; its bookcommentid keys every request this screen sends.
     */
    private BookCommendModel commend;

    /**
     * This same list instance is handed to the adapter in initData, so responses change it in
     * place and then call notifyDataSetChanged; assigning a new list here would leave the adapter
     * showing the old one.
     */
    private ArrayList<BookCommendReplyModel> dataList;

    private DisplayImageOptions options;

    private ImageView ivXing1, ivXing2, ivXing3, ivXing4, ivXing5, ivBook;

    /**
     * -1 means the composer posts a top-level reply to the review; any other value is the adapter
     * position of the reply being answered.
     */
    private int commonIndex = -1;

    private SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Stops onScrollChanged from sending a second page request while one is in flight;
     * responseListener clears it.
     */
    private boolean isLoadMore = false;

    /**
     * Handles every reply-page response, both from refresh (isRefresh true, list replaced) and
     * from load-more (isRefresh false, page appended).
     */
    private ResponseListener responseListener = new ResponseListener() {
        @Override
        public void onResponseHandle(ResponseBase response) {
            // Spinner and load-more guard are reset whatever the outcome, so the next scroll to
            // the bottom can request again.
            swipeRefreshLayout.setRefreshing(false);
            isLoadMore = false;
            GetBookCommendReplyListResponse reps = (GetBookCommendReplyListResponse) response;
            // getDiscusses pre-increments page, so a failure steps it back and the next request
            // asks for the same page again. Example: page 1 loaded, request for page 2 fails, page
            // returns to 1, the next call asks for page 2 again.
            if (!reps.isSuccess()) {
                page--;
            }

            // isEnd is read even on failure, and the adapter footer below reflects it either way.
            isEnd = reps.isEndPage;

            if (reps.isSuccess()) {
                // A refresh drops the old replies so the returned page replaces them instead of
                // being appended.
                if (isRefresh) {
                    dataList.clear();
                }

                if (reps.replyList.size() > 0) {
                    // The header count is set only when the list was empty before this merge, that
                    // is on the first page or after a refresh, and it is taken from the floor of
                    // the first reply returned.
                    if (dataList.size() <= 0) {
                        BookCommendReplyModel model = reps.replyList.get(0);
                        tvCommendSize.setText(String.format("%s条评论", model.getFloor()));
                    }
                    dataList.addAll(reps.replyList);
                }
                // Sorting after every merge keeps appended pages in the comparator's order
                // together with the earlier ones.
                Collections.sort(dataList, new ReplyBookCommondComparator());
            } else if (reps.isKeyUnValid()) {
                keyUnVaild();
            } else if (reps.isEditUserInfo()) {
                editUserInfo(response.getErrorDesc());
            } else {
                if (ResponseBase.ResponseErrorCommUnknown == response.mErrorCode) {
                    showToast(NetUtil.NET_TIPS);
                } else {
                    showToast(reps.mErrorDesc);
                }
            }
            // Runs on success and failure alike, so the list footer always matches the current
            // isEnd.
            commendAdapter.SetLoadOver(isEnd);
            commendAdapter.notifyDataSetChanged();
        }
    };

    /**
     * Fills the review header from the detail response; each null text field becomes empty text,
     * and a null avatar URL is passed to the loader as an empty string.
     */
    private ResponseListener responseListener1 = new ResponseListener() {
        @Override
        public void onResponseHandle(ResponseBase response) {
            GetBookCommendDetailResponse reps = (GetBookCommendDetailResponse) response;
            if (reps.isSuccess()) {
                // Name line reads nickname then level, for example "reader Lv.3".
                tvName.setText(String.format("%s Lv.%s", reps.nickname,
                                reps.userlevel)
                );
                if (reps.posttime != null) {
                    tvDate.setText(Util.timeFormateStrDate(reps.posttime));
                } else {
                    tvDate.setText("");
                }

                if (reps.title != null) {
                    tvTitle.setText(reps.title);
                } else {
                    tvTitle.setText("");
                }
                if (reps.content != null) {
                    tvDesc.setText(reps.content);
                } else {
                    tvDesc.setText("");
                }
                if (reps.userimage != null) {
                    ImageLoader.getInstance().displayImage(reps.userimage,
                            civHead, options);
                } else {
                    ImageLoader.getInstance().displayImage("",
                            civHead, options);
                }

                if (reps.bookname != null) {
                    tvBookName.setText(reps.bookname);
                } else {
                    tvBookName.setText("");
                }

                // Score, cover and stars come from the intent's book, not from this response; only
                // the book name is taken from the response.
                if (book != null) {
                    tvScore.setText(String.valueOf(book.getScore()));
                    ImageLoader.getInstance().displayImage(book.getBookImage(),
                            ivBook, options);
                    handleXing(book.getScore());
                } else {
                    tvScore.setText(String.valueOf(0.0F));
                    ImageLoader.getInstance().displayImage("",
                            ivBook, options);
                    handleXing(0);
                }

            } else if (reps.isKeyUnValid()) {
                keyUnVaild();
            } else if (reps.isEditUserInfo()) {
                editUserInfo(response.getErrorDesc());
            } else {
                if (ResponseBase.ResponseErrorCommUnknown == response.mErrorCode) {
                    showToast(NetUtil.NET_TIPS);
                } else {
                    showToast(reps.mErrorDesc);
                }
            }
        }
    };

    /**
     * After a top-level reply is posted, the reply list is reloaded from the first page with the
     * spinner showing.
     */
    private ResponseListener responseListener2 = new ResponseListener() {
        @Override
        public void onResponseHandle(ResponseBase response) {
            ReplyBookCommendResponse reps = (ReplyBookCommendResponse) response;
            if (reps.isSuccess()) {
                swipeRefreshLayout.setRefreshing(true);
                // Set to 0 because getDiscusses pre-increments it, so the request asks for page 1.
                page = 0;
                isRefresh = true;
                getDiscusses();
            } else if (reps.isKeyUnValid()) {
                keyUnVaild();
            } else if (reps.isEditUserInfo()) {
                editUserInfo(response.getErrorDesc());
            } else {
                if (ResponseBase.ResponseErrorCommUnknown == response.mErrorCode) {
                    showToast(NetUtil.NET_TIPS);
                } else {
                    showToast(response.mErrorDesc);
                }
            }
        }
    };

    /**
     * Same reload as responseListener2, used for replies to a reply.
     */
    private ResponseListener responseListener3 = new ResponseListener() {
        @Override
        public void onResponseHandle(ResponseBase response) {
            ReplyBookCommendResponse reps = (ReplyBookCommendResponse) response;
            if (reps.isSuccess()) {
                swipeRefreshLayout.setRefreshing(true);
                page = 0;
                isRefresh = true;
                getDiscusses();
            } else if (reps.isKeyUnValid()) {
                keyUnVaild();
            } else if (reps.isEditUserInfo()) {
                editUserInfo(response.getErrorDesc());
            } else {
                if (ResponseBase.ResponseErrorCommUnknown == response.mErrorCode) {
                    showToast(NetUtil.NET_TIPS);
                } else {
                    showToast(response.mErrorDesc);
                }
            }
        }
    };

    /**
     * Handles the egg result: toast, broadcast, then a local bump of the shown count instead of
     * refetching the review.
     */
    private ResponseListener responseListener4 = new ResponseListener() {
        @Override
        public void onResponseHandle(ResponseBase response) {
            BookCommendEvaluateResponse reps = (BookCommendEvaluateResponse) response;
            if (reps.isSuccess()) {
                showToast("砸鸡蛋成功");
                // The broadcast carries the review id, so any receiver registered for this action
                // can update the matching review.
                Intent intent = new Intent("com.velvilia.book.eggs");
                intent.putExtra("id", commend.getBookcommentid());
                sendBroadcast(intent);
                // Empty text counts as 0, so "" becomes "1" and "12" becomes "13".
                String eggstr = tvEgg.getText().toString();
                if (eggstr.length() == 0) {
                    eggstr = "0";
                }
                tvEgg.setText(String.valueOf(Integer.parseInt(eggstr) + 1));
            } else if (reps.isKeyUnValid()) {
                keyUnVaild();
            } else if (reps.isEditUserInfo()) {
                editUserInfo(response.getErrorDesc());
            } else {
                if (ResponseBase.ResponseErrorCommUnknown == response.mErrorCode) {
                    showToast(NetUtil.NET_TIPS);
                } else {
                    showToast(reps.mErrorDesc);
                }
            }
        }
    };

    /**
     * Handles the flower result in the same way as the egg result, with its own broadcast action
     * and counter.
     */
    private ResponseListener responseListener5 = new ResponseListener() {
        @Override
        public void onResponseHandle(ResponseBase response) {
            BookCommendEvaluateResponse reps = (BookCommendEvaluateResponse) response;
            if (reps.isSuccess()) {
                showToast("送鲜花成功");
                Intent intent = new Intent("com.velvilia.book.flowers");
                intent.putExtra("id", commend.getBookcommentid());
                sendBroadcast(intent);
                String eggstr = tvFlower.getText().toString();
                if (eggstr.length() == 0) {
                    eggstr = "0";
                }
                tvFlower.setText(String.valueOf(Integer.parseInt(eggstr) + 1));
            } else if (reps.isKeyUnValid()) {
                keyUnVaild();
            } else if (reps.isEditUserInfo()) {
                editUserInfo(response.getErrorDesc());
            } else {
                if (ResponseBase.ResponseErrorCommUnknown == response.mErrorCode) {
                    showToast(NetUtil.NET_TIPS);
                } else {
                    showToast(reps.mErrorDesc);
                }
            }
        }
    };

    /**
     * Handles the report result; only a success toast follows, and no view changes.
     */
    private ResponseListener responseListener6 = new ResponseListener() {
        @Override
        public void onResponseHandle(ResponseBase response) {
            ReportBookCommendResponse reps = (ReportBookCommendResponse) response;
            if (reps.isSuccess()) {
                showToast("已举报");
            } else if (reps.isKeyUnValid()) {
                keyUnVaild();
            } else if (reps.isEditUserInfo()) {
                editUserInfo(response.getErrorDesc());
            } else {
                if (ResponseBase.ResponseErrorCommUnknown == response.mErrorCode) {
                    showToast(NetUtil.NET_TIPS);
                } else {
                    // On a known server error a fixed failure text is shown rather than the
                    // server's description.
                    showToast("举报失败");
                }
            }
        }
    };

    /**
     * On a successful delete, broadcasts the review id, returns RESULT_OK to the caller and closes
     * this screen, since the review no longer exists.
     */
    private ResponseListener responseListener8 = new ResponseListener() {
        @Override
        public void onResponseHandle(ResponseBase response) {
            DeleteBookCommondsResponse reps = (DeleteBookCommondsResponse) response;
            if (reps.isSuccess()) {
                showToast("已删除");
                Intent intent = new Intent("com.velvilia.book.commond.delete");
                intent.putExtra("id", commend.getBookcommentid());
                sendBroadcast(intent);
                setResult(Activity.RESULT_OK);
                finish();
            } else if (reps.isKeyUnValid()) {
                keyUnVaild();
            } else if (reps.isEditUserInfo()) {
                editUserInfo(response.getErrorDesc());
            } else {
                if (ResponseBase.ResponseErrorCommUnknown == response.mErrorCode) {
                    showToast(NetUtil.NET_TIPS);
                } else {
                    showToast(response.mErrorDesc);
                }
            }
        }
    };
    /**
     * Refreshes the book summary from a fresh book-detail response.
     */
    private ResponseListener bookDetailResponseListener = new ResponseListener() {
        @Override
        public void onResponseHandle(ResponseBase response) {
            GetBookDetailResponse reps = (GetBookDetailResponse) response;
            // The first load starts this request and the first reply page under one spinner, so
            // whichever response arrives first hides it.
            swipeRefreshLayout.setRefreshing(false);
            if (reps.isSuccess()) {
                // Copies every field into the shared book object so other uses of it, such as
                // opening BookDetailActivity, see the fresh values.
                book.setAuthor(reps.author);
                book.setBookId(reps.bookid);
                book.setBookImage(reps.bookimage);
                book.setBookName(reps.bookname);
                book.setLastChapterName(reps.lastchaptername);
                book.setRetention(reps.retention);
                book.setScore(reps.score);
                book.setScorecount(reps.scoreall);
                book.setSortId(reps.sortid);
                book.setSortName(reps.sortname);
                book.setUpdateTime(reps.updatetime);
                book.setUserCount(reps.usercount);

                // Score, cover and stars are redrawn from the new values, replacing what initData
                // drew from the intent's book.
                tvScore.setText(String.valueOf(book.getScore()));
                ImageLoader.getInstance().displayImage(reps.bookimage,
                        ivBook, options);
                handleXing(reps.score);
            } else if (reps.isKeyUnValid()) {
                keyUnVaild();
            } else if (reps.isEditUserInfo()) {
                editUserInfo(response.getErrorDesc());
            } else {
                if (ResponseBase.ResponseErrorCommUnknown == response.mErrorCode) {
                    showToast(NetUtil.NET_TIPS);
                } else {
                    showToast(reps.mErrorDesc);
                }
            }
        }
    };

    /**
     * Any message opens the composer; the item click queues message 100, but what is not checked,
     * so the composer opens on a later turn of the main looper rather than inside the click
     * callback.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            commeendShow();
            return false;
        }
    });

    /**
     * initView must come before initData because initData writes into the views that initView
     * looks up; setListener then attaches handlers to those views.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_commend_detail);
        initView();
        initData();
        setListener();
    }

    private void initView() {
        scrollView = (ObservableScrollView) findViewById(R.id.myScrollView);
        // Pull-to-refresh is enabled only while the scroll view is at its top, so a downward swipe
        // elsewhere scrolls the content instead of refreshing.
        scrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                swipeRefreshLayout.setEnabled(scrollView.getScrollY() == 0);
            }
        });
        // Registers this activity for the near-bottom check in onScrollChanged that loads the next
        // page.
        scrollView.setScrollViewListener(this);
        btnBack = (LinearLayout) findViewById(R.id.book_commend_btn_back);
        btnFlower = (LinearLayout) findViewById(R.id.discuss_common_view_flower);
        btnEggs = (LinearLayout) findViewById(R.id.discuss_common_view_egg);
        btnTrans = (LinearLayout) findViewById(R.id.discuss_common_view_trans);
        btnMore = (LinearLayout) findViewById(R.id.discuss_common_view_more);
        btnCreate = (Button) findViewById(R.id.book_commend_btn_create);
        tvBookName = (TextView) findViewById(R.id.book_commend_book_tv_name);
        ivBook = (ImageView) findViewById(R.id.book_commend_book_iv_book);
        ivXing1 = (ImageView) findViewById(R.id.book_commend_book_iv_xing_1);
        ivXing2 = (ImageView) findViewById(R.id.book_commend_book_iv_xing_2);
        ivXing3 = (ImageView) findViewById(R.id.book_commend_book_iv_xing_3);
        ivXing4 = (ImageView) findViewById(R.id.book_commend_book_iv_xing_4);
        ivXing5 = (ImageView) findViewById(R.id.book_commend_book_iv_xing_5);
        tvScore = (TextView) findViewById(R.id.book_commend_book_tv_score);
        tvEgg = (TextView) findViewById(R.id.discuss_common_view_tv_egg);
        tvFlower = (TextView) findViewById(R.id.discuss_common_view_tv_flower);
        tvTurn = (TextView) findViewById(R.id.discuss_common_view_tv_trans);
        tvName = (TextView) findViewById(R.id.book_commend_tv_name);
        tvDate = (TextView) findViewById(R.id.book_commend_tv_date);
        tvTitle = (TextView) findViewById(R.id.book_commend_tv_title);
        tvDesc = (TextView) findViewById(R.id.book_commend_tv_desc);
        civHead = (CircularImageView) findViewById(R.id.book_commend_civ_head);
        tvCommendSize = (TextView) findViewById(R.id.book_commend_tv_commend_size);
        llCommond = findViewById(R.id.book_commend_ll_commend);
        btnCancel = (ImageButton) findViewById(R.id.friends_btn_cancel);
        btnSave = (ImageButton) findViewById(R.id.friends_btn_sure);
        tvCommendTitle = (TextView) findViewById(R.id.friends_tv_title);
        etCommend = (EditText) findViewById(R.id.friends_et_content);
        llBook = findViewById(R.id.book_commond_detail_view_book);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.discuss_swipe_container);
        bookRv = (RecyclerView) findViewById(R.id.discuss_rv_book);
        // This layoutManager only supplies the orientation for the divider; the RecyclerView
        // itself is given a FullLinearLayout.
        layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        layoutManager.scrollToPosition(0);
        bookRv.setLayoutManager(new FullLinearLayout(this, 8));
        bookRv.setHasFixedSize(true);
        bookRv.addItemDecoration(new DividerItemDecoration(this, layoutManager.getOrientation(), getResources().getColor(R.color.gray_230_230_230)));
        swipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.red_240_40_40));
        // The posted runnable runs after onCreate returns, by which time initData has set commend,
        // dataList and the adapter that getDiscusses and responseListener depend on.
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(true);
                getDiscusses();
                getBookDetail();
            }
        });
    }

    /**
     * Requires "book" and "commend" extras in the intent; their values fill the header until the
     * detail responses replace them.
     */
    private void initData() {
        book = getIntent().getParcelableExtra("book");
        commend = getIntent().getParcelableExtra("commend");
        tvName.setText(String.format("%s Lv.%s", commend.getNickname(),
                        commend.getUserlevel())
        );
        if (commend.getPosttime() != null) {
            tvDate.setText(Util.timeFormateStrDate(commend.getPosttime()));
        } else {
            tvDate.setText("");
        }
        if (commend.getTitle() != null) {
            tvTitle.setText(commend.getTitle());
        } else {
            tvTitle.setText("");
        }
        // The body text stays blank here and is filled only by the detail response in
        // responseListener1.
        tvDesc.setText("");
        if (commend.getUserimage() != null) {
            ImageLoader.getInstance().displayImage(commend.getUserimage(),
                    civHead, options);
        } else {
            ImageLoader.getInstance().displayImage("",
                    civHead, options);
        }

        if (book.getBookName() != null) {
            tvBookName.setText(book.getBookName());
        } else {
            tvBookName.setText("");
        }

        if (book != null) {
            tvScore.setText(String.valueOf(book.getScore()));
            ImageLoader.getInstance().displayImage(book.getBookImage(),
                    ivBook, options);
            handleXing(book.getScore());
        } else {
            tvScore.setText(String.valueOf(0.0F));
            ImageLoader.getInstance().displayImage("",
                    ivBook, options);
            handleXing(0);
        }
        // Display options are read from Util here and used by every later image load in the
        // listeners.
        options = Util.getDisplayImageOptions();
        dataList = new ArrayList<BookCommendReplyModel>();
        commendAdapter = new BookCommendDetailCommendAdapter(dataList, this);
        // Tapping a reply records its position as the target, switches the composer title to reply
        // mode, clears old text and queues the message that opens the composer.
        commendAdapter.setCommendOnClickListener(new RecyclerViewBaseAdapter.RecyclerViewItemClickListener() {
            @Override
            public void ItemClick(RecyclerView.ViewHolder view, int position) {
                commonIndex = position;
                tvCommendTitle.setText("写回复");
                etCommend.getText().clear();
                mHandler.sendEmptyMessage(100);
            }
        });
        bookRv.setAdapter(commendAdapter);
        // Counts are seeded from the intent's review; the flower and egg listeners later increment
        // these texts locally.
        tvEgg.setText(String.valueOf(commend.getEggcount()));
        tvFlower.setText(String.valueOf(commend.getFlowercount()));
        tvTurn.setText(String.valueOf(0));

        // The review detail is requested right away, while the reply list and book detail wait for
        // the posted runnable in initView.
        getBookCommendDetail();
        // Save stays disabled until the text watcher sees non-blank input.
        btnSave.setEnabled(false);
        tvCommendTitle.setText("写评论");
    }

    private void setListener() {
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        btnCreate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resets the target so the composer posts a top-level reply to the review.
                commonIndex = -1;
                commeendShow();
            }
        });

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // NetUtil.NET_ISCONNECT is checked before each network action; when it is false
                // only the network tip is shown and no request is sent.
                if (NetUtil.NET_ISCONNECT) {
                    // Reset to 0 because getDiscusses pre-increments, so the refresh asks for page
                    // 1 and isRefresh makes the response replace the list.
                    page = 0;
                    isRefresh = true;
                    getDiscusses();
                } else {
                    showToast(NetUtil.NET_TIPS);
                }
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commendHide(etCommend);
            }
        });

        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NetUtil.NET_ISCONNECT) {
                    // A non-negative commonIndex means a list item was tapped, so the text goes
                    // out as a reply to that reply.
                    if (commonIndex >= 0) {
                        commondReply(commonIndex);
                    } else {
                        commond();
                    }
                } else {
                    showToast(NetUtil.NET_TIPS);
                }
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
                // Text is trimmed first, so input of only spaces keeps Save disabled.
                if (etCommend.getText().toString().trim().length() > 0) {
                    btnSave.setEnabled(true);
                } else {
                    btnSave.setEnabled(false);
                }
            }
        });

        btnMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The delete option is added only when the review's user id matches the signed-in
                // user's, ignoring case; for anyone else the sheet has one option, so index 1
                // occurs only for the author.
                ActionSheet.createBuilder(BookCommendDetailActivity.this, getSupportFragmentManager())
                        .setCancelableOnTouchOutside(true)
                        .setCancelButtonTitle(getString(R.string.cancel))
                        .setOtherButtonTitles((commend != null && commend.getUserid().equalsIgnoreCase(UserManager.USER.getUserID())) ? new String[]{"举报", "删除本条书评"} : new String[]{"举报"})
                        .setListener(new ActionSheet.ActionSheetListener() {

                            @Override
                            public void onOtherButtonClick(ActionSheet actionSheet,
                                                           int index) {
                                if (NetUtil.NET_ISCONNECT) {
                                    // Index 0 opens a second sheet to pick a report reason, and
                                    // index 1 deletes the review.
                                    if (index == 0) {
                                        jubao();
                                    } else if (1 == index) {
                                        delete();
                                    }
                                } else {
                                    showToast(NetUtil.NET_TIPS);
                                }
                            }

                            @Override
                            public void onDismiss(ActionSheet actionSheet,
                                                  boolean isCancel) {
                            }
                        }).show();
            }
        });

        btnFlower.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NetUtil.NET_ISCONNECT) {
                    flower(commend.getBookcommentid());
                } else {
                    showToast(NetUtil.NET_TIPS);
                }
            }
        });

        btnEggs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NetUtil.NET_ISCONNECT) {
                    eggs(commend.getBookcommentid());
                } else {
                    showToast(NetUtil.NET_TIPS);
                }
            }
        });

        llBook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes the shared book object, which may already carry fields refreshed by
                // bookDetailResponseListener.
                Intent intent = new Intent(BookCommendDetailActivity.this, BookDetailActivity.class);
                intent.putExtra("book", book);
                startActivity(intent);
            }
        });

        civHead.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Builds a user model from the review author's fields so the friends screen can
                // open without fetching that user first.
                UserModel user = new UserModel();
                user.setUserID(commend.getUserid());
                user.setNickName(commend.getNickname());
                user.setImage(commend.getUserimage());
                user.setLevel(commend.getUserlevel());
                Intent intent = new Intent(BookCommendDetailActivity.this, BookFriendsActivity.class);
                intent.putExtra("user", user);
                startActivity(intent);
            }
        });
    }

    /**
     * Touches that reach the activity, because no child view consumed them, close an open
     * composer; the event is still handed to the superclass.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (llCommond.getVisibility() == View.VISIBLE) {
            commendHide(etCommend);
        }
        return super.onTouchEvent(event);
    }

    /**
     * Offers a list of report reasons; the chosen index selects from a parallel array, and that
     * text is sent as the report content, so both lists must stay in the same order and length.
     */
    private void jubao() {
        ActionSheet.createBuilder(this, getSupportFragmentManager())
                .setCancelableOnTouchOutside(true)
                .setCancelButtonTitle(getString(R.string.cancel))
                .setOtherButtonTitles("催更，辱骂作者及他人", "广告及垃圾信息", "色情、淫秽内容", "激进时政、敏感信息")
                .setListener(new ActionSheet.ActionSheetListener() {

                    @Override
                    public void onOtherButtonClick(ActionSheet actionSheet,
                                                   int index) {
                        if (NetUtil.NET_ISCONNECT) {
                            String[] items = new String[]{"催更，辱骂作者及他人", "广告及垃圾信息",
                                    "色情、淫秽内容", "激进时政、敏感信息"};
                            reports(commend.getBookcommentid(), items[index]);
                        } else {
                            showToast(NetUtil.NET_TIPS);
                        }
                    }

                    @Override
                    public void onDismiss(ActionSheet actionSheet,
                                          boolean isCancel) {
                    }
                }).show();
    }

    /**
     * Pre-increments page before sending, so callers set it one below the page they want; every
     * page response goes to responseListener, and pages are 20 replies each.
     */
    private void getDiscusses() {
        GetBookCommendReplyListRequest request = new GetBookCommendReplyListRequest();
        request.userkey = UserManager.getUserKey();
        request.bookcommentid = commend.getBookcommentid();
        request.page = ++page;
        request.size = 20;
        request.setListener(responseListener);
        request.request(this);
    }

    /**
     * Fetches the full review; the response fills the body and refreshes the author line in
     * responseListener1.
     */
    private void getBookCommendDetail() {
        GetBookCommendDetailRequest request = new GetBookCommendDetailRequest();
        request.userkey = UserManager.getUserKey();
        request.bookcommentid = commend.getBookcommentid();
        request.setListener(responseListener1);
        request.request(this);
    }

    /**
     * Hides the composer and closes the soft keyboard through the edit text's window token; the
     * typed text is left in place.
     */
    private void commendHide(EditText view) {
        llCommond.setVisibility(View.GONE);
        InputMethodManager imm = (InputMethodManager) getSystemService(BookCommendDetailActivity.this.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, InputMethodManager.SHOW_FORCED);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Clears old text, shows the panel and focuses the edit text so the soft keyboard request has
     * a focused target.
     */
    private void commeendShow() {
        etCommend.getText().clear();
        llCommond.setVisibility(View.VISIBLE);
        etCommend.requestFocus();
        InputMethodManager inputManager = (InputMethodManager) etCommend
                .getContext()
                .getSystemService(
                        BookCommendDetailActivity.this.INPUT_METHOD_SERVICE);
        inputManager.showSoftInput(etCommend, 0);
    }

    /**
     * Hiding the composer first is fine because commendHide leaves the text, which is read
     * afterwards as the reply content; a null user key is sent as empty text.
     */
    private void commond() {
        commendHide(etCommend);
        ReplyBookCommendRequest request = new ReplyBookCommendRequest();
        request.userkey = (UserManager.USER.getUserKey() == null) ? ""
                : UserManager.USER.getUserKey();
        request.bookcommentid = commend.getBookcommentid();
        request.content = etCommend.getText().toString();
        request.setListener(responseListener2);
        request.request(this);
    }

    /**
     * Type 0 marks a flower; eggs uses type 1 with the same fields, and each has its own result
     * listener.
     */
    private void flower(String bookcommentid) {
        BookCommendEvaluateRequest request = new BookCommendEvaluateRequest();
        request.userkey = UserManager.getUserKey();
        request.bookcommentid = bookcommentid;
        request.userid = UserManager.getUserId();
        request.type = 0;
        request.setListener(responseListener5);
        request.request(this);
    }

    private void eggs(String bookcommentid) {
        BookCommendEvaluateRequest request = new BookCommendEvaluateRequest();
        request.userkey = UserManager.getUserKey();
        request.bookcommentid = bookcommentid;
        request.userid = UserManager.getUserId();
        request.type = 1;
        request.setListener(responseListener4);
        request.request(this);
    }

    /**
     * content is the reason text picked in jubao.
     */
    private void reports(String bookcommentid, String content) {
        ReportBookCommendRequest request = new ReportBookCommendRequest();
        request.userkey = UserManager.getUserKey();
        request.bookcommentid = bookcommentid;
        request.content = content;
        request.setListener(responseListener6);
        request.request(this);
    }

    /**
     * Called only with commonIndex, which must be a valid position in dataList; the request
     * carries the target reply's id, floor, user id and nickname together with the typed text.
     */
    private void commondReply(int index) {
        commendHide(etCommend);
        ReplyBookCommendRequest request = new ReplyBookCommendRequest();
        request.userkey = UserManager.getUserKey();
        request.bookcommentid = commend.getBookcommentid();
        request.bookcommentreplyid = dataList.get(commonIndex)
                .getBookcommentreplyid();
        request.tofloor = dataList.get(index).getFloor();
        request.content = etCommend.getText().toString();
        request.touserid = dataList.get(index).getUserid();
        request.tonickname = dataList.get(index).getNickname();
        request.setListener(responseListener3);
        request.request(this);
    }

    /**
     * Removes queued composer messages so none is handled after the activity is destroyed.
     */
    @Override
    protected void onDestroy() {
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Maps a 0 to 10 score onto five star images, two points per star, with each star in one of
     * three images: xing_1, xing_2 or xing_3. Example: 6.5 falls in (6, 7], giving three xing_3,
     * one xing_2 and one xing_1. A negative score or one above 10 matches no branch and leaves the
     * images unchanged.
     */
    private void handleXing(float xing) {
        // Exactly zero needs its own branch because each range after it excludes its lower bound.
        if (xing == 0) {
            ivXing1.setImageResource(R.drawable.xing_1);
            ivXing2.setImageResource(R.drawable.xing_1);
            ivXing3.setImageResource(R.drawable.xing_1);
            ivXing4.setImageResource(R.drawable.xing_1);
            ivXing5.setImageResource(R.drawable.xing_1);
        } else if (xing > 0 && xing <= 1) {
            ivXing1.setImageResource(R.drawable.xing_2);
            ivXing2.setImageResource(R.drawable.xing_1);
            ivXing3.setImageResource(R.drawable.xing_1);
            ivXing4.setImageResource(R.drawable.xing_1);
            ivXing5.setImageResource(R.drawable.xing_1);
        } else if (xing > 1 && xing <= 2) {
            ivXing1.setImageResource(R.drawable.xing_3);
            ivXing2.setImageResource(R.drawable.xing_1);
            ivXing3.setImageResource(R.drawable.xing_1);
            ivXing4.setImageResource(R.drawable.xing_1);
            ivXing5.setImageResource(R.drawable.xing_1);
        } else if (xing > 2 && xing <= 3) {
            ivXing1.setImageResource(R.drawable.xing_3);
            ivXing2.setImageResource(R.drawable.xing_2);
            ivXing3.setImageResource(R.drawable.xing_1);
            ivXing4.setImageResource(R.drawable.xing_1);
            ivXing5.setImageResource(R.drawable.xing_1);
        } else if (xing > 3 && xing <= 4) {
            ivXing1.setImageResource(R.drawable.xing_3);
            ivXing2.setImageResource(R.drawable.xing_3);
            ivXing3.setImageResource(R.drawable.xing_1);
            ivXing4.setImageResource(R.drawable.xing_1);
            ivXing5.setImageResource(R.drawable.xing_1);
        } else if (xing > 4 && xing <= 5) {
            ivXing1.setImageResource(R.drawable.xing_3);
            ivXing2.setImageResource(R.drawable.xing_3);
            ivXing3.setImageResource(R.drawable.xing_2);
            ivXing4.setImageResource(R.drawable.xing_1);
            ivXing5.setImageResource(R.drawable.xing_1);
        } else if (xing > 5 && xing <= 6) {
            ivXing1.setImageResource(R.drawable.xing_3);
            ivXing2.setImageResource(R.drawable.xing_3);
            ivXing3.setImageResource(R.drawable.xing_3);
            ivXing4.setImageResource(R.drawable.xing_1);
            ivXing5.setImageResource(R.drawable.xing_1);
        } else if (xing > 6 && xing <= 7) {
            ivXing1.setImageResource(R.drawable.xing_3);
            ivXing2.setImageResource(R.drawable.xing_3);
            ivXing3.setImageResource(R.drawable.xing_3);
            ivXing4.setImageResource(R.drawable.xing_2);
            ivXing5.setImageResource(R.drawable.xing_1);
        } else if (xing > 7 && xing <= 8) {
            ivXing1.setImageResource(R.drawable.xing_3);
            ivXing2.setImageResource(R.drawable.xing_3);
            ivXing3.setImageResource(R.drawable.xing_3);
            ivXing4.setImageResource(R.drawable.xing_3);
            ivXing5.setImageResource(R.drawable.xing_1);
        } else if (xing > 8 && xing <= 9) {
            ivXing1.setImageResource(R.drawable.xing_3);
            ivXing2.setImageResource(R.drawable.xing_3);
            ivXing3.setImageResource(R.drawable.xing_3);
            ivXing4.setImageResource(R.drawable.xing_3);
            ivXing5.setImageResource(R.drawable.xing_2);
        } else if (xing > 9 && xing <= 10) {
            ivXing1.setImageResource(R.drawable.xing_3);
            ivXing2.setImageResource(R.drawable.xing_3);
            ivXing3.setImageResource(R.drawable.xing_3);
            ivXing4.setImageResource(R.drawable.xing_3);
            ivXing5.setImageResource(R.drawable.xing_3);
        }
    }

    /**
     * Reloads the book's detail by id so the summary reflects current data rather than the
     * intent's copy.
     */
    private void getBookDetail() {
        GetBookDetailRequest request = new GetBookDetailRequest();
        request.userkey = UserManager.getUserKey();
        request.bookid = book.getBookId();
        request.setListener(bookDetailResponseListener);
        request.request(this);
    }


    /**
     * Deletes the review; the sheet offers this only to its author, and success closes the screen.
     */
    private void delete() {
        DeleteBookCommondsRequest request = new DeleteBookCommondsRequest();
        request.userkey = UserManager.getUserKey();
        request.bookcommentid = commend.getBookcommentid();
        request.setListener(responseListener8);
        request.request(this);
    }

    /**
     * Loads the next reply page when the scrolled content comes within 168 pixels of its bottom
     * edge. Example: content height 2000, view height 1200 and scrollY 650 give 1832 <= 1850, so a
     * request is sent.
     */
    @Override
    public void onScrollChanged(ObservableScrollView view, int x, int y,
                                int oldx, int oldy) {
        View child = view.getChildAt(0);
        int measuredHeight = child.getMeasuredHeight();
        int scrollY = view.getScrollY();
        int height = view.getHeight();
        if (measuredHeight - 168 <= scrollY + height) {
            // Clearing isRefresh makes responseListener append the new page instead of replacing
            // the list.
            isRefresh = false;
            if (!isEnd) {
                // isLoadMore keeps repeated scroll events from sending overlapping requests until
                // responseListener clears it.
                if (!isLoadMore) {
                    isLoadMore = true;
                    if (NetUtil.NET_ISCONNECT) {
                        // The footer is updated before the request goes out, so the list shows its
                        // loading state while the page is fetched.
                        commendAdapter.SetLoadOver(isEnd);
                        commendAdapter.notifyDataSetChanged();
                        getDiscusses();
                    } else {
                        showToast(NetUtil.NET_TIPS);
                    }
                }
            }
        }
    }

}
