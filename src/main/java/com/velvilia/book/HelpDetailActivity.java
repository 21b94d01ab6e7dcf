/*
 * Shows one help topic with its replies and lets the user comment on it, reply to a comment, send
 * flowers or eggs, and report it. onCreate runs initView, initData and setListener in that order,
 * and a posted runnable then loads the first reply page. Each server call gets its own
 * ResponseListener field, and each listener updates the header, the counters or the shared
 * dataList. The reply list is paged through page, isRefresh, isEnd and isLoadMore: a refresh
 * restarts at page 1 and replaces the list, and scrolling near the bottom appends the next page.
 * One comment box serves both new comments and replies, and commonIndex decides which request the
 * save button sends.
 */
package com.velvilia.book;

import android.content.Context;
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.book.myks.R;
import com.velvilia.book.adapter.DividerItemDecoration;
import com.velvilia.book.adapter.HelpDetailCommendAdapter;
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
 * Implements ScrollViewListener so that the ObservableScrollView reports each scroll step to
 * onScrollChanged, which drives paging.
 */
public class HelpDetailActivity extends SystemBarActivity implements ScrollViewListener {
    private LinearLayout btnBack, btnFlower, btnEggs, btnTrans, btnMore;
    private TextView tvEgg, tvFlower, tvTurn, tvName, tvDate, tvTitle, tvDesc, tvCommendSize, tvCommendTitle;
    private Button btnCreate;
    private CircularImageView civHead;

    private View llCommond;
    private ImageButton btnCancel, btnSave;
    private EditText etCommend;
    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView bookRv;
    private LinearLayoutManager layoutManager;
    private DisplayImageOptions options;
    private ArrayList<TopicReplyModel> dataList;
    private HelpDetailCommendAdapter discussDetailCommendAdapter;
    //当前话题
    private TopicModel topic;
    private ReplyTopicComparator topicComparator;

    private ObservableScrollView scrollView;

    /**
     * A value of -1 means the box posts a new comment. A value of 0 or more is the list position
     * of the reply being answered; an item click sets it and the create button resets it.
     */
    private int commonIndex = -1;//当前点击的评论,回复
    /**
     * Page number of the last reply request. getTopicReply increments it before sending, so
     * resetting it to 0 makes the next request ask for page 1.
     */
    private int page;
    /**
     * Set when a scroll starts a next-page request and cleared when the reply-list response
     * arrives, so further scroll events do not send the same page again.
     */
    private boolean isLoadMore = false;//是否正在加载更多


