/*
 * Shows one user's feed of posts in a pull-to-refresh list, along with that user's name, avatar,
 * fan count and follow count, and lets the viewer reply, send flowers or eggs, or delete a post.
 * On start it fills the list from a JSON cache keyed by the user's id, then asks the server for
 * page 1. Each successful page is merged, sorted and written back to the cache together with the
 * page number and end flag. Scrolling to the bottom requests the next page through the shared
 * page, isEnd and isRefresh fields. Item clicks store an index in a field first, and the matching
 * response listener later reads that index to patch the list in place or reload it.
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
import com.velvilia.book.adapter.FriendsDetailAdapter;
import com.velvilia.book.adapter.RecyclerViewBaseAdapter;
import com.velvilia.book.controls.CircularImageView;
import com.velvilia.book.dialog.BaseDialogFragment;
import com.velvilia.book.dialog.TipsFragmentDialog;
import com.velvilia.book.manager.UserManager;
import com.velvilia.book.model.DynamicCommendModel;
import com.velvilia.book.model.DynamicModel;
import com.velvilia.book.model.UserModel;
import com.velvilia.book.transport.DeleteDynamicRequest;
import com.velvilia.book.transport.DeleteDynamicResponse;
import com.velvilia.book.transport.DynamicEvaluateRequest;
import com.velvilia.book.transport.DynamicEvaluateResponse;
import com.velvilia.book.transport.DynamicReplyRequest;
import com.velvilia.book.transport.DynamicReplyResponse;
import com.velvilia.book.transport.GetDynamicListRequest;
import com.velvilia.book.transport.GetDynamicListResponse;
import com.velvilia.book.transport.GetFansCountRequest;
import com.velvilia.book.transport.GetFansCountResponse;
import com.velvilia.book.transport.GetUserAttentionCountRequest;
import com.velvilia.book.transport.GetUserAttentionCountResponse;
import com.velvilia.book.transport.ResponseBase;
import com.velvilia.book.transport.ResponseListener;
import com.velvilia.book.util.DynamicComparator;
import com.velvilia.book.util.JsonUtil;
import com.velvilia.book.util.NetUtil;
import com.velvilia.book.util.Util;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 好友动态列表
 */
public class FriendsDetailActivity extends SystemBarActivity {

	private LinearLayout btnBack;// 返回按钮

	private ImageButton btnCreate;// 创建按钮

	private ImageButton btnFriends;// 圈子按钮

	private SwipeRefreshLayout swipeRefreshLayout;

	private LinearLayoutManager layoutManager;

	private RecyclerView rvFriends;

	private FriendsDetailAdapter friendsAdapter;

	/**
	 * Backing list shared with friendsAdapter; every change must be followed by
	 * notifyDataSetChanged so the RecyclerView stays in step.
	 */
	private ArrayList<DynamicModel> dataList;

	/**
	 * Owner of the feed, read from the "user" Intent extra; its id builds both the request
	 * parameters and the cache key.
	 */
	private UserModel user;

	/**
	 * Comment input bar; commeendShow makes it visible and commendHide sets it to GONE.
	 */
	private View llCommond;

	private ImageButton btnCommentCancel;// 取消按钮

	private ImageButton btnCommentSure;// 确定按钮

	/**
	 * Position in dataList of the post being replied to; btnCommentSure reads it when the reply is
	 * sent.
	 */
	private int commendIndex = -1;

	/**
	 * Position of the reply inside that post's commend list; used only when type is 2.
	 */
	private int commendSubIndex = -1;

	/**
	 * Reply mode: 1 means a reply to the post itself (set by commend), 2 means a reply to an
	 * existing comment (set by commendSub).
	 */
	private int type = 0;

	private TextView tvFans;// 粉丝

	private TextView tvFollows;// 关注

	private TextView tvName;// 昵称

	private TextView tvTitle;// 标题

	private FrameLayout flHead;// 头部

	private EditText etCommend;// 评论

	private CircularImageView ivHead;// 头像

	private DisplayImageOptions options;

	private ImageView ivBg;// 背景

	/**
	 * Positions recorded when eggs, flowers or delete are clicked, so the later response can find
	 * the item again; -1 means none has been clicked yet.
	 */
	private int eggIndex = -1;

	private int flowerIndex = -1;

	private int deleteIndex = -1;

