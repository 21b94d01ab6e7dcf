/*
 * Shows the user's bookshelf as a list of group rows and book rows, with an ad header, a swipe
 * menu per row, pull-to-refresh and a batch-management bar. The shared store is three static lists
 * on AppData (groups, shelf books, recommended books). dataList is the displayed view built from
 * them and holds the same objects, and each change is saved to preferences as JSON. When logged
 * in, data comes from chained requests: user detail, then groups, then books. Otherwise it is read
 * from preferences. Multi-step work (post-login sync, batch delete, batch move) runs as queues
 * that pop index 0 after each success.
 */
package com.velvilia.book.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.book.myks.R;
import com.google.gson.Gson;
import com.velvilia.book.AppData;
import com.velvilia.book.BookBrowseActivity;
import com.velvilia.book.BookDetailActivity;
import com.velvilia.book.BookShelfBookCommendsActivity;
import com.velvilia.book.MainActivity;
import com.velvilia.book.SearchActivity;
import com.velvilia.book.ShelfDetailActivity;
import com.velvilia.book.adapter.ShelfBookSwipeAdapter;
import com.velvilia.book.controls.MenuPopupWindow;
import com.velvilia.book.dialog.BaseDialogFragment;
import com.velvilia.book.dialog.BookDetailFragmentDialog;
import com.velvilia.book.dialog.ShelfMenuEditFragmentDialog;
import com.velvilia.book.dialog.ShelfMenuFragmentDialog;
import com.velvilia.book.dialog.ShelfMenuMagFragmentDialog;
import com.velvilia.book.manager.UserManager;
import com.velvilia.book.model.AdviceModel;
import com.velvilia.book.model.BooksModel;
import com.velvilia.book.model.ShelfModel;
import com.velvilia.book.transport.AddBookCaseGroupRequest;
import com.velvilia.book.transport.AddBookCaseGroupResponse;
import com.velvilia.book.transport.AddBookCaseRequest;
import com.velvilia.book.transport.AddBookCaseResponse;
import com.velvilia.book.transport.DeleteBookCaseGroupRequest;
import com.velvilia.book.transport.DeleteBookCaseGroupResponse;
import com.velvilia.book.transport.GetBookCaseGroupRequest;
import com.velvilia.book.transport.GetBookCaseGroupResponse;
import com.velvilia.book.transport.GetBookCaseListRequest;
import com.velvilia.book.transport.GetBookCaseListResponse;
import com.velvilia.book.transport.GetFansCountRequest;
import com.velvilia.book.transport.GetPrimaryCommendBookRequest;
import com.velvilia.book.transport.GetPrimaryCommendBookResponse;
import com.velvilia.book.transport.GetUserAttentionCountRequest;
import com.velvilia.book.transport.GetUserDetailRequest;
import com.velvilia.book.transport.MoveBookCaseRequest;
import com.velvilia.book.transport.MoveBookCaseResponse;
import com.velvilia.book.transport.RemoveBookCaseRequest;
import com.velvilia.book.transport.RemoveBookCaseResponse;
import com.velvilia.book.transport.ResponseBase;
import com.velvilia.book.transport.ResponseListener;
import com.velvilia.book.transport.UserLoginRequest;
import com.velvilia.book.transport.UserLoginResponse;
import com.velvilia.book.util.JsonUtil;
import com.velvilia.book.util.NetUtil;
import com.velvilia.book.util.ShelfModelComparator;
import com.velvilia.book.util.Util;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Group rows and book rows are both ShelfModel objects, and isShelf() tells them apart. Most
 * branches below test it before touching either group fields or book fields.
 */
public class ShelfFragment extends BaseFragment {
	private ImageButton btnSearch;
	private ImageButton btnMore;
	private SwipeRefreshLayout swipeRefreshLayout;
	private MenuPopupWindow moreMenu;
	private TextView tvTitle;
	private WindowManager windowManager;
	private WindowManager.LayoutParams windowManagerLayoutParams;
	private View dialogView;
	private Button btnCancel;
	private Button btnCheckAll;
	/**
	 * Popup menu labels, in order. The position of each label is the index that the switch in
	 * setmItemsOnClick acts on, so reordering this list changes which action each entry runs.
	 */
	private List<String> menuList;
	private SwipeMenuListView swipeMenuListView;
	private ShelfBookSwipeAdapter shelfBookSwipeAdapter;
	/**
	 * Rows handed to the adapter. Rows are added from the AppData lists without copying, so
	 * changing a row's flags also changes the entry that the save methods write. Books that belong
	 * to a group are removed from this list and appear only inside their group row.
	 */
	private ArrayList<ShelfModel> dataList;
	// 上拉下拉处理
	private int page = 0;
	private BroadcastReceiver broadcastReceiver;
	/**
	 * Queue for batch delete. Filled by deleteShelf, drained by batchDelete one book id at a time
	 * after the group queue is empty.
	 */
	private ArrayList<ShelfModel> deleteBookCaseTempList;
	/**
	 * Queue of checked group rows for batch delete. Drained before the book queue; each success or
	 * local removal pops index 0.
	 */
	private ArrayList<ShelfModel> deleteBookCaseGroupTempList;
	/**
	 * Queue for batch move. Filled from checked rows when the move entry of the manage bar is
	 * tapped; each entry keeps its current group id so the move request can send both the old and
	 * the new group.
	 */
	private ArrayList<ShelfModel> removeBookCaseTempList;
	/**
	 * Queue of groups to move whole into another group. batchRemove drains it before the book
	 * queue.
	 */
	private ArrayList<ShelfModel> removeBookCaseGroupTempList;
	/**
	 * Destination group id for the current batch move. It arrives in the shelf.batch.remove
	 * broadcast and is reset to null once both move queues are empty.
	 */
	private String batchRemoveStr = null;
	/**
	 * Post-login sync scratch list: server books first, then server groups appended, used by
	 * syncShelf to find what already exists remotely.
	 */
	private ArrayList<ShelfModel> syncDataList;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The receiver is registered here on the activity, before any view exists, and is
		// unregistered in onDestroy.
		super.onCreate(savedInstanceState);
		
		// All working lists are created here so the listeners and loaders can assume they are
		// non-null.
		dataList=new ArrayList<ShelfModel>();
		// 菜单资源
		menuList = new ArrayList<String>();
		deleteBookCaseTempList = new ArrayList<ShelfModel>();
		deleteBookCaseGroupTempList = new ArrayList<ShelfModel>();
		removeBookCaseTempList = new ArrayList<ShelfModel>();
		removeBookCaseGroupTempList = new ArrayList<ShelfModel>();
		// The order of these three labels must match cases 0, 1 and 2 in the popup's item
		// listener.
		menuList.add("批量管理");
		menuList.add("综合排序");
		menuList.add("浏览纪录");
		// 初始化弹出窗口
		moreMenu = new MenuPopupWindow(getActivity(), menuList, null);
		
