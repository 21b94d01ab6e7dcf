/*
 * Shows one discussion topic with its paged reply list, and lets the user comment on it, reply to
 * a reply, send flowers or eggs, and report it. The topic passed in the launching intent fills the
 * header at once. A detail request then overwrites the header with server data, while reply pages
 * are fetched into dataList, sorted and handed to the adapter. The inherited page, isRefresh and
 * isEnd fields hold paging state shared by pull-to-refresh, the refresh after posting, and the
 * scroll-to-bottom load-more. commonIndex decides whether the compose panel sends a new comment or
 * a reply to a listed one.
 */
package com.velvilia.book;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.book.myks.R;
import com.velvilia.book.adapter.DiscussDetailCommendAdapter;
import com.velvilia.book.adapter.DividerItemDecoration;
import com.velvilia.book.adapter.RecyclerViewBaseAdapter;
import com.velvilia.book.controls.ActionSheet;
import com.velvilia.book.controls.CircularImageView;
import com.velvilia.book.controls.ObservableScrollView;
import com.velvilia.book.controls.ScrollViewListener;
import com.velvilia.book.manager.UserManager;
import com.velvilia.book.model.TopicModel;
import com.velvilia.book.model.TopicReplyModel;
import com.velvilia.book.model.UserModel;
import com.velvilia.book.transport.GetTopicDetailRequest;
import com.velvilia.book.transport.GetTopicDetailResponse;
import com.velvilia.book.transport.GetTopicReplyListRequest;
import com.velvilia.book.transport.GetTopicReplyListResponse;
import com.velvilia.book.transport.ReplyTopicRequest;
import com.velvilia.book.transport.ReplyTopicResponse;
import com.velvilia.book.transport.ReportTopicRequest;
import com.velvilia.book.transport.ReportTopicResponse;
import com.velvilia.book.transport.ResponseBase;
import com.velvilia.book.transport.ResponseListener;
import com.velvilia.book.transport.TopicEvaluateRequest;
import com.velvilia.book.transport.TopicEvaluateResponse;
import com.velvilia.book.util.NetUtil;
import com.velvilia.book.util.ReplyTopicComparator;
import com.velvilia.book.util.Util;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Listens to its own ObservableScrollView so that reaching near the bottom of the content can
 * trigger loading the next reply page.
 */