	/**
	 * Handles each page of the feed, whether it came from a refresh or from loading more.
	 */
	private ResponseListener friendsCircleResponseListener = new ResponseListener() {

		@Override
		public void onResponseHandle(ResponseBase response) {
			// Stops the spinner on success and on failure alike, so a failed request does not
			// leave it running.
			swipeRefreshLayout.setRefreshing(false);
			GetDynamicListResponse reps = (GetDynamicListResponse) response;
			if (!reps.isSuccess()) {
				// Undoes the ++page in getFriendsCircle, so the same page is asked for again.
				// Example: page 2 is loaded, a scroll requests page 3 and fails, and page drops
				// back to 2.
				page--;
			}
			// The end flag is copied from the response even when the request failed.
			isEnd = reps.isEndPage;
			if (reps.isSuccess()) {
				if (isRefresh) {
					// A refresh replaces the list, including any items loaded from the cache in
					// addData, while loading more appends to it.
					dataList.clear();
				}
				if (reps.dataList.size() > 0)
					dataList.addAll(reps.dataList);
				if (reps.dataList.size() > 0)
					flHead.setBackgroundColor(getResources().getColor(R.color.white));
				// The merged list is re-sorted with DynamicComparator, so new pages are not simply
				// appended in arrival order.
				Collections.sort(dataList, new DynamicComparator()); //排序
				// Saves the time, the list as JSON, the end flag and the page number under one
				// key, so addData can restore the same state on the next visit.
				AppData.saveFriendsCacheTime(FriendsDetailActivity.this, getKey(), System.currentTimeMillis());
				AppData.saveFriendsListCache(FriendsDetailActivity.this, getKey(), new Gson().toJson(dataList).toString());
				AppData.saveCacheIsEndPage(FriendsDetailActivity.this, getKey(), isEnd);
				AppData.saveCachePage(FriendsDetailActivity.this, getKey(),page);
			} else {
				if (reps.isKeyUnValid())// Key失效提示，跳转到登录界面
				{
					// A cache time of -1 is far in the past, so the time check in initData will
					// reload on the next visit.
					AppData.saveFriendsCacheTime(FriendsDetailActivity.this, getKey(), -1L);
					keyUnVaild();
				} else if (reps.isEditUserInfo())// 提示，跳转到信息编辑界面
				{
					AppData.saveFriendsCacheTime(FriendsDetailActivity.this, getKey(), -1L);
					editUserInfo(response.getErrorDesc());
				} else if (ResponseBase.ResponseErrorCommUnknown == response.mErrorCode) {
					// A common unknown error shows the network tip and, unlike the other failures,
					// leaves the saved cache time as it was.
					showToast(NetUtil.NET_TIPS);
				} else {// 其他结果
					AppData.saveFriendsCacheTime(FriendsDetailActivity.this, getKey(), -1L);
				}
			}
			friendsAdapter.SetLoadOver(isEnd);
			friendsAdapter.notifyDataSetChanged();
		}
	};

	/**
	 * On success it shows the follow count and then requests the fan count, so fans() runs again
	 * after every successful follows().
	 */
	private ResponseListener followsListener = new ResponseListener() {

		@Override
		public void onResponseHandle(ResponseBase response) {
			GetUserAttentionCountResponse reps = (GetUserAttentionCountResponse) response;
			if (response.isSuccess()) {
				tvFollows.setText(String.valueOf(reps.count));
				fans();
			} else {
				if (reps.isKeyUnValid())// Key失效提示，跳转到登录界面
					keyUnVaild();
				else if (reps.isEditUserInfo())
					editUserInfo(response.getErrorDesc());
				else if (ResponseBase.ResponseErrorCommUnknown == response.mErrorCode) {
					showToast(NetUtil.NET_TIPS);
				} else {// 其他结果
					showToast(reps.mErrorDesc);
				}
			}
		}
	};

	/**
	 * Failures are ignored here, so the fan count passed in with the user stays on screen.
	 */
	private ResponseListener fansListener = new ResponseListener() {

		@Override
		public void onResponseHandle(ResponseBase response) {
			GetFansCountResponse reps = (GetFansCountResponse) response;
			if (response.isSuccess()) {
				tvFans.setText(String.valueOf(reps.count));
			}
		}
	};

