/*
 * Lists the users the signed-in user follows, sorted by PinyinComparator. The request is sent once
 * from onCreate, asking for page 1 with up to 3000 entries, and no later page is fetched. When the
 * answer arrives, the users are prepared by Util, sorted, appended to the list that the adapter
 * was built on, and the adapter is notified. Errors go through the usual key, profile, network and
 * message branches.
 */
package com.velvilia.book;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.book.myks.R;
import com.velvilia.book.adapter.FriendsListAdpater;
import com.velvilia.book.manager.UserManager;
import com.velvilia.book.model.FriednsModel;
import com.velvilia.book.model.UserModel;
import com.velvilia.book.transport.GetAttentionListRequest;
import com.velvilia.book.transport.GetAttentionListResponse;
import com.velvilia.book.transport.ResponseBase;
import com.velvilia.book.transport.ResponseListener;
import com.velvilia.book.util.NetUtil;
import com.velvilia.book.util.PinyinComparator;
import com.velvilia.book.util.Util;

import java.util.ArrayList;
import java.util.Collections;

/**
 * 好友列表：我关注的人，按昵称拼音排序
 */
public class FriendsListActivity extends SystemBarActivity {
	private ArrayList<UserModel> dataList = new ArrayList<UserModel>();
	private FriendsListAdpater friendsListAdpater;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_friends_list);
		RecyclerView rv = (RecyclerView) findViewById(R.id.friends_list_rv_user);
		rv.setLayoutManager(new LinearLayoutManager(this));
		friendsListAdpater = new FriendsListAdpater(dataList, this);
		rv.setAdapter(friendsListAdpater);
		findViewById(R.id.friends_list_btn_back).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		GetAttentionListRequest request = new GetAttentionListRequest();
		request.userkey = UserManager.getUserKey();
		request.userid = UserManager.getUserId();
		request.page = 1;
		// A single page this large is meant to return the whole list at once; anyone past the
		// 3000th is not shown.
		request.size = 3000;
		request.setListener(attentionListResponseListener);
		request.request(this);
	}

	private ResponseListener attentionListResponseListener = new ResponseListener() {
		public void onResponseHandle(ResponseBase response) {
			GetAttentionListResponse reps = (GetAttentionListResponse) response;
			if (reps.isSuccess()) {
				// This runs before the sort, on a new list holding the same user objects, so
				// anything it sets on those objects is already there when PinyinComparator
				// compares them.
				Util.filledSortFriendsData(new ArrayList<FriednsModel>(reps.usersList));
				Collections.sort(reps.usersList, new PinyinComparator());
				// The data list is still empty here because the request is sent only once, so
				// appending fills it without duplicates.
				dataList.addAll(reps.usersList);
				friendsListAdpater.notifyDataSetChanged();
			} else if (reps.isKeyUnValid()) {
				keyUnVaild();
			} else if (reps.isEditUserInfo()) {
				editUserInfo(response.getErrorDesc());
			} else if (ResponseBase.ResponseErrorCommUnknown == response.mErrorCode) {
				showToast(NetUtil.NET_TIPS);
			} else {
				showToast(response.getErrorDesc());
			}
		}
	};
}
