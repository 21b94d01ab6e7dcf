/*
 * Shows the book store's recommendation page: an advert banner and two book lists, "畅销精选" and
 * "主编力荐", each kept for the current reader sex (1 = 男生, 2 = 女生). On view creation it fills
 * everything from JSON cached in AppData per sex, then, after layout, fetches from the network if
 * the cache is older than the limit. The bestseller response always chains into the editor
 * request, and each response rewrites the cached list and its timestamp. Picking a sex in the
 * drop-down menu saves it, broadcasts a sex change and reloads the cached data for that sex.
 */
package com.velvilia.book.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.bigkoo.convenientbanner.holder.Holder;
import com.bigkoo.convenientbanner.listener.OnItemClickListener;
import com.book.myks.R;
import com.google.gson.Gson;
import com.velvilia.book.AppData;
import com.velvilia.book.BookDetailActivity;
import com.velvilia.book.CategoryActivity;
import com.velvilia.book.ClassicActivity;
import com.velvilia.book.RankingActivity;
import com.velvilia.book.SearchActivity;
import com.velvilia.book.adapter.BookRecommendAdapter;
import com.velvilia.book.adapter.NetworkImageHolderView;
import com.velvilia.book.controls.ListViewForScrollView;
import com.velvilia.book.controls.MenuPopupCheckWindow;
import com.velvilia.book.manager.UserManager;
import com.velvilia.book.model.AdviceModel;
import com.velvilia.book.model.BooksModel;
import com.velvilia.book.transport.GetAdListRequest;
import com.velvilia.book.transport.GetAdListResponse;
import com.velvilia.book.transport.GetClassicBookRequest;
import com.velvilia.book.transport.GetClassicBookResponse;
import com.velvilia.book.transport.GetCommendBookRequest;
import com.velvilia.book.transport.GetCommendBookResponse;
import com.velvilia.book.transport.ResponseBase;
import com.velvilia.book.transport.ResponseListener;
import com.velvilia.book.util.JsonUtil;
import com.velvilia.book.util.NetUtil;
import com.velvilia.book.util.Util;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class RecommendFragment extends BaseFragment {

	/**
	 * Each list is the same instance its BookRecommendAdapter wraps, so updates must clear and
	 * refill it in place; assigning a new list would leave the adapter showing the old one.
	 */
	private ArrayList<BooksModel> bookChangxiaoList;
	private ArrayList<BooksModel> bookEditorList;
	private ArrayList<BooksModel> bookLatestList;
	private BookRecommendAdapter bookChaoxiangAdapter;
	private BookRecommendAdapter bookEditorAdapter;

	private BookRecommendAdapter bookLatestAdapter;

	/**
	 * Current reader sex: 1 selects the male data, any other value the female data; its decimal
	 * string ("1" or "2") is the AppData cache key.
	 */
	private int sex;

	private ListViewForScrollView chaoxiaoLvsv, editorLvsv, latestLvsv;

	private LinearLayout btnSex, btnRanking, btnCategory, btnHot, btnChangxiao, btnEditor,
			btnLatest;
	private TextView tvSex;
	private ImageButton btnSearch;

	/**
	 * Registered in onCreate and unregistered in onDestroy, so it lives as long as the fragment,
	 * not its view.
	 */
	private BroadcastReceiver broadcastReceiver;

	private ConvenientBanner<String> convenientBanner;

	private SwipeRefreshLayout swipeRefreshLayout;

	/**
	 * Banner entries in page order; onItemClick indexes this list with the banner position.
	 */
	private ArrayList<AdviceModel> adviceList;

	private FrameLayout _adsBar;

	private MenuPopupCheckWindow moreMenu;

	private List<String> menuList;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The lists exist before any view so the listeners and adviceDemo can fill them before the
		// adapters are created.
		adviceList = new ArrayList<>();
		bookChangxiaoList = new ArrayList<BooksModel>();
		bookEditorList = new ArrayList<BooksModel>();
		bookLatestList = new ArrayList<BooksModel>();
		menuList = new ArrayList<String>();
		menuList.add("男生");
		menuList.add("女生");
		// Menu order gives the sex code: position 0 ("男生") becomes 1 and position 1 ("女生") becomes
		// 2.
		moreMenu = new MenuPopupCheckWindow(getActivity(), menuList, null, 0);
		initBroadCast();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// initView must run first because initData and setListener use the views it finds;
		// setListener also relies on moreMenu from onCreate.
		View v = inflater.inflate(R.layout.activity_main_recommend, container, false);
		initView(v);
		initData();
		setListener();
		return v;
	}

	private void initView(View v) {
		swipeRefreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.book_recommend_container);
		_adsBar = (FrameLayout) v.findViewById(R.id.adsBar);
		btnSex = (LinearLayout) v.findViewById(R.id.recomm_btn_sex);
		btnRanking = (LinearLayout) v.findViewById(R.id.recomm_btn_ranking);
		btnCategory = (LinearLayout) v.findViewById(R.id.recomm_btn_category);
		btnHot = (LinearLayout) v.findViewById(R.id.recomm_btn_hot);
		btnChangxiao = (LinearLayout) v.findViewById(R.id.recomm_btn_changxiao);
		btnEditor = (LinearLayout) v.findViewById(R.id.recomm_btn_editor);
		btnLatest = (LinearLayout) v.findViewById(R.id.recomm_btn_latest);
		chaoxiaoLvsv = (ListViewForScrollView) v.findViewById(R.id.recomm_lv_changxiao);
		editorLvsv = (ListViewForScrollView) v.findViewById(R.id.recomm_lv_editor);
		latestLvsv = (ListViewForScrollView) v.findViewById(R.id.recomm_lv_latest);
		tvSex = (TextView) v.findViewById(R.id.recomm_tv_sex);
		btnSearch = (ImageButton) v.findViewById(R.id.recomm_btn_search);
		convenientBanner = (ConvenientBanner<String>) v.findViewById(R.id.convenientBanner);
		swipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.red_240_40_40));

		// 缓存超过6小时则重新加载
		swipeRefreshLayout.post(new Runnable() {
			@Override
			public void run() {
				// The posted check runs after onCreateView returns, so sex is already loaded by
				// initData. 21600000 ms is 6 × 3,600,000 ms. A stored time of -1 after a failed
				// request always exceeds the limit, so the next view creation fetches again.
				if (System.currentTimeMillis() - AppData.recommCacheTime(getActivity(), String.valueOf(sex)) > 21600000L) {
					swipeRefreshLayout.setRefreshing(true);
					// Starts only the bestseller request; its listener then triggers the editor
					// request.
					changxiao();
					getAds();
				}
			}
		});
	}

	/**
	 * Image URLs handed to the banner in initData; adviceLocale refills this same list in place,
	 * keeping it in step with adviceList.
	 */
	private List<String> networkImages;

	/**
	 * Rebuilds the banner data from the stored advert JSON for the current sex. It needs
	 * networkImages created first, and it hides the ad bar when the list ends up empty.
	 */
	private void adviceLocale() {
		adviceList.clear();
		networkImages.clear();
		String json;
		if (sex == 1) {
			json = AppData.Ad2List(getActivity());
		} else {
			json = AppData.Ad2FemaleList(getActivity());
		}
		try {
			// A malformed string or missing key throws, and the catch stops the loop, so entries
			// parsed before the failure stay and the ad bar visibility is left as it was.
			JSONArray ja = new JSONArray(json);
			for (int i = 0; i < ja.length(); i++) {
				JSONObject jo = ja.getJSONObject(i);
				AdviceModel items = new AdviceModel();
				items.setBook(jo.getBoolean("isBook"));
				items.setUrl(jo.getString("url"));
				items.setImg(jo.getString("img"));
				adviceList.add(items);
				String url = jo.getString("img");
				networkImages.add(url);
			}
			if (adviceList.size() > 0) {
				_adsBar.setVisibility(View.VISIBLE);
			} else {
				_adsBar.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			e.printStackTrace();

		}
	}

	/**
	 * Loads the cached bestseller and editor lists for the current sex, falling back to a network
	 * request for any list that comes out empty.
	 */
	private void adviceDemo() {
		adviceLocale();
		bookChangxiaoList.clear();
		// Cache entries are keyed per sex, for example "2" reads the female bestseller list.
		String json1 = AppData.recommChangXiaoListCache(getActivity(), String.valueOf(sex));
		try {
			// Every field other than score is required; one missing key or non-numeric retention
			// aborts the loop and keeps only the books read so far.
			JSONArray ja = new JSONArray(json1);
			for (int i = 0; i < ja.length(); i++) {
				JSONObject jo = ja.getJSONObject(i);
				BooksModel item = new BooksModel();
				item.setBookId(jo.getString("bookId"));
				item.setBookName(jo.getString("bookName"));
				item.setBookImage(jo.getString("bookImage"));
				item.setAuthor(jo.getString("author"));
				// Score is read through JsonUtil with "0" passed as its fallback, then parsed to a
				// float.
				item.setScore(Float.valueOf(JsonUtil.getJsonString(jo, "score", "0")));
				item.setScorecount(jo.getInt("scorecount"));
				item.setRetention(Float.valueOf(jo.getString("retention")));
				item.setUserCount(jo.getInt("userCount"));
				item.setChapterCount(jo.getInt("chapterCount"));
				item.setDescription(jo.getString("description"));
				item.setSortId(jo.getString("sortId"));
				item.setSortName(jo.getString("sortName"));
				item.setUpdateTime(jo.getString("updateTime"));
				item.setLastChapterName(jo.getString("lastChapterName"));
				item.setToptime(jo.getLong("toptime"));
				item.bookprocess = jo.getString("bookprocess");
				bookChangxiaoList.add(item);

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// An empty or unreadable cache triggers a fetch, whose response refills the list in place.
		if (bookChangxiaoList.size() <= 0) {
			changxiao();
		}
		// On the first call from initData the adapters do not exist yet, so the notify is skipped
		// and the adapters later pick up the filled lists.
		if(bookChaoxiangAdapter!=null){
			bookChaoxiangAdapter.notifyDataSetChanged();
		}

		bookEditorList.clear();
		String json2 = AppData.recommEditListCache(getActivity(), String.valueOf(sex));
		try {
			JSONArray ja = new JSONArray(json2);
			for (int i = 0; i < ja.length(); i++) {
				JSONObject jo = ja.getJSONObject(i);
				BooksModel item = new BooksModel();
				item.setBookId(jo.getString("bookId"));
				item.setBookName(jo.getString("bookName"));
				item.setBookImage(jo.getString("bookImage"));
				item.setAuthor(jo.getString("author"));
				item.setScore(Float.valueOf(JsonUtil.getJsonString(jo, "score", "0")));
				item.setScorecount(jo.getInt("scorecount"));
				item.setRetention(Float.valueOf(jo.getString("retention")));
				item.setUserCount(jo.getInt("userCount"));
				item.setChapterCount(jo.getInt("chapterCount"));
				item.setDescription(jo.getString("description"));
				item.setSortId(jo.getString("sortId"));
				item.setSortName(jo.getString("sortName"));
				item.setUpdateTime(jo.getString("updateTime"));
				item.setLastChapterName(jo.getString("lastChapterName"));
				item.setToptime(jo.getLong("toptime"));
				item.bookprocess = jo.getString("bookprocess");
				bookEditorList.add(item);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (bookEditorList.size() <= 0) {
			editor();
		}
		if(bookEditorAdapter!=null){
			bookEditorAdapter.notifyDataSetChanged();
		}
		
		
	}

	private void initData() {
		// Must be created before initUserData, because adviceLocale clears and fills it.
		networkImages = new ArrayList<>();
		initUserData();
		adviceLocale();

		// 初始化网络图片banner
		convenientBanner.setPages(new CBViewHolderCreator<Holder<String>>() {
			@Override
			public NetworkImageHolderView createHolder() {
				return new NetworkImageHolderView();
			}
		}, networkImages).setPageIndicator(new int[] { R.drawable.ic_page_indicator, R.drawable.ic_page_indicator_focused });

		convenientBanner.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(int position) {
				// For book adverts the stored url is used as the book id; other adverts open the
				// url with ACTION_VIEW.
				if (adviceList.get(position).isBook()) {
					Intent intent = new Intent(getActivity(), BookDetailActivity.class);
					BooksModel book = new BooksModel();
					book.setBookId(adviceList.get(position).getUrl());
					intent.putExtra("book", book);
					startActivity(intent);
				} else {
					Uri uri = Uri.parse(adviceList.get(position).getUrl());
					Intent it = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(it);
				}
			}
		});
		// Auto-scroll every 5000 ms starts only when there are cached images; the ad response
		// listener restarts it after loading new ones.
		if (networkImages.size() > 0) {
			convenientBanner.post(new Runnable() {
				@Override
				public void run() {
					convenientBanner.startTurning(5000);
				}
			});
		}

		// Wrapping the shared lists means filling them before this point still shows the data,
		// which is why adviceDemo may run first.
		bookChaoxiangAdapter = new BookRecommendAdapter((ArrayList<BooksModel>) bookChangxiaoList, getActivity());
		bookEditorAdapter = new BookRecommendAdapter((ArrayList<BooksModel>) bookEditorList, getActivity());
		bookLatestAdapter = new BookRecommendAdapter((ArrayList<BooksModel>) bookLatestList, getActivity());
		chaoxiaoLvsv.setAdapter(bookChaoxiangAdapter);
		editorLvsv.setAdapter(bookEditorAdapter);
		latestLvsv.setAdapter(bookLatestAdapter);
	}

	/**
	 * Reads the saved sex and reloads all cached data; it is also called after a sex change, when
	 * the adapters already exist and need notifying.
	 */
	private void initUserData() {
		sex = AppData.sex(getActivity());
		adviceDemo();
		// Only codes 1 and 2 set the label; any other value leaves the label from the layout.
		switch (sex) {
			case 1:
				tvSex.setText("男生");
				break;
			case 2:
				tvSex.setText("女生");
				break;
		}
		if(bookChaoxiangAdapter!=null){
			bookChaoxiangAdapter.notifyDataSetChanged();
		}
		if(bookEditorAdapter!=null){
			bookEditorAdapter.notifyDataSetChanged();
		}
		if(bookLatestAdapter!=null){
			bookLatestAdapter.notifyDataSetChanged();
		}
	}

	private void setListener() {

		swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// The spinner is hidden at once, and the request listeners hide it again when
				// their responses arrive.
				swipeRefreshLayout.setRefreshing(false);
				sex = AppData.sex(getActivity());
				changxiao();
				getAds();
			}
		});

		btnSex.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The local name shadows the field; a label of "男生" stores 1 and anything else
				// stores 2 before the menu opens.
				String sex = tvSex.getText().toString();
				AppData.saveSex(getActivity(), sex.equalsIgnoreCase("男生") ? 1 : 2);
				// The index of the current label marks the checked menu item, for example "女生"
				// gives 1.
				moreMenu.ShowAsDropDown(btnSex, Util.dip2px(getActivity(), 10), 5, Util.dip2px(getActivity(), 108), Util
						.dip2px(getActivity(), 130), menuList.indexOf(sex));
			}
		});

		btnRanking.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				startActivity(new Intent(getActivity(), RankingActivity.class));
			}
		});

		btnCategory.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				startActivity(new Intent(getActivity(), CategoryActivity.class));
			}
		});

		btnHot.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				startActivity(new Intent(getActivity(), ClassicActivity.class).putExtra("title", "完本推荐"));
			}
		});

		btnChangxiao.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				startActivity(new Intent(getActivity(), ClassicActivity.class).putExtra("title", "畅销精选"));
			}
		});

		btnEditor.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				startActivity(new Intent(getActivity(), ClassicActivity.class).putExtra("title", "主编力荐"));
			}
		});

		btnLatest.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				startActivity(new Intent(getActivity(), ClassicActivity.class).putExtra("title", "完本推荐"));
			}
		});

		moreMenu.setmItemsOnClick(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Menu position plus one gives the sex code, so position 0 sets 1.
				sex = position + 1;
				tvSex.setText(menuList.get(position));
				// 保存sex状态
				AppData.saveSex(getActivity(), sex);
				// This fragment's own receiver also gets the broadcast and calls initUserData, so
				// the reload runs again after the direct call below.
				getActivity().sendBroadcast(new Intent("com.velvilia.book.sex.modify"));
				initUserData();
			}
		});

		btnSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				startActivity(new Intent(getActivity(), SearchActivity.class));
			}
		});

		chaoxiaoLvsv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
				Intent intent = new Intent(getActivity(), BookDetailActivity.class);
				// The click index addresses the shared list directly, so it matches what the
				// adapter shows only while the list is filled in place.
				intent.putExtra("book", bookChangxiaoList.get(i));
				getActivity().startActivity(intent);
			}
		});

		editorLvsv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
				Intent intent = new Intent(getActivity(), BookDetailActivity.class);
				intent.putExtra("book", bookEditorList.get(i));
				getActivity().startActivity(intent);
			}
		});

		latestLvsv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
				Intent intent = new Intent(getActivity(), BookDetailActivity.class);
				intent.putExtra("book", bookLatestList.get(i));
				getActivity().startActivity(intent);
			}
		});
	}

	// 获取畅销精选数据
	private void changxiao() {
		// Both requests read sex from AppData rather than the field, so they use the value most
		// recently saved.
		GetClassicBookRequest request = new GetClassicBookRequest();
		request.userkey = UserManager.getUserKey();
		request.sex = AppData.sex(getActivity());
		request.setListener(classicResponseListener);
		request.request(getActivity());
	}


	/**
	 * Handles the bestseller reply, then always issues the editor request, on both success and
	 * failure.
	 */
	private ResponseListener classicResponseListener = new ResponseListener() {
		@Override
		public void onResponseHandle(ResponseBase response) {
			GetClassicBookResponse reps = (GetClassicBookResponse) response;
			if (reps.isSuccess()) {
				// The timestamp is renewed on any success, even when the returned list is empty
				// and the cached list is kept.
				AppData.saveRecommCacheTime(getActivity(), String.valueOf(sex), System.currentTimeMillis());
				if (reps.bookList.size() > 0) {
					bookChangxiaoList.clear();
					bookChangxiaoList.addAll(reps.bookList);
					bookChaoxiangAdapter.notifyDataSetChanged();
					// Caching the list as Gson JSON lets adviceDemo read it back by the same field
					// names on the next load.
					AppData.saveRecommChangXiaoListCache(getActivity(), String.valueOf(sex), new Gson().toJson(bookChangxiaoList).toString());
				}
			} else {
				if (reps.isKeyUnValid()) {
					// Storing -1 makes the elapsed-time check in initView succeed next time,
					// forcing a refetch.
					AppData.saveRecommCacheTime(getActivity(), String.valueOf(sex), -1);
				} else if (reps.isEditUserInfo()) {
					AppData.saveRecommCacheTime(getActivity(), String.valueOf(sex), -1);
				} else {
					AppData.saveRecommCacheTime(getActivity(), String.valueOf(sex), -1);
				}
			}
			// Chaining here makes the editor reply the last of the two list responses, which is
			// why it stops the spinner.
			editor();
		}
	};

	// 获取主编力荐数据
	private void editor() {
		GetCommendBookRequest request = new GetCommendBookRequest();
		// A missing user key is sent as an empty string.
		request.userkey = UserManager.USER.getUserKey() == null ? "" : UserManager.USER.getUserKey();
		request.sex = AppData.sex(getActivity());
		request.setListener(editorResponseListener);
		request.request(getActivity());
	}

	private ResponseListener editorResponseListener = new ResponseListener() {

		@Override
		public void onResponseHandle(ResponseBase response) {
			// The refresh spinner is cleared here and by the advert listener, so whichever reply
			// arrives first hides it.
			swipeRefreshLayout.setRefreshing(false);
			GetCommendBookResponse reps = (GetCommendBookResponse) response;
			if (reps.isSuccess()) {
				AppData.saveRecommCacheTime(getActivity(), String.valueOf(sex), System.currentTimeMillis());
				if (reps.bookList.size() > 0) {
					bookEditorList.clear();
					bookEditorList.addAll(reps.bookList);
					bookEditorAdapter.notifyDataSetChanged();
					AppData.saveRecommEditListCache(getActivity(), String.valueOf(sex), new Gson().toJson(bookEditorList).toString());
				}
			} else {
				if (reps.isKeyUnValid()) {
					AppData.saveRecommCacheTime(getActivity(), String.valueOf(sex), -1);
				} else if (reps.isEditUserInfo()) {
					AppData.saveRecommCacheTime(getActivity(), String.valueOf(sex), -1);
				} else {
					// For ResponseErrorCommUnknown the network tip is shown and the stored
					// timestamp is left unchanged; every other failure stores -1.
					if (ResponseBase.ResponseErrorCommUnknown == reps.mErrorCode) {
						showToastText(NetUtil.NET_TIPS);
					} else {
						AppData.saveRecommCacheTime(getActivity(), String.valueOf(sex), -1);
					}
				}
			}
		}
	};

	// 获取广告数据
	private void getAds() {
		// No sex is set on this request; the listener chooses the male or female list from the
		// reply.
		GetAdListRequest request = new GetAdListRequest();
		request.setListener(responseListener);
		request.request(getActivity());
	}

	private ResponseListener responseListener = new ResponseListener() {

		@Override
		public void onResponseHandle(ResponseBase response) {
			swipeRefreshLayout.setRefreshing(false);
			GetAdListResponse reps = (GetAdListResponse) response;
			// Reloads the banner from stored advert JSON first, so a failed reply still shows the
			// stored adverts.
			adviceLocale();
			if (reps.isSuccess()) {
				AppData.saveRecommCacheTime(getActivity(), String.valueOf(sex), System.currentTimeMillis());
				// Sex 1 takes dataList2 and any other value takes dataList2Female; an empty list
				// keeps the stored adverts.
				if (sex == 1) {
					if (reps.dataList2.size() > 0) {
						adviceList.clear();
						adviceList.addAll(reps.dataList2);
						// Turning is stopped before notifying the banner and restarted at 5000 ms
						// afterward.
						convenientBanner.stopTurning();
						convenientBanner.notifyDataSetChanged();
						convenientBanner.startTurning(5000);
					}
				} else {
					if (reps.dataList2Female.size() > 0) {
						adviceList.clear();
						adviceList.addAll(reps.dataList2Female);
						convenientBanner.stopTurning();
						convenientBanner.notifyDataSetChanged();
						convenientBanner.startTurning(5000);
					}
				}

			} else {
				if (reps.isKeyUnValid()) {
					AppData.saveRecommCacheTime(getActivity(), String.valueOf(sex), -1);
				} else if (reps.isEditUserInfo()) {
					AppData.saveRecommCacheTime(getActivity(), String.valueOf(sex), -1);
				} else {
					AppData.saveRecommCacheTime(getActivity(), String.valueOf(sex), -1);
				}
			}
		}
	};

	/**
	 * Uses getActivity() from onCreate, so the receiver is tied to the hosting activity until
	 * onDestroy.
	 */
	private void initBroadCast() {
		broadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// The action is checked again because the filter holds only this one action
				// string.
				if ("com.velvilia.book.sex.modify".equals(intent.getAction())) {
					initUserData();
				}
			}
		};
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.velvilia.book.sex.modify");
		getActivity().registerReceiver(broadcastReceiver, intentFilter);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// unregisterReceiver throws IllegalArgumentException for a receiver that is not
		// registered, and the catch keeps that from failing teardown.
		try {
			if (broadcastReceiver != null) {
				getActivity().unregisterReceiver(broadcastReceiver);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