    //评论列表返回接口
    private ResponseListener responseListener = new ResponseListener() {
        // Stops the spinner, clears isLoadMore and stores the server's end-page flag in isEnd
        // before checking success. On success a refresh replaces the list and a later page is
        // appended; the whole list is then re-sorted.
        public void onResponseHandle(ResponseBase response) {
            swipeRefreshLayout.setRefreshing(false);
            isLoadMore = false;
            GetTopicReplyListResponse reps = (GetTopicReplyListResponse) response;
            isEnd = reps.isEndPage;
            if (reps.isSuccess()) {
                if (isRefresh) {
                    dataList.clear();
                }
                if (reps.topicList.size()>0){
                    // The count header is set only when the list is empty at this point, which
                    // means the first page after a refresh. It uses the floor of the first
                    // returned reply: if that reply has floor 25, the header reads "25条评论". Later
                    // pages leave the header unchanged.
                    if (dataList.size()<=0){
                        TopicReplyModel model=reps.topicList.get(0);
                        tvCommendSize.setText(String.format("%s条评论",model.getFloor()));
                    }

                    dataList.addAll(reps.topicList);
                }

                // Sorts the merged list with topicComparator, so the displayed order comes from
                // the comparator and not from the order in which pages arrived.
                Collections.sort(dataList,topicComparator);
            } else {
                // Failures are routed in this order: an invalid key goes to keyUnVaild, a profile
                // requirement goes to editUserInfo with the server text, an unknown communication
                // error shows the network tip, and anything else shows the server's message. The
                // other listeners use the same routing.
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
            // Runs on both success and failure, so the adapter's end-of-list state and its rows
            // are refreshed after every response.
            discussDetailCommendAdapter.SetLoadOver(isEnd);
            discussDetailCommendAdapter.notifyDataSetChanged();
        }
    };
    //话题详细
    private ResponseListener topicDetailListener=new ResponseListener(){
        // Overwrites the header that initData filled from the Intent with the server's detail.
        // Null date, title or content become empty text, and the description is filled only here.
        // The transfer count is always shown as 0.
        @Override
        public void onResponseHandle(ResponseBase response) {
           GetTopicDetailResponse reps= (GetTopicDetailResponse) response;
            if (reps.isSuccess()){
                // Renders as, for example, "Reader Lv.3" when the nickname is Reader and the level
                // is 3.
                tvName.setText(String.format("%s Lv.%s",reps.nickname,reps.userlevel));
                if (reps.posttime!=null){
                    tvDate.setText(Util.timeFormateStrDate(reps.posttime));
                }else {
                    tvDate.setText("");
                }
                if (reps.title!=null){
                    tvTitle.setText(reps.title);
                }else {
                    tvTitle.setText("");
                }
                if(reps.content!=null){
                    tvDesc.setText(reps.content);
                }else {
                    tvDesc.setText("");
                }
                if (reps.userimage!=null){
                    ImageLoader.getInstance().displayImage(reps.userimage,civHead,options);
                }else {
                    ImageLoader.getInstance().displayImage("",civHead,options);
                }
                tvTurn.setText(String.valueOf(0));
            }else {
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

    //评论
    private ResponseListener commondListener = new ResponseListener() {
        // After a new comment is accepted, the list restarts from page 1 with the spinner shown.
        // page = 0 and isRefresh make responseListener clear and reload the list, so the new
        // comment appears in its sorted place.
        public void onResponseHandle(ResponseBase response) {

            ReplyTopicResponse reps = (ReplyTopicResponse) response;
            if (reps.isSuccess()) {
                //提交成功后刷新
                swipeRefreshLayout.setRefreshing(true);
                page=0;
                isRefresh=true;
                getTopicReply();

            } else {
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


    /**
     * The Handler is built on the activity's thread, so a sent message is handled later from its
     * queue. The reply box therefore opens after the item-click handling returns. The message's
     * what value is not read.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            commeendShow();

            return false;
        }
    });
    //评论回复返回接口
    private ResponseListener commondReplyListener = new ResponseListener() {
        // Same reload-on-success behaviour as commondListener, but attached to reply requests sent
        // by commondReply.
        public void onResponseHandle(ResponseBase response) {
            ReplyTopicResponse reps = (ReplyTopicResponse) response;
            if (reps.isSuccess()) {
                //提交成功后刷新
                swipeRefreshLayout.setRefreshing(true);
                page=0;
                isRefresh=true;
                getTopicReply();
            } else {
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

    //鲜花返回
    private ResponseListener flowersListener = new ResponseListener() {
        // On success it broadcasts the flowers action with the topic id so that any registered
        // receiver can update, and it raises the displayed count locally instead of fetching it
        // again.
        public void onResponseHandle(ResponseBase response) {



            TopicEvaluateResponse reps = (TopicEvaluateResponse) response;
            if (reps.isSuccess()) {

                Intent intent = new Intent("com.velvilia.book.flowers");//发送给讨论列表
                intent.putExtra("id", topic.getTopicid());
                sendBroadcast(intent);
                // Empty text counts as 0, so "" becomes "1" and "7" becomes "8". This text was
                // first set from the topic's flower count in initData.
                String eggstr = tvFlower.getText().toString();
                if (eggstr.length() == 0) {
                    eggstr = "0";
                }
                tvFlower.setText(String.valueOf(Integer.parseInt(eggstr) + 1));
                showToast("送鲜花成功");
            } else {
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

    //鸡蛋返回
    private ResponseListener eggsListener = new ResponseListener() {
        // Egg counterpart of flowersListener: it sends the eggs broadcast with the topic id and
        // adds 1 to tvEgg's number, with empty text counted as 0.
        public void onResponseHandle(ResponseBase response) {
            TopicEvaluateResponse reps = (TopicEvaluateResponse) response;
            if (reps.isSuccess()) {
                showToast("砸鸡蛋成功");

                Intent intent = new Intent("com.velvilia.book.eggs");//发送给讨论列表
                intent.putExtra("id", topic.getTopicid());
                sendBroadcast(intent);
                String eggstr=tvEgg.getText().toString();
                if (eggstr.length()==0){
                    eggstr="0";
                }
                tvEgg.setText(String.valueOf(Integer.parseInt(eggstr)+1));
            } else {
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

    //举报返回
    private ResponseListener reportListener = new ResponseListener() {
        // A report only shows a toast on success and changes no view.
        public void onResponseHandle(ResponseBase response) {
            ReportTopicResponse reps = (ReportTopicResponse) response;
            if (reps.isSuccess()) {
                showToast("已举报");
            } else {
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
    public void onCreate(Bundle savedInstanceState) {
        // initView must run before initData because initData writes into the views it finds.
        // setListener runs last because its handlers use those views and the topic.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help_detail);
        initView();
        initData();
        setListener();
    }

    private void initView() {

        scrollView= (ObservableScrollView) findViewById(R.id.myScrollView);

        // Pull-to-refresh is enabled only while the scroll view is at the very top (scrollY 0), so
        // dragging down inside the content scrolls it instead of starting a refresh.
        scrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                swipeRefreshLayout.setEnabled(scrollView.getScrollY()==0);
            }
        });
        // Registers this activity for the bottom-of-content paging check.
        scrollView.setScrollViewListener(this);//设置滚动监听

        //按钮控制
        btnBack=(LinearLayout) findViewById(R.id.help_detail_btn_back);
        btnFlower=(LinearLayout) findViewById(R.id.discuss_common_view_flower);
        btnEggs=(LinearLayout) findViewById(R.id.discuss_common_view_egg);
        btnTrans=(LinearLayout) findViewById(R.id.discuss_common_view_trans);
        btnMore=(LinearLayout) findViewById(R.id.discuss_common_view_more);
        btnCreate=(Button) findViewById(R.id.help_detail_btn_create);

        tvEgg=(TextView) findViewById(R.id.discuss_common_view_tv_egg);
        tvFlower=(TextView) findViewById(R.id.discuss_common_view_tv_flower);
        tvTurn=(TextView) findViewById(R.id.discuss_common_view_tv_trans);

        tvName=(TextView) findViewById(R.id.help_detail_tv_name);
        tvDate=(TextView) findViewById(R.id.help_detail_tv_date);
        tvTitle=(TextView) findViewById(R.id.help_detail_tv_title);
        tvDesc=(TextView) findViewById(R.id.help_detail_tv_desc);

        civHead=(CircularImageView) findViewById(R.id.help_detail_civ_head);
        tvCommendSize=(TextView) findViewById(R.id.help_detail_tv_commend_size);


        //评论控制区域
        llCommond = findViewById(R.id.book_commend_ll_commend);
        btnCancel = (ImageButton) findViewById(R.id.friends_btn_cancel);
        btnSave = (ImageButton) findViewById(R.id.friends_btn_sure);
        tvCommendTitle = (TextView) findViewById(R.id.friends_tv_title);
        etCommend = (EditText) findViewById(R.id.friends_et_content);

        //评论列表
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.discuss_swipe_container);
        bookRv=(RecyclerView) findViewById(R.id.discuss_rv_book);
        // This manager is not given to the RecyclerView, which uses FullLinearLayout; its vertical
        // orientation is only read to orient the divider decoration.
        layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        layoutManager.scrollToPosition(0);
        bookRv.setLayoutManager(new FullLinearLayout(this, 8));
        bookRv.setHasFixedSize(true);
        bookRv.addItemDecoration(new DividerItemDecoration(this,layoutManager.getOrientation(),getResources().getColor(R.color.gray_230_230_230)));

        swipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.red_240_40_40));
        // The runnable runs after onCreate returns, so initData has already loaded topic when
        // getTopicReply reads its id. Posting it to the view also lets the spinner show once the
        // layout exists. It loads page 1 as a refresh.
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(true);
                isRefresh=true;
                page=0;
                getTopicReply();
            }
        });


    }

    private void initData() {
        options=Util.getDisplayImageOptions();
        // Every later request reads this topic's id, so the activity needs a parcelable "topic"
        // extra in its Intent.
        topic = (TopicModel) getIntent().getParcelableExtra("topic");
        // The header starts from the topic passed in and is replaced when getTopicDetail's
        // response arrives.
        tvName.setText(String.format("%s Lv.%s",topic.getNickname(),topic.getUserlevel()));
        if (topic.getPosttime()!=null){
            tvDate.setText(Util.timeFormateStrDate(topic.getPosttime()));
        }else {
            tvDate.setText("");
        }

        if (topic.getTitle()!=null){
            tvTitle.setText(topic.getTitle());
        }else {
            tvTitle.setText("");
        }
        // The description stays blank until topicDetailListener fills it.
        tvDesc.setText("");

        if (topic.getUserimage()!=null){
            ImageLoader.getInstance().displayImage(topic.getUserimage(),civHead,options);
        }else {
            ImageLoader.getInstance().displayImage("",civHead,options);
        }

        topicComparator=new ReplyTopicComparator();
        ImageLoader.getInstance().displayImage("",civHead,options);
        // The adapter shares this list, so the listeners change it in place and then call
        // notifyDataSetChanged.
        dataList=new ArrayList<>();
        discussDetailCommendAdapter=new HelpDetailCommendAdapter(dataList,this);
        discussDetailCommendAdapter.setCommendOnClickListener(new RecyclerViewBaseAdapter.RecyclerViewItemClickListener() {
            @Override
            public void ItemClick(RecyclerView.ViewHolder view, int position) {
                // Remembers which reply is being answered, switches the box title to reply mode,
                // clears the old text and opens the box through mHandler.
                commonIndex = position;
                tvCommendTitle.setText("写回复");
                etCommend.getText().clear();
                mHandler.sendEmptyMessage(100);

            }
        });
        discussDetailCommendAdapter.setHeadOnClickListener(new RecyclerViewBaseAdapter.RecyclerViewItemClickListener() {
            @Override
            public void ItemClick(RecyclerView.ViewHolder view, int position) {


            }
        });
        bookRv.setAdapter(discussDetailCommendAdapter);


        // These counts are the starting point that flowersListener and eggsListener increment.
        tvEgg.setText(String.valueOf(topic.getEggcount()));
        tvFlower.setText(String.valueOf(topic.getFlowercount()));


        getTopicDetail();
        // The save button stays disabled until the TextWatcher sees non-blank text.
        btnSave.setEnabled(false);
    }


    //绑定控制事件
    private void setListener() {
        //返回
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });



        btnCreate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new top-level comment: commonIndex goes back to -1 so that save sends commond,
                // and the box opens directly rather than through the handler.
                tvCommendTitle.setText("写评论");
                etCommend.getText().clear();
                commonIndex=-1;
                commeendShow();
            }
        });
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A swipe refreshes only when NetUtil reports a connection; otherwise it shows the
                // network tip.
                if (NetUtil.NET_ISCONNECT) {
                    page = 0;
                    isRefresh = true;
                    getTopicReply();

                } else {
                    showToast(NetUtil.NET_TIPS);
                }
            }
        });
        //其它控制
        //送鲜花
        btnFlower.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NetUtil.NET_ISCONNECT) {
                    flowers();
                } else {
                    showToast(NetUtil.NET_TIPS);
                }
            }
        });
        //砸鸡蛋
        btnEggs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NetUtil.NET_ISCONNECT) {
                    eggs();

                } else {
                    showToast(NetUtil.NET_TIPS);
                }
            }
        });
        //更多
        btnMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The sheet has a single other button, and onOtherButtonClick ignores its index,
                // so that button always leads to jubao's reason picker.
                ActionSheet.createBuilder(HelpDetailActivity.this, getSupportFragmentManager())
                        .setCancelableOnTouchOutside(true)
                        .setCancelButtonTitle(getString(R.string.cancel))
                        .setOtherButtonTitles("举报")
                        .setListener(new ActionSheet.ActionSheetListener() {
                            @Override
                            public void onOtherButtonClick(ActionSheet actionSheet, int index) {
                                if (NetUtil.NET_ISCONNECT) {
                                    jubao();
                                } else {
                                    showToast(NetUtil.NET_TIPS);
                                }
                            }

                            @Override
                            public void onDismiss(ActionSheet actionSheet, boolean isCancel) {

                            }
                        }).show();
            }
        });

        //评论控制事件


        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commendHide(etCommend);

            }
        });
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // commonIndex picks the request: 0 or more replies to that list item, and -1 posts
                // a comment on the topic. Both need NetUtil to report a connection.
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
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The text is trimmed first, so input made only of spaces keeps save disabled.
                if (etCommend.getText().toString().trim().length() > 0) {
                    btnSave.setEnabled(true);
                } else {
                    btnSave.setEnabled(false);
                }
            }
        });

        civHead.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds a UserModel from the poster's fields on the passed-in topic and opens
                // BookFriendsActivity with it under "user".
                UserModel user = new UserModel();
                user.setUserID(topic.getUserid());
                user.setNickName(topic.getNickname());
                user.setImage(topic.getUserimage());
                user.setLevel(topic.getUserlevel());


                Intent intent = new Intent(HelpDetailActivity.this, BookFriendsActivity.class);
                intent.putExtra("user", user);
                startActivity(intent);
            }
        });
    }



    private void jubao() {
        // Shows four report reasons; the chosen one is sent as the report content.
        ActionSheet.createBuilder(this, getSupportFragmentManager())
                .setCancelableOnTouchOutside(true).setCancelButtonTitle(getString(R.string.cancel))
                .setOtherButtonTitles("催更，辱骂作者及他人", "广告及垃圾信息", "色情、淫秽内容", "激进时政、敏感信息")
                .setListener(new ActionSheet.ActionSheetListener() {
                    @Override
                    public void onOtherButtonClick(ActionSheet actionSheet, int index) {
                        // This array must list the same reasons in the same order as the sheet
                        // titles, because the clicked index picks the text: index 1 sends
                        // "广告及垃圾信息".
                        String[] items = new String[]{"催更，辱骂作者及他人", "广告及垃圾信息", "色情、淫秽内容", "激进时政、敏感信息"};
                        reports(topic.getTopicid(), items[index]);
                    }

                    @Override
                    public void onDismiss(ActionSheet actionSheet, boolean isCancel) {

                    }
                }).show();
    }

    //获取讨论回复列表
   private void getTopicReply(){
       // Requests up to 30 replies for the current topic. The result goes to responseListener,
       // which uses isRefresh to decide between replacing and appending.
       GetTopicReplyListRequest request=new GetTopicReplyListRequest();
       request.userkey= UserManager.getUserKey();
       request.topicid=topic.getTopicid();
       // Pre-increment: after a refresh sets page to 0, this sends page 1 and leaves page at 1, so
       // the next scroll load asks for page 2.
       request.page=++page;
       request.size=30;
       request.setListener(responseListener);
       request.request(this);
   }
   //获取详细
    private void getTopicDetail() {
        GetTopicDetailRequest request=new GetTopicDetailRequest();
        request.userkey=UserManager.getUserKey();
        request.topicid=topic.getTopicid();
        request.setListener(topicDetailListener);
        request.request(this);
    }

    //隐藏评论框
    private void commendHide(EditText view) {
        // Closes the comment box, brings back the create button and asks the input method to hide
        // the keyboard for etCommend's window. The typed text is kept.
        llCommond.setVisibility(View.GONE);
        btnCreate.setVisibility(View.VISIBLE);
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, InputMethodManager.SHOW_FORCED);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    //显示评论框
    private void commeendShow() {
        // Hides the create button, shows the box, focuses the input field and asks for the soft
        // keyboard on it.
        btnCreate.setVisibility(View.GONE);

        llCommond.setVisibility(View.VISIBLE);
        etCommend.requestFocus();
        InputMethodManager inputManager = (InputMethodManager) etCommend.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.showSoftInput(etCommend, 0);

    }
    //评论
    private void commond() {
        // The box is hidden before the text is read, which is fine because commendHide does not
        // clear etCommend. The user key comes from UserManager.USER, and a null key is sent as an
        // empty string.
        commendHide(etCommend);
        ReplyTopicRequest request=new ReplyTopicRequest();
        request.userkey=UserManager.USER.getUserKey()==null?"":UserManager.USER.getUserKey();
        request.topicid=topic.getTopicid();
        request.content=etCommend.getText().toString();
        request.setListener(commondListener);
        request.request(this);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches that no child view consumes reach the activity; such a touch closes an open
        // comment box.
        if (llCommond.getVisibility() == View.VISIBLE) {
            commendHide(etCommend);
        }
        return super.onTouchEvent(event);
    }


    @Override
    protected void onDestroy() {
        // Drops any pending show-box message so that commeendShow does not run after the activity
        // is destroyed.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
    //回复评论
    private void commondReply(int index) {
        commendHide(etCommend);

        ReplyTopicRequest request=new ReplyTopicRequest();
        request.userkey=UserManager.getUserKey();
        request.topicid=topic.getTopicid();
        // The reply target's fields come from the list item at the clicked position: its id,
        // floor, user id and nickname. The text is read after the box is hidden, as in commond.
        request.topicreplyid=dataList.get(index).getTopicid();
        request.tofloor=dataList.get(index).getFloor();
        request.touserid=dataList.get(index).getUserid();
        request.tonickname=dataList.get(index).getNickname();
        request.content=etCommend.getText().toString();
        request.setListener(commondReplyListener);
        request.request(this);

    }

    //鲜花
    private void flowers(){
        TopicEvaluateRequest request=new TopicEvaluateRequest();
        request.userkey=UserManager.getUserKey();
        request.topicid=topic.getTopicid();
        request.userid=UserManager.USER.getUserID();
        // Type 0 marks a flower; eggs sends the same request with type 1.
        request.type=0;
        request.setListener(flowersListener);
        request.request(this);
    }

    //砸鸡蛋
    private void eggs() {
        TopicEvaluateRequest request=new TopicEvaluateRequest();
        request.userkey=UserManager.getUserKey();
        request.topicid=topic.getTopicid();
        request.userid=UserManager.USER.getUserID();
        // Type 1 marks an egg; the response is handled by eggsListener.
        request.type=1;
        request.setListener(eggsListener);
        request.request(this);
    }

    /**
     * 举报讨论
     */
    private void reports(String topicid, String content) {

        ReportTopicRequest request=new ReportTopicRequest();
        request.userkey=UserManager.getUserKey();
        // The topic id and reason text come from jubao's picker.
        request.topicid=topicid;
        request.content=content;
        request.setListener(reportListener);
        request.request(this);
    }


    @Override
    public void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldx, int oldy) {
        // Compares the content height (y1) with the scroll offset (y2) plus the visible height
        // (y3) to see whether the bottom is near.
        int y1=scrollView.getChildAt(0).getMeasuredHeight();
        int y2=scrollView.getScrollY();
        int y3=scrollView.getHeight();

        //接近底部时加载下一页
        if (y1-150-18<=y2+y3){

            // Marks the coming response as an append and not a refresh.
            isRefresh=false;
            // No request is sent once the server has reported the last page or while a page load
            // is still pending.
            if (!isEnd&&!isLoadMore){
                isLoadMore = true;
                if (NetUtil.NET_ISCONNECT) {
                    // Pushes the current end state to the adapter and redraws it before the next
                    // page is requested.
                    discussDetailCommendAdapter.SetLoadOver(isEnd);
                    discussDetailCommendAdapter.notifyDataSetChanged();
                    getTopicReply();
                } else {
                    showToast(NetUtil.NET_TIPS);
                }
            }
        }
    }
}
