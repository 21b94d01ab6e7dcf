/*
 * Shows the community tab: a row of entry buttons that open other screens, with a book list below
 * them. onCreate builds the backing list and adapter and registers a broadcast receiver on the
 * hosting activity. onCreateView inflates the layout, binds views, sets the girl entry's
 * visibility by sex, fills the list and then attaches the click listeners. onDestroy unregisters
 * the receiver. The list and its two separator lines are refreshed together by shelfList, which is
 * public so it can be called again later. The girl entry and its divider are hidden when the sex
 * value in use is 1, both when the view is built and when a sex-change broadcast arrives.
 */
package com.velvilia.book.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.book.myks.R;
import com.velvilia.book.AppData;
import com.velvilia.book.BookCommendActivity;
import com.velvilia.book.BookShelfBookCommendsActivity;
import com.velvilia.book.DiscussActivity;
import com.velvilia.book.FriendsActivity;
import com.velvilia.book.GirlActivity;
import com.velvilia.book.HelpActivity;
import com.velvilia.book.LoginActivity;
import com.velvilia.book.adapter.BookCommunityCommendAdapter;
import com.velvilia.book.controls.ListViewForScrollView;
import com.velvilia.book.manager.UserManager;
import com.velvilia.book.model.BooksModel;

import java.util.ArrayList;

/**
 * 社区内容
 */
public class CommunityFragment extends BaseFragment {

	/**
	 * Entry buttons bound in initView; community_line_girl is the divider that is always shown or
	 * hidden together with btnGirl.
	 */
	private LinearLayout btnCommunity,btnDiscuss,btnCommend,btnHelp,btnGirl,community_line_girl;

	private ListViewForScrollView listViewForScrollView;

	private BookCommunityCommendAdapter bookCommunityCommendAdapter;

	/**
	 * Rows for the book list, refilled in place by shelfList; the item click handler reads from it
	 * by clicked position, so its order must match the rows shown.
	 */
	private ArrayList<BooksModel> dataList;

	/**
	 * Separator lines around the book list, hidden by shelfList when there are no books.
	 */
	private TextView tvLine1,tvLine2;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Created in onCreate, which runs before onCreateView, so initData finds the list and
		// adapter ready.
		dataList = new ArrayList<BooksModel>();
		bookCommunityCommendAdapter = new BookCommunityCommendAdapter(dataList, getActivity());