	private ResponseListener deleteListener = new ResponseListener() {

		@Override
		public void onResponseHandle(ResponseBase response) {
			DeleteDynamicResponse reps = (DeleteDynamicResponse) response;
			if (reps.isSuccess()) {
				// The index was stored when delete was clicked. If the list has shrunk since then,
				// the item can no longer be located, so the whole feed is reloaded from page 1
				// instead.
				if (deleteIndex >= 0 && deleteIndex < dataList.size()) {
					dataList.remove(deleteIndex);
					friendsAdapter.notifyDataSetChanged();
					// The cache is rewritten without the deleted item, so it does not come back
					// when addData runs next time.
					AppData.saveFriendsListCache(FriendsDetailActivity.this, getKey(), new Gson().toJson(dataList).toString());
				} else {
					swipeRefreshLayout.setRefreshing(true);
					isRefresh = true;
					page = 0;
					getFriendsCircle();
				}
				showToast("已删除");
			} else {
				if (reps.isKeyUnValid())// Key失效提示，跳转到登录界面
					keyUnVaild();
				else if (reps.isEditUserInfo())
					editUserInfo(response.getErrorDesc());
				else if (ResponseBase.ResponseErrorCommUnknown == response.mErrorCode) {
					showToast(NetUtil.NET_TIPS);
				} else {// 其他结果
					showToast(reps.mErrorDesc);
				}
			}
		}
	};

	private ResponseListener flowerListener = new ResponseListener() {

		@Override
		public void onResponseHandle(ResponseBase response) {
			DynamicEvaluateResponse reps = (DynamicEvaluateResponse) response;
			if (reps.isSuccess()) {
				// Adds one to the local flower count rather than reloading. Example: 4 flowers are
				// shown, the request succeeds and the view shows 5. An out-of-range index falls
				// back to a full reload.
				if (flowerIndex >= 0 && flowerIndex < dataList.size()) {
					dataList.get(flowerIndex).setFlowercount(dataList.get(flowerIndex).getFlowercount() + 1);
					friendsAdapter.notifyDataSetChanged();
					AppData.saveFriendsListCache(FriendsDetailActivity.this, getKey(), new Gson().toJson(dataList).toString());
				} else {
					swipeRefreshLayout.setRefreshing(true);
					isRefresh = true;
					page = 0;
					getFriendsCircle();
				}
				showToast("送鲜花成功");
			} else {
				if (reps.isKeyUnValid())// Key失效提示，跳转到登录界面
					keyUnVaild();
				else if (reps.isEditUserInfo())
					editUserInfo(response.getErrorDesc());
				else if (ResponseBase.ResponseErrorCommUnknown == response.mErrorCode) {
					showToast(NetUtil.NET_TIPS);
				} else {// 其他结果
					showToast(reps.mErrorDesc);
				}
			}
		}
	};

	private ResponseListener eggListener = new ResponseListener() {

		@Override
		public void onResponseHandle(ResponseBase response) {
			DynamicEvaluateResponse reps = (DynamicEvaluateResponse) response;
			if (reps.isSuccess()) {
				// Same pattern as flowers, but applied to the egg count.
				if (eggIndex >= 0 && eggIndex < dataList.size()) {
					dataList.get(eggIndex).setEggcount(dataList.get(eggIndex).getEggcount() + 1);
					friendsAdapter.notifyDataSetChanged();
					AppData.saveFriendsListCache(FriendsDetailActivity.this, getKey(), new Gson().toJson(dataList).toString());
				} else {
					swipeRefreshLayout.setRefreshing(true);
					isRefresh = true;
					page = 0;
					getFriendsCircle();
				}
				showToast("砸鸡蛋成功");
			} else {
				if (reps.isKeyUnValid())// Key失效提示，跳转到登录界面
					keyUnVaild();
				else if (reps.isEditUserInfo())
					editUserInfo(response.getErrorDesc());
				else if (ResponseBase.ResponseErrorCommUnknown == response.mErrorCode) {
					showToast(NetUtil.NET_TIPS);
				} else {// 其他结果
					showToast(reps.mErrorDesc);
				}
			}
		}
	};

	private ResponseListener replyListener = new ResponseListener() {

		@Override
		public void onResponseHandle(ResponseBase response) {
			DynamicReplyResponse reps = (DynamicReplyResponse) response;
			// A new reply is not inserted locally; the feed is reloaded from page 1 so the reply
			// arrives from the server.
			if (reps.isSuccess()) {
				swipeRefreshLayout.setRefreshing(true);
				isRefresh = true;
				page = 0;
				getFriendsCircle();
			} else {
				if (reps.isKeyUnValid())// Key失效提示，跳转到登录界面
					keyUnVaild();
				else if (reps.isEditUserInfo())
					editUserInfo(response.getErrorDesc());
				else if (ResponseBase.ResponseErrorCommUnknown == response.mErrorCode) {
					showToast(NetUtil.NET_TIPS);
				} else {// 其他结果
					showToast(reps.mErrorDesc);
				}
			}
		}
	};