public class DiscussDetailActivity extends SystemBarActivity implements
        ScrollViewListener {
    private LinearLayout btnBack, btnFlower, btnEggs, btnTrans, btnMore;
    private TextView tvDate, tvTitle, tvDesc, tvName, tvEgg, tvFlower, tvTurn, tvCommendSize;
    private CircularImageView civHead;
    private DiscussDetailCommendAdapter discussDetailCommendAdapter;
    private ObservableScrollView scrollView;
    private Button btnCreate;
    private TopicModel topic;
    private View llCommond;
    private ImageButton btnCancel, btnSave;
    private TextView tvCommendTitle;
    private EditText etCommend;
    /**
     * Target of the compose panel: -1 means a new comment on the topic, and any value from 0 up is
     * the dataList position of the reply being answered.
     */
    private int commonIndex = -1;
    /**
     * Set when a load-more request is started from scrolling and cleared when any reply-list
     * response arrives, so repeated scroll events don't send overlapping page requests.
     */
    private boolean isLoadMore = false;
    /**
     * Only this manager's orientation is read, for the divider; the RecyclerView is given its own
     * FullLinearLayout.
     */
    private LinearLayoutManager layoutManager;
    private ReplyTopicComparator topicComparator;
    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView bookRv;
    /**
     * Reply rows shown by the adapter; the reply-list listener clears it on refresh, appends each
     * page, re-sorts it and then notifies the adapter.
     */
    private ArrayList<TopicReplyModel> dataList;
    private DisplayImageOptions options;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_discuss_detail);
        // Order matters: initData reads views found in initView, and setListener wires those same
        // views and the topic that initData loads.
        initView();
        initData();
        setListener();

    }

    private void initView() {
        // The reply list sits inside this scroll view, so both pull-to-refresh and paging depend
        // on its scroll position, not the RecyclerView's.
        scrollView = (ObservableScrollView) findViewById(R.id.myScrollView);
        scrollView.getViewTreeObserver().addOnScrollChangedListener(
                new ViewTreeObserver.OnScrollChangedListener() {
                    @Override
                    public void onScrollChanged() {
                        // Pull-to-refresh is allowed only when the content is scrolled fully to
                        // the top, so dragging down in mid-content scrolls instead of refreshing.
                        swipeRefreshLayout.setEnabled(scrollView.getScrollY() == 0);
                    }
                });

        scrollView.setScrollViewListener(this);

        btnBack = (LinearLayout) findViewById(R.id.discuss_detail_btn_back);
        btnFlower = (LinearLayout) findViewById(R.id.discuss_common_view_flower);
        btnEggs = (LinearLayout) findViewById(R.id.discuss_common_view_egg);
        btnTrans = (LinearLayout) findViewById(R.id.discuss_common_view_trans);
        btnMore = (LinearLayout) findViewById(R.id.discuss_common_view_more);
        btnCreate = (Button) findViewById(R.id.discuss_detail_btn_create);
        tvEgg = (TextView) findViewById(R.id.discuss_common_view_tv_egg);
        tvFlower = (TextView) findViewById(R.id.discuss_common_view_tv_flower);
        tvTurn = (TextView) findViewById(R.id.discuss_common_view_tv_trans);
        tvName = (TextView) findViewById(R.id.discuss_detail_tv_name);
        tvDate = (TextView) findViewById(R.id.discuss_detail_tv_date);
        tvTitle = (TextView) findViewById(R.id.discuss_detail_tv_title);
        tvDesc = (TextView) findViewById(R.id.discuss_detail_tv_desc);
        civHead = (CircularImageView) findViewById(R.id.discuss_detail_civ_head);

        tvCommendSize = (TextView) findViewById(R.id.discuss_detail_tv_commend_size);

        llCommond = findViewById(R.id.book_commend_ll_commend);
        btnCancel = (ImageButton) findViewById(R.id.friends_btn_cancel);
        btnSave = (ImageButton) findViewById(R.id.friends_btn_sure);
        tvCommendTitle = (TextView) findViewById(R.id.friends_tv_title);
        etCommend = (EditText) findViewById(R.id.friends_et_content);

        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.discuss_swipe_container);

        bookRv = (RecyclerView) findViewById(R.id.discuss_rv_book);


        layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(OrientationHelper.VERTICAL);
        layoutManager.scrollToPosition(0);
        bookRv.setLayoutManager(new FullLinearLayout(this, 8));

        bookRv.setHasFixedSize(true);
        //添加分割线
        bookRv.addItemDecoration(new DividerItemDecoration(
                this, layoutManager.getOrientation(), getResources().getColor(R.color.gray_230_230_230)));

        //设置刷新时动画的颜色，可以设置4个
        swipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.red_240_40_40));
        // Posted rather than run directly, so it runs after onCreate returns; by then initData has
        // set topic and the adapter, both of which the first reply request and its response need.
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(true);
                // First page load; getTopicReply pre-increments page, so this asks for the page
                // after whatever page held when the activity was created.
                getTopicReply();
            }
        });
    }

    private void initData() {
        options = Util.getDisplayImageOptions();
        // The "topic" extra must be present; every later request takes its topic id from this
        // object.
        topic = getIntent().getParcelableExtra("topic");
        // Header is filled from the intent's copy first so it shows at once; the detail response
        // replaces these values, and the content text stays blank until then.
        tvName.setText(String.format("%s Lv.%s", topic.getNickname(), topic.getUserlevel()));
        if (topic.getPosttime() != null) {
            tvDate.setText(Util.timeFormateStrDate(topic.getPosttime()));
        } else {
            tvDate.setText("");
        }
        if (topic.getTitle() != null) {
            tvTitle.setText(topic.getTitle());
        } else {
            tvTitle.setText("");
        }
        tvDesc.setText("");
        if (topic.getUserimage() != null) {
            ImageLoader.getInstance().displayImage(topic.getUserimage(), civHead, options);
        } else {
            ImageLoader.getInstance().displayImage("", civHead, options);
        }
        topicComparator = new ReplyTopicComparator();
        ImageLoader.getInstance().displayImage("", civHead, options);
        dataList = new ArrayList<TopicReplyModel>();
        discussDetailCommendAdapter = new DiscussDetailCommendAdapter(dataList, this);
        // Tapping a reply's comment button records its position as the reply target, clears the
        // draft and opens the compose panel through the handler.
        discussDetailCommendAdapter.setCommendOnClickListener(new RecyclerViewBaseAdapter.RecyclerViewItemClickListener() {
            @Override
            public void ItemClick(RecyclerView.ViewHolder view, int position) {
                commonIndex = position;
                tvCommendTitle.setText("写回复");
                etCommend.getText().clear();
                // The handler callback ignores the message code and always opens the compose
                // panel.
                mHandler.sendEmptyMessage(100);
            }
        });
        discussDetailCommendAdapter.setHeadOnClickListener(new RecyclerViewBaseAdapter.RecyclerViewItemClickListener() {
            @Override
            public void ItemClick(RecyclerView.ViewHolder view, int position) {
            }
        });
        bookRv.setAdapter(discussDetailCommendAdapter);
        // Fetched after the adapter is attached; the response only updates header views.
        getTopicDetail();
        tvEgg.setText(String.valueOf(topic.getEggcount()));
        tvFlower.setText(String.valueOf(topic.getFlowercount()));
        // The forward counter always starts at 0; nothing on this screen changes it.
        tvTurn.setText(String.valueOf(0));
        // Stays disabled until the text watcher sees non-blank input.
        btnSave.setEnabled(false);
    }

    private void setListener() {
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
              finish();
            }
        });

        btnCreate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                /*
                   写评论
                 */
                tvCommendTitle.setText("写评论");
                etCommend.getText().clear();
                // Resets the target so Save posts a new top-level comment instead of a reply.
                commonIndex = -1;
                commeendShow();
            }
        });

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (NetUtil.NET_ISCONNECT) {
                    // Reset to 0 because getTopicReply pre-increments, so the refresh asks for
                    // page 1; isRefresh makes the response clear the old rows before adding the
                    // new ones.
                    page = 0;
                    isRefresh = true;
                    getTopicReply();
                } else {
                    showToast(NetUtil.NET_TIPS);
                }
            }
        });

        btnFlower.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
               if (NetUtil.NET_ISCONNECT) {
                    flowers();
                } else {
                    showToast(NetUtil.NET_TIPS);
                }
            }
        });

        btnEggs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (NetUtil.NET_ISCONNECT) {
                    eggs();
                } else {
                    showToast(NetUtil.NET_TIPS);
                }
            }
        });

        // Opens a one-item sheet; its only item leads to the second sheet of report reasons in
        // jubao.
        btnMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                /*举报*/
                ActionSheet.createBuilder(DiscussDetailActivity.this, getSupportFragmentManager())
                        .setCancelableOnTouchOutside(true)
                        .setCancelButtonTitle(getString(R.string.cancel))
                        .setOtherButtonTitles("举报")
                        .setListener(new ActionSheet.ActionSheetListener() {
                            @Override
                            public void onOtherButtonClick(ActionSheet actionSheet, int index) {
                                jubao();
                            }

                            @Override
                            public void onDismiss(ActionSheet actionSheet, boolean isCancel) {

                            }
                        }).show();
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                commendHide(etCommend);
            }
        });

        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Same compose panel for both actions: a non-negative commonIndex sends a reply to
                // that list row, otherwise a new comment on the topic.
                if (commonIndex >= 0) {
                    if (NetUtil.NET_ISCONNECT) {
                        commondReply(commonIndex);
                    } else {
                        showToast(NetUtil.NET_TIPS);
                    }
                } else {
                    if (NetUtil.NET_ISCONNECT) {
                        commond();
                    } else {
                        showToast(NetUtil.NET_TIPS);
                    }
                }
            }
        });

        etCommend.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

            }

            @Override
            public void afterTextChanged(Editable arg0) {
                // Whitespace-only input keeps Save disabled; this also fires when the draft is
                // cleared, which disables Save again.
                if (etCommend.getText().toString().trim().length() > 0) {
                    btnSave.setEnabled(true);
                } else {
                    btnSave.setEnabled(false);
                }
            }
        });

        civHead.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
               // Builds a profile model from the topic's author fields so the friends screen can
               // open without another lookup.
               UserModel user = new UserModel();
                user.setUserID(topic.getUserid());
                user.setNickName(topic.getNickname());
                user.setImage(topic.getUserimage());
                user.setLevel(topic.getUserlevel());
                Intent intent = new Intent(DiscussDetailActivity.this,
                        BookFriendsActivity.class);
                intent.putExtra("user", user);
                startActivity(intent);
            }
        });
    }

    /**
     * 举报
     */
    private void jubao() {
        // The button titles and the items array inside the listener must list the reasons in the
        // same order, because the clicked index selects the reason text that is sent.
        ActionSheet.createBuilder(this, getSupportFragmentManager())
                .setCancelableOnTouchOutside(true)
                .setCancelButtonTitle(getString(R.string.cancel))
                .setOtherButtonTitles("催更，辱骂作者及他人", "广告及垃圾信息", "色情、淫秽内容", "激进时政、敏感信息")
                .setListener(new ActionSheet.ActionSheetListener() {
                    @Override
                    public void onOtherButtonClick(ActionSheet actionSheet, int index) {
                        if (NetUtil.NET_ISCONNECT) {
                            String[] items = {"催更，辱骂作者及他人", "广告及垃圾信息", "色情、淫秽内容", "激进时政、敏感信息"};
                            // Index 1, for example, sends the second reason string as the report
                            // content for this topic.
                            reports(topic.getTopicid(), items[index]);
                        } else {
                            showToast(NetUtil.NET_TIPS);
                        }
                    }

                    @Override
                    public void onDismiss(ActionSheet actionSheet, boolean isCancel) {

                    }
                }).show();
    }

    /**
     * Pages are 1-based on the wire: page is incremented before sending, so page 0 requests page
     * 1, and a failed response undoes the increment.
     */
    private void getTopicReply(){
        //获取话题的回复列表
        GetTopicReplyListRequest request = new GetTopicReplyListRequest();
        request.userkey = UserManager.getUserKey();
        request.topicid = topic.getTopicid();
        request.page = ++page;
        // Page size is fixed at 20 rows per request.
        request.size = 20;
        request.setListener(replyListListener);
        request.request(this);
    }

    private ResponseListener replyListListener = new ResponseListener() {
        @Override
        public void onResponseHandle(ResponseBase response) {
            // Both flags clear on any response, success or failure, so the spinner stops and a
            // later scroll can ask for more.
            isLoadMore = false;
            swipeRefreshLayout.setRefreshing(false);
            GetTopicReplyListResponse reps = (GetTopicReplyListResponse) response;
            if (!reps.isSuccess()) {
                // Rolls back the increment made in getTopicReply, so a retry asks for the same
                // page again; for example page goes 2 to 3 on sending and back to 2 on failure.
                page--;
            }
            // Read before the success check, so a failed response also updates the end-of-list
            // state passed to the adapter below.
            isEnd = reps.isEndPage;
            if (response.isSuccess()) {
                if(isRefresh){
                    dataList.clear();
                }
                if (reps.topicList.size() > 0) {
                    // The comment count is taken from the first row's floor only when the list is
                    // empty, which is the first page or a refresh that just cleared it.
                    if (dataList.size() <= 0) {
                        TopicReplyModel model = reps.topicList.get(0);
                        tvCommendSize.setText(String.format("%s条评论", model.getFloor()));
                    }
                    dataList.addAll(reps.topicList);
                }
                // Sorted after every page, so rows from different pages end up in the comparator's
                // order and not in arrival order.
                Collections.sort(dataList,topicComparator);
            } else {
                //登录失效
                if (response.isKeyUnValid()) {
                    keyUnVaild();
                }else if(response.isEditUserInfo()){
                    editUserInfo(response.getErrorDesc());
                } else if (ResponseBase.ResponseErrorCommUnknown == response.mErrorCode) {
                    showToast(NetUtil.NET_TIPS);
                }
            }
            // Runs on both success and failure so the adapter's loading footer always matches
            // isEnd.
            discussDetailCommendAdapter.SetLoadOver(isEnd);
            discussDetailCommendAdapter.notifyDataSetChanged();
        }
    };

    private void getTopicDetail() {
        GetTopicDetailRequest request = new GetTopicDetailRequest();
        request.userkey = UserManager.getUserKey();
        request.topicid = topic.getTopicid();
        request.setListener(detailListener);
        request.request(this);
    }

    private ResponseListener detailListener = new ResponseListener() {
        @Override
        public void onResponseHandle(ResponseBase response) {
            GetTopicDetailResponse reps = (GetTopicDetailResponse) response;
            if (reps.isSuccess()) {
                // Server values replace the intent's copy; content is shown only from here, and a
                // null field becomes an empty string rather than leaving the old text.
                tvName.setText(String.format("%s Lv.%s", reps.nickname, reps.userlevel));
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
                    ImageLoader.getInstance().displayImage(reps.userimage, civHead, options);
                } else {
                    ImageLoader.getInstance().displayImage("", civHead, options);
                }
            } else {
                //登录失效
                if (reps.isKeyUnValid()) {
                    keyUnVaild();
                }else if(reps.isEditUserInfo()){
                    editUserInfo(response.getErrorDesc());
                } else if (ResponseBase.ResponseErrorCommUnknown == response.mErrorCode) {
                    showToast(NetUtil.NET_TIPS);
                }
            }
        }
    };

    /**
     * Type 0 marks a flower and type 1 an egg in the same evaluate request; both need a signed-in
     * user in UserManager.USER.
     */
    private void flowers() {
        TopicEvaluateRequest request = new TopicEvaluateRequest();
        request.userkey = UserManager.getUserKey();
        request.topicid = topic.getTopicid();
        request.userid = UserManager.USER.getUserID();
        request.type = 0;
        request.setListener(flowerListener);
        request.request(this);
    }

    private ResponseListener flowerListener = new ResponseListener() {
        @Override
        public void onResponseHandle(ResponseBase response) {
            TopicEvaluateResponse reps = (TopicEvaluateResponse) response;
            if (reps.isSuccess()) {
                showToast("送鲜花成功");
                // Broadcasts the topic id so other screens listening for this action can update
                // their counts too.
                Intent intent = new Intent("com.velvilia.book.flowers");
                intent.putExtra("id", topic.getTopicid());
                sendBroadcast(intent);
                // The counter is raised locally rather than reloaded: an empty label counts as 0,
                // so "12" becomes "13" and "" becomes "1".
                String eggstr = tvFlower.getText().toString();
                if (eggstr.length() == 0) {
                    eggstr = "0";
                }
                tvFlower.setText(String.valueOf(Integer.parseInt(eggstr) + 1));
            } else {
                //登录失效
                if (reps.isKeyUnValid()) {
                    keyUnVaild();
                }else if(reps.isEditUserInfo()){
                    editUserInfo(response.getErrorDesc());
                } else if (ResponseBase.ResponseErrorCommUnknown == response.mErrorCode) {
                    showToast(NetUtil.NET_TIPS);
                }else{
                    showToast(reps.mErrorDesc);
                }
            }
        }
    };

    private void eggs() {
        TopicEvaluateRequest request = new TopicEvaluateRequest();
        request.userkey = UserManager.getUserKey();
        request.topicid = topic.getTopicid();
        request.userid = UserManager.USER.getUserID();
        request.type = 1;
        request.setListener(eggListener);
        request.request(this);
    }

    /**
     * Mirrors flowerListener with the egg broadcast action and the egg counter.
     */
    private ResponseListener eggListener = new ResponseListener() {
        @Override
        public void onResponseHandle(ResponseBase response) {
            TopicEvaluateResponse reps = (TopicEvaluateResponse) response;
            if (reps.isSuccess()) {
                showToast("砸鸡蛋成功");
                Intent intent = new Intent("com.velvilia.book.eggs");
                intent.putExtra("id", topic.getTopicid());
                sendBroadcast(intent);
                String eggstr = tvEgg.getText().toString();
                if (eggstr.length() == 0) {
                    eggstr = "0";
                }
                tvEgg.setText(String.valueOf(Integer.parseInt(eggstr) + 1));
            } else {
                //登录失效
                if (reps.isKeyUnValid()) {
                    keyUnVaild();
                }else if(reps.isEditUserInfo()){
                    editUserInfo(response.getErrorDesc());
                } else if (ResponseBase.ResponseErrorCommUnknown == response.mErrorCode) {
                    showToast(NetUtil.NET_TIPS);
                }else{
                    showToast(reps.mErrorDesc);
                }
            }
        }
    };

    /**
     * 举报
     */
    private void reports(String topicid, String content) {
        // The content field carries the human-readable reason chosen in jubao, not a code.
        ReportTopicRequest request = new ReportTopicRequest();
        request.userkey = UserManager.getUserKey();
        request.topicid = topicid;
        request.content = content;
        request.setListener(reportListener);
        request.request(this);
    }

    private ResponseListener reportListener = new ResponseListener() {
        @Override
        public void onResponseHandle(ResponseBase response) {
            ReportTopicResponse reps = (ReportTopicResponse) response;
            if (reps.isSuccess()) {
                showToast("已举报");
            } else {
                //登录失效
                if (reps.isKeyUnValid()) {
                    keyUnVaild();
                }else if(reps.isEditUserInfo()){
                    editUserInfo(response.getErrorDesc());
                } else if (ResponseBase.ResponseErrorCommUnknown == response.mErrorCode) {
                    showToast(NetUtil.NET_TIPS);
                }
            }
        }
    };

    private void commendHide(EditText view) {
        llCommond.setVisibility(View.GONE);
        btnCreate.setVisibility(View.VISIBLE);
        // Hides the keyboard by its window token after showing it; the show call does not keep the
        // keyboard open, since the hide call follows at once.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, InputMethodManager.SHOW_FORCED);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0); //强制隐藏键盘
    }

    private void commeendShow() {
        btnCreate.setVisibility(View.GONE);
        llCommond.setVisibility(View.VISIBLE);
        // Focus is requested before showing the keyboard so the soft input attaches to the comment
        // field.
        etCommend.requestFocus();
        InputMethodManager inputManager = (InputMethodManager) etCommend.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.showSoftInput(etCommend, 0);
    }

    /**
     * Opening the panel goes through this handler after a reply is tapped, so it runs on a later
     * pass of the main loop instead of inside the adapter's click callback.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            commeendShow();
            return false;
        }
    });

    /**
     * 写评论
     */
    private void commond() {
        // The panel is hidden first, but the draft text is not cleared, so the content read below
        // is still the typed comment.
        commendHide(etCommend);
        ReplyTopicRequest request = new ReplyTopicRequest();
        request.userkey = UserManager.getUserKey();
        request.topicid = topic.getTopicid();
        request.content = etCommend.getText().toString();
        request.setListener(commondListener);
        request.request(this);
    }

    private ResponseListener commondListener = new ResponseListener() {
        @Override
        public void onResponseHandle(ResponseBase response) {
            ReplyTopicResponse reps = (ReplyTopicResponse) response;
            // A successful post reloads from page 1 with the spinner showing, so the new comment
            // appears in the sorted list and the count header is recomputed.
            if (reps.isSuccess()) {
                swipeRefreshLayout.setRefreshing(true);
                page = 0;
                isRefresh = true;
                getTopicReply();
            } else {
                //登录失效
                if (reps.isKeyUnValid()) {
                    keyUnVaild();
                }else if(reps.isEditUserInfo()){
                    editUserInfo(response.getErrorDesc());
                } else if (ResponseBase.ResponseErrorCommUnknown == response.mErrorCode) {
                    showToast(NetUtil.NET_TIPS);
                }else{
                    showToast(reps.mErrorDesc);
                }
            }
        }
    };

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only touches that no child view consumed reach here; a tap on empty space closes an open
        // compose panel.
        if (llCommond.getVisibility() == View.VISIBLE) {
            commendHide(etCommend);
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDestroy() {
        // Drops any pending open-panel message so commeendShow cannot run after the activity is
        // gone.
        mHandler.removeCallbacksAndMessages(null);// 在关闭Activity时移除该Handler
        super.onDestroy();
    }

    /**
     * index is the adapter position saved in commonIndex, so it must still be valid in dataList; a
     * refresh between tapping and saving can change which row it points to.
     */
    private void commondReply(int index) {
        commendHide(etCommend);
        ReplyTopicRequest request = new ReplyTopicRequest();
        request.userkey = UserManager.getUserKey();
        request.topicid = topic.getTopicid();
        // The reply id field is filled from the row's getTopicid value, together with that row's
        // floor, author id and nickname.
        request.topicreplyid = dataList.get(index).getTopicid();
        request.tofloor =  dataList.get(index).getFloor();
        request.touserid = dataList.get(index).getUserid();
        request.tonickname = dataList.get(index).getNickname();
        request.content = etCommend.getText().toString();
        request.setListener(commondReplyListener);
        request.request(this);
    }

    private ResponseListener commondReplyListener = new ResponseListener() {
        @Override
        public void onResponseHandle(ResponseBase response) {
            ReplyTopicResponse reps = (ReplyTopicResponse) response;
            if (reps.isSuccess()) {
                swipeRefreshLayout.setRefreshing(true);
                page = 0;
                isRefresh = true;
                getTopicReply();
            } else {
                //登录失效
                if (reps.isKeyUnValid()) {
                    keyUnVaild();
                } else if (reps.isEditUserInfo()) {
                    editUserInfo(response.getErrorDesc());
                } else if (ResponseBase.ResponseErrorCommUnknown == response.mErrorCode) {
                    showToast(NetUtil.NET_TIPS);
                } else {
                    showToast(reps.mErrorDesc);
                }
            }
        }
    };

    @Override
    public void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldx, int oldy) {
        int measuredHeight = scrollView.getChildAt(0).getMeasuredHeight();
        int scrollY = scrollView.getScrollY();
        int height = scrollView.getHeight();
        // Fires when the visible bottom is within 168 pixels of the content's end; for example
        // with content 2000 high and view 1000 high it triggers once scrollY reaches 832.
        if (measuredHeight - 168 <= scrollY + height) {
            // Load-more appends, so refresh mode is turned off before the request and the response
            // does not clear the list.
            isRefresh = false;
            // 已经滑到底部了
            if (!isEnd && !isLoadMore) {
                isLoadMore = true;
                if (NetUtil.NET_ISCONNECT) {
                    // Updates the footer before sending so the loading state shows while the next
                    // page is fetched.
                    discussDetailCommendAdapter.SetLoadOver(isEnd);
                    discussDetailCommendAdapter.notifyDataSetChanged();
                    getTopicReply();
                } else {
                    // Without a connection isLoadMore stays true, so scrolling sends no further
                    // page requests until a reply-list response clears it.
                    showToast(NetUtil.NET_TIPS);
                }
            }
        }
    }
}