		// The receiver is registered here and removed in onDestroy, so it lives for the fragment's
		// whole lifetime rather than only while the view exists.
		initBroadCast();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.activity_main_community, container, false);

		// initView must run before initData, because shelfList sets the visibility of tvLine1 and
		// tvLine2, which are bound here.
		initView(v);

		initData();
		
		setListender();
		
		return v;
	}
	
	private void setListender() {

		btnCommunity.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
          
				// The user counts as signed in only when both the stored password and the user
				// name are non-empty; otherwise the login screen opens instead of the friends
				// screen.
				if (AppData.Pwd(getActivity()).length() > 0 && AppData.userName(getActivity()).length() > 0) {
					Intent intent = new Intent(getActivity(), FriendsActivity.class);
					startActivity(intent);

				} else {
					Intent intent = new Intent(getActivity(), LoginActivity.class);
					startActivity(intent);
				}
			}
		});
		
		btnDiscuss.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), DiscussActivity.class);
				startActivity(intent);

			}
		});
		
		btnCommend.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), BookCommendActivity.class);
				startActivity(intent);

			}
		});
		
		
		btnHelp.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), HelpActivity.class);
				startActivity(intent);
			}
		});
		
		btnGirl.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), GirlActivity.class);
				startActivity(intent);
			}
		});
		
		listViewForScrollView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> paramAdapterView, View paramView, int paramInt, long paramLong) {
				
				Intent intent = new Intent(getActivity(), BookShelfBookCommendsActivity.class);
				// Passes the clicked book under the key "book"; the cast needs BooksModel to
				// implement Parcelable, or it throws ClassCastException.
				intent.putExtra("book", (Parcelable) dataList.get(paramInt)); 
				startActivity(intent);
				
			}
		});

	}

	private void initView(View v) {

		btnCommunity = (LinearLayout) v.findViewById(R.id.community_btn_friends);
		btnDiscuss = (LinearLayout) v.findViewById(R.id.community_btn_all);
		btnHelp = (LinearLayout) v.findViewById(R.id.community_btn_help);
		btnCommend = (LinearLayout) v.findViewById(R.id.community_btn_commend);
		btnGirl = (LinearLayout) v.findViewById(R.id.community_btn_girl);
		community_line_girl = (LinearLayout) v.findViewById(R.id.community_line_girl);
		listViewForScrollView = (ListViewForScrollView) v.findViewById(R.id.community_lv_sv);
		tvLine1 = (TextView) v.findViewById(R.id.community_line_1);
		tvLine2 = (TextView) v.findViewById(R.id.community_line_2);
		
		// When a user key is set, the sex comes from UserManager.USER; otherwise the value stored
		// in AppData is used. A value of 1 hides the girl entry and its divider, and any other
		// value, for example 0 or 2, shows them.
		if (UserManager.getUserKey().length() > 0) {
			if (1 == UserManager.USER.getSex()) {
				btnGirl.setVisibility(View.GONE);
				community_line_girl.setVisibility(View.GONE);
			} else {
				btnGirl.setVisibility(View.VISIBLE);
				community_line_girl.setVisibility(View.VISIBLE);
			}
		} else {
			if (1 == AppData.sex(getActivity())) {
				btnGirl.setVisibility(View.GONE);
				community_line_girl.setVisibility(View.GONE);
			} else {
				btnGirl.setVisibility(View.VISIBLE);
				community_line_girl.setVisibility(View.VISIBLE);
			}
		}
		
	}

	private void initData() {
		shelfList();
		// shelfList fills dataList before the adapter is attached, so the first layout already
		// shows the books.
		listViewForScrollView.setAdapter(bookCommunityCommendAdapter);
	}
	
	/**
	 * 注册广播接收者
	 */
	private BroadcastReceiver broadcastReceiver;

	private void initBroadCast() {
		// 实例化
		broadcastReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				
				// Repeats the visibility rule from initView so the girl entry follows a sex change
				// without the view being rebuilt.
				if("com.velvilia.book.sex.modify".equals(intent.getAction())||"com.velvilia.book.user.modify".equals(intent.getAction()))
				{
					if (UserManager.getUserKey().length() > 0) {
						if (1 == UserManager.USER.getSex()) {
							btnGirl.setVisibility(View.GONE);
							community_line_girl.setVisibility(View.GONE);
						} else {
							btnGirl.setVisibility(View.VISIBLE);
							community_line_girl.setVisibility(View.VISIBLE);
						}
					} else {
						if (1 == AppData.sex(getActivity())) {
							btnGirl.setVisibility(View.GONE);
							community_line_girl.setVisibility(View.GONE);
						} else {
							btnGirl.setVisibility(View.VISIBLE);
							community_line_girl.setVisibility(View.VISIBLE);
						}
					}
					
				}
			}

		};

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.velvilia.book.sex.modify");
		// Registered on the activity rather than on the fragment, so onDestroy must unregister it
		// from the activity.
		getActivity().registerReceiver(broadcastReceiver, intentFilter); 
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		
			// Any exception from unregistering, such as the receiver no longer being registered,
			// is printed and swallowed so that onDestroy still completes.
			try {
				if (broadcastReceiver != null) {
					getActivity().unregisterReceiver(broadcastReceiver);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

	}
	
	
	/**
	 * Prefers SHELF_BOOK_LIST and falls back to SHELF_COMMEND_LIST only when the first is empty.
	 * For example, 0 shelf books and 3 SHELF_COMMEND_LIST entries give 3 rows. When both lists are
	 * empty, the two separator lines are hidden.
	 */
	public void shelfList() {

		// Clearing first keeps repeated calls from duplicating rows.
		dataList.clear();

		if (AppData.SHELF_BOOK_LIST.size() > 0) {
			dataList.addAll(AppData.SHELF_BOOK_LIST);
		} else {
			dataList.addAll(AppData.SHELF_COMMEND_LIST);
		}

		bookCommunityCommendAdapter.notifyDataSetChanged();
		
		if(dataList.size()<=0)
		{
			tvLine1.setVisibility(View.GONE);
			tvLine2.setVisibility(View.GONE);
		}
		else
		{
			tvLine1.setVisibility(View.VISIBLE);
			tvLine2.setVisibility(View.VISIBLE);
		}
	}
	
	
}
