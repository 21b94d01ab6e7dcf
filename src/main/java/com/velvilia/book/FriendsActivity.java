/*
 * Shows the signed-in user's header (avatar, nickname, fan and follow counts) above a paged,
 * pull-to-refresh feed of posts, and lets the user comment, reply, send flowers or eggs, and
 * delete posts. Feed pages come from GetAttentionDynamicListRequest; each successful page is
 * merged into dataList, and the whole list, the page number and the end flag are written to
 * AppData under one key. addData reads that cache back at start, so cached posts show before the
 * network replies. Each action stores the clicked position in a field and sends a request; the
 * matching ResponseListener applies the result to dataList at that position, or reloads from page
 * one. Comments and replies share one input bar, and type, commendIndex and commendSubIndex must
 * be set before it opens because the send button reads them.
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
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.book.myks.R;
import com.google.gson.Gson;
import com.velvilia.book.adapter.DividerItemDecoration;
import com.velvilia.book.adapter.FriendsAdapter;
import com.velvilia.book.adapter.RecyclerViewBaseAdapter;
import com.velvilia.book.controls.CircularImageView;
import com.velvilia.book.dialog.BaseDialogFragment;
import com.velvilia.book.dialog.TipsFragmentDialog;
import com.velvilia.book.manager.UserManager;
import com.velvilia.book.model.DynamicCommendModel;
import com.velvilia.book.model.DynamicModel;
import com.velvilia.book.transport.DeleteDynamicRequest;
import com.velvilia.book.transport.DeleteDynamicResponse;
import com.velvilia.book.transport.DynamicEvaluateRequest;
import com.velvilia.book.transport.DynamicEvaluateResponse;
import com.velvilia.book.transport.DynamicReplyRequest;
import com.velvilia.book.transport.DynamicReplyResponse;
import com.velvilia.book.transport.GetAttentionDynamicListRequest;
import com.velvilia.book.transport.GetAttentionDynamicListResponse;
import com.velvilia.book.transport.ResponseBase;
import com.velvilia.book.transport.ResponseListener;
import com.velvilia.book.util.JsonUtil;
import com.velvilia.book.util.NetUtil;
import com.velvilia.book.util.Util;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class FriendsActivity extends SystemBarActivity {
    private ImageView ivBg;//顶部背景图
    private CircularImageView ivHead;//头像
    private LinearLayout btnBack;//返回
    private ImageButton btnCreate, btnFriends;//发动态按钮,好友列表按钮
    private View llCommond;//评论输入布局
    private ImageButton btnCommentCancel, btnCommentSure;//评论取消,评论发送
    private TextView tvFans;//粉丝
    private TextView tvFollows;//关注
    private TextView tvName;//昵称
    private RecyclerView rvFriends;//朋友圈动态列表
    private SwipeRefreshLayout swipeRefreshLayout;//下拉刷新
    private ArrayList<DynamicModel> dataList;//数据list
    private LinearLayoutManager layoutManager;
    private FriendsAdapter friendsAdapter;
    private FrameLayout flHead;//头布局
    private EditText etCommend;//评论
    private DisplayImageOptions options;// DisplayImageOptions是用于设置图片显示的类
    /**
     * Position in dataList of the post the open comment bar targets; it stays -1 until commend or
     * commendSub sets it, and the send handler reads dataList at this index.
     */
    private int commendIndex = -1,//评论列表索引
            commendSubIndex = -1;
    private int type = 0;//1:评论2:回复

    /**
     * Positions of the latest egg, flower and delete clicks. Each response listener reads its
     * field when the reply arrives, so a second click of the same kind before then replaces the
     * target. A value outside dataList's bounds makes the listener reload the feed instead.
     */
    private int eggIndex = -1, flowerIndex = -1, deleteIndex = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friends);
        initView();
        // Order matters: initView must look up every view first, and initData creates dataList and
        // the adapter that setListener's scroll listener and send handler use.
        initData();
        setListener();
    }

    private void initView() {
        ivBg = (ImageView) findViewById(R.id.frineds_iv_bg);
        ivHead = (CircularImageView) findViewById(R.id.friends_iv_head);
        btnBack = (LinearLayout) findViewById(R.id.friends_btn_back);
        btnCreate = (ImageButton) findViewById(R.id.friends_list_btn_create);
        btnFriends = (ImageButton) findViewById(R.id.friends_btn_list);
        llCommond = findViewById(R.id.friends_ll_et);
        btnCommentCancel = (ImageButton) findViewById(R.id.friends_btn_cancel);
        btnCommentSure = (ImageButton) findViewById(R.id.friends_btn_sure);
        tvFans = (TextView) findViewById(R.id.friends_tv_fans);
        tvFollows = (TextView) findViewById(R.id.friends_tv_follow);
        tvName = (TextView) findViewById(R.id.friends_tv_name);
        etCommend = (EditText) findViewById(R.id.friends_et_content);
        flHead = (FrameLayout) findViewById(R.id.friends_fl_head);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.friends_swipe_container);
        rvFriends = (RecyclerView) findViewById(R.id.friends_rv);
        layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        layoutManager.scrollToPosition(0);
        rvFriends.setLayoutManager(layoutManager);
        rvFriends.setHasFixedSize(true);
        rvFriends.addItemDecoration(new DividerItemDecoration(this, layoutManager.getOrientation(), getResources().getColor(R.color.gray_230_230_230)));
        swipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.red_240_40_40));
    }

    private void initData() {
        options = Util.getDisplayImageOptions();
        if (UserManager.USER.getImage() != null) {
            ImageLoader.getInstance().displayImage(UserManager.USER.getImage(), ivHead, options);
        }
        if (UserManager.USER.getNickName() != null) {
            tvName.setText(UserManager.USER.getNickName());
        }

        tvFans.setText(String.valueOf(UserManager.USER.getFans()));
        tvFollows.setText(String.valueOf(UserManager.USER.getAttentions()));
        dataList = new ArrayList<>();
        // dataList is the single list that addData and the response listeners change; each change
        // is followed by notifyDataSetChanged on this adapter.
        friendsAdapter = new FriendsAdapter(dataList, this);
        /**
         * 评论
         */
        friendsAdapter.setCommendOnClickListener(new RecyclerViewBaseAdapter.RecyclerViewItemClickListener() {
            @Override
            public void ItemClick(RecyclerView.ViewHolder view, int position) {
                commend(position);
            }
        });
        /**
         * 删除
         */
        friendsAdapter.setDeleteOnClickListener(new RecyclerViewBaseAdapter.RecyclerViewItemClickListener() {
            @Override
            public void ItemClick(RecyclerView.ViewHolder view, int position) {
                // Stored before the confirmation dialog opens. deleteResponseListener later
                // removes this position.
                deleteIndex = position;
                // NET_ISCONNECT is read at click time. When it is false, only a toast appears and
                // nothing is sent, although the index field has already been updated.
                if (NetUtil.NET_ISCONNECT) {
                    deleteDynamic(position);
                } else {
                    showToast(NetUtil.NET_TIPS);
                }
            }
        });
        /**
         * 蛋
         */
        friendsAdapter.setEggsOnClickListener(new RecyclerViewBaseAdapter.RecyclerViewItemClickListener() {
            @Override
            public void ItemClick(RecyclerView.ViewHolder view, int position) {
                eggIndex = position;
                if (NetUtil.NET_ISCONNECT) {
                    eggs(position);
                } else {
                    showToast(NetUtil.NET_TIPS);
                }
            }
        });
        /**
         * 鲜花
         */
        friendsAdapter.setFlowerOnClickListener(new RecyclerViewBaseAdapter.RecyclerViewItemClickListener() {
            @Override
            public void ItemClick(RecyclerView.ViewHolder view, int position) {
                flowerIndex = position;
                if (NetUtil.NET_ISCONNECT) {
                    flowers(position);
                } else {
                    showToast(NetUtil.NET_TIPS);
                }
            }
        });
        friendsAdapter.setCommendItemOnClickListener(new RecyclerViewBaseAdapter.RecyclerViewItemViewClickListener() {
            @Override
            public void ItemClick(RecyclerView.ViewHolder view, int position, int subposition) {
                // subposition indexes the post's commendList. The send handler later uses it both
                // to pick the comment being answered and to derive the floor number sent with the
                // reply.
                commendSub(position, subposition);
            }
        });
        rvFriends.setAdapter(friendsAdapter);
        // Posted to the view's message queue, so this runs after onCreate has returned.
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                // Cached posts are shown first; addData also restores page and isEnd, which a
                // refresh below overrides by resetting page to 0.
                addData();
                // 缓存超过6小时则刷新
                if ((System.currentTimeMillis() - AppData.friendsCacheTime(FriendsActivity.this, getKey())) > 21600000L) {
                    swipeRefreshLayout.setRefreshing(true);
                    // getFriendsCircle pre-increments page, so 0 here makes the request ask for
                    // page 1. isRefresh tells the response listener to clear the list before
                    // adding.
                    page = 0;
                    isRefresh = true;
                    getFriendsCircle();
                }
            }
        });

        // Starts disabled because the field is empty; the TextWatcher below enables it only while
        // the trimmed text is non-empty.
        btnCommentSure.setEnabled(false);
    }

    private void setListener() {
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FriendsActivity.this.finish();
            }
        });
        btnCreate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //发朋友圈
                Intent intent = new Intent(FriendsActivity.this, FriendsCreateActivity.class);
                // Request code 101 comes back to onActivityResult, which reloads the feed when the
                // result is RESULT_OK.
                startActivityForResult(intent, 101);
            }
        });
        btnFriends.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //朋友圈好友列表
                Intent intent = new Intent(FriendsActivity.this, FriendsListActivity.class);
                startActivity(intent);
            }
        });

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // When offline, the spinner that the gesture started must be stopped here, because
                // no response will arrive to stop it.
                if (NetUtil.NET_ISCONNECT) {
                    page = 0;
                    isRefresh = true;
                    getFriendsCircle();
                } else {
                    swipeRefreshLayout.setRefreshing(false);
                    showToast(NetUtil.NET_TIPS);
                }
            }
        });
        rvFriends.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Any touch on the list, including a scroll, closes the comment bar. Returning
                // false leaves the event to the RecyclerView, so scrolling and item clicks still
                // work.
                if (llCommond.getVisibility() != View.GONE) {
                    llCommond.setVisibility(View.GONE);
                }
                return false;
            }
        });
        rvFriends.setOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Example: with 20 rows and the last visible row at position 19, 19 + 1 == 20, so
                // the next page is requested once scrolling stops.
                int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                if (newState == RecyclerView.SCROLL_STATE_IDLE && lastVisibleItem + 1 == layoutManager.getItemCount()
                        && !swipeRefreshLayout.isRefreshing()) {
                    // Loading more appends to the list, so the response listener must not clear
                    // dataList.
                    isRefresh = false;
                    if (!isEnd) {
                        if (NetUtil.NET_ISCONNECT) {
                            friendsAdapter.SetLoadOver(isEnd);
                            friendsAdapter.notifyDataSetChanged();
                            getFriendsCircle();
                        } else {
                            showToast(NetUtil.NET_TIPS);
                        }
                    }
                }
            }
        });

        btnCommentCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commendHide(etCommend);
            }
        });

        btnCommentSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checked again here even though the button is disabled while the text is blank.
                if (etCommend.getText().toString().trim().length() > 0) {
                    if (NetUtil.NET_ISCONNECT) {
                        commendHide(etCommend);
                        // commendIndex was set by commend or commendSub when the bar opened. The
                        // bar is hidden before sending, but etCommend keeps its text, which
                        // commondSend reads.
                        DynamicModel dm = dataList.get(commendIndex);
                        if (type == 1) {
                            // A top-level comment: reply id "0" and floor 0, addressed to the
                            // post's original author. As in the other requests, a dynamicid of "0"
                            // (any case) selects originaldynamicid instead.
                            commondSend(!dm.getDynamicid().equalsIgnoreCase("0") ? dm.getDynamicid() : dm.getOriginaldynamicid(), "0", dm.getOriginaluserid(), dm.getOriginalnickname(), 0);
                        } else {
                            // A reply: the target comment is read from the post's commendList, and
                            // its floor is the list position plus one; for example, subposition 2
                            // sends floor 3.
                            DynamicCommendModel dcm = dataList.get(commendIndex).getCommendList().get(commendSubIndex);
                            commondSend(!dm.getDynamicid().equalsIgnoreCase("0") ? dm.getDynamicid() : dm.getOriginaldynamicid(), dcm.getReplyid(), dcm.getReplyuserid(), dcm.getReplynickname(), (commendSubIndex + 1));
                        }
                    } else {
                        showToast(NetUtil.NET_TIPS);
                    }
                } else {
                    showToast("请填写评论内容");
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
                if (etCommend.getText().toString().trim().length() > 0) {
                    btnCommentSure.setEnabled(true);
                } else {
                    btnCommentSure.setEnabled(false);
                }
            }
        });

        ivHead.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(FriendsActivity.this, FriendsDetailActivity.class);
                // Passes the UserManager.USER object itself as the extra, so its class must be
                // Serializable or Parcelable for putExtra to accept it.
                intent.putExtra("user", UserManager.USER);
                startActivity(intent);
            }
        });
    }

    /**
     * Requests the next page of 20 posts for the current user key; the reply is handled by
     * friendsCircleResponseListener.
     */
    private void getFriendsCircle() {
        GetAttentionDynamicListRequest request = new GetAttentionDynamicListRequest();
        request.userkey = UserManager.getUserKey();
        // Pre-increment: page now holds the page being requested. The listener decrements it on
        // failure, so the same page is requested again next time.
        request.page = ++page;
        request.size = 20;
        request.order = 0;
        request.setListener(friendsCircleResponseListener);
        request.request(this);

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches that reach the activity, because no child view consumed them, close the comment
        // bar and the keyboard.
        commendHide(etCommend);
        return super.onTouchEvent(event);
    }

    /**
     * Opens the bar for a new comment on the post at index: it sets type 1 and clears the text,
     * and the bar is shown through mHandler.
     */
    private void commend(int index) {
        type = 1;
        commendIndex = index;
        etCommend.getText().clear();
        // The message value is never read. Any message makes mHandler call commeendShow on a later
        // pass of the main loop, after this click handler returns.
        mHandler.sendEmptyMessage(100);
    }

    /**
     * Hides the comment bar, then asks the input method to hide the keyboard attached to view's
     * window.
     */
    private void commendHide(EditText view) {
        llCommond.setVisibility(View.GONE);
        InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, InputMethodManager.SHOW_FORCED);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * 显示评论布局
     */
    private void commeendShow() {
        llCommond.setVisibility(View.VISIBLE);
        // etCommend takes focus first, so showSoftInput has a focused editor to open the keyboard
        // for.
        etCommend.requestFocus();
        InputMethodManager inputManager = (InputMethodManager) etCommend.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.showSoftInput(etCommend, 0);
    }

    /**
     * Created during field initialisation, so it uses the looper of the thread that builds the
     * activity. handleMessage ignores msg and returns false.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            commeendShow();
            return false;
        }
    });

    /**
     * 删除动态
     *
     * @param index
     */
    private void delete(int index) {
        DeleteDynamicRequest request = new DeleteDynamicRequest();
        request.userkey = UserManager.getUserKey();
        // A post whose dynamicid is "0" (ignoring case) is addressed by its originaldynamicid.
        // flowers, eggs and the comment send choose the id the same way.
        request.dynamicid = dataList.get(index).getDynamicid().equalsIgnoreCase("0") ? dataList.get(index).getOriginaldynamicid() : dataList.get(index).getDynamicid();
        request.setListener(deleteResponseListener);
        request.request(this);
    }

    private void flowers(int index) {
        DynamicEvaluateRequest request = new DynamicEvaluateRequest();
        // Substitutes an empty string when the user key is null, whereas eggs and delete use
        // UserManager.getUserKey() directly.
        request.userkey = UserManager.USER.getUserKey() == null ? "" : UserManager.USER.getUserKey();
        request.dynamicid = dataList.get(index).getDynamicid().equalsIgnoreCase("0") ? dataList.get(index).getOriginaldynamicid() : dataList.get(index).getDynamicid();
        request.userid = UserManager.USER.getUserID();
        // type 0 marks the evaluation as a flower; eggs sends 1 with the same request class.
        request.type = 0;
        request.setListener(flowerResponseListener);
        request.request(this);
    }

    private void eggs(int index) {
        DynamicEvaluateRequest request = new DynamicEvaluateRequest();
        request.userkey = UserManager.getUserKey();
        request.dynamicid = dataList.get(index).getDynamicid().equalsIgnoreCase("0") ? dataList.get(index).getOriginaldynamicid() : dataList.get(index).getDynamicid();
        request.userid = UserManager.USER.getUserID();
        request.type = 1;
        request.setListener(eggResponseListener);
        request.request(this);
    }

    /**
     * Sends the current text of etCommend as a reply. dynamicreplyid "0" with tofloor 0 is a
     * comment on the post itself; otherwise the ids and floor identify the comment being answered.
     */
    private void commondSend(String dynamicid, String dynamicreplyid, String touserid, String tonickname, int tofloor) {
        DynamicReplyRequest request = new DynamicReplyRequest();
        request.userkey = UserManager.getUserKey();
        request.dynamicid = dynamicid;
        request.dynamicreplyid = dynamicreplyid;
        request.touserid = touserid;
        request.tonickname = tonickname;
        request.content = etCommend.getText().toString();
        request.tofloor = tofloor;
        request.setListener(replyResponseListener);
        request.request(this);
    }

    @Override
    protected void onDestroy() {
        // Drops any pending show message, so commeendShow does not run after the activity is
        // destroyed.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private ResponseListener friendsCircleResponseListener = new ResponseListener() {

        @Override
        public void onResponseHandle(ResponseBase response) {
            // The spinner stops for every outcome, success or not.
            swipeRefreshLayout.setRefreshing(false);
            GetAttentionDynamicListResponse reps = (GetAttentionDynamicListResponse) response;
            if (!reps.isSuccess()) {
                // Undoes the pre-increment in getFriendsCircle, so the failed page is requested
                // again.
                page--;
            }
            isEnd = reps.isEndPage;
            if (reps.isSuccess()) {
                if (isRefresh) {
                    // The list is cleared only after a successful refresh, so a failed refresh
                    // leaves the previous items on screen.
                    dataList.clear();
                }
                if (reps.dataList.size() > 0) {
                    dataList.addAll(reps.dataList);
                    flHead.setBackgroundColor(getResources().getColor(R.color.white));
                }
                // The saved list is the whole merged dataList, not just this page. page is saved
                // with it so addData resumes paging after the last loaded page; for example, after
                // pages 1 and 2, page 2 is stored and the next scroll asks for 3.
                AppData.saveFriendsCacheTime(FriendsActivity.this, getKey(), System.currentTimeMillis());
                AppData.saveFriendsListCache(FriendsActivity.this, getKey(), new Gson().toJson(dataList).toString());
                AppData.saveCacheIsEndPage(FriendsActivity.this, getKey(), isEnd);
                AppData.saveCachePage(FriendsActivity.this, getKey(), page);
            } else if (reps.isKeyUnValid()) {
                // A cache time of -1 forces a reload on the next start. The unknown-communication
                // branch below leaves the stored time unchanged.
                AppData.saveFriendsCacheTime(FriendsActivity.this, getKey(), -1);
                keyUnVaild();
            } else if (reps.isEditUserInfo()) {
                AppData.saveFriendsCacheTime(FriendsActivity.this, getKey(), -1);
                editUserInfo(response.getErrorDesc());
            } else if (ResponseBase.ResponseErrorCommUnknown == response.mErrorCode) {
                showToast(NetUtil.NET_TIPS);
            } else {
                AppData.saveFriendsCacheTime(FriendsActivity.this, getKey(), -1);
            }
            // Runs for every outcome, so the adapter's end-of-list state follows isEnd.
            friendsAdapter.SetLoadOver(isEnd);
            friendsAdapter.notifyDataSetChanged();
        }
    };

    private ResponseListener deleteResponseListener = new ResponseListener() {

        @Override
        public void onResponseHandle(ResponseBase response) {
            DeleteDynamicResponse reps = (DeleteDynamicResponse) response;
            if (reps.isSuccess()) {
                // The stored position may be out of range if the list has shrunk since the click.
                // In that case the whole feed reloads from page 1 instead of one row being
                // removed.
                if (deleteIndex >= 0 && deleteIndex < dataList.size()) {
                    dataList.remove(deleteIndex);
                    friendsAdapter.notifyDataSetChanged();
                    // The cache is rewritten so a restart does not show the deleted post.
                    AppData.saveFriendsListCache(FriendsActivity.this, getKey(), new Gson().toJson(dataList).toString());
                } else {
                    swipeRefreshLayout.setRefreshing(true);
                    isRefresh = true;
                    page = 0;
                    getFriendsCircle();
                }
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


    private ResponseListener flowerResponseListener = new ResponseListener() {

        @Override
        public void onResponseHandle(ResponseBase response) {
            DynamicEvaluateResponse reps = (DynamicEvaluateResponse) response;
            if (reps.isSuccess()) {
                if (flowerIndex >= 0 && flowerIndex < dataList.size()) {
                    // Only the local count goes up by one; the post is not fetched again from the
                    // server.
                    dataList.get(flowerIndex).setFlowercount(dataList.get(flowerIndex).getFlowercount() + 1);
                    friendsAdapter.notifyDataSetChanged();
                    AppData.saveFriendsListCache(FriendsActivity.this, getKey(), new Gson().toJson(dataList).toString());
                } else {
                    swipeRefreshLayout.setRefreshing(true);
                    isRefresh = true;
                    page = 0;
                    getFriendsCircle();
                }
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

    private ResponseListener eggResponseListener = new ResponseListener() {

        @Override
        public void onResponseHandle(ResponseBase response) {
            DynamicEvaluateResponse reps = (DynamicEvaluateResponse) response;
            if (reps.isSuccess()) {
                if (eggIndex >= 0 && eggIndex < dataList.size()) {
                    // Same local update as for flowers, applied to the egg count of the post at
                    // eggIndex.
                    dataList.get(eggIndex).setEggcount(dataList.get(eggIndex).getEggcount() + 1);
                    friendsAdapter.notifyDataSetChanged();
                    AppData.saveFriendsListCache(FriendsActivity.this, getKey(), new Gson().toJson(dataList).toString());
                } else {
                    swipeRefreshLayout.setRefreshing(true);
                    isRefresh = true;
                    page = 0;
                    getFriendsCircle();
                }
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

    private ResponseListener replyResponseListener = new ResponseListener() {

        @Override
        public void onResponseHandle(ResponseBase response) {
            DynamicReplyResponse reps = (DynamicReplyResponse) response;
            if (reps.isSuccess()) {
                // A new comment appears only through this reload from page 1, because the local
                // list is not changed.
                swipeRefreshLayout.setRefreshing(true);
                isRefresh = true;
                page = 0;
                getFriendsCircle();
                showToast("发布成功");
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
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any request code is accepted; FriendsCreateActivity is the only activity started for a
        // result here. No spinner is shown for this reload.
        if (resultCode == RESULT_OK) {
            page = 0;
            isRefresh = true;
            getFriendsCircle();
        }
    }

    /**
     * Opens the bar for a reply to comment subPostion of post index; type 2 makes the send handler
     * take the reply target from commendList.
     */
    private void commendSub(int index, int subPostion) {
        type = 2;
        commendIndex = index;
        commendSubIndex = subPostion;
        etCommend.getText().clear();
        mHandler.sendEmptyMessage(100);
    }

    /**
     * Shows a confirmation dialog. delete runs only when the dialog reports button type 2, and it
     * uses the position captured here.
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
        Bundle bundle = new Bundle();
        // The dialog reads these argument keys for its title and its confirm-button text.
        bundle.putString("title", "确认删除动态？");
        bundle.putString("sureStr", "确认");
        fragmentDialog.setArguments(bundle);
        fragmentDialog.show(getSupportFragmentManager(), "TipsFragmentDialog");
    }

    /**
     * Rebuilds dataList from the JSON string cached under getKey, restoring isEnd and page first.
     * Keys that are absent fall back to null strings and zero counts.
     */
    private void addData() {
        String json = AppData.friendsCache(this, getKey());
        isEnd = AppData.cacheIsEndPage(this, getKey());
        page = AppData.cachePage(this, getKey());
        try {
            JSONArray ja = new JSONArray(json);
            for (int i = 0; i < ja.length(); i++) {
                JSONObject jo = ja.getJSONObject(i);
                DynamicModel item = new DynamicModel();
                item.setDynamicid(JsonUtil.getJsonString(jo, "dynamicid", null));
                item.setEggcount(JsonUtil.getJsonInt(jo, "eggcount", 0));
                item.setFlowercount(JsonUtil.getJsonInt(jo, "flowercount", 0));
                item.setForwardingcount(JsonUtil.getJsonInt(jo, "forwardingcount", 0));
                item.setNickname(JsonUtil.getJsonString(jo, "nickname", null));
                item.setPosttime(JsonUtil.getJsonString(jo, "posttime", null));
                item.setOriginaldynamicid(JsonUtil.getJsonString(jo, "originaldynamicid", null));
                item.setOriginalnickname(JsonUtil.getJsonString(jo, "originalnickname", null));
                item.setOriginaluserid(JsonUtil.getJsonString(jo, "originaluserid", null));
                item.setOriginaluserimage(JsonUtil.getJsonString(jo, "originaluserimage", null));
                item.setOriginaluserlevel(JsonUtil.getJsonInt(jo, "originaluserlevel", 0));
                item.setReplycount(JsonUtil.getJsonInt(jo, "replycount", 0));
                item.setShortcontent(JsonUtil.getJsonString(jo, "shortcontent", null));
                item.setTitle(JsonUtil.getJsonString(jo, "title", null));
                item.setUserid(JsonUtil.getJsonString(jo, "userid", null));
                item.setUserimage(JsonUtil.getJsonString(jo, "userimage", null));
                item.setUserlevel(JsonUtil.getJsonInt(jo, "userlevel", 0));

                // A cached post without a commendList keeps whatever comment list a new
                // DynamicModel starts with.
                JSONArray ja1 = JsonUtil.getJsonArray(jo, "commendList");
                if (ja1 != null) {
                    ArrayList<DynamicCommendModel> itemList = new ArrayList<>();
                    for (int j = 0; j < ja1.length(); j++) {
                        JSONObject jo1 = ja1.getJSONObject(j);
                        DynamicCommendModel command = new DynamicCommendModel();
                        command.setReplycontent(JsonUtil.getJsonString(jo1, "replycontent", null));
                        command.setReplyeggcpunt(JsonUtil.getJsonInt(jo1, "replyeggcpunt", 0));
                        command.setReplyfloor(JsonUtil.getJsonInt(jo1, "replyfloor", 0));
                        command.setReplyflowercount(JsonUtil.getJsonInt(jo1, "replyflowercount", 0));
                        command.setReplyid(JsonUtil.getJsonString(jo1, "replyid", null));
                        command.setReplynickname(JsonUtil.getJsonString(jo1, "replynickname", null));
                        command.setReplyposttime(JsonUtil.getJsonString(jo1, "replyposttime", null));
                        command.setReplystatus(JsonUtil.getJsonInt(jo1, "replystatus", 0));
                        command.setReplytonickname(JsonUtil.getJsonString(jo1, "replytonickname", null));
                        command.setReplytouserid(JsonUtil.getJsonString(jo1, "replytouserid", null));
                        command.setReplyuserid(JsonUtil.getJsonString(jo1, "replyuserid", null));
                        command.setReplyuserimage(JsonUtil.getJsonString(jo1, "replyuserimage", null));
                        command.setReplyuserlevel(JsonUtil.getJsonInt(jo1, "replyuserlevel", 0));
                        itemList.add(command);
                    }
                    item.setCommendList(itemList);
                }
                dataList.add(item);
            }
            friendsAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Always returns friends_community_0, because the format's only argument is the constant "0".
     * Every cache read and write on this screen uses that one key.
     */
    private String getKey() {
        return String.format(Locale.CHINA, "friends_community_%s", "0");
    }
}