	private RecyclerView.OnScrollListener listener = new RecyclerView.OnScrollListener() {

		@Override
		public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
			super.onScrolled(recyclerView, dx, dy);
		}

		// 在此方法中实现加载更多效果
		@Override
		public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
			super.onScrollStateChanged(recyclerView, newState);
			// Position of the last row that is at least partly visible; -1 when the list has no
			// rows.
			int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
			// 判断是否停止了滑动，且列表项是否已经滑动到界面底部
			int totalItemCount = layoutManager.getItemCount();
			// Loads more only when scrolling has stopped, the last row is showing and no refresh
			// is running. Example: 31 rows with row 30 visible gives 30 + 1 == 31, so the next
			// page is requested.
			if (newState == RecyclerView.SCROLL_STATE_IDLE && (lastVisibleItem + 1 == totalItemCount)
					&& !swipeRefreshLayout.isRefreshing()) {
				// Marks the request as a page append, so the response adds to dataList instead of
				// clearing it.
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
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_friends_detail);

		// initData needs the views found here, and setListener needs the adapter and user that
		// initData sets up, so this order matters.
		initView();
		initData();
		setListener();
	}

	private void initView() {
		ivBg = (ImageView) findViewById(R.id.frineds_iv_bg);
		ivHead = (CircularImageView) findViewById(R.id.friends_iv_head);
		btnBack = (LinearLayout) findViewById(R.id.friends_btn_back);
		btnCreate = (ImageButton) findViewById(R.id.friends_list_btn_create);
		btnFriends = (ImageButton) findViewById(R.id.friends_btn_list);
		btnCommentCancel = (ImageButton) findViewById(R.id.friends_btn_cancel);
		btnCommentSure = (ImageButton) findViewById(R.id.friends_btn_sure);
		tvTitle = (TextView) findViewById(R.id.friends_detail_tv_title);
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
		// Starts the list at the top.
		layoutManager.scrollToPosition(0);
		rvFriends.setLayoutManager(layoutManager);
		rvFriends.setHasFixedSize(true);
		rvFriends.addItemDecoration(new DividerItemDecoration(this, layoutManager.getOrientation(),
				getResources().getColor(R.color.gray_230_230_230)));
		swipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.red_240_40_40));
	}

	private void initData() {
		// The rest of this method and every request dereference user, so the Intent must carry a
		// "user" parcelable.
		user = getIntent().getParcelableExtra("user");
		options = Util.getDisplayImageOptions();
		dataList = new ArrayList<DynamicModel>();
		// The adapter holds this same list instance, so changes to dataList show up after a notify
		// call.
		friendsAdapter = new FriendsDetailAdapter(dataList, this);
		friendsAdapter.setCommendOnClickListener(new RecyclerViewBaseAdapter.RecyclerViewItemClickListener() {

			@Override
			public void ItemClick(RecyclerView.ViewHolder view, int position) {
				commend(position);
			}
		});
		friendsAdapter.setDeleteOnClickListener(new RecyclerViewBaseAdapter.RecyclerViewItemClickListener() {

			@Override
			public void ItemClick(RecyclerView.ViewHolder view, int position) {
				// The index is stored before the confirmation dialog opens, because deleteListener
				// reads it only after the server replies.
				deleteIndex = position;
				if (NetUtil.NET_ISCONNECT)
					deleteDynamic(position);
				else
					showToast(NetUtil.NET_TIPS);
			}
		});
		friendsAdapter.setEggsOnClickListener(new RecyclerViewBaseAdapter.RecyclerViewItemClickListener() {

			@Override
			public void ItemClick(RecyclerView.ViewHolder view, int position) {
				eggIndex = position;
				if (NetUtil.NET_ISCONNECT)
					eggs(position);
				else
					showToast(NetUtil.NET_TIPS);
			}
		});
		friendsAdapter.setFlowerOnClickListener(new RecyclerViewBaseAdapter.RecyclerViewItemClickListener() {

			@Override
			public void ItemClick(RecyclerView.ViewHolder view, int position) {
				flowerIndex = position;
				if (NetUtil.NET_ISCONNECT)
					flowers(position);
				else
					showToast(NetUtil.NET_TIPS);
			}
		});
		friendsAdapter.setCommendItemOnClickListener(new RecyclerViewBaseAdapter.RecyclerViewItemViewClickListener() {

			@Override
			public void ItemClick(RecyclerView.ViewHolder view, int position, int subposition) {
				commendSub(position, subposition);
			}
		});
		// Passing the current user's id to the adapter lets it decide things per item, such as
		// where to show the delete button.
		friendsAdapter.setUserid(UserManager.USER.getUserID());
		rvFriends.setAdapter(friendsAdapter);

		// Posted to the view's queue, so it runs after onCreate has finished. The cached items
		// appear first, and then a refresh is started.
		swipeRefreshLayout.post(new Runnable() {
			@Override
			public void run() {
				// Restores page and isEnd from the cache as well; the refresh below then sets page
				// back to 0.
				addData();
				
				// Refreshes whenever the current time is later than the saved cache time. A saved
				// time of -1 after a failure always meets this.
				if((System.currentTimeMillis() - AppData.friendsCacheTime(FriendsDetailActivity.this, getKey())) > 0)
				{
					swipeRefreshLayout.setRefreshing(true);
					isRefresh = true;
					// getFriendsCircle pre-increments page, so setting it to 0 here makes the
					// request ask for page 1.
					page = 0;
					getFriendsCircle();
				}
				
				fans();
				follows();
			}
		});

		if ((user != null) && user.getNickName() != null) {
			tvName.setText(user.getNickName());
		} else {
			tvName.setText("");
		}
		if ((user != null) && user.getNickName() != null) {
			tvTitle.setText(user.getNickName());
		} else {
			tvTitle.setText("");
		}

		ImageLoader.getInstance().displayImage(user.getImage(), ivHead, options);
		// These counts come from the Intent and are shown until the fans and follows requests
		// return.
		tvFans.setText(String.valueOf(user.getFans()));
		tvFollows.setText(String.valueOf(user.getAttentions()));

		// The send button starts disabled and is enabled only while the trimmed text is non-empty.
		// Text made only of spaces keeps it disabled.
		btnCommentSure.setEnabled(false);
		etCommend.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
			}

			@Override
			public void afterTextChanged(Editable arg0) {
				if (etCommend.getText().toString().trim().length() > 0)
					btnCommentSure.setEnabled(true);
				else
					btnCommentSure.setEnabled(false);
			}
		});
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
				Intent intent = new Intent(FriendsDetailActivity.this, FriendsCreateActivity.class);
				startActivity(intent);
			}
		});
		btnFriends.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(FriendsDetailActivity.this, FriendsListActivity.class);
				startActivity(intent);
			}
		});
		swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh() {
				if (NetUtil.NET_ISCONNECT) {
					page = 0;
					isRefresh = true;
					getFriendsCircle();
					fans();
					follows();
				} else {
					swipeRefreshLayout.setRefreshing(false);
					showToast(NetUtil.NET_TIPS);
				}
			}
		});
		// Any touch on the list hides the comment bar and keyboard. Returning false lets the list
		// still scroll and handle clicks.
		rvFriends.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				commendHide(etCommend);
				return false;
			}
		});
		rvFriends.setOnScrollListener(listener);
		btnCommentCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				commendHide(etCommend);
			}
		});
		btnCommentSure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The length is checked again on click, even though the button is disabled while
				// the text is blank.
				if (etCommend.getText().toString().trim().length() > 0) {
					if (NetUtil.NET_ISCONNECT) {
						// Hides the bar before sending; commondSend still reads the text from
						// etCommend, which commendHide does not clear.
						commendHide(etCommend);
						DynamicModel dm = dataList.get(commendIndex);
						if (type == 1) {
							// A post whose dynamicid is "0" is addressed by its originaldynamicid.
							// A reply to the post uses reply id "0" and floor 0.
							commondSend(!dm.getDynamicid().equalsIgnoreCase("0") ? dm.getDynamicid() : dm.getOriginaldynamicid(), "0",
									dm.getOriginaluserid(), dm.getOriginalnickname(), 0);
						} else {
							DynamicCommendModel dcm = dataList.get(commendIndex).getCommendList().get(commendSubIndex);
							// A reply to a comment targets the floor after the index. Example:
							// commendSubIndex 2 gives tofloor 3.
							commondSend(!dm.getDynamicid().equalsIgnoreCase("0") ? dm.getDynamicid() : dm.getOriginaldynamicid(),
									dcm.getReplyid(), dcm.getReplyuserid(), dcm.getReplynickname(), commendSubIndex + 1);
						}

					} else {
						showToast(NetUtil.NET_TIPS);
					}
				} else {
					showToast("请填写评论内容");
				}
			}
		});
	}

	private void getFriendsCircle() {
		GetDynamicListRequest request = new GetDynamicListRequest();
		request.userkey = UserManager.getUserKey();
		request.userid = user.getUserID();
		// Pre-increments the shared page counter. A failed response decrements it again, and a
		// refresh sets it to 0 first.
		request.page = ++page;
		// Each page holds up to 30 items.
		request.size = 30;
		request.order = 1;
		request.setListener(friendsCircleResponseListener);
		request.request(this);
	}

	private void commend(int index) {
		type = 1;
		commendIndex = index;
		// Opens the comment bar through mHandler, so it is shown after the current click has been
		// handled rather than in the middle of it.
		mHandler.sendEmptyMessage(100);
	}

	private void follows() {
		GetUserAttentionCountRequest request = new GetUserAttentionCountRequest();
		request.userkey = UserManager.getUserKey();
		request.userid = user.getUserID();
		request.setListener(followsListener);
		request.request(this);
	}

	private void fans() {
		GetFansCountRequest request = new GetFansCountRequest();
		request.userkey = UserManager.getUserKey();
		request.userid = user.getUserID();
		request.setListener(fansListener);
		request.request(this);
	}

	private void delete(int index) {
		DeleteDynamicRequest request = new DeleteDynamicRequest();
		request.userkey = UserManager.getUserKey();
		// Uses originaldynamicid when dynamicid is "0", the same rule the reply and evaluate
		// requests follow.
		request.dynamicid = dataList.get(index).getDynamicid().equalsIgnoreCase("0") ? dataList.get(index).getOriginaldynamicid() : dataList
				.get(index).getDynamicid();
		request.setListener(deleteListener);
		request.request(this);
	}

	private void flowers(int index) {
		DynamicEvaluateRequest request = new DynamicEvaluateRequest();
		request.userkey = UserManager.USER.getUserKey() == null ? "" : UserManager.USER.getUserKey();
		request.dynamicid = dataList.get(index).getDynamicid().equalsIgnoreCase("0") ? dataList.get(index).getOriginaldynamicid() : dataList
				.get(index).getDynamicid();
		request.userid = UserManager.USER.getUserID();
		// The type value tells the shared evaluate request what is being sent: 0 here for flowers,
		// 1 in eggs.
		request.type = 0;
		request.setListener(flowerListener);
		request.request(this);
	}

	private void eggs(int index) {
		DynamicEvaluateRequest request = new DynamicEvaluateRequest();
		request.userkey = UserManager.getUserKey();
		request.dynamicid = dataList.get(index).getDynamicid().equalsIgnoreCase("0") ? dataList.get(index).getOriginaldynamicid() : dataList
				.get(index).getDynamicid();
		request.userid = UserManager.USER.getUserID();
		request.type = 1;
		request.setListener(eggListener);
		request.request(this);
	}

	private void commendHide(EditText view) {
		llCommond.setVisibility(View.GONE);
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Asks for the keyboard and then immediately hides it from the window of etCommend; the
		// net result is that the keyboard is closed.
		imm.showSoftInput(view, InputMethodManager.SHOW_FORCED);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	/**
	 * Touches that no child view handles also close the comment bar.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		commendHide(etCommend);
		return super.onTouchEvent(event);
	}

	private void commeendShow() {
		// Clears any earlier text, so a reply starts empty and the send button turns disabled
		// again through the TextWatcher.
		etCommend.getText().clear();
		llCommond.setVisibility(View.VISIBLE);
		// 开启软键盘
		etCommend.requestFocus();
		InputMethodManager inputManager = (InputMethodManager) etCommend.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		inputManager.showSoftInput(etCommend, 0);
	}

	private void commondSend(String dynamicid, String dynamicreplyid, String touserid, String tonickname, int tofloor) {
		DynamicReplyRequest request = new DynamicReplyRequest();
		request.userkey = UserManager.USER.getUserKey() == null ? "" : UserManager.USER.getUserKey();
		request.dynamicid = dynamicid;
		request.dynamicreplyid = dynamicreplyid;
		request.touserid = touserid;
		request.tonickname = tonickname;
		// The raw text is sent, not the trimmed version that was checked before sending.
		request.content = etCommend.getText().toString();
		request.tofloor = tofloor;
		request.setListener(replyListener);
		request.request(this);
	}

	/**
	 * Created while the activity is being constructed on the main thread, so commeendShow runs
	 * there. The callback ignores the message code.
	 */
	private Handler mHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			commeendShow();
			return false;
		}
	});

	@Override
	protected void onDestroy() {
		// Drops any pending show message, so commeendShow cannot run after the activity is
		// destroyed.
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	private void commendSub(int index, int subPostion) {
		type = 2;
		commendIndex = index;
		commendSubIndex = subPostion;
		// Clears the text before the bar is shown; commeendShow clears it again anyway.
		etCommend.getText().clear();
		mHandler.sendEmptyMessage(100);
	}

	void deleteDynamic(final int position) {
		TipsFragmentDialog fragmentDialog = new TipsFragmentDialog();
		fragmentDialog.setBookDetaiListener(new BaseDialogFragment.BookDetaiListener() {
			@Override
			public void BDClick(int type, int pos) {
				// Only the dialog's type 2 callback deletes the post; any other value leaves it in
				// place.
				if (type == 2)
					delete(position);
			}
		});
		Bundle bundle = new Bundle();
		bundle.putString("title", "确认删除动态？");
		bundle.putString("sureStr", "确认");
		fragmentDialog.setArguments(bundle);
		fragmentDialog.show(this.getSupportFragmentManager(), "TipsFragmentDialog");
	}
	
	private String getKey() {
		// Cache key for the time, list, page and end flag of one user's feed. With Locale.CHINA,
		// %s just inserts the user id.
		return String.format(Locale.CHINA, "friends_community_%s", user.getUserID());
	}
	
	/**
	 * Rebuilds DynamicModel objects from the cached JSON field by field, using the same names that
	 * Gson wrote in the response listener.
	 */
	private void addData() {
		String json = AppData.friendsCache(this, getKey());
		isEnd = AppData.cacheIsEndPage(this, getKey());
		page = AppData.cachePage(this, getKey());
		// A missing or unreadable cache throws here and is only printed. Items parsed before the
		// error stay in dataList.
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
				JSONArray commendArray = JsonUtil.getJsonArray(jo, "commendList");
				// A post without a commendList keeps whatever default commend list DynamicModel
				// has, since no list is set here.
				if (commendArray != null) {
					ArrayList<DynamicCommendModel> itemList = new ArrayList<DynamicCommendModel>();
					for (int j = 0; j < commendArray.length(); j++) {
						JSONObject commendObject = commendArray.getJSONObject(j);
						DynamicCommendModel command = new DynamicCommendModel();
						command.setReplycontent(JsonUtil.getJsonString(commendObject, "replycontent", null));
						command.setReplyeggcpunt(JsonUtil.getJsonInt(commendObject, "replyeggcpunt", 0));
						command.setReplyfloor(JsonUtil.getJsonInt(commendObject, "replyfloor", 0));
						command.setReplyflowercount(JsonUtil.getJsonInt(commendObject, "replyflowercount", 0));
						command.setReplyid(JsonUtil.getJsonString(commendObject, "replyid", null));
						command.setReplynickname(JsonUtil.getJsonString(commendObject, "replynickname", null));
						command.setReplyposttime(JsonUtil.getJsonString(commendObject, "replyposttime", null));
						command.setReplystatus(JsonUtil.getJsonInt(commendObject, "replystatus", 0));
						command.setReplytonickname(JsonUtil.getJsonString(commendObject, "replytonickname", null));
						command.setReplytouserid(JsonUtil.getJsonString(commendObject, "replytouserid", null));
						command.setReplyuserid(JsonUtil.getJsonString(commendObject, "replyuserid", null));
						command.setReplyuserimage(JsonUtil.getJsonString(commendObject, "replyuserimage", null));
						command.setReplyuserlevel(JsonUtil.getJsonInt(commendObject, "replyuserlevel", 0));
						itemList.add(command);
					}
					item.setCommendList(itemList);
				}
				dataList.add(item);
			}
			// Called only when every cached item has parsed without an error.
			friendsAdapter.notifyDataSetChanged();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
