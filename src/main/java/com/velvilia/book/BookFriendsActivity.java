/*
 * Shows another reader's profile page: their avatar, name and level, follow and fan counts, a
 * follow button, and a paged list of their topics that supports pull-to-refresh and loading more
 * at the bottom. Each action builds a transport request, and its result comes back through one of
 * the ResponseListener fields below, which updates the views or the shared dataList. The page,
 * isRefresh and isEnd fields link getDiscusses to its listener. They decide which page is asked
 * for next, whether the list is replaced or extended, and whether more pages may be loaded. After
 * a successful flower, egg or delete, the topic list reloads from page 1.
 */
package com.velvilia.book;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.book.myks.R;
import com.velvilia.book.adapter.BookFriendsAdapter;
import com.velvilia.book.adapter.DividerItemDecoration;
import com.velvilia.book.adapter.RecyclerViewBaseAdapter;
import com.velvilia.book.controls.CircularImageView;
import com.velvilia.book.manager.UserManager;
import com.velvilia.book.model.TopicModel;
import com.velvilia.book.model.UserModel;
import com.velvilia.book.transport.DeleteTopicRequest;
import com.velvilia.book.transport.DeleteTopicResponse;
import com.velvilia.book.transport.GetAttentionListRequest;
import com.velvilia.book.transport.GetAttentionListResponse;
import com.velvilia.book.transport.GetFansCountRequest;
import com.velvilia.book.transport.GetFansCountResponse;
import com.velvilia.book.transport.GetTopicListRequest;
import com.velvilia.book.transport.GetTopicListResponse;
import com.velvilia.book.transport.GetUserAttentionCountRequest;
import com.velvilia.book.transport.GetUserAttentionCountResponse;
import com.velvilia.book.transport.ResponseBase;
import com.velvilia.book.transport.ResponseListener;
import com.velvilia.book.transport.SetAttentionRequest;
import com.velvilia.book.transport.SetAttentionResponse;
import com.velvilia.book.transport.TopicEvaluateRequest;
import com.velvilia.book.transport.TopicEvaluateResponse;
import com.velvilia.book.util.NetUtil;
import com.velvilia.book.util.Util;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * 书友主页
 */
public class BookFriendsActivity extends SystemBarActivity {

	private SwipeRefreshLayout swipeRefreshLayout;
	private CircularImageView civHead;
	private LinearLayout btnBack;
	private RecyclerView rvDiscuss;
	private LinearLayoutManager layoutManager; // 线性
	private BookFriendsAdapter bookFriendsAdapter;