		//初始化广播接受
		initBroadCast();
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Order matters: initView posts the first load, initData then reads local storage and
		// creates the adapter, and setListener wires clicks that use that adapter.
		View v = inflater.inflate(R.layout.activity_main_shelf, container, false);
		initView(v);
		initData();
		setListener();
		return v;
	}
	void initView(View v){
		// Looks up every control once; later methods use these fields directly and assume they are
		// set.
		btnSearch = (ImageButton) v.findViewById(R.id.shelf_btn_search);
		btnMore = (ImageButton) v.findViewById(R.id.shelf_btn_more);
		swipeRefreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.shelf_swipe_container);
		btnCancel = (Button) v.findViewById(R.id.shelf_btn_cancel);
		btnCheckAll = (Button) v.findViewById(R.id.shelf_btn_check_all);
		tvTitle = (TextView) v.findViewById(R.id.shelf_tv_title);
		swipeMenuListView=(SwipeMenuListView) v.findViewById(R.id.shelf_lv_book);
		// The ad header is added before any adapter is set, so it occupies row 0 of the list; the
		// item click handler subtracts 1 for that reason.
		swipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.red_240_40_40));
		addAds();
		// Posted, so this runs after onCreateView returns and after initData has already filled
		// dataList from local storage. The check below therefore sees cached rows and skips the
		// first-use recommendation fetch when any exist.
		swipeRefreshLayout.post(new Runnable() {

			@Override
			public void run() {
				isRefresh=true;
				// Logged in: getUser starts the chain user detail → groups → book list. Logged out
				// with nothing cached: fetch recommended books.
				if(Util.hasLogin(getActivity())){
					getUser();
				}else{
					if(AppData.SHELF_COMMEND_LIST.size()>0 || dataList.size()>0){
						
					}else{
						shelfCommendList();
					}
				}
				
			}
		});
	}
	void setListener(){
		btnSearch.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				getActivity().startActivity(new Intent(getActivity(),SearchActivity.class));
			}
		});
		btnMore.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Shows the popup below the more button, shifted 68dp left and 10px down, sized
				// 108dp by 130dp. The pixel values come from Util.dip2px so they scale with screen
				// density.
				moreMenu.ShowAsDropDown(btnMore,-1*Util.dip2px(getActivity(), 68),10,
						Util.dip2px(getActivity(), 108),Util.dip2px(getActivity(), 130),-1);
			}
		});
		swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				// The header is re-added only when the list has none, so a refresh never stacks a
				// second ad row.
				if(swipeMenuListView.getHeaderViewsCount()<=0){
					addAds();
				}
				// Logged in: reload groups from the server; shelfGroup always continues with
				// shelfList, which clears the spinner. Logged out: rebuild from preferences when
				// anything is cached, otherwise fetch recommendations. Offline: stop the spinner
				// and show a toast.
				if(Util.hasLogin(getActivity())){
					page=0;
					shelfGroup();
				}else{
					if(NetUtil.NET_ISCONNECT){
						if(AppData.SHELF_COMMEND_LIST.size()>0 || dataList.size()>0){
							loadLocale();
							swipeRefreshLayout.setRefreshing(false);
						}else{
							shelfCommendList();
						}	
					}else{
						swipeRefreshLayout.setRefreshing(false);
						showToastText(NetUtil.NET_TIPS);
					}
					
				}
			}
		});
		moreMenu.setmItemsOnClick(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Case 0 enters batch mode: the adapter shows check state, and shelfManager shows
				// the bottom bar. Case 1 has no action.
				switch (arg2) {
				case 0://批量管理
					shelfBookSwipeAdapter.setEdit(true);
					shelfBookSwipeAdapter.notifyDataSetChanged();
					shelfManager();
					break;
				case 1://综合排序
					break;
				case 2://浏览纪录
					Intent intent=new Intent(getActivity(),BookBrowseActivity.class);
					startActivity(intent);
					break;
				default:
					break;
				}
			}
		});
		btnCancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				shelfManagerCancel();
			}
		});
		btnCheckAll.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The button label itself is the toggle state: one label means "check every row",
				// the other "uncheck every row". Only top-level rows in dataList change; books
				// inside groups are not touched.
				if(btnCheckAll.getText().toString().trim().equalsIgnoreCase("全选")){
					btnCheckAll.setText("清除");
					for (ShelfModel model : dataList) {
						model.setStatus(true);
					}
				}else{
					btnCheckAll.setText("全选");
					for (ShelfModel model : dataList) {
						model.setStatus(false);
					}
				}
				
				shelfBookSwipeAdapter.notifyDataSetChanged();
			}
		});
	}
	/**
	 * Handles the full server book list. Local-only fields of matching non-group rows (read flag,
	 * top time, read rate, last read time, download flag and progress) are copied onto the server
	 * objects before they replace SHELF_BOOK_LIST, so these values survive a refresh.
	 */
	private ResponseListener shelfListResponseListener = new ResponseListener() {

		@Override
		public void onResponseHandle(ResponseBase response) {
			swipeRefreshLayout.setRefreshing(false);
			GetBookCaseListResponse reps=(GetBookCaseListResponse)response;
			if(reps.isSuccess()){
				if(reps.bookList!=null){
					isEnd=reps.isEndPage;
					for(ShelfModel item:dataList){
						for(ShelfModel i:reps.bookList){
							if(!item.isShelf() && item.getBookId().equalsIgnoreCase(i.getBookId())){
								//保留本地收藏书籍的参数
								i.setIsread(item.getIsread());
								i.setToptime(item.getToptime());
								i.setReadRate(item.getReadRate());
								i.setLastreadtime(item.getLastreadtime());
								i.setIsdown(item.getIsdown());
								i.setDown(item.getDown());
							}
						}
					}
					// Rebuilds the view: groups first, then all books. addBooksToGroup then strips
					// grouped books out of dataList, and the result is sorted and saved.
					AppData.SHELF_BOOK_LIST.clear();
					AppData.SHELF_BOOK_LIST.addAll(reps.bookList);
					dataList.clear();
					dataList.addAll(AppData.SHELF_GROUP_LIST);
					dataList.addAll(AppData.SHELF_BOOK_LIST);
					addBooksToGroup();
					shelfSort();
					saveBookListToLocale();
					// Once the server list is in place, recommended rows are dropped from the view
					// and the recommendation list is cleared and saved empty. This happens only on
					// this logged-in path.
					dataList.removeAll(AppData.SHELF_COMMEND_LIST);
					AppData.SHELF_COMMEND_LIST.clear();
					saveBookCommondListToLocale();
					updateAdapter();
				}
			}else{
				// Invalid key or user info to edit: Util handles the prompt and the list is
				// requested again after 2s. An unknown communication error only shows the network
				// toast and stops. Any other failure retries after 2s with no limit.
				if(reps.isKeyUnValid()){
					Util.keyUnVaild(getActivity());
					new Handler().postDelayed(new Runnable(){
					    public void run() {
					    	shelfList();
					    }
					}, 2000);
				}else if(reps.isEditUserInfo()){
					Util.editUserInfo(getActivity(),response.getErrorDesc());
					new Handler().postDelayed(new Runnable(){
					    public void run() {
					    	shelfList();
					    }
					}, 2000);
				}else if(ResponseBase.ResponseErrorCommUnknown==reps.mErrorCode){
					showToastText(NetUtil.NET_TIPS);
				}else{
					new Handler().postDelayed(new Runnable(){
					    public void run() {
					    	shelfList();
					    }
					}, 2000);
				}
			}
		}
	};
	/**
	 * Handles the recommended-book response used on first run.
	 */
	private ResponseListener shelfCommendListResponseListener = new ResponseListener() {

		@Override
		public void onResponseHandle(ResponseBase response) {
			swipeRefreshLayout.setRefreshing(false);
			GetPrimaryCommendBookResponse reps=(GetPrimaryCommendBookResponse)response;
			if(reps.isSuccess()){
				ArrayList<ShelfModel> temp=new ArrayList<ShelfModel>();
				// For each non-group row matching a new recommendation, only a row with a top time
				// above 0 passes its top time, read rate, read time and download fields to the new
				// object; the first such match ends the inner search.
				for(ShelfModel item:dataList){
					//保留本地置顶记录
					for(ShelfModel i:reps.bookList){
						if(!item.isShelf() && item.getBookId().equalsIgnoreCase(i.getBookId())){
							if(item.getToptime()>0){
								i.setToptime(item.getToptime());
								i.setReadRate(item.getReadRate());
								i.setLastreadtime(item.getLastreadtime());
								i.setIsdown(item.getIsdown());
								i.setDown(item.getDown());
								break;
							}
						}
					}
					// Collects the rows that came from the previous recommendation list so they
					// can be swapped out for the new one without leaving duplicates.
					for(ShelfModel i:AppData.SHELF_COMMEND_LIST){
						if(!item.isShelf() && item.getBookId().equalsIgnoreCase(i.getBookId())){
							temp.add(item);
						}
					}
				}
				dataList.removeAll(temp);
				AppData.SHELF_COMMEND_LIST.clear();
				AppData.SHELF_COMMEND_LIST.addAll(reps.bookList);
				dataList.addAll(AppData.SHELF_COMMEND_LIST);
				saveBookCommondListToLocale();
				shelfSort();
				updateAdapter();
				// Logged-in users then have every recommended book uploaded to their shelf one by
				// one; see commondToShelf.
				commondToShelf();
				// 记录已不是首次使用
				SharedPreferences sp = getActivity()  
		                .getSharedPreferences("ShelfFragment", Context.MODE_PRIVATE);  
		        SharedPreferences.Editor editer = sp.edit();  
		        editer.putBoolean("isNotFirstUse", true);  
		        editer.commit();  
			}else{
				// Both failure branches act the same way: retry after 2s, but only if the view is
				// still empty at that moment.
				if(response.isKeyUnValid()){
					new Handler().postDelayed(new Runnable(){
					    public void run() {
					    	if(AppData.SHELF_COMMEND_LIST.size()>0 || dataList.size()>0){
								
							}else{
								shelfCommendList();
							}
					    }
					}, 2000);
				}else{
					new Handler().postDelayed(new Runnable(){
					    public void run() {
					    	if(AppData.SHELF_COMMEND_LIST.size()>0 || dataList.size()>0){
								
							}else{
								shelfCommendList();
							}
					    }
					}, 2000);
				}
			}
		}
	};
	
	private void shelfSort(){
		// Sorts dataList in place. The ordering rules live in ShelfModelComparator; callers sort
		// after every change that affects order, such as top time or read time.
		Collections.sort(dataList, new ShelfModelComparator());
	}
	
	/**
	 * Requests the whole shelf as one page of up to 1000 entries; the result goes to
	 * shelfListResponseListener.
	 */
	private void shelfList(){
		
		GetBookCaseListRequest request=new GetBookCaseListRequest();
		request.userkey=UserManager.getUserKey();
		request.userid=UserManager.getUserId();
		request.page=1;
		request.size=1000;
		request.setListener(shelfListResponseListener);
		request.request(getActivity());
	}
	private void shelfCommendList(){
		// After one successful recommendation load, this only stops the spinner and returns
		// without a request.
		boolean isNotFirstUse=getActivity().getSharedPreferences("ShelfFragment", Context.MODE_PRIVATE)
				.getBoolean("isNotFirstUse", false);
		if(isNotFirstUse){
			swipeRefreshLayout.setRefreshing(false);
			return;
		}else{
			swipeRefreshLayout.setRefreshing(true);
		}
		GetPrimaryCommendBookRequest request=new GetPrimaryCommendBookRequest();
		request.userkey=UserManager.getUserKey();
		request.sex=AppData.sex(getActivity());
		request.setListener(shelfCommendListResponseListener);
		request.request(getActivity());
	}
	
	void initData(){
		// Local data is loaded before the adapter is built, so the first frame already shows
		// cached rows. The adapter must exist before initSwipeListView, which registers a listener
		// on it.
		loadLocale();
		shelfBookSwipeAdapter=new ShelfBookSwipeAdapter(dataList, getActivity());
		swipeMenuListView.setAdapter(shelfBookSwipeAdapter);
		
		initSwipeListView();
		
		// Created here rather than in onCreate; it is only used by the post-login sync chain.
		syncDataList=new ArrayList<ShelfModel>();
	}
	/**
	 * Reinstalls the menu creator and sets the same adapter again. Resetting the adapter makes the
	 * list rebuild every row, so swipe menus are recreated for the current data and view types.
	 */
	private void updateAdapter(){
		iniBooksSwipeMenu();
		swipeMenuListView.setAdapter(shelfBookSwipeAdapter);
	}
	private void iniBooksSwipeMenu(){
		// Menu items depend on the adapter's view type. Type 1 rows get a rename item and a delete
		// item. All other rows get a top item (its label differs for types 3 and 4), a download
		// item (its label differs for types 4 and 5) and a delete item. The item order must stay
		// in step with the index switch in initSwipeListView.
		SwipeMenuCreator creator = new SwipeMenuCreator() {

			@Override
			public void create(SwipeMenu menu,int position) {
				 if(menu.getViewType()==1){
					 // 创建滑动
					 SwipeMenuItem topItem = new SwipeMenuItem(
							 getActivity());
					 // 设置滑动背景
					 topItem.setBackground(new ColorDrawable(Color.rgb(0xE6, 0xE6,
							 0xE6)));
					 // 设置宽度
					 topItem.setWidth(Util.dip2px(getActivity(), 80));
					 // 设置标题
					 topItem.setTitle("重命名");
					 // 设置标题大小
					 topItem.setTitleSize(16);
					 topItem.setTitleColor(0xFF323232);
					 // 添加
					 menu.addMenuItem(topItem);
					 
					// create "delete" item
			        SwipeMenuItem deleteItem = new SwipeMenuItem(
			        		getActivity());
			        // set item background
			        deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF0, 0x28,
			                0x28)));
			        // set item width
			        deleteItem.setWidth(Util.dip2px(getActivity(), 70));
			        // set item title
			        deleteItem.setTitle("删除");
			        // set item title fontsize
					 deleteItem.setTitleSize(16);
					 deleteItem.setTitleColor(0xFFFFFFFF);
			        // add to menu
			        menu.addMenuItem(deleteItem);
				 }else{
					 // Types 3 and 4 get a wider 90dp item because its label is longer; all other
					 // book rows get the 70dp top item.
					 if(menu.getViewType()==3){
						 // 创建滑动
						 SwipeMenuItem topItem = new SwipeMenuItem(
								 getActivity());
						 // 设置滑动背景
						 topItem.setBackground(new ColorDrawable(Color.rgb(0xE6, 0xE6,
								 0xE6)));
						 // 设置宽度
						 topItem.setWidth(Util.dip2px(getActivity(), 90));
						 // 设置标题
						 topItem.setTitle("取消置顶");
						 // 设置标题大小
						 topItem.setTitleSize(16);
						 topItem.setTitleColor(0xFF323232);
						 // 添加
						 menu.addMenuItem(topItem);
					 }else if(menu.getViewType()==4){
						// 创建滑动
						 SwipeMenuItem topItem = new SwipeMenuItem(
								 getActivity());
						 // 设置滑动背景
						 topItem.setBackground(new ColorDrawable(Color.rgb(0xE6, 0xE6,
								 0xE6)));
						 // 设置宽度
						 topItem.setWidth(Util.dip2px(getActivity(), 90));
						 // 设置标题
						 topItem.setTitle("取消置顶");
						 // 设置标题大小
						 topItem.setTitleSize(16);
						 topItem.setTitleColor(0xFF323232);
						 // 添加
						 menu.addMenuItem(topItem);
					 }else{
						// create "置顶" item
						 SwipeMenuItem topItem = new SwipeMenuItem(
								 getActivity());
						 // set item background
						 topItem.setBackground(new ColorDrawable(Color.rgb(0xE6, 0xE6,
								 0xE6)));
						 // set item width
						 topItem.setWidth(Util.dip2px(getActivity(), 70));
						 // set item title
						 topItem.setTitle("置顶");
						 // set item title fontsize
						 topItem.setTitleSize(16);
						 topItem.setTitleColor(0xFF323232);
						 // add to menu
						 menu.addMenuItem(topItem);
					 }
					 // The download item's label depends on the view type; its click always goes
					 // to menu index 1, where the action is chosen by the row's download flag, not
					 // by the label.
					 if(menu.getViewType()==5){
						// create "下载" item
			        
				        SwipeMenuItem downloadItem = new SwipeMenuItem(
				        		getActivity());
				        // set item background
				        downloadItem.setBackground(new ColorDrawable(Color.rgb(0xE6, 0xE6,
				                0xE6)));
				        // set item width
				        downloadItem.setWidth(Util.dip2px(getActivity(), 70));
				        // set item title
				        downloadItem.setTitle("取消下载");
				        // set item title fontsize
				        downloadItem.setTitleSize(16);
				        downloadItem.setTitleColor(0xFF323232);
				        // add to menu
				        menu.addMenuItem(downloadItem);
					 }else if(menu.getViewType()==4){
						// create "下载" item
						 
					        SwipeMenuItem downloadItem = new SwipeMenuItem(
					        		getActivity());
					        // set item background
					        downloadItem.setBackground(new ColorDrawable(Color.rgb(0xE6, 0xE6,
					                0xE6)));
					        // set item width
					        downloadItem.setWidth(Util.dip2px(getActivity(), 70));
					        // set item title
					        downloadItem.setTitle("取消下载");
					        // set item title fontsize
					        downloadItem.setTitleSize(16);
					        downloadItem.setTitleColor(0xFF323232);
					        // add to menu
					        menu.addMenuItem(downloadItem);
						 }else{
							// create "下载" item
							 
						        SwipeMenuItem downloadItem = new SwipeMenuItem(
						        		getActivity());
						        // set item background
						        downloadItem.setBackground(new ColorDrawable(Color.rgb(0xE6, 0xE6,
						                0xE6)));
						        // set item width
						        downloadItem.setWidth(Util.dip2px(getActivity(), 70));
						        // set item title
						        downloadItem.setTitle("下载");
						        // set item title fontsize
						        downloadItem.setTitleSize(16);
						        downloadItem.setTitleColor(0xFF323232);
						        // add to menu
						        menu.addMenuItem(downloadItem);
							 }
			        
			        // create "delete" item
			        SwipeMenuItem deleteItem = new SwipeMenuItem(
			        		getActivity());
			        // set item background
			        deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF0, 0x28,
			                0x28)));
			        // set item width
			        deleteItem.setWidth(Util.dip2px(getActivity(), 70));
			        // set item title
			        deleteItem.setTitle("删除");
			        // set item title fontsize
					 deleteItem.setTitleSize(16);
					 deleteItem.setTitleColor(0xFFFFFFFF);
			        // add to menu
			        menu.addMenuItem(deleteItem);
				 }
				
                
			}
		};
		swipeMenuListView.setMenuCreator(creator);
	}
	private void initSwipeListView(){
		iniBooksSwipeMenu();
		swipeMenuListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
            	// The branch is picked by isShelf(), not by view type, so group rows must get the
            	// two-item menu for these indices to hit the right actions. A position outside
            	// dataList is ignored.
            	if(position<dataList.size()){
            		ShelfModel t=dataList.get(position);
                	if(dataList.get(position).isShelf()){
                		switch (index){
                		case 0:
                			editShelfGroupName(t);
                			break;
	                    case 1://删除
	                    	// Logged in: ask the server to delete the group; its listener
	                    	// broadcasts group.delete, which leads to a group reload. Logged out:
	                    	// ungroup its books locally and broadcast the same action.
	                    	if(Util.hasLogin(getActivity())){
	                    		shelfGroupDelte(t.getShelfGroupID());
	                    		}else{
	                    			deleteShelfGroupLocale(t.getShelfGroupID(),true);
	                    		}
		                	
	                        break;
                        default:
                        	break;
	                	}
    				}else{
                		switch (index){
    	                case 0:
    	                	toTop(t);
    	                	break;	
    	                case 1://下载
    	                	// Index 1 toggles: a row whose download flag is not 1 starts a
    	                	// download, a row flagged 1 cancels it.
    	                	if(t.getIsdown()!=1){
    	                		downLoadBook(position);
    	                	}else{
    	                		cancelDownLoadBook(position);
    	                	}
    	                	break;	
    	                case 2://删除
    	                	removeBookCase(dataList.get(position).getBookId());
    	                	break;
                        default:
                        	break;
    	                }
                	}
            	}
            	// The listener always returns false.
            	return false;
            }

        });
		shelfBookSwipeAdapter.setOnMoreItemClickListener(new ShelfBookSwipeAdapter.BookItemClickListener() {
			
			@Override
			public void ItemClick(int position) {
				// The row's more button opens the group management dialog for groups and the
				// detail dialog for books.
				if(dataList.get(position).isShelf()){
					shelfGroupMag(dataList.get(position).getShelfGroupID(),position);
				}else{
					showBookDetailFragment(position);
				}
			}
		});
		swipeMenuListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,long arg3) {
				// 减去广告头部
				arg2-=1;
				// In batch mode a tap only flips the row's check state.
				if(shelfBookSwipeAdapter.isEdit()){
					dataList.get(arg2).setStatus(!dataList.get(arg2).isStatus());
					shelfBookSwipeAdapter.notifyDataSetChanged();
				}else{
					ShelfModel sm=dataList.get(arg2);
					// Opening a row marks it read and stamps its read time. The row is one of the
					// AppData objects, so the delayed save below persists these values.
					sm.setIsread(1);
					sm.setLastreadtime(System.currentTimeMillis());
					if(sm.isShelf()){
						if(!shelfBookSwipeAdapter.isEdit()){
							Intent intent=new Intent(getActivity(),ShelfDetailActivity.class);
							intent.putExtra("group", sm);
							getActivity().startActivity(intent);
						}else{
							dataList.get(arg2).setStatus(!dataList.get(arg2).isStatus()?true:false);
							shelfBookSwipeAdapter.notifyDataSetChanged();
						}

					}else{
						if(shelfBookSwipeAdapter.isEdit()){
							dataList.get(arg2).setStatus(!dataList.get(arg2).isStatus()?true:false);
							shelfBookSwipeAdapter.notifyDataSetChanged();
						}else{
							Util.OpenReaderBook(getActivity(),sm,false);
						}

					}
					swipeMenuListView.smoothCloseMenu();
					// Save, re-sort and rebuild run 500ms later, after the swipe menu has closed
					// and the next screen has been started, so the row moves to its new sorted
					// place without disturbing the tap.
					swipeMenuListView.postDelayed(new Runnable() {
						
						@Override
						public void run() {
							saveBookCommondListToLocale();
							saveBookListToLocale();
							shelfSort();
							updateAdapter();
						}
					}, 500);
					
				}
			}
		});
		swipeMenuListView.setOnSwipeListener(new SwipeMenuListView.OnSwipeListener() {
			
			@Override
			public void onSwipeStart(int position) {
				// Pull-to-refresh is turned off while a row is swiped sideways and turned back on
				// when the swipe ends.
				swipeRefreshLayout.setEnabled(false);
			}
			
			@Override
			public void onSwipeEnd(int position) {
				swipeRefreshLayout.setEnabled(true);
			}
		});

	}
	
	private void toTop(ShelfModel t){
		// Toggles pinning: a top time above 0 is cleared to 0; otherwise it is set to now in
		// milliseconds. For example, an unpinned row gets System.currentTimeMillis(), and a second
		// tap resets it to 0.
		if(t.getToptime()>0){
			t.setToptime(0);
		}else{
			t.setToptime(System.currentTimeMillis());
		}
		// Copies the new top time to the first entry with the same book id in each AppData list.
		// When the row is that same object this writes the value it already has.
		for(ShelfModel sm1:AppData.SHELF_BOOK_LIST){
			if(sm1.getBookId().equalsIgnoreCase(t.getBookId())){
				sm1.setToptime(t.getToptime());
				break;
			}
		}
		for(ShelfModel sm1:AppData.SHELF_COMMEND_LIST){
			if(sm1.getBookId().equalsIgnoreCase(t.getBookId())){
				sm1.setToptime(t.getToptime());
				break;
			}
		}
		saveBookCommondListToLocale();
		saveBookListToLocale();
		shelfSort();
		updateAdapter();
	}
	
	private void loadLocale(){
		// Rebuilds dataList and all three AppData lists from the JSON saved in preferences. Each
		// section has its own try, so a parse error in one leaves the others loaded; a bad item
		// stops its section, keeping the items parsed before it.
		dataList.clear();
		//加载书架分组
		try {
			AppData.SHELF_GROUP_LIST.clear();
			org.json.JSONArray ja=new org.json.JSONArray(AppData.shelfGroupList(getActivity()));
			for(int i=0;i<ja.length();i++){
				JSONObject jo = ja.getJSONObject(i);
				ShelfModel shm=new ShelfModel();
				shm.setShelfGroupID(jo.getString("shelfGroupID"));
				shm.setShelfGroupName(jo.getString("shelfGroupName"));
				if(!jo.isNull("tempid")){
					shm.setTempid(jo.getString("tempid"));
				}
				// Saved groups carry only id, name and optional tempid; they are marked as group
				// rows here.
				shm.setShelf(true);
				AppData.SHELF_GROUP_LIST.add(shm);
			}
			dataList.addAll(AppData.SHELF_GROUP_LIST);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		//加载书籍
		try {
			AppData.SHELF_BOOK_LIST.clear();
			org.json.JSONArray ja=new org.json.JSONArray(AppData.shelfBookCaseList(getActivity()));
			for(int i=0;i<ja.length();i++){
				JSONObject jo = ja.getJSONObject(i);
				ShelfModel sbm=new ShelfModel();
				sbm.setBookId(jo.getString("bookId"));
				sbm.setBookName(jo.getString("bookName"));
				sbm.setBookImage(jo.getString("bookImage"));
				sbm.setAuthor(jo.getString("author"));
				sbm.setScore(Float.valueOf(JsonUtil.getJsonString(jo, "score", "0")));
				sbm.setScorecount(jo.getInt("scorecount"));
				sbm.setRetention(Float.valueOf(jo.getInt("retention")));
				sbm.setUserCount(jo.getInt("userCount"));
				sbm.setChapterCount(jo.getInt("chapterCount"));
				sbm.setDescription(jo.getString("description"));
				sbm.setSortId(jo.getString("bookId"));
				sbm.setSortName(jo.getString("sortName"));
				sbm.setUpdateTime(jo.getString("updateTime"));
				sbm.setLastChapterName(jo.getString("lastChapterName"));
				sbm.setToptime(jo.getLong("toptime"));
				sbm.setReadRate((float)jo.getDouble("readRate"));
				sbm.setLastreadtime(jo.getLong("lastreadtime"));
				sbm.setIsdown(jo.getInt("isdown"));
				sbm.setDown(jo.getInt("down"));
				sbm.setIsread(jo.getInt("isread"));
				sbm.bookprocess=jo.getString("bookprocess");
				if(!jo.isNull("groupId")){
					sbm.setGroupId(jo.getString("groupId"));
				}
				AppData.SHELF_BOOK_LIST.add(sbm);
				// Only books with no group id, an empty one or "0" become top-level rows. Grouped
				// books stay in SHELF_BOOK_LIST and are attached to their group by
				// addBooksToGroup.
				if(sbm.getGroupId()==null || sbm.getGroupId().length()==0 
						|| sbm.getGroupId().equalsIgnoreCase("0")){
					dataList.add(sbm);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		//加载推荐书籍
		try {
			AppData.SHELF_COMMEND_LIST.clear();
			org.json.JSONArray ja=new org.json.JSONArray(AppData.shelfBookRecommondList(getActivity()));
			for(int i=0;i<ja.length();i++){
				JSONObject jo = ja.getJSONObject(i);
				ShelfModel sbm=new ShelfModel();
				sbm.setBookId(jo.getString("bookId"));
				sbm.setBookName(jo.getString("bookName"));
				sbm.setBookImage(jo.getString("bookImage"));
				sbm.setAuthor(jo.getString("author"));
				sbm.setScore(Float.valueOf(JsonUtil.getJsonString(jo, "score", "0")));
				sbm.setScorecount(jo.getInt("scorecount"));
				sbm.setRetention(Float.valueOf(jo.getInt("retention")));
				sbm.setUserCount(jo.getInt("userCount"));
				sbm.setChapterCount(jo.getInt("chapterCount"));
				sbm.setDescription(jo.getString("description"));
				sbm.setSortId(jo.getString("bookId"));
				sbm.setSortName(jo.getString("sortName"));
				sbm.setUpdateTime(jo.getString("updateTime"));
				sbm.setLastChapterName(jo.getString("lastChapterName"));
				sbm.setToptime(jo.getLong("toptime"));
				if(!jo.isNull("groupId")){
					sbm.setGroupId(jo.getString("groupId"));
				}
				sbm.setReadRate((float)jo.getDouble("readRate"));
				sbm.setLastreadtime(jo.getLong("lastreadtime"));
				sbm.setIsdown(jo.getInt("isdown"));
				sbm.setDown(jo.getInt("down"));
				sbm.setIsread(jo.getInt("isread"));
				sbm.bookprocess=jo.getString("bookprocess");
				AppData.SHELF_COMMEND_LIST.add(sbm);
				// For recommended books only a null or empty group id counts as top level.
				if(sbm.getGroupId()==null || sbm.getGroupId().length()==0){
					dataList.add(sbm);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// Attaching books to groups, then sorting, must follow all three loads, because grouping
		// reads both book lists and removes grouped rows from dataList.
		addBooksToGroup();
		shelfSort();
		//加载添加中的正在下载的书籍
		startDownLoad();
	}
	private void startDownLoad(){
		// Asks the download component to restart every top-level row still flagged as downloading
		// (flag 1). Books shown only inside groups are not scanned.
		for (ShelfModel item:dataList) {
			if(item.getIsdown()== 1){
				Intent intent=new Intent("com.velvilia.book.down.start");
				intent.putExtra("book", item);
				getActivity().sendBroadcast(intent);
			}
		}
	}
	private void saveBookListToLocale(){
		// Each save writes the whole AppData list as a JSON array through Gson. loadLocale reads
		// these arrays back field by field.
		AppData.saveShelfBookCaseList(getActivity(), new Gson().toJson(AppData.SHELF_BOOK_LIST));
	}
	private void saveGroupListToLocale(){
		AppData.saveShelfGroupList(getActivity(), new Gson().toJson(AppData.SHELF_GROUP_LIST));
	}
	private void saveBookCommondListToLocale(){
		AppData.saveShelfBookRecommondList(getActivity(), new Gson().toJson(AppData.SHELF_COMMEND_LIST));
	}
	/**
	 * Logs in with the stored user name and password; the listener saves the new key and goes on
	 * to getUser.
	 */
	private void login(){
		UserLoginRequest request=new UserLoginRequest();
		request.username=AppData.userName(getActivity());
		request.password=AppData.Pwd(getActivity());
		request.setListener(loginResponseListener);
		request.request(getActivity());
	}
	
	private ResponseListener loginResponseListener=new ResponseListener() {
		
		@Override
		public void onResponseHandle(ResponseBase response) {
			UserLoginResponse reps=(UserLoginResponse)response;
			// On failure the login is retried every 5s with no limit.
			if(reps.isSuccess()){
				AppData.saveUserKey(getActivity(), reps.userkey);
				getUser();
			}else{
				new Handler().postDelayed(new Runnable(){
				    public void run() {
				    	login();
				    }
				}, 5000);
			}
		}
	};
	private void getUser(){
		GetUserDetailRequest request=new GetUserDetailRequest();
		// A null user key is sent as an empty string.
		request.userkey=UserManager.USER.getUserKey()==null?"":UserManager.USER.getUserKey();
		request.setListener(loginResponseListener1);
		request.request(getActivity());
	}
	private ResponseListener loginResponseListener1=new ResponseListener() {
		
		@Override
		public void onResponseHandle(ResponseBase response) {
			// On success the user id is stored and the user-dependent loads begin: groups (which
			// leads on to the book list), followed and fan counts. On failure the detail request
			// is retried every 2s with no limit.
			if(response.isSuccess()){
				AppData.saveUserID(getActivity(), UserManager.USER.getUserID());
				//发送性别修改广播
				getActivity().sendBroadcast(new Intent("com.velvilia.book.sex.modify"));
				shelfGroup();
				//获取关注人数
				follows();
				//获取粉丝数
				fans();
			}else{
				new Handler().postDelayed(new Runnable(){
				    public void run() {
				    	getUser();
				    }
				}, 2000);
			}
		}
	};
	private void shelfManager(){
		// Batch mode swaps the more and search buttons for cancel and check-all.
		btnCancel.setVisibility(View.VISIBLE);
		btnCheckAll.setVisibility(View.VISIBLE);
		btnMore.setVisibility(View.GONE);
		btnSearch.setVisibility(View.GONE);
		// The bottom action bar is added straight to the WindowManager as a non-focusable
		// toast-type window. It spans the full display width, is 53dp high and sits at the bottom,
		// so it stays above the list while rows can still be tapped.
		windowManager = (WindowManager) getActivity()
				.getSystemService(Context.WINDOW_SERVICE);
		windowManagerLayoutParams = new WindowManager.LayoutParams();
		windowManagerLayoutParams.type = WindowManager.LayoutParams.TYPE_TOAST;
		windowManagerLayoutParams.format=PixelFormat.TRANSLUCENT;
		windowManagerLayoutParams.flags |=  WindowManager.
						LayoutParams.FLAG_NOT_FOCUSABLE;
		windowManagerLayoutParams.gravity=Gravity.BOTTOM;
		DisplayMetrics dm = new DisplayMetrics();
		windowManager.getDefaultDisplay().getMetrics(dm);
		windowManagerLayoutParams.width = dm.widthPixels;
		windowManagerLayoutParams.height = Util.dip2px(getActivity(), 53);
		//设置dialog的布局，并添加
		dialogView = LayoutInflater.from(getActivity()).inflate(
				R.layout.dialog_shelf_book_manage, null);
		LinearLayout llDown=(LinearLayout)dialogView.findViewById(R.id.dialg_shel_manage_rl_down);
		LinearLayout llMove=(LinearLayout)dialogView.findViewById(R.id.dialg_shel_manage_rl_move);
		LinearLayout llDel=(LinearLayout)dialogView.findViewById(R.id.dialg_shel_manage_rl_delete);
		// Download: starts downloads for checked book rows, then leaves batch mode.
		llDown.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				downShelf();
				shelfManagerCancel();
			}
		});
		llMove.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Move: rebuilds the book queue from checked rows. A checked group with books adds
				// one entry per book, carrying that group's id as the old group. A checked book is
				// queued only if it is also in SHELF_BOOK_LIST. Every row's check state is then
				// cleared.
				removeBookCaseGroupTempList.clear();
				removeBookCaseTempList.clear();
				for(ShelfModel sm:dataList){
					if(sm.isStatus()){
						if(sm.isShelf() && sm.getBookList().size()>0){
							for (BooksModel item :sm.getBookList()) {
								ShelfModel t=new ShelfModel();
								t.setBookId(item.getBookId());
								t.setGroupId(sm.getShelfGroupID());
								t.setShelf(false);
								removeBookCaseTempList.add(t);
							}
						}else{
							boolean ext=false;
							for(ShelfModel item:AppData.SHELF_BOOK_LIST){
								if(item.getBookId().equalsIgnoreCase(sm.getBookId())){
									ext=true;
									break;
								}
							}
							if(ext){
								removeBookCaseTempList.add(sm);
								}
						}
					}
					sm.setStatus(false);
				}
				shelfManagerCancel();
				// The destination picker is opened with a callback flag; the move itself starts
				// when the shelf.batch.remove broadcast brings the chosen id to the receiver.
				batchRemoveDialog();
			}
		});
		llDel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Delete: collects checked rows into the delete queues and starts draining them,
				// then leaves batch mode.
				deleteShelf();
				shelfManagerCancel();
			}
		});
		// If the window cannot be added, the view reference is dropped and batch mode is undone so
		// the screen does not stay in edit state without a bar.
		try{
			windowManager.addView(dialogView, windowManagerLayoutParams);	
		}catch(Exception e){
			e.printStackTrace();
			dialogView=null;
			shelfManagerCancel();
			
		}
	}
	/**
	 * Leaves batch mode: restores the buttons and title, turns off the adapter's edit state and
	 * removes the bar window if one was added. It is safe to call twice because dialogView is null
	 * after the first removal.
	 */
	private void shelfManagerCancel(){
		btnCancel.setVisibility(View.GONE);
		btnCheckAll.setVisibility(View.GONE);
		btnMore.setVisibility(View.VISIBLE);
		btnSearch.setVisibility(View.VISIBLE);
		tvTitle.setText("书架");
		shelfBookSwipeAdapter.setEdit(false);
		updateAdapter();
		if(dialogView!=null){
			windowManager.removeView(dialogView);
		}
		dialogView=null;
	}
	private void deleteShelf(){
		// Checked groups go to the group queue. A checked book goes to the book queue only if its
		// id is also in SHELF_BOOK_LIST, so books present only in the recommendation list are not
		// queued.
		deleteBookCaseTempList.clear();
		deleteBookCaseGroupTempList.clear();
		for (ShelfModel sbm : dataList) {
		    if(sbm.isStatus()){
		    	if(sbm.isShelf()){
		    		deleteBookCaseGroupTempList.add(sbm);
		    	}else{
		    		boolean ext=false;
					for(ShelfModel item:AppData.SHELF_BOOK_LIST){
						if(item.getBookId().equalsIgnoreCase(sbm.getBookId())){
							ext=true;
							break;
						}
					}
					if(ext){
						deleteBookCaseTempList.add(sbm);
						}
		    	}
		    }
		  }
		batchDelete();
	}
	/**
	 * One queue step: groups first, then books, one request at a time. Each handler pops index 0
	 * and calls this again. When both queues are empty the groups are refreshed once.
	 */
	private void batchDelete(){
		if(deleteBookCaseGroupTempList.size()>0){
    		batchShelfDelete(deleteBookCaseGroupTempList.get(0).getShelfGroupID());
    	}else if(deleteBookCaseTempList.size()>0){
    		batchRemoveBookCase(deleteBookCaseTempList.get(0).getBookId());
    	}else{
    		groupRefresh();
    	}
	}
	private void downShelf(){
		// Starts downloads only for checked top-level book rows; groups are skipped.
		for(int i=0;i<dataList.size();i++){
			if(!dataList.get(i).isShelf() && dataList.get(i).isStatus()){
				downLoadBook(i);
			}
		}
	}
	/**
	 * Opens the group picker for the given book id.
	 */
	private void moveBook(String ids){
		ShelfMenuFragmentDialog shelfMenuFragmentDialog=new ShelfMenuFragmentDialog();
		Bundle bundle=new Bundle();
		bundle.putString("ids", ids);
		shelfMenuFragmentDialog.setArguments(bundle);
		shelfMenuFragmentDialog.show(getFragmentManager(), "shelfMenuFragmentDialog");
	}
	
	private void cancelDownLoadBook(int position){
		// Clears the download flag on the row and on the first matching entry in each AppData
		// list. It then tells the download component to stop for this book and saves both lists.
		dataList.get(position).setIsdown(0);
		for(ShelfModel item:AppData.SHELF_BOOK_LIST){
			if(!item.isShelf() && item.getBookId().equalsIgnoreCase(dataList.get(position).getBookId())){
				item.setIsdown(0);
				break;
			}
		}
		for(ShelfModel item:AppData.SHELF_COMMEND_LIST){
			if(!item.isShelf() && item.getBookId().equalsIgnoreCase(dataList.get(position).getBookId())){
				item.setIsdown(0);
				break;
			}
		}
		shelfBookSwipeAdapter.notifyDataSetChanged();
		Intent intent=new Intent("com.velvilia.book.down.end");
		intent.putExtra("book", dataList.get(position));
		getActivity().sendBroadcast(intent);
		saveBookListToLocale();
		saveBookCommondListToLocale();
	}
	private void downLoadBook(int position){
		// Does nothing for a row already flagged 1, so repeated taps or batch downloads send at
		// most one start broadcast.
		if(dataList.get(position).getIsdown()!=1){
				dataList.get(position).setIsdown(1);
				shelfBookSwipeAdapter.notifyDataSetChanged();
				Intent intent=new Intent("com.velvilia.book.down.start");
				intent.putExtra("book", dataList.get(position));
				getActivity().sendBroadcast(intent);
				saveBookCommondListToLocale();
				saveBookListToLocale();
		}
			
	}
	private void showBookDetailFragment(int index){
		BookDetailFragmentDialog detailFragmentDialog=new BookDetailFragmentDialog();
		// The dialog reports an action code and the row index it was opened with: 2 download, 3
		// move, 4 pin toggle, 5 remove, 6 open the comments screen, 7 cancel download. Other codes
		// are ignored.
		detailFragmentDialog.setBookDetaiListener(new BaseDialogFragment.BookDetaiListener() {
			
			@Override
			public void BDClick(int type,int position) {
				switch (type) {
				case 2:
					downLoadBook(position);
					break;
				case 3:
					moveBook(dataList.get(position).getBookId());
					break;
				case 4:
					toTop(dataList.get(position));
					break;
				case 5:
					removeBookCase(dataList.get(position).getBookId());
					break;
				case 6:
					Intent intent=new Intent(getActivity(),BookShelfBookCommendsActivity.class);
					intent.putExtra("book", (BooksModel) dataList.get(position));
					startActivity(intent);
					break;
				case 7:
					cancelDownLoadBook(position);
					break;
				default:
					break;
				}
				
			}
		});
		Bundle bundle=new Bundle();
		// The dialog receives the row index back in its callback; if dataList is rebuilt while it
		// is open, that index may point at a different row.
		bundle.putInt("index", index);
		bundle.putParcelable("sbm", dataList.get(index));
		// The sort name is the only tag passed; a null sort name sends an empty tag array.
		if(dataList.get(index).getSortName()!=null){
			bundle.putStringArray("tags", new String[]{dataList.get(index).getSortName()});
		}else{
			bundle.putStringArray("tags", new String[]{});
		}
		detailFragmentDialog.setArguments(bundle);
		detailFragmentDialog.show(getFragmentManager(), "ShelDetailFragmentDialog");
	}
	
	private void initBroadCast() { 
			broadcastReceiver=new BroadcastReceiver(){

				@Override
				public void onReceive(Context arg0, Intent arg1) {
					// Group create, delete, modify and delete-from-group all lead to one
					// groupRefresh.
					if(arg1.getAction()=="com.velvilia.book.shelf.group.create"){
						groupRefresh();
					}else if(arg1.getAction()=="com.velvilia.book.shelf.group.delete"){
						groupRefresh();
					}else if(arg1.getAction()=="com.velvilia.book.shelf.group.modify"){
						groupRefresh();
					}else if(arg1.getAction()=="com.velvilia.book.shelf.group.delete.book"){
						groupRefresh();
					}else if(arg1.getAction()=="com.velvilia.book.user.login"){//登录刷新列表
						//存在不相同的用户登录，清除缓存
						if(AppData.preUserName(getActivity()).length()>0 
								&& !AppData.preUserName(getActivity()).equalsIgnoreCase(AppData.userName(getActivity()))){
							clearCacheData(true);
						}
						//本地刷新
						swipeRefreshLayout.setRefreshing(true);
						// The in-memory book and recommendation lists are saved before the sync
						// starts. syncShelf drains these lists and reloads from preferences when
						// they are empty.
						saveBookListToLocale();
						saveBookCommondListToLocale();
						syncShelfList();
					}else if(arg1.getAction()=="com.velvilia.book.reading"){
						
					}
					else if(arg1.getAction()=="com.velvilia.book.shelf.add"){
						shelfBookRefresh();
					}
					else if(arg1.getAction()=="com.velvilia.book.shelf.batch.remove"){
						 // Carries the destination group id chosen in the picker; a missing id
						 // means no move is started.
						 batchRemoveStr=arg1.getStringExtra("id");
                    	 if(batchRemoveStr!=null){
                    		 batchRemove();
                    	 } 
                     }else if(arg1.getAction()=="com.velvilia.book.down.doing"){
                    	 BooksModel book=arg1.getParcelableExtra("book");
                    	 downLoadBookUpdate(book,arg1.getIntExtra("chapters", 0),arg1.getIntExtra("chaptersCurr", 0));
                     }else if(arg1.getAction()=="com.velvilia.book.down.start.shelf"){
                    	 BooksModel book=arg1.getParcelableExtra("book");
                    	 boolean ext=false;
                    	 // Marks the first matching row that is not yet flagged 1 and redraws only
                    	 // when a row changed; the list is not saved here.
                    	 for (ShelfModel item:dataList) {
								if(item.getBookId().equalsIgnoreCase(book.getBookId())){
									if(item.getIsdown()!=1){
										item.setIsdown(1);
										ext=true;
										break;	
									}
								}
							}
                    	 if(ext){
                    		 shelfBookSwipeAdapter.notifyDataSetChanged();
                    	 }
                    	 return;
                     }else if(arg1.getAction()=="com.velvilia.book.read.retetion"){
                    	String bookid= arg1.getStringExtra("bookid");
                    	float retetion=arg1.getFloatExtra("retetion", 0);
                    	boolean ext=false;
                    	// Stores the reading progress on the first matching row, records it as a
                    	// browsed book, and saves both lists.
                    	for (ShelfModel item:dataList) {
								if(item.getBookId().equalsIgnoreCase(bookid)){
									item.setReadRate(retetion);
									ext=true;
									Util.setBrowseBook(getActivity(), item);
									break;	
								}
							}
                    	if(ext){
                    		shelfBookSwipeAdapter.notifyDataSetChanged();
                    		saveBookListToLocale();
        					saveBookCommondListToLocale();
                    	}
                    	 return;
                     }
					
				}
			};  
			IntentFilter intentFilter = new IntentFilter();  
			intentFilter.addAction("com.velvilia.book.shelf.group.create"); 
			intentFilter.addAction("com.velvilia.book.shelf.group.delete");
			intentFilter.addAction("com.velvilia.book.shelf.group.modify");
			intentFilter.addAction("com.velvilia.book.shelf.group.delete.book");
			intentFilter.addAction("com.velvilia.book.user.login");
			intentFilter.addAction("com.velvilia.book.reading");
			intentFilter.addAction("com.velvilia.book.user.logout");
			intentFilter.addAction("com.velvilia.book.shelf.add");
			intentFilter.addAction("com.velvilia.book.shelf.batch.remove");
			intentFilter.addAction("com.velvilia.book.down.doing");
			intentFilter.addAction("com.velvilia.book.down.start.shelf");
			intentFilter.addAction("com.velvilia.book.read.retetion");
			// Registered on the activity with the action list above; onDestroy unregisters it.
			getActivity().registerReceiver(broadcastReceiver, intentFilter); 
		} 
	private void downLoadBookUpdate(BooksModel book,int chapters,int chaptersCurr){
		// Progress percent, truncated: 10 of 40 chapters gives (int)(0.25*100) = 25. With 0 of 0
		// chapters the division gives NaN, which the cast turns into 0, so no update follows.
		int d=(int)((chaptersCurr/(chapters*1.0f))*100);
		ShelfModel item=null;
		for (ShelfModel i:dataList) {
			if(!i.isShelf() && i.getBookId().equalsIgnoreCase(book.getBookId())){
				item= i;
				boolean isFound=false;
				// A book found in MainActivity.dataList gets its download flag set to 1 again
				// before the check below.
				for (BooksModel tempBook : MainActivity.dataList) {
					if(i.getBookId().equalsIgnoreCase(tempBook.getBookId())){
						isFound=true;
						break;
					}
				}
				if(isFound){
					item.setIsdown(1);
				}
				break;	
			}
		}
		
		// Progress only moves forward: a row must be flagged as downloading and its stored
		// progress must be below the new percent. For example, stored 30 and new 25 is ignored.
		if(item!=null && item.getIsdown()==1 && item.getDown()<d){
			item.setDown(d);
			// At 100 the download is finished: flag and progress reset to 0 on the row and on the
			// matching entries in both lists, and both lists are saved.
			if(d==100){
				item.setIsdown(0);
				item.setDown(0);
				for (ShelfModel it:AppData.SHELF_BOOK_LIST) {
					if(it.getBookId().equalsIgnoreCase(item.getBookId())){
						it.setIsdown(0);
						it.setDown(0);
						break;
					}
				}
				for (ShelfModel it:AppData.SHELF_COMMEND_LIST) {
					if(it.getBookId().equalsIgnoreCase(item.getBookId())){
						it.setIsdown(0);
						it.setDown(0);
						break;
					}
				}
				saveBookListToLocale();
				saveBookCommondListToLocale();
			}
			// The redraw is skipped while a swipe menu is open.
			if(!swipeMenuListView.isOpen()){
				shelfBookSwipeAdapter.notifyDataSetInvalidated();
			}	
		}
		
	}
	
	/**
	 * A round trip through storage: the three lists are saved, then dataList is rebuilt from the
	 * saved JSON, so the view matches what was just persisted.
	 */
	private void localeRefresh(){
		saveGroupListToLocale();
		saveBookListToLocale();
		saveBookCommondListToLocale();
		loadLocale();
		updateAdapter();
	}
	
	private void groupRefresh(){
		// Logged out: rebuild from preferences. Logged in: reload groups from the server, which
		// goes on to the book list.
		if(!Util.hasLogin(getActivity())){
			localeRefresh();
		}else{
			shelfGroup();
		}
	}
	private void shelfBookRefresh(){
		// Like groupRefresh, but the logged-in path reloads only the book list and keeps the
		// current groups.
		if(!Util.hasLogin(getActivity())){
			saveGroupListToLocale();
			saveBookListToLocale();
			saveBookCommondListToLocale();
			loadLocale();
			updateAdapter();
		}else{
			shelfList();
		}
		
	}
	/**
	 * Follow-count and fan-count replies both announce on success that user info has been loaded;
	 * failures are ignored.
	 */
	private ResponseListener responseListener2=new ResponseListener() {
		
		@Override
		public void onResponseHandle(ResponseBase response) {
			if(response.isSuccess()){
				//广播刷新登陆用户的相关数据
				getActivity().sendBroadcast(new Intent("com.velvilia.book.user.info.down"));
			}
		}
	};	
	private ResponseListener responseListener3=new ResponseListener() {
		
		@Override
		public void onResponseHandle(ResponseBase response) {
			if(response.isSuccess()){
				//广播刷新登陆用户的相关数据
				getActivity().sendBroadcast(new Intent("com.velvilia.book.user.info.down"));
			}
		}
	};
	private void clearCacheData(boolean cleanLocale){
		// Empties the three in-memory lists; with cleanLocale true the saved copies are
		// overwritten with empty JSON arrays too.
		AppData.SHELF_BOOK_LIST.clear();
		AppData.SHELF_GROUP_LIST.clear();
		AppData.SHELF_COMMEND_LIST.clear();
		if(cleanLocale){
			AppData.saveShelfBookCaseList(getActivity(), "[]");
			AppData.saveShelfBookRecommondList(getActivity(), "[]");
			AppData.saveShelfGroupList(getActivity(), "[]");
		}
		dataList.clear();
		updateAdapter();
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// The bar window belongs to the WindowManager rather than the fragment's view, so it is
		// removed here.
		if(dialogView!=null){
			windowManager.removeView(dialogView);
			dialogView=null;
		}
		// Unregistering is wrapped in a try; an exception is printed and ignored.
		try{
			if(broadcastReceiver!=null){
				getActivity().unregisterReceiver(broadcastReceiver);	
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	private void shelfGroup(){
		GetBookCaseGroupRequest request=new GetBookCaseGroupRequest();
		request.userkey=UserManager.getUserKey();
		request.userid=UserManager.getUserId();
		request.setListener(shelfGroupResponseListener);
		request.request(getActivity());
	}
	private ResponseListener shelfGroupResponseListener=new ResponseListener() {

		@Override
		public void onResponseHandle(ResponseBase response) {
			// On failure the old groups stay; shelfList is called either way, so the book list and
			// spinner reset always follow.
			if(response.isSuccess()){
				AppData.SHELF_GROUP_LIST.clear();
				AppData.SHELF_GROUP_LIST.addAll(((GetBookCaseGroupResponse)response).dataList);
				saveGroupListToLocale();
			}
			shelfList();
		}
	};
	
	private void shelfGroupMag(String ids,int index){
		// Opens the group management dialog with the group id and the row's model.
		ShelfMenuMagFragmentDialog shelfMenuFragmentDialog=new ShelfMenuMagFragmentDialog();
		Bundle bundle=new Bundle();
		bundle.putString("ids", ids);
		bundle.putParcelable("group", dataList.get(index));
		shelfMenuFragmentDialog.setArguments(bundle);
		shelfMenuFragmentDialog.show(getFragmentManager(), "ShelfMenuMagFragmentDialog");
	}
	/**
	 * Requests the follow count; the listener only broadcasts on success.
	 */
	private void follows(){
		GetUserAttentionCountRequest request=new GetUserAttentionCountRequest();
		request.userkey=UserManager.USER.getUserKey()==null?"":UserManager.USER.getUserKey();
		request.userid=UserManager.USER.getUserID()==null?"":UserManager.USER.getUserID();
		request.setListener(responseListener2);
		request.request(getActivity());
		
	}
	private void fans(){
		GetFansCountRequest request=new GetFansCountRequest();
		request.userkey=UserManager.USER.getUserKey()==null?"":UserManager.USER.getUserKey();
		request.userid=UserManager.USER.getUserID()==null?"":UserManager.USER.getUserID();
		request.setListener(responseListener3);
		request.request(getActivity());
		
	}
	
	private void removeBookCase(String bookid){
		// Logged in: server removal, then a full list reload in responseListener4. Logged out:
		// removal from the local lists and a rebuild from storage.
		if(Util.hasLogin(getActivity())){
			RemoveBookCaseRequest request=new RemoveBookCaseRequest();
			request.userkey=UserManager.USER.getUserKey()==null?"":UserManager.USER.getUserKey();
			request.bookid=bookid;
			request.setListener(responseListener4);
			request.request(getActivity());
		}else{
			localRemoveBookCase(bookid);
		}
		
	}
	/**
	 * Fills each group's book list with the books from both AppData lists whose group id matches
	 * the group's id, ignoring case and skipping ids already present. Every matched book is also
	 * removed from dataList. For example, group g1 with books A (group g1) and B (no group) leaves
	 * dataList as [g1, B], with A inside g1.
	 */
	private void addBooksToGroup(){
		ArrayList<ShelfModel> temp=new ArrayList<ShelfModel>();
		for(ShelfModel sm:AppData.SHELF_GROUP_LIST){
			// Groups loaded from JSON may have no list yet; it is created so later code can read
			// it.
			if(sm.getBookList()==null){
				ArrayList<BooksModel> booksList=new ArrayList<BooksModel>();
				sm.setBookList(booksList);
			}
			for(ShelfModel bm:AppData.SHELF_BOOK_LIST){
				// A null group id never matches, because equalsIgnoreCase returns false for null.
				if(sm!=bm && !bm.isShelf() && sm.getShelfGroupID().equalsIgnoreCase(bm.getGroupId())){
					boolean ext=false;
					for(BooksModel item:sm.getBookList()){
						if(item.getBookId().equalsIgnoreCase(bm.getBookId())){
							ext=true;
						}
					}
					if(!ext){
						sm.getBookList().add(bm);
					}
					temp.add(bm);
				}
			}
			for(ShelfModel bm:AppData.SHELF_COMMEND_LIST){
				if(sm!=bm && !bm.isShelf() && sm.getShelfGroupID().equalsIgnoreCase(bm.getGroupId())){
					boolean ext=false;
					for(BooksModel item:sm.getBookList()){
						if(item.getBookId().equalsIgnoreCase(bm.getBookId())){
							ext=true;
						}
					}
					if(!ext){
						sm.getBookList().add(bm);
					}
					temp.add(bm);
				}
			}
			
		}
		dataList.removeAll(temp);
	}
	private void shelfGroupDelte(String groupId){
		DeleteBookCaseGroupRequest request=new DeleteBookCaseGroupRequest();
		request.userkey=UserManager.USER.getUserKey()==null?"":UserManager.USER.getUserKey();
		request.groupid=groupId;
		request.setListener(shelfGroupDeleteResponseListener);
		request.request(getActivity());
	}
	/**
	 * Handles the server reply to deleting a single group from the swipe menu.
	 */
	private ResponseListener shelfGroupDeleteResponseListener=new ResponseListener() {
		
		@Override
		public void onResponseHandle(ResponseBase response) {
			DeleteBookCaseGroupResponse reps=(DeleteBookCaseGroupResponse)response;
			// Success only broadcasts group.delete; the receiver turns that into groupRefresh.
			if(response.isSuccess()){
				showToastText("分组已删除");
				//重新获取分组
				getActivity().sendBroadcast(new Intent("com.velvilia.book.shelf.group.delete"));
			}else{
				if(reps.isKeyUnValid()){
					Util.keyUnVaild(getActivity());
				}else if(reps.isEditUserInfo()){
					Util.editUserInfo(getActivity(),response.getErrorDesc());
				}else if(ResponseBase.ResponseErrorCommUnknown==reps.mErrorCode){
					showToastText(NetUtil.NET_TIPS);
				}
			}
		}
	};
	private void editShelfGroupName(ShelfModel sm){
		// Opens the rename dialog with the group's id and current name.
		ShelfMenuEditFragmentDialog  detailFragmentDialog=new ShelfMenuEditFragmentDialog();
		Bundle bundle=new Bundle();
		bundle.putString("id", sm.getShelfGroupID());
		bundle.putString("name", sm.getShelfGroupName());
		bundle.putString("title", "重命名");
		detailFragmentDialog.setArguments(bundle);
		detailFragmentDialog.show(getFragmentManager(), "ShelfMenuEditFragmentDialog");
	}
	
	private void deleteShelfGroupLocale(String id,boolean sendBrocast){
		// A copy of both book lists is iterated, but the entries are shared objects, so clearing a
		// group id here changes the AppData entries as well.
		ArrayList<ShelfModel> books=new ArrayList<ShelfModel>(AppData.SHELF_BOOK_LIST);
		books.addAll(AppData.SHELF_COMMEND_LIST);
		for(ShelfModel item:books){
			if(id!=null && (item.getGroupId()!=null) 
					&& id.equalsIgnoreCase(item.getGroupId())){
				item.setGroupId(null);
			}
		}
		ShelfModel s=null;
		// When several groups have the id, the last one found is the one removed.
		for(ShelfModel item:AppData.SHELF_GROUP_LIST){
			if(item.getShelfGroupID()!=null &&  id.equalsIgnoreCase(item.getShelfGroupID())){
				s=item;
			}
		}
		if(s!=null){
			AppData.SHELF_GROUP_LIST.remove(s);
		}
		// Batch delete passes false so one refresh runs at the end of the queue instead of one per
		// group.
		if(sendBrocast){
			getActivity().sendBroadcast(new Intent("com.velvilia.book.shelf.group.delete"));
		}
	}
	
	/**
	 * First step of the post-login sync: fetch the server shelf into syncDataList before anything
	 * is uploaded.
	 */
	private void syncShelfList(){
		GetBookCaseListRequest request=new GetBookCaseListRequest();
		request.userkey=UserManager.getUserKey();
		request.userid=UserManager.getUserId();
		request.page=1;
		request.size=1000;
		request.setListener(shelfListResponseListener1);
		request.request(getActivity());
	}
	private ResponseListener shelfListResponseListener1 = new ResponseListener() {

		@Override
		public void onResponseHandle(ResponseBase response) {
			// Same failure rules as the normal list fetch: retries after 2s except on an unknown
			// communication error, which only shows a toast.
			GetBookCaseListResponse reps=(GetBookCaseListResponse)response;
			if(reps.isSuccess()){
				syncDataList.clear();
				syncDataList.addAll(reps.bookList);
				syncShelfGroup();
			}else{
				if(reps.isKeyUnValid()){
					Util.keyUnVaild(getActivity());
					new Handler().postDelayed(new Runnable(){
					    public void run() {
					    	syncShelfList();
					    }
					}, 2000);
				}else if(reps.isEditUserInfo()){
					Util.editUserInfo(getActivity(),response.getErrorDesc());
					new Handler().postDelayed(new Runnable(){
					    public void run() {
					    	syncShelfList();
					    }
					}, 2000);
				}else if(ResponseBase.ResponseErrorCommUnknown==reps.mErrorCode){
					showToastText(NetUtil.NET_TIPS);
				}else{
					new Handler().postDelayed(new Runnable(){
					    public void run() {
					    	syncShelfList();
					    }
					}, 2000);
				}
			}
		}
	};
	/**
	 * Second sync step: fetch server groups and append them to syncDataList.
	 */
	private void syncShelfGroup(){
		GetBookCaseGroupRequest request=new GetBookCaseGroupRequest();
		request.userkey=UserManager.getUserKey();
		request.userid=UserManager.getUserId();
		request.setListener(shelfGroupResponseListener1);
		request.request(getActivity());
	}
	private ResponseListener shelfGroupResponseListener1=new ResponseListener() {

		@Override
		public void onResponseHandle(ResponseBase response) {
			GetBookCaseGroupResponse resp=(GetBookCaseGroupResponse)response;
			if(resp.isSuccess()){
				// syncDataList now holds server books and server groups together; syncShelf uses
				// isShelf() to tell them apart.
				syncDataList.addAll(resp.dataList);
				syncShelf();
			}else{
				if(resp.isKeyUnValid()){
					Util.keyUnVaild(getActivity());
					new Handler().postDelayed(new Runnable(){
					    public void run() {
					    	syncShelfGroup();
					    }
					}, 2000);
				}else if(resp.isEditUserInfo()){
					Util.editUserInfo(getActivity(),response.getErrorDesc());
					new Handler().postDelayed(new Runnable(){
					    public void run() {
					    	syncShelfGroup();
					    }
					}, 2000);
				}else if(ResponseBase.ResponseErrorCommUnknown==resp.mErrorCode){
					showToastText(NetUtil.NET_TIPS);
				}else{
					new Handler().postDelayed(new Runnable(){
					    public void run() {
					    	syncShelfGroup();
					    }
					}, 2000);
				}
			}
		}
	};
	/**
	 * Pushes local data to the server one item per call, in order: groups, then shelf books, then
	 * recommended books. Each success removes index 0 of the list it came from and calls this
	 * again. When all three lists are empty, the stored data is reloaded and the normal logged-in
	 * load starts.
	 */
	private void syncShelf(){
		if((AppData.SHELF_BOOK_LIST.size()>0 || AppData.SHELF_COMMEND_LIST.size()>0 || AppData.SHELF_GROUP_LIST.size()>0)){
			//更新分组ID
			if(AppData.SHELF_GROUP_LIST.size()>0){
				// A local group whose name matches a server group is not created again. It takes
				// the server id, and books that point at its temporary id are moved to that id.
				ShelfModel t=AppData.SHELF_GROUP_LIST.get(0);
				boolean ext=false;
				for(ShelfModel item:syncDataList){
					if(item.isShelf() && item.getShelfGroupName().equalsIgnoreCase(t.getShelfGroupName())){
						t.setShelfGroupID(item.getShelfGroupID());
						ext=true;
						break;
					}
				}
				if(ext){
					for(ShelfModel item:AppData.SHELF_BOOK_LIST){
						if((item.getGroupId()!=null) && (t.getTempid()!=null) 
								&& t.getTempid().equalsIgnoreCase(item.getGroupId())){
							item.setGroupId(t.getShelfGroupID());
						}
					}
					for(ShelfModel item:AppData.SHELF_COMMEND_LIST){
						if((item.getGroupId()!=null) && (t.getTempid()!=null) 
								&& t.getTempid().equalsIgnoreCase(item.getGroupId())){
							item.setGroupId(t.getShelfGroupID());
						}
					}
					// Groups must be resolved before books, so that books are uploaded with server
					// group ids instead of temporary ones.
					AppData.SHELF_GROUP_LIST.remove(0);
					syncShelf();
				}else{
					//同步分组
					syncShelfGroupAdd(t.getShelfGroupName());
				}
			}else if(AppData.SHELF_BOOK_LIST.size()>0){
				// A shelf book already on the server is added again with its local group id, which
				// carries over the local grouping. A new book is added to its group, or without a
				// group when it has none.
				ShelfModel t=AppData.SHELF_BOOK_LIST.get(0);
				ShelfModel t1=null;
				boolean ext=false;
				for(ShelfModel item:syncDataList){
					if(!item.isShelf() && item.getBookId().equalsIgnoreCase(t.getBookId())){
						ext=true;
						t1=item;
						break;
					}
				}
				if(ext){
					//服务器上已有该书籍
					syncShelfGroupAddBook(t.getGroupId(), t1.getBookId());
				}else{
					if((t.getGroupId()!=null) && (t.getGroupId().length()>0)){
						//同步分组书籍
						syncShelfGroupAddBook(t.getGroupId(), t.getBookId());
					}else{
						//同步书籍
						syncShelfAddBook(t.getBookId());
					}
				}
			}else if(AppData.SHELF_COMMEND_LIST.size()>0){
				// Recommended books follow the same rules as shelf books through their own request
				// and listener pair, which pops SHELF_COMMEND_LIST.
				ShelfModel t=AppData.SHELF_COMMEND_LIST.get(0);
				ShelfModel t1=null;
				boolean ext=false;
				for(ShelfModel item:syncDataList){
					if(!item.isShelf() && item.getBookId().equalsIgnoreCase(t.getBookId())){
						ext=true;
						t1=item;
						break;
					}
				}
				if(ext){
					syncShelfGroupAddBookCom(t.getGroupId(), t1.getBookId());
				}else{
					if((t.getGroupId()!=null) && (t.getGroupId().length()>0)){
						//同步分组书籍
						syncShelfGroupAddBookCom(t.getGroupId(), t.getBookId());
					}else{
						//同步书籍
						syncShelfAddBookCom(t.getBookId());
					}
				}
			}
		}else{
			//清除内存缓存并重新加载本地数据
			clearCacheData(false);
			// The in-memory lists are reset and reloaded from preferences. The lists saved in the
			// login handler reappear there, and getUser then replaces them with the server state.
			loadLocale();
			getUser();
		}
	}
	/**
	 * Creates a group on the server by name; the reply carries the new id.
	 */
	private void syncShelfGroupAdd(String val){
		AddBookCaseGroupRequest request=new AddBookCaseGroupRequest();
		request.userkey=UserManager.USER.getUserKey()==null?"":UserManager.USER.getUserKey();
		request.groupname=val;
		request.setListener(shelfGroupResponseListener3);
		request.request(getActivity());
	}
	private ResponseListener shelfGroupResponseListener3=new ResponseListener() {

		@Override
		public void onResponseHandle(ResponseBase response) {
			AddBookCaseGroupResponse resp=(AddBookCaseGroupResponse)response;
			if(resp.isSuccess()){
				// The group being synced is always index 0 of SHELF_GROUP_LIST. Its new server id
				// replaces its temporary id in both book lists before it is popped.
				ShelfModel t=AppData.SHELF_GROUP_LIST.get(0);
				t.setShelfGroupID(resp.groupID);
				for(ShelfModel item:AppData.SHELF_BOOK_LIST){
					if((item.getGroupId()!=null) && (t.getTempid()!=null)
							&& t.getTempid().equalsIgnoreCase(item.getGroupId())){
						item.setGroupId(t.getShelfGroupID());
					}
				}
				for(ShelfModel item:AppData.SHELF_COMMEND_LIST){
					if((item.getGroupId()!=null) && (t.getTempid()!=null)
							&& t.getTempid().equalsIgnoreCase(item.getGroupId())){
						item.setGroupId(t.getShelfGroupID());
					}
				}
				AppData.SHELF_GROUP_LIST.remove(0);
				syncShelf();
			}else{
				
				// Invalid key, user info to edit or an unknown communication error stops the sync;
				// any other failure retries the same group at once.
				if(response.isKeyUnValid()){
					Util.keyUnVaild(getActivity());
				}else if(response.isEditUserInfo()){
					Util.editUserInfo(getActivity(),response.getErrorDesc());
				}else if(ResponseBase.ResponseErrorCommUnknown==response.mErrorCode){
					showToastText(NetUtil.NET_TIPS);
				}else{
					syncShelfGroupAdd(AppData.SHELF_GROUP_LIST.get(0).getShelfGroupName());
				}
			}
		}
	};
	/**
	 * Adds one shelf book to a group on the server as part of the sync.
	 */
	private void syncShelfGroupAddBook(String groupID, String bookID){
		AddBookCaseRequest request=new AddBookCaseRequest();
		request.userkey=UserManager.getUserKey();
		request.groupid=groupID;
		request.bookid=bookID;
		request.setListener(shelfGroupAddResponseListener);
		request.request(getActivity());
	}
	private ResponseListener shelfGroupAddResponseListener =  new ResponseListener() {

		@Override
		public void onResponseHandle(ResponseBase response) {
			AddBookCaseResponse reps=(AddBookCaseResponse)response;
			if(reps.isSuccess()){
				// The book being synced is always index 0 of SHELF_BOOK_LIST, so popping it moves
				// the sync to the next book.
				AppData.SHELF_BOOK_LIST.remove(0);
				syncShelf();
			}else{
				if(reps.isKeyUnValid()){
					Util.keyUnVaild(getActivity());
				}else if(reps.isEditUserInfo()){
					Util.editUserInfo(getActivity(),response.getErrorDesc());
				}else if(ResponseBase.ResponseErrorCommUnknown==reps.mErrorCode){
					showToastText(NetUtil.NET_TIPS);
				}else{
					ShelfModel t=AppData.SHELF_BOOK_LIST.get(0);
					syncShelfGroupAddBook(t.getGroupId(), t.getBookId());
				}
			}
		}
	};
	
	private void syncShelfAddBook(String bookid){
		AddBookCaseRequest request=new AddBookCaseRequest();
		request.userkey=UserManager.getUserKey();
		// The group id is sent as an empty string here, unlike syncShelfGroupAddBook, which sends
		// the book's group.
		request.groupid="";
		request.bookid=bookid;
		request.setListener(syncShelfAddBookResponseListener);
		request.request(getActivity());
	}
	private ResponseListener syncShelfAddBookResponseListener =  new ResponseListener() {

		@Override
		public void onResponseHandle(ResponseBase response) {
			AddBookCaseResponse reps=(AddBookCaseResponse)response;
			if(reps.isSuccess()){
				AppData.SHELF_BOOK_LIST.remove(0);
				syncShelf();
			}else{
				if(reps.isKeyUnValid()){
					Util.keyUnVaild(getActivity());
				}else if(reps.isEditUserInfo()){
					Util.editUserInfo(getActivity(),response.getErrorDesc());
				}else if(ResponseBase.ResponseErrorCommUnknown==reps.mErrorCode){
					showToastText(NetUtil.NET_TIPS);
				}else{
					ShelfModel t=AppData.SHELF_BOOK_LIST.get(0);
					syncShelfAddBook(t.getBookId());
				}
			}
		}
	};
	/**
	 * The recommendation-list counterpart of syncShelfGroupAddBook; its listener pops
	 * SHELF_COMMEND_LIST instead.
	 */
	private void syncShelfGroupAddBookCom(String groupID, String bookID){
		AddBookCaseRequest request=new AddBookCaseRequest();
		request.userkey=UserManager.getUserKey();
		request.groupid=groupID;
		request.bookid=bookID;
		request.setListener(shelfGroupAddResponseListener1);
		request.request(getActivity());
	}
	
	private ResponseListener shelfGroupAddResponseListener1=  new ResponseListener() {

		@Override
		public void onResponseHandle(ResponseBase response) {
			
			AddBookCaseResponse reps=(AddBookCaseResponse)response;
			if(reps.isSuccess()){
				AppData.SHELF_COMMEND_LIST.remove(0);
				syncShelf();
			}else{
				if(reps.isKeyUnValid()){
					Util.keyUnVaild(getActivity());
				}else if(reps.isEditUserInfo()){
					Util.editUserInfo(getActivity(),response.getErrorDesc());
				}else if(ResponseBase.ResponseErrorCommUnknown==reps.mErrorCode){
					showToastText(NetUtil.NET_TIPS);
				}else{
					ShelfModel t=AppData.SHELF_COMMEND_LIST.get(0);
					syncShelfGroupAddBookCom(t.getGroupId(), t.getBookId());
				}
			}
		}
	};
	private void syncShelfAddBookCom(String bookid){
		AddBookCaseRequest request=new AddBookCaseRequest();
		request.userkey=UserManager.getUserKey();
		request.groupid="";
		request.bookid=bookid;
		request.setListener(syncShelfAddBookComResponseListener);
		request.request(getActivity());
	}
	private ResponseListener syncShelfAddBookComResponseListener =  new ResponseListener() {

		@Override
		public void onResponseHandle(ResponseBase response) {
			AddBookCaseResponse reps=(AddBookCaseResponse)response;
			if(reps.isSuccess()){
				AppData.SHELF_COMMEND_LIST.remove(0);
				syncShelf();
			}else{
				if(reps.isKeyUnValid()){
					Util.keyUnVaild(getActivity());
				}else if(reps.isEditUserInfo()){
					Util.editUserInfo(getActivity(),response.getErrorDesc());
				}else if(ResponseBase.ResponseErrorCommUnknown==reps.mErrorCode){
					showToastText(NetUtil.NET_TIPS);
				}else{
					ShelfModel t=AppData.SHELF_COMMEND_LIST.get(0);
					syncShelfAddBookCom(t.getBookId());
				}
			}
		}
	};
	/**
	 * Removes the book from dataList (first top-level match), from SHELF_BOOK_LIST and from
	 * SHELF_COMMEND_LIST, then rebuilds from storage. A book shown only inside a group has no
	 * top-level row, but it is still removed from both lists.
	 */
	private void localRemoveBookCase(String bookid){
		ShelfModel temp=null;
		for(ShelfModel item:dataList){
			if(!item.isShelf() && item.getBookId().equalsIgnoreCase(bookid)){
				temp=item;
				break;	
			}
		}
		if(temp!=null){
			dataList.remove(temp);
		}
		temp=null;
		for(ShelfModel item:AppData.SHELF_BOOK_LIST){
			if(item.getBookId().equalsIgnoreCase(bookid)){
				temp=item;
				break;
			}
		}
		if(temp!=null){
			AppData.SHELF_BOOK_LIST.remove(temp);
		}
		temp=null;
		for(ShelfModel item:AppData.SHELF_COMMEND_LIST){
			if(item.getBookId().equalsIgnoreCase(bookid)){
				temp=item;
				break;
			}
		}
		if(temp!=null){
			AppData.SHELF_COMMEND_LIST.remove(temp);
		}
		localeRefresh();
	}
	private ResponseListener responseListener4=new ResponseListener() {
		
		@Override
		public void onResponseHandle(ResponseBase response) {
			RemoveBookCaseResponse reps=(RemoveBookCaseResponse)response;
			if(reps.isSuccess()){
				// After a server removal the whole list is fetched again, and the spinner shows
				// until shelfListResponseListener stops it.
				swipeRefreshLayout.setRefreshing(true);
				//刷新列表
				isRefresh=true;
				page=0;
				shelfList();
				showToastText("已删除");
			}else{
				if(reps.isKeyUnValid()){
					Util.keyUnVaild(getActivity());
				}else if(reps.isEditUserInfo()){
					Util.editUserInfo(getActivity(),response.getErrorDesc());
				}else if(ResponseBase.ResponseErrorCommUnknown==reps.mErrorCode){
					showToastText(NetUtil.NET_TIPS);
				}
			}
		}
	};
	private void batchRemoveBookCase(String bookid){
		// Logged out, the removal happens at once, the queue is popped and the next step runs in
		// the same call.
		if(Util.hasLogin(getActivity())){
			RemoveBookCaseRequest request=new RemoveBookCaseRequest();
			request.userkey=UserManager.getUserKey();
			request.bookid=bookid;
			request.setListener(responseListener5);
			request.request(getActivity());
		}else{
			localRemoveBookCase(bookid);
			deleteBookCaseTempList.remove(0);
			batchDelete();
		}
		
	}
	private ResponseListener responseListener5 = new ResponseListener() {

		@Override
		public void onResponseHandle(ResponseBase response) {
			RemoveBookCaseResponse reps=(RemoveBookCaseResponse)response;
			if(reps.isSuccess()){
				// Success pops the book and goes on. A failure other than key, user info or
				// network errors runs batchDelete again with the same head, so it retries at once.
				deleteBookCaseTempList.remove(0);
				batchDelete();
			}else{
				if(reps.isKeyUnValid()){
					Util.keyUnVaild(getActivity());
				}else if(reps.isEditUserInfo()){
					Util.editUserInfo(getActivity(),response.getErrorDesc());
				}else if(ResponseBase.ResponseErrorCommUnknown==reps.mErrorCode){
					showToastText(NetUtil.NET_TIPS);
				}else{
					batchDelete();
				}
			}
		}
	};
	private void batchShelfDelete(String groupid){
		if(Util.hasLogin(getActivity())){
			DeleteBookCaseGroupRequest request=new DeleteBookCaseGroupRequest();
			request.userkey=UserManager.getUserKey();
			request.groupid=groupid;
			request.setListener(shelfGroupDeleteResponseListener1);
			request.request(getActivity());
		}else{
			// Logged out, the group is ungrouped locally without a broadcast, and the queue moves
			// on straight away.
			deleteShelfGroupLocale(groupid,false);
			deleteBookCaseGroupTempList.remove(0);
			batchDelete();
		}
		
	}
	private ResponseListener shelfGroupDeleteResponseListener1 = new ResponseListener() {

		@Override
		public void onResponseHandle(ResponseBase response) {
			DeleteBookCaseGroupResponse reps=(DeleteBookCaseGroupResponse)response;
			if(reps.isSuccess()){
				// Same queue rules as responseListener5, applied to the group queue.
				deleteBookCaseGroupTempList.remove(0);
				batchDelete();
			}else{
				if(reps.isKeyUnValid()){
					Util.keyUnVaild(getActivity());
				}else if(reps.isEditUserInfo()){
					Util.editUserInfo(getActivity(),response.getErrorDesc());
				}else if(ResponseBase.ResponseErrorCommUnknown==reps.mErrorCode){
					showToastText(NetUtil.NET_TIPS);
				}else{
					batchDelete();
				}
			}
		}
	};
	private void batchRemoveDialog(){
		ShelfMenuFragmentDialog shelfMenuFragmentDialog=new ShelfMenuFragmentDialog();
		Bundle bundle=new Bundle();
		// ids is empty and callBack is true; the picker reports the chosen group through the
		// shelf.batch.remove broadcast, not through ids.
		bundle.putString("ids", "");
		bundle.putBoolean("callBack", true);
		shelfMenuFragmentDialog.setArguments(bundle);
		shelfMenuFragmentDialog.show(getFragmentManager(), "shelfMenuFragmentDialog");
	}
	private void batchRemove(){
		// The spinner stays on until the queues are empty and groupRefresh reloads the data.
		swipeRefreshLayout.setRefreshing(true);
		//分组移动到分组，书籍移动到分组，书籍移动到书籍
		if(removeBookCaseGroupTempList.size()>0){
    		batchRemoveGroupToGroup(removeBookCaseGroupTempList.get(0).getShelfGroupID(),batchRemoveStr);
    	}else if(removeBookCaseTempList.size()>0){
    		ShelfModel t=removeBookCaseTempList.get(0);
    		// A book with no group id sends "0" as its old group id.
    		batchRemoveBookToGroup(t.getBookId(),batchRemoveStr,(t.getGroupId()!=null && t.getGroupId().length()!=0)?t.getGroupId():"0");
    	}else{
    		batchRemoveStr=null;
    		groupRefresh();
    	}
	}
	//重新建立books groupid
	private void removeShelfGroupLocale(String oldid,String newid){
		for(ShelfModel item:AppData.SHELF_COMMEND_LIST){
			if((item.getGroupId()!=null) && (oldid.equalsIgnoreCase(item.getGroupId()))){
				item.setGroupId(newid);
			}
		}
		for(ShelfModel item:AppData.SHELF_BOOK_LIST){
			if((item.getGroupId()!=null) && (oldid.equalsIgnoreCase(item.getGroupId()))){
				item.setGroupId(newid);
			}
		}
	}
	private void batchRemoveGroupToGroup(String oldgroupid,String newgroupid){
		if(Util.hasLogin(getActivity())){
			MoveBookCaseRequest request=new MoveBookCaseRequest();
			request.userkey=UserManager.getUserKey();
			// Moves a whole group with "0" as the book id, plus the old and new group ids.
			request.bookid="0";
			request.newgroupid=newgroupid;
			request.oldgroupid=oldgroupid;
	        request.setListener(responseListener6);
	        request.request(getActivity());
		}else{
			// Logged out, the books are reassigned in memory, the queue is popped and the next
			// step runs in the same call.
			removeShelfGroupLocale(oldgroupid, newgroupid);
			removeBookCaseGroupTempList.remove(0);
			batchRemove();
		}
		
	}
	//重新建立books groupid
	private void removeShelfBookLocale(String bookid,String groupid){
		for(ShelfModel item:AppData.SHELF_COMMEND_LIST){
			if((item.getBookId()!=null) && (bookid.equalsIgnoreCase(item.getBookId()))){
				item.setGroupId(groupid);
			}
		}
		for(ShelfModel item:AppData.SHELF_BOOK_LIST){
			if((item.getBookId()!=null) && (bookid.equalsIgnoreCase(item.getBookId()))){
				item.setGroupId(groupid);
			}
		}
	}
	private void batchRemoveBookToGroup(String bookid,String newgroupid,String oldgroupid){
		if(Util.hasLogin(getActivity())){
			MoveBookCaseRequest request=new MoveBookCaseRequest();
			request.userkey=UserManager.getUserKey();
			request.bookid=bookid;
			request.newgroupid=newgroupid;
			request.oldgroupid=oldgroupid;
	        request.setListener(responseListener7);
	        request.request(getActivity());
		}else{
			removeShelfBookLocale(bookid,newgroupid);
			removeBookCaseTempList.remove(0);
			batchRemove();
		}
		
	}
	/**
	 * Success pops the group queue and goes on. A failure other than key, user info or network
	 * errors retries the same head at once.
	 */
	private ResponseListener responseListener6 = new ResponseListener() {

		@Override
		public void onResponseHandle(ResponseBase response) {
			MoveBookCaseResponse reps=(MoveBookCaseResponse)response;
			if(reps.isSuccess()){
				//刷新列表
				removeBookCaseGroupTempList.remove(0);
				batchRemove();
			}else{
				if(reps.isKeyUnValid()){
					Util.keyUnVaild(getActivity());
				}else if(reps.isEditUserInfo()){
					Util.editUserInfo(getActivity(),response.getErrorDesc());
				}else if(ResponseBase.ResponseErrorCommUnknown==reps.mErrorCode){
					showToastText(NetUtil.NET_TIPS);
				}else{
					batchRemove();
				}
			}
		}
	};
	
	/**
	 * Same rules as responseListener6, applied to the book move queue.
	 */
	private ResponseListener responseListener7 = new ResponseListener() {

		@Override
		public void onResponseHandle(ResponseBase response) {
			MoveBookCaseResponse reps=(MoveBookCaseResponse)response;
			if(reps.isSuccess()){
						//刷新列表
						removeBookCaseTempList.remove(0);
						batchRemove();
			}else{
				if(reps.isKeyUnValid()){
					Util.keyUnVaild(getActivity());
				}else if(reps.isEditUserInfo()){
					Util.editUserInfo(getActivity(),response.getErrorDesc());
				}else if(ResponseBase.ResponseErrorCommUnknown==reps.mErrorCode){
					showToastText(NetUtil.NET_TIPS);
				}else{
					batchRemove();
				}
			}
		}
	};
	@Override
	public void onResume() {
		super.onResume();
	}
	private void addAds(){
		final View adsHeader=LayoutInflater.from(getActivity()).
				inflate(R.layout.ads_common_header, null, false);
		ImageButton ivHeader=(ImageButton) adsHeader.findViewById(R.id.ads_common_iv);
		// The header is added even without an ad, so the list always has one header row.
		final AdviceModel am=UserManager.getHeaderAdsUrl(getActivity());
		if(am!=null){
			ImageLoader.getInstance().displayImage(am.getImg(), ivHeader, Util
					.getDisplayImageOptionsAds());
			ivHeader.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					// A book ad opens the detail screen with a BooksModel whose id is the ad's url
					// value; any other ad opens its url through ACTION_VIEW.
					if(am.isBook()){
						Intent intent=new Intent(getActivity(),BookDetailActivity.class);
						BooksModel book=new BooksModel();
						book.setBookId(am.getUrl());
						intent.putExtra("book", book);
						startActivity(intent);
					}else{
						Uri uri = Uri.parse(am.getUrl());
						Intent it = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(it);
					}
				}
			});
		}
		swipeMenuListView.addHeaderView(adsHeader);
	}

	/**
	 * Queue of recommended books still to be uploaded to the logged-in user's shelf.
	 */
	private ArrayList<ShelfModel> commodToShlefList;
	private void commondToShelf(){
		// Only for logged-in users. The queue is a copy, so uploading does not change
		// SHELF_COMMEND_LIST.
		if(Util.hasLogin(getActivity())){
			if(commodToShlefList==null){
				commodToShlefList=new ArrayList<ShelfModel>();
			}else{
				commodToShlefList.clear();
			}
			
			commodToShlefList.addAll(AppData.SHELF_COMMEND_LIST);
			if(commodToShlefList.size()>0){
				addCommondsToShelf();
			}
		}
	}
	private void addCommondsToShelf(){
		// Uploads the head of the queue with an empty group id.
		AddBookCaseRequest request = new AddBookCaseRequest();
		request.userkey = UserManager.getUserKey();
		request.groupid="";
		request.bookid=commodToShlefList.get(0).getBookId();
		request.setListener(addCommondsToShelfResponseListener);
		request.request(getActivity());
	}
	private ResponseListener addCommondsToShelfResponseListener = new ResponseListener() {
		
		@Override
		public void onResponseHandle(ResponseBase response) {
			AddBookCaseResponse reps=  (AddBookCaseResponse)response;
			// Success or an ordinary failure both drop the head and upload the next. Invalid key,
			// user info to edit or an unknown network error stops the queue and leaves the rest
			// unsent.
			if(reps.isSuccess()){
				if(commodToShlefList.size()>0){
					commodToShlefList.remove(0);
				}
				
				if(commodToShlefList.size()>0){
					addCommondsToShelf();
				}
			}else{
				if(reps.isKeyUnValid()){
					Util.keyUnVaild(getActivity());
				}else if(reps.isEditUserInfo()){
					Util.editUserInfo(getActivity(),response.getErrorDesc());
				}else if(ResponseBase.ResponseErrorCommUnknown==reps.mErrorCode){
					showToastText(NetUtil.NET_TIPS);
				}else{
					if(commodToShlefList.size()>0){
						commodToShlefList.remove(0);
					}
					
					if(commodToShlefList.size()>0){
						addCommondsToShelf();
					}
				}
			}
		}
	};
	/**
	 * Redraws the rows from the current dataList without reloading anything.
	 */
	public void notifyDataSetChanged(){
		shelfBookSwipeAdapter.notifyDataSetChanged();
	}
}