	/**
	 * Backing list shared by reference with bookFriendsAdapter, so the listeners change it in
	 * place and then call notifyDataSetChanged. Adapter positions index straight into it.
	 */
	private ArrayList<TopicModel> dataList;
	private DisplayImageOptions options;
	/**
	 * The profile being viewed, read from the "user" intent extra. Its id drives the topic,
	 * follow-count and fan-count requests.
	 */
	private UserModel user;
	private TextView tvFollow, tvFans, tvName;
	private Button btnFollow;
	/**
	 * Sent with every topic-list request. It comes from the "sectionid" extra and defaults to 1
	 * when that extra is absent.
	 */
	private int sectionid;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// initView must run before initData, because initData writes into views and attaches the
		// adapter to rvDiscuss.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_book_friends);
		initView();
		initData();
		setListener();
	}

	private void initView() {
		btnBack = (LinearLayout) findViewById(R.id.book_friends_btn_back);
		civHead = (CircularImageView) findViewById(R.id.book_friends_civ_head);
		tvFollow = (TextView) findViewById(R.id.book_friends_tv_follow);
		tvFans = (TextView) findViewById(R.id.book_friends_tv_fans);
		btnFollow = (Button) findViewById(R.id.book_friends_btn_follow);
		tvName = (TextView) findViewById(R.id.book_list_tv_name);
		swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.book_friends_swipe_container);
		rvDiscuss = (RecyclerView) findViewById(R.id.book_friends_rv_book);
		layoutManager = new LinearLayoutManager(this);
		layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		layoutManager.scrollToPosition(0);
		rvDiscuss.setLayoutManager(layoutManager);
		rvDiscuss.setHasFixedSize(true);
		rvDiscuss.addItemDecoration(new DividerItemDecoration(this,
				layoutManager.getOrientation(),
				getResources().getColor(R.color.gray_230_230_230)));
		swipeRefreshLayout.setColorSchemeColors(getResources().getColor(
				R.color.red_240_40_40));

	}

	private void initData() {
		options = Util.getDisplayImageOptions();
		user = getIntent().getParcelableExtra("user");
		sectionid = getIntent().getIntExtra("sectionid", 1);
		ImageLoader.getInstance().displayImage(user.getImage(), civHead,
				options);
		if (user.getNickName() != null) {
			// Produces text such as "Name Lv.3". The name view is left unchanged when the nickname
			// is null.
			tvName.setText(String
					.format("%s Lv.%s", user.getNickName(), user.getLevel()));
		}
		dataList = new ArrayList<TopicModel>();
		bookFriendsAdapter = new BookFriendsAdapter(dataList, this);

		bookFriendsAdapter
				.setItemClickListener(new RecyclerViewBaseAdapter.RecyclerViewItemClickListener() {
					@Override
					public void ItemClick(RecyclerView.ViewHolder view, int position) {
						// The adapter position is used directly as the dataList index.
						TopicModel model = dataList.get(position);
						// Topics in section 2 open the help detail screen, and every other section
						// opens the discussion detail screen.
						if (2 == model.getSectionid()) {
							Intent intent = new Intent(BookFriendsActivity.this,
									HelpDetailActivity.class);
							intent.putExtra("topic", model);
							startActivity(intent);
						} else {
							Intent intent = new Intent(BookFriendsActivity.this,
									DiscussDetailActivity.class);
							intent.putExtra("topic", model);
							startActivity(intent);
						}

						// This page closes after the detail screen is launched, so going back from
						// the detail does not return here.
						finish();
					}
				});
		bookFriendsAdapter
				.setDeleteOnClickListener(new RecyclerViewBaseAdapter.RecyclerViewItemClickListener() {

					@Override
					public void ItemClick(RecyclerView.ViewHolder view, int position) {
						delete(position);
					}

				});
		bookFriendsAdapter
				.setEggsOnClickListener(new RecyclerViewBaseAdapter.RecyclerViewItemClickListener() {

					@Override
					public void ItemClick(RecyclerView.ViewHolder view, int position) {
						eggs(position);
					}

				});
		bookFriendsAdapter
				.setFlowerOnClickListener(new RecyclerViewBaseAdapter.RecyclerViewItemClickListener() {

					@Override
					public void ItemClick(RecyclerView.ViewHolder view, int position) {
						flowers(position);
					}

				});

		rvDiscuss.setAdapter(bookFriendsAdapter);
		// The first load is posted to the refresh layout so it runs after layout setup. It starts
		// the topic, follow-count, fan-count and followed-user requests together.
		swipeRefreshLayout.post(new Runnable() {

			@Override
			public void run() {
				// Resetting page to 0 makes getDiscusses ask for page 1. With isRefresh set, the
				// response replaces dataList.
				isRefresh = true;
				page = 0;
				swipeRefreshLayout.setRefreshing(true);
				getDiscusses();
				follows();
				fans();
				getUserList();
			}
		});
		// The follow button is hidden when the viewed profile is the logged-in user, compared
		// case-insensitively.
		if (user != null
				&& user.getUserID().equalsIgnoreCase(UserManager.USER.getUserID())) {
			btnFollow.setVisibility(View.INVISIBLE);
		}
	}

	private void setListener() {

		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// Pull-to-refresh reloads only the topic list. The counts and the follow button
				// state stay as they are.
				page = 0;
				isRefresh = true;
				getDiscusses();
			}

		});
		// 滑动到底部时加载下一页
		rvDiscuss.setOnScrollListener(new RecyclerView.OnScrollListener() {

			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
			}

			@Override
			public void onScrollStateChanged(RecyclerView recyclerView,
					int newState) {
				super.onScrollStateChanged(recyclerView, newState);
				int lastVisibleItem = layoutManager
						.findLastVisibleItemPosition();
				// Loads more only when scrolling has stopped, the last item is visible (for
				// example item 29 of 30, since 29 + 1 == 30), and no refresh is in progress.
				if (newState == RecyclerView.SCROLL_STATE_IDLE
						&& lastVisibleItem + 1 == layoutManager.getItemCount()
						&& !swipeRefreshLayout.isRefreshing()) {
					// Clearing isRefresh makes the response append to dataList instead of
					// replacing it.
					isRefresh = false;
					if (!isEnd) {
						// isEnd is false here, so the adapter is told loading is not over before
						// the next page is requested.
						bookFriendsAdapter.SetLoadOver(isEnd);
						bookFriendsAdapter.notifyDataSetChanged();
						getDiscusses();
					}
				}
			}
		});

		btnFollow.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The button's label is the follow state. The attention listeners and
				// userListResponseListener set it, and this check reads it back.
				if (btnFollow.getText().toString().equals("取消关注")) {
					attentionCancel(user.getUserID());
				} else {
					attention(user.getUserID());
				}
			}
		});
	}

	private void getDiscusses() {
		GetTopicListRequest request = new GetTopicListRequest();
		request.userkey = UserManager.USER.getUserKey() == null ? "" : UserManager.USER.getUserKey();
		request.userid = user.getUserID();
		// page is increased before it is sent, so it always holds the last page requested. The
		// topic listener lowers it again if the request fails.
		request.page = ++page;
		// Page size, order and good are fixed for this screen. Only page, userid and sectionid
		// change between calls.
		request.size = 30;
		request.order = 0;
		request.sectionid = sectionid;
		request.good = 0;
		request.setListener(responseListener);
		request.request(this);
	}

	/**
	 * 关注
	 */
	private void attention(String userid) {
		SetAttentionRequest request = new SetAttentionRequest();
		request.userkey = UserManager.USER.getUserKey() == null ? "" : UserManager.USER.getUserKey();
		request.userid = userid;
		// attention 1 asks to follow, and attentionCancel sends 0 to unfollow. Each uses its own
		// listener to relabel the button.
		request.attention = 1;
		request.setListener(attentionResponseListener);
		request.request(this);
	}

	/**
	 * 取消关注
	 */
	private void attentionCancel(String userid) {
		SetAttentionRequest request = new SetAttentionRequest();
		request.userkey = UserManager.USER.getUserKey() == null ? "" : UserManager.USER.getUserKey();
		request.userid = userid;
		request.attention = 0;
		request.setListener(cancelAttentionResponseListener);
		request.request(this);
	}

	/**
	 * 关注数量
	 */
	private void follows() {
		GetUserAttentionCountRequest request = new GetUserAttentionCountRequest();
		// The count is for the viewed user, not the logged-in one.
		request.userkey = UserManager.USER.getUserKey() == null ? "" : UserManager.USER.getUserKey();
		request.userid = user.getUserID();
		request.setListener(attentionCountResponseListener);
		request.request(this);
	}

	/**
	 * 粉丝数量
	 */
	private void fans() {
		GetFansCountRequest request = new GetFansCountRequest();
		request.userkey = UserManager.USER.getUserKey() == null ? "" : UserManager.USER.getUserKey();
		request.userid = user.getUserID();
		request.setListener(fansCountResponseListener);
		request.request(this);
	}

	/**
	 * 获取书友列表
	 */
	private void getUserList() {
		GetAttentionListRequest request = new GetAttentionListRequest();
		request.userkey = UserManager.USER.getUserKey() == null ? "" : UserManager.USER.getUserKey();
		// This asks for the logged-in user's own followed list. userListResponseListener then
		// checks whether the viewed user is in it.
		request.userid = UserManager.USER.getUserID() == null ? "" : UserManager.USER.getUserID();
		request.page = 1;
		// Only page 1 with up to 3000 entries is fetched, so a followed user beyond that page
		// would not be found.
		request.size = 3000;
		request.setListener(userListResponseListener);
		request.request(this);
	}

	/**
	 * 送花
	 */
	private void flowers(int index) {
		TopicEvaluateRequest request = new TopicEvaluateRequest();
		request.userkey = UserManager.USER.getUserKey() == null ? "" : UserManager.USER.getUserKey();
		// The index comes from the adapter position, so it must still match dataList when the
		// click happens.
		request.topicid = dataList.get(index).getTopicid();
		request.userid = UserManager.USER.getUserID() ;
		// type 0 marks a flower and eggs sends type 1. Both share TopicEvaluateRequest but use
		// separate listeners.
		request.type = 0;
		request.setListener(flowerResponseListener);
		request.request(this);
	}

	/**
	 * 给鸡蛋
	 */
	private void eggs(int index) {
		TopicEvaluateRequest request = new TopicEvaluateRequest();
		request.userkey = UserManager.USER.getUserKey() == null ? "" : UserManager.USER.getUserKey();
		request.topicid = dataList.get(index).getTopicid();
		request.userid = UserManager.USER.getUserID();
		request.type = 1;
		request.setListener(eggResponseListener);
		request.request(this);
	}

	/**
	 * 删除书评
	 */
	private void delete(int index) {
		DeleteTopicRequest request = new DeleteTopicRequest();
		request.userkey = UserManager.USER.getUserKey() == null ? "" : UserManager.USER.getUserKey();
		// Only the topic id and user key are sent. The list is reloaded after success rather than
		// having the row removed locally.
		request.topicid = dataList.get(index).getTopicid();
		request.setListener(deleteResponseListener);
		request.request(this);
	}

	/**
	 * 获取书评
	 */
	private ResponseListener responseListener = new ResponseListener() {
		@Override
		public void onResponseHandle(ResponseBase response) {

			// The spinner is stopped first, whatever the outcome.
			swipeRefreshLayout.setRefreshing(false);
			GetTopicListResponse reps = (GetTopicListResponse) response;
			if (!reps.isSuccess()) {
				// A failed request rolls page back. For example, after pages 1 and 2, a load-more
				// asks for page 3, and a failure sets page back to 2, so the next attempt asks for
				// page 3 again.
				page--;
			}

			// isEnd is taken from the response even when the request failed.
			isEnd = reps.isEndPage;
			if (reps.isSuccess()) {
				// dataList is cleared only on success, so a failed refresh keeps the old rows on
				// screen.
				if (isRefresh) {
					dataList.clear();
				}
				if (reps.topicList.size() > 0) {
					dataList.addAll(reps.topicList);
				}
			} else if (reps.isKeyUnValid()) {
				// Failures are checked in this order: invalid key, incomplete user info, unknown
				// communication error (which shows the generic network tip), and then the server's
				// own message.
				keyUnVaild();
			} else if (reps.isEditUserInfo()) { // 信息不完整
				editUserInfo(response.getErrorDesc());
			} else if (ResponseBase.ResponseErrorCommUnknown == response.mErrorCode) {
				showToast(NetUtil.NET_TIPS);
			} else {
				showToast(reps.mErrorDesc);
			}

			// This runs on every outcome so the adapter's footer reflects isEnd and the rows
			// reflect dataList.
			bookFriendsAdapter.SetLoadOver(isEnd);
			bookFriendsAdapter.notifyDataSetChanged();

		}
	};

	/**
	 * 关注
	 */
	private ResponseListener attentionResponseListener = new ResponseListener() {

		@Override
		public void onResponseHandle(ResponseBase response) {
			SetAttentionResponse reps = (SetAttentionResponse) response;
			if (reps.isSuccess()) {
				// Relabeling the button makes the next click send an unfollow request.
				btnFollow.setText("取消关注");
				showToast("已关注");
			} else if (reps.isKeyUnValid()) {
				keyUnVaild();
			} else if (reps.isEditUserInfo()) {
				editUserInfo(response.getErrorDesc());
			} else if (ResponseBase.ResponseErrorCommUnknown == response.mErrorCode) {
				showToast(NetUtil.NET_TIPS);
			} else {
				showToast(reps.mErrorDesc);
			}
		}

	};

	/**
	 * 取消关注
	 */
	private ResponseListener cancelAttentionResponseListener = new ResponseListener() {

		@Override
		public void onResponseHandle(ResponseBase response) {
			SetAttentionResponse reps = (SetAttentionResponse) response;
			if (reps.isSuccess()) {
				// After unfollowing, the label changes so the next click follows again.
				btnFollow.setText("加关注");
				showToast("已取消关注");
			} else if (reps.isKeyUnValid()) {
				keyUnVaild();
			} else if (reps.isEditUserInfo()) {
				editUserInfo(response.getErrorDesc());
			} else if (ResponseBase.ResponseErrorCommUnknown == response.mErrorCode) {
				showToast(NetUtil.NET_TIPS);
			} else {
				showToast(reps.mErrorDesc);
			}
		}

	};

	/**
	 * 关注数量
	 */
	private ResponseListener attentionCountResponseListener = new ResponseListener() {

		@Override
		public void onResponseHandle(ResponseBase response) {
			GetUserAttentionCountResponse reps = (GetUserAttentionCountResponse) response;
			// Failures leave the count view unchanged without any message.
			if (response.isSuccess()) {
				tvFollow.setText(String.valueOf(reps.count));
				// A successful follow-count response asks for the fan count again, on top of the
				// fans() call made at load.
				fans();
			}
		}

	};
	/**
	 * 粉丝数量
	 */
	private ResponseListener fansCountResponseListener = new ResponseListener() {

		@Override
		public void onResponseHandle(ResponseBase response) {
			GetFansCountResponse reps = (GetFansCountResponse) response;
			if (response.isSuccess()) {
				// A failed fan-count response leaves the view unchanged without any message.
				tvFans.setText(String.valueOf(reps.count));
			}
		}

	};

	/**
	 * 获取书友列表
	 */
	private ResponseListener userListResponseListener = new ResponseListener() {

		@Override
		public void onResponseHandle(ResponseBase response) {
			GetAttentionListResponse reps = (GetAttentionListResponse) response;
			if (reps.isSuccess()) {
				// The label is set to unfollow only when a match is found. Otherwise it keeps its
				// layout text, which the click handler treats as follow.
				if (reps.usersList.size() > 0) {
					for (UserModel um : reps.usersList) {
						// User ids are matched case-insensitively, in the same way as the
						// own-profile check in initData.
						if (um.getUserID().equalsIgnoreCase(user.getUserID())) {
							btnFollow.setText("取消关注");
							break;
						}
					}
				}
			} else if (reps.isKeyUnValid()) {
				keyUnVaild();
			} else if (reps.isEditUserInfo()) {
				editUserInfo(response.getErrorDesc());
			} else if (ResponseBase.ResponseErrorCommUnknown == response.mErrorCode) {
				showToast(NetUtil.NET_TIPS);
			} else {
				showToast(reps.mErrorDesc);
			}

		}

	};
	/** 送花 */
	private ResponseListener flowerResponseListener = new ResponseListener() {

		@Override
		public void onResponseHandle(ResponseBase response) {
			TopicEvaluateResponse reps = (TopicEvaluateResponse) response;
			if (reps.isSuccess()) {
				// A successful flower triggers a full reload from page 1 with the spinner shown,
				// so the updated topic counts appear.
				swipeRefreshLayout.setRefreshing(true);
				isRefresh = true;
				page = 0;
				getDiscusses();
				showToast("送鲜花成功");
			} else if (reps.isKeyUnValid()) {
				keyUnVaild();
			} else if (reps.isEditUserInfo()) { // 信息不完整
				editUserInfo(response.getErrorDesc());
			} else if (ResponseBase.ResponseErrorCommUnknown == response.mErrorCode) {
				showToast(NetUtil.NET_TIPS);
			} else {
				showToast(response.mErrorDesc);
			}
		}
	};
	/** 给一个鸡蛋 */
	private ResponseListener eggResponseListener = new ResponseListener() {

		@Override
		public void onResponseHandle(ResponseBase response) {
			TopicEvaluateResponse reps = (TopicEvaluateResponse) response;
			if (reps.isSuccess()) {
				// A successful egg reloads the list from page 1, just as a flower does.
				swipeRefreshLayout.setRefreshing(true);
				isRefresh = true;
				page = 0;
				getDiscusses();
				showToast("砸鸡蛋成功");
			} else if (reps.isKeyUnValid()) {
				keyUnVaild();
			} else if (reps.isEditUserInfo()) { // 信息不完整
				editUserInfo(response.getErrorDesc());
			} else if (ResponseBase.ResponseErrorCommUnknown == response.mErrorCode) {
				showToast(NetUtil.NET_TIPS); 
			} else {
				showToast(response.mErrorDesc);
			}
		}
	};
	/** 删除书评 */
	private ResponseListener deleteResponseListener = new ResponseListener() {

		@Override
		public void onResponseHandle(ResponseBase response) {
			DeleteTopicResponse reps = (DeleteTopicResponse) response;
			if (reps.isSuccess()) {
				// After a delete, the list reloads from page 1, so the deleted topic disappears
				// and the positions match dataList again.
				swipeRefreshLayout.setRefreshing(true);
				isRefresh = true;
				page = 0;
				getDiscusses();
				showToast("已删除");
			} else if (reps.isKeyUnValid()) {
				keyUnVaild();
			} else if (reps.isEditUserInfo()) { // 信息不完整
				editUserInfo(response.getErrorDesc());
			} else if (ResponseBase.ResponseErrorCommUnknown == response.mErrorCode) {
				showToast(NetUtil.NET_TIPS);
			} else {
				showToast(response.mErrorDesc);
			}
		}
	};
}
