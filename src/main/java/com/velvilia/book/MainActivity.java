/*
 * Hosts the app's five-tab home screen and a background queue that downloads whole books one at a
 * time. Footer clicks restyle the tab icons and titles, then swap lazily created fragments in one
 * container by showing one and hiding the rest. A "down.start" broadcast puts a book on the shelf
 * and in the static queue dataList; if the queue is idle, the head becomes bookDown and the chain
 * runs handleDownChapters, then the chapter-list request, then downAction, which loops on
 * chapter-content requests until every chapter file exists and then moves to the next book. The
 * queue fields, the pending chapter list and the isDownLoad flag are shared by the receiver and
 * the response listeners. At startup the installed version is checked against server bounds and an
 * update dialog may be shown.
 */
package com.velvilia.book;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.book.myks.R;
import com.google.gson.Gson;
import com.velvilia.book.dialog.BaseDialogFragment;
import com.velvilia.book.dialog.TipsFragmentDialog;
import com.velvilia.book.dialog.TipsSingleFragmentDialog;
import com.velvilia.book.fragment.AccountFragment;
import com.velvilia.book.fragment.BaseFragment;
import com.velvilia.book.fragment.BookListFragment;
import com.velvilia.book.fragment.CommunityFragment;
import com.velvilia.book.fragment.RecommendFragment;
import com.velvilia.book.fragment.ShelfFragment;
import com.velvilia.book.manager.UserManager;
import com.velvilia.book.model.BooksChapterModel;
import com.velvilia.book.model.BooksModel;
import com.velvilia.book.model.ShelfModel;
import com.velvilia.book.transport.AddBookCaseRequest;
import com.velvilia.book.transport.AddBookCaseResponse;
import com.velvilia.book.transport.GetBookChapterRequest;
import com.velvilia.book.transport.GetBookChapterResponse;
import com.velvilia.book.transport.GetChapterListRequest;
import com.velvilia.book.transport.GetChapterListResponse;
import com.velvilia.book.transport.ResponseBase;
import com.velvilia.book.transport.ResponseListener;
import com.velvilia.book.util.Consts;
import com.velvilia.book.util.Util;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Activity for the tab footer, the per-tab fragments and the download queue, whose state lives
 * only in the fields below and is advanced by broadcast and network callbacks.
 */
public class MainActivity extends SystemBarActivity{

    /**
     * Footer tab containers in tab order 0 to 4: shelf, recommend, book list, community, account;
     * the same order is used by _index and switchFragment.
     */
    private RelativeLayout _shelfTab;
    private RelativeLayout _recomTab;
    private RelativeLayout _listTab;
    private RelativeLayout _commuTab;
    private RelativeLayout _accountTab;
    /**
     * Footer icons: the selected tab gets its drawable ending in "2", every other tab gets the one
     * ending in "1".
     */
    private ImageView _shelfImageView;
    private ImageView _recomImageView;
    private ImageView _listImageView;
    private ImageView _commuImageView;
    private ImageView _accountImageView;
    /**
     * Footer titles, switched between the selected and normal title colours together with the
     * icons.
     */
    private TextView _shelfTextView;
    private TextView _recomTextView;
    private TextView _listTextView;
    private TextView _commuTextView;
    private TextView _accountTextView;
	/**
	 * Index of the tab shown now, set by switchFragment; each click handler compares against it so
	 * tapping the current tab does nothing.
	 */
	private int _index;
	
    /**
     * Created on first show and then kept; switching tabs only hides them, so their views and
     * state survive.
     */
    private BaseFragment shelfFragment;
    private BaseFragment recomFragment;
    private BaseFragment listFragment;
    private BaseFragment commuFragment;
    private BaseFragment accountFragment;
    
    /**
     * Download queue; element 0 is always the book being fetched while isDownLoad is true. It is
     * static and is replaced with a new empty list by InitData on each onCreate.
     */
    public static ArrayList<BooksModel> dataList;
    /**
     * Full chapter list of the current book, kept intact while chaptersList shrinks, so it gives
     * the total and the position for progress broadcasts.
     */
    private ArrayList<BooksChapterModel> chaptersBkList;
    /**
     * Chapters of the current book still to fetch; downAction removes the ones already on disk and
     * responseListener8 removes each one it saves.
     */
    private ArrayList<BooksChapterModel> chaptersList;
    /**
     * Id of the chapter flagged "reading" in the saved chapters.txt, reapplied to the fresh list
     * so rewriting that file keeps the flag.
     */
    private String readingChapter;
    /**
     * True while a download chain is running; stops a second "down.start" from starting a parallel
     * chain.
     */
    private boolean isDownLoad;
    public static BooksModel bookDown;
    private BooksChapterModel bookCurrChapter;
    /**
     * One receiver registered for two filters; a single unregisterReceiver call removes both
     * registrations.
     */
    private BroadcastReceiver broadcastReceiver;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		initView();
		InitData();
		setListener();
		initRegisterBroadcast();
		appUpdate();
		getScreenWidth();
	}
	
    private void initView(){
        initFooter();
    }
    
    /**
     * Only looks up the views and shows the shelf tab; shelfClick is not called, so the footer's
     * first look comes from the layout.
     */
    private void initFooter(){
        _shelfTab = (RelativeLayout)findViewById(R.id.tab_footer_shelf);
        _recomTab = (RelativeLayout)findViewById(R.id.tab_footer_recommend);
        _listTab = (RelativeLayout)findViewById(R.id.tab_footer_book_list);
        _commuTab = (RelativeLayout)findViewById(R.id.tab_footer_community);
        _accountTab = (RelativeLayout)findViewById(R.id.tab_footer_account);
        _shelfImageView = (ImageView)findViewById(R.id.iv_footer_shelf);
        _recomImageView = (ImageView)findViewById(R.id.iv_footer_recommend);
        _listImageView = (ImageView)findViewById(R.id.iv_footer_book_list);
        _commuImageView = (ImageView)findViewById(R.id.iv_footer_community);
        _accountImageView = (ImageView)findViewById(R.id.iv_footer_account);
        _shelfTextView = (TextView)findViewById(R.id.tv_footer_shelf);
        _recomTextView = (TextView)findViewById(R.id.tv_footer_recommend);
        _listTextView = (TextView)findViewById(R.id.tv_footer_book_list);
        _commuTextView = (TextView)findViewById(R.id.tv_footer_community);
        _accountTextView = (TextView)findViewById(R.id.tv_footer_account);
        // Sets _index to 0 so a tap on the shelf tab right after start is ignored.
        switchFragment(0);
    }
    
    /**
     * Each listener acts only if its tab is not the current _index and its view is not selected,
     * then restyles the footer before swapping the fragment.
     */
    private void setListener(){
        _shelfTab.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(_index != 0){
					if(!v.isSelected()){
						shelfClick();
						switchFragment(0);
					}
				}
			}
		});
        _recomTab.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(_index != 1){
                    if(!v.isSelected()){
	                     recomClick();
	                     switchFragment(1);
                    }
				}
			}
		});
        _listTab.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(_index != 2){
                    if(!v.isSelected()){
	                     listClick();
	                     switchFragment(2);
                    }
				}
			}
		});
        _commuTab.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(_index != 3){
                    if(!v.isSelected()){
	                     commuClick();
	                     switchFragment(3);
                    }
				}
			}
		});
        _accountTab.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(_index != 4){
                    if(!v.isSelected()){
	                     accountClick();
	                     switchFragment(4);
                    }
				}
			}
		});
    }
    
    /**
     * Marks the shelf tab as selected and resets the other four; the next four methods do the same
     * for their own tab.
     */
    private void shelfClick(){
        _shelfImageView.setImageDrawable(getResources().getDrawable(R.drawable.btn_shujia2));
        _recomImageView.setImageDrawable(getResources().getDrawable(R.drawable.btn_jingxuantuijian1));
        _listImageView.setImageDrawable(getResources().getDrawable(R.drawable.btn_zhutishudan1));
        _commuImageView.setImageDrawable(getResources().getDrawable(R.drawable.btn_shuyoushequ1));
        _accountImageView.setImageDrawable(getResources().getDrawable(R.drawable.btn_zhanghu1));
        _shelfTextView.setTextColor(getResources().getColor(R.color.tab_selected_title_color));
        _recomTextView.setTextColor(getResources().getColor(R.color.tab_normal_title_color));
        _listTextView.setTextColor(getResources().getColor(R.color.tab_normal_title_color));
        _commuTextView.setTextColor(getResources().getColor(R.color.tab_normal_title_color));
        _accountTextView.setTextColor(getResources().getColor(R.color.tab_normal_title_color));
    }
    
    private void recomClick(){
    	_shelfImageView.setImageDrawable(getResources().getDrawable(R.drawable.btn_shujia1));
        _recomImageView.setImageDrawable(getResources().getDrawable(R.drawable.btn_jingxuantuijian2));
        _listImageView.setImageDrawable(getResources().getDrawable(R.drawable.btn_zhutishudan1));
        _commuImageView.setImageDrawable(getResources().getDrawable(R.drawable.btn_shuyoushequ1));
        _accountImageView.setImageDrawable(getResources().getDrawable(R.drawable.btn_zhanghu1));
        _shelfTextView.setTextColor(getResources().getColor(R.color.tab_normal_title_color));
        _recomTextView.setTextColor(getResources().getColor(R.color.tab_selected_title_color));
        _listTextView.setTextColor(getResources().getColor(R.color.tab_normal_title_color));
        _commuTextView.setTextColor(getResources().getColor(R.color.tab_normal_title_color));
        _accountTextView.setTextColor(getResources().getColor(R.color.tab_normal_title_color));
    }
    
    private void listClick(){
        _shelfImageView.setImageDrawable(getResources().getDrawable(R.drawable.btn_shujia1));
        _recomImageView.setImageDrawable(getResources().getDrawable(R.drawable.btn_jingxuantuijian1));
        _listImageView.setImageDrawable(getResources().getDrawable(R.drawable.btn_zhutishudan2));
        _commuImageView.setImageDrawable(getResources().getDrawable(R.drawable.btn_shuyoushequ1));
        _accountImageView.setImageDrawable(getResources().getDrawable(R.drawable.btn_zhanghu1));
        _shelfTextView.setTextColor(getResources().getColor(R.color.tab_normal_title_color));
        _recomTextView.setTextColor(getResources().getColor(R.color.tab_normal_title_color));
        _listTextView.setTextColor(getResources().getColor(R.color.tab_selected_title_color));
        _commuTextView.setTextColor(getResources().getColor(R.color.tab_normal_title_color));
        _accountTextView.setTextColor(getResources().getColor(R.color.tab_normal_title_color));
    }
    
    private void commuClick(){
        _shelfImageView.setImageDrawable(getResources().getDrawable(R.drawable.btn_shujia1));
        _recomImageView.setImageDrawable(getResources().getDrawable(R.drawable.btn_jingxuantuijian1));
        _listImageView.setImageDrawable(getResources().getDrawable(R.drawable.btn_zhutishudan1));
        _commuImageView.setImageDrawable(getResources().getDrawable(R.drawable.btn_shuyoushequ2));
        _accountImageView.setImageDrawable(getResources().getDrawable(R.drawable.btn_zhanghu1));
        _shelfTextView.setTextColor(getResources().getColor(R.color.tab_normal_title_color));
        _recomTextView.setTextColor(getResources().getColor(R.color.tab_normal_title_color));
        _listTextView.setTextColor(getResources().getColor(R.color.tab_normal_title_color));
        _commuTextView.setTextColor(getResources().getColor(R.color.tab_selected_title_color));
        _accountTextView.setTextColor(getResources().getColor(R.color.tab_normal_title_color));
    }
    
    private void accountClick(){
        _shelfImageView.setImageDrawable(getResources().getDrawable(R.drawable.btn_shujia1));
        _recomImageView.setImageDrawable(getResources().getDrawable(R.drawable.btn_jingxuantuijian1));
        _listImageView.setImageDrawable(getResources().getDrawable(R.drawable.btn_zhutishudan1));
        _commuImageView.setImageDrawable(getResources().getDrawable(R.drawable.btn_shuyoushequ1));
        _accountImageView.setImageDrawable(getResources().getDrawable(R.drawable.btn_zhanghu2));
        _shelfTextView.setTextColor(getResources().getColor(R.color.tab_normal_title_color));
        _recomTextView.setTextColor(getResources().getColor(R.color.tab_normal_title_color));
        _listTextView.setTextColor(getResources().getColor(R.color.tab_normal_title_color));
        _commuTextView.setTextColor(getResources().getColor(R.color.tab_normal_title_color));
        _accountTextView.setTextColor(getResources().getColor(R.color.tab_selected_title_color));
    }
    
    /**
     * _index is stored before the fragment is shown; an index outside 0 to 4 changes _index but
     * shows nothing.
     */
    private void switchFragment(int index) {
    	_index = index;
        switch (index) {
            case 0:
                showShelfFragment();
                break;
            case 1:
                showRecomFragment();
                break;
            case 2:
                showListFragment();
                break;
            case 3:
                showCommuFragment();
                break;
            case 4:
                showAccountFragment();
                break;
        }
    }
    
    /**
     * Uses one transaction: add into fragment_container on first use, show on later uses, and hide
     * each other fragment that was ever created. commitAllowingStateLoss lets a switch after state
     * saving go through instead of throwing, though the change may be lost if the activity is
     * restored.
     */
    private void showShelfFragment() {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();

        if (shelfFragment == null) {
            shelfFragment = new ShelfFragment();
        }

        if (shelfFragment.isAdded()) {
            fragmentTransaction.show(shelfFragment);
        } else {
            fragmentTransaction.add(R.id.fragment_container, shelfFragment); 
        }
        if (recomFragment != null)
            fragmentTransaction.hide(recomFragment);
        if (listFragment != null)
            fragmentTransaction.hide(listFragment);
        if (commuFragment != null)
            fragmentTransaction.hide(commuFragment);
        if (accountFragment != null)
            fragmentTransaction.hide(accountFragment);
        fragmentTransaction.commitAllowingStateLoss();
    }
    
    /**
     * Same add-or-show-then-hide-others transaction as the shelf tab, for the recommend fragment.
     */
    private void showRecomFragment() {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();

        if (recomFragment == null) {
            recomFragment = new RecommendFragment();
        }

        if (recomFragment.isAdded()) {
            fragmentTransaction.show(recomFragment);
        } else {
            fragmentTransaction.add(R.id.fragment_container, recomFragment);
        }
        if (shelfFragment != null)
            fragmentTransaction.hide(shelfFragment);
        if (listFragment != null)
            fragmentTransaction.hide(listFragment);
        if (commuFragment != null)
            fragmentTransaction.hide(commuFragment);
        if (accountFragment != null)
            fragmentTransaction.hide(accountFragment);
        fragmentTransaction.commitAllowingStateLoss();
    }
    
    /**
     * Same transaction pattern for the book-list fragment.
     */
    private void showListFragment() {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();

        if (listFragment == null) {
            listFragment = new BookListFragment();
        }

        if (listFragment.isAdded()) {
            fragmentTransaction.show(listFragment);
        } else {
            fragmentTransaction.add(R.id.fragment_container, listFragment);
        }
        if (recomFragment != null)
            fragmentTransaction.hide(recomFragment);
        if (commuFragment != null)
            fragmentTransaction.hide(commuFragment);
        if (shelfFragment != null)
            fragmentTransaction.hide(shelfFragment);
        if (accountFragment != null)
            fragmentTransaction.hide(accountFragment);
        fragmentTransaction.commitAllowingStateLoss();
    }
    
    /**
     * Same transaction pattern for the community fragment, with one extra step when it is
     * re-shown.
     */
    private void showCommuFragment() {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();

        if (commuFragment == null) {
            commuFragment = new CommunityFragment();
        }

        // Only a fragment that is already added gets shelfList() called on it; on the first add
        // this call is skipped.
        if (commuFragment.isAdded()) {
            fragmentTransaction.show(commuFragment);
            ((CommunityFragment)commuFragment).shelfList();
        } else {
            fragmentTransaction.add(R.id.fragment_container, commuFragment);
        }
        if (recomFragment != null)
            fragmentTransaction.hide(recomFragment);
        if (listFragment != null)
            fragmentTransaction.hide(listFragment);
        if (shelfFragment != null)
            fragmentTransaction.hide(shelfFragment);
        if (accountFragment != null)
            fragmentTransaction.hide(accountFragment);
        fragmentTransaction.commitAllowingStateLoss();
    }
    
    /**
     * Same transaction pattern for the account fragment.
     */
    private void showAccountFragment() {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();

        if (accountFragment == null) {
            accountFragment = new AccountFragment();
        }

        if (accountFragment.isAdded()) {
            fragmentTransaction.show(accountFragment);
        } else {
            fragmentTransaction.add(R.id.fragment_container, accountFragment);
        }
        if (recomFragment != null)
            fragmentTransaction.hide(recomFragment);
        if (listFragment != null)
            fragmentTransaction.hide(listFragment);
        if (commuFragment != null)
            fragmentTransaction.hide(commuFragment);
        if (shelfFragment != null)
            fragmentTransaction.hide(shelfFragment); 
        fragmentTransaction.commitAllowingStateLoss();
    }
    
    /**
     * Because dataList is static, creating a new list here drops any queue left by an earlier
     * instance. The user's sex, key and id are copied from AppData into UserManager.USER while
     * holding its lock.
     */
    private void InitData(){
    	dataList = new ArrayList<BooksModel>();
    	chaptersList = new ArrayList<BooksChapterModel>();
    	chaptersBkList = new ArrayList<BooksChapterModel>();
    	synchronized(UserManager.USER){
	    	UserManager.USER.setSex(AppData.sex(this));
			UserManager.USER.setUserKey(AppData.UserKey(this));
			UserManager.USER.setUserID(AppData.userID(this));
    	}
    }
    
    private void initRegisterBroadcast(){
    	broadcastReceiver = new BroadcastReceiver() {
			
			@Override
			public void onReceive(Context context, Intent intent) {
				// Request to download a book, sent as a parcelable "book" extra.
				if(intent.getAction().equalsIgnoreCase("com.velvilia.book.down.start")){
					BooksModel bm = intent.getParcelableExtra("book");
					// Check, by case-insensitive book id, whether the shelf already has the book;
					// only a missing book is added.
					boolean ext = false;
					for(BooksModel item : AppData.SHELF_BOOK_LIST){
						if(item.getBookId().equalsIgnoreCase(bm.getBookId())){
							ext = true;
							break;
						}
					}
					if(!ext){
						// Without login the shelf entry is built locally from the book's fields;
						// with login the server is asked to add it and the shelf broadcast is sent
						// only when that succeeds.
						if(!Util.hasLogin(MainActivity.this)){
							ShelfModel sbm = new ShelfModel();
			        		sbm.setBookId(bm.getBookId());
			        		sbm.setBookName(bm.getBookName());
			        		sbm.setBookImage(bm.getBookImage());
			        		sbm.setAuthor(bm.getAuthor());
			        		sbm.setScore(bm.getScore());
			        		sbm.setScorecount(bm.getScorecount());
			        		sbm.setRetention(bm.getRetention());
			        		sbm.setUserCount(bm.getUserCount());
			        		sbm.setChapterCount(bm.getChapterCount());
			        		sbm.setDescription(bm.getDescription());
			        		sbm.setSortId(bm.getSortId());
			        		sbm.setSortName(bm.getSortName());
			        		sbm.setUpdateTime(bm.getUpdateTime());
			        		sbm.setLastChapterName(bm.getLastChapterName());
			        		sbm.setGroupName(bm.getGroupName());
			        		sbm.setGroupId(bm.getGroupId());
			        		
			        		boolean isFound = false;
			        		for(ShelfModel tempShelf : AppData.SHELF_BOOK_LIST){
			        			if(tempShelf.getBookId().compareToIgnoreCase(sbm.getBookId()) == 0){
			        				isFound = true;
			        				break;
			        			}
			        		}
			        		// Also checks the recommended shelf list, so a book shown there is not
			        		// added a second time to the user's list.
			        		if(!isFound){
			        			for(ShelfModel tempShelf : AppData.SHELF_COMMEND_LIST){
			        				if(tempShelf.getBookId().compareToIgnoreCase(sbm.getBookId()) == 0){
			        					isFound = true;
			        					break;
			        				}
			        			}
			        		}
			        		if(!isFound){
			        			AppData.SHELF_BOOK_LIST.add(sbm);
			        			sendBroadcast(new Intent("com.velvilia.book.shelf.add"));
			        		}
						}else{
							shelfAddBook(bm);
						}
					}
					
					// Queue de-duplication by book id: a repeated request for a queued book is
					// ignored.
					ext = false;
					for(BooksModel bm1 : dataList){
						if(bm.getBookId().equalsIgnoreCase(bm1.getBookId())){
							ext = true;
							break;
						}
					}
					if(!ext)
						dataList.add(bm);
					
					// Starts the chain only when idle; otherwise the book waits and downAction or
					// downNextBook reaches it after the books ahead of it.
					if(!isDownLoad){
						isDownLoad = true;
						bookDown = dataList.get(0);
						if(shelfFragment != null)
							((ShelfFragment)shelfFragment).notifyDataSetChanged();
						handleDownChapters();
					}
				}else if(intent.getAction().equalsIgnoreCase("com.velvilia.book.down.end")){
					BooksModel bm = intent.getParcelableExtra("book");
					if(bookDown != null && bm.getBookId().equalsIgnoreCase(bookDown.getBookId())){
						chaptersList.clear();
						dataList.remove(bm);
						bookDown = null;
					}else{
						BooksModel temp = null;
						for(BooksModel cm : dataList){
							if(cm.getBookId().equalsIgnoreCase(bm.getBookId())){
								temp = cm;
								break;
							}
						}
						if(temp != null)
							dataList.remove(temp);
					}
					// An empty queue marks the chain idle, so the next "down.start" starts a new
					// one.
					if(dataList.size() == 0)
						isDownLoad = false;
				}else if(intent.getAction().equalsIgnoreCase("android.intent.action.DOWNLOAD_COMPLETE")){
					File file = new File(Consts.BOOKS_DOWNLOADPATH, "book.apk");
					if(file.exists()){
						String path = String.format("file://%s", file.getAbsolutePath());
						Intent apkIntent = new Intent();
						apkIntent.setAction(Intent.ACTION_VIEW);
						apkIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						apkIntent.setDataAndType(Uri.parse(path), "application/vnd.android.package-archive");
						startActivity(apkIntent);
					}
				}
			}
		};
		// The two download actions are registered with a broadcast permission, so only senders
		// holding it reach the receiver; DOWNLOAD_COMPLETE is registered without one.
		IntentFilter intentFilter = new IntentFilter("com.velvilia.book.down.start");
		intentFilter.addAction("com.velvilia.book.down.end");
		registerReceiver(broadcastReceiver, intentFilter, "com.book.myks.permission.DOWN", null);
		registerReceiver(broadcastReceiver, new IntentFilter("android.intent.action.DOWNLOAD_COMPLETE"));
    }
    
    @Override
	protected void onDestroy() {
		super.onDestroy();
		if(broadcastReceiver != null){
			try {
				unregisterReceiver(broadcastReceiver);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
    /**
     * chapters.txt holds a JSON array of objects with "reading" and "chapterid"; the first object
     * with reading true gives readingChapter. A missing file leaves it null, and a parse error or
     * a missing key stops the scan, also leaving it null unless it was already found.
     */
    private void handleDownChapters(){
    	readingChapter = null;
    	String bookPath = Consts.BOOKS_CONFIGPATH + bookDown.getBookId() + "/" + "chapters.txt";
    	try {
    		if(Util.isFileExt(bookPath)){
				String json = Util.readTxtFile(bookPath);
				JSONArray ja = new JSONArray(json);
				for (int i = 0; i < ja.length(); i++) {
					JSONObject jo = ja.getJSONObject(i);
					boolean isReading = jo.getBoolean("reading");
					if(isReading){
						readingChapter = jo.getString("chapterid");
						break;
					}
				}
    		}
		} catch (Exception e) {
			e.printStackTrace();
		}
    	// The full list is cleared here and refilled only after a successful list response.
    	chaptersBkList.clear();
    	getBookChapterLists();
    }
    
    /**
     * Needs bookDown to be non-null; the answer arrives in responseListener7.
     */
    private void getBookChapterLists(){
    	GetChapterListRequest request = new GetChapterListRequest();
    	request.userkey = UserManager.getUserKey();
    	request.bookid = bookDown.getBookId();
    	request.setListener(responseListener7);
    	request.request(this);
    }
    
    /**
     * Handles the chapter list. On success, while the book is still current, it replaces the
     * pending list, reapplies the reading flag, saves the list, copies it to chaptersBkList,
     * broadcasts the chapter count and calls downAction. If the book was cancelled, it moves to
     * the next book.
     */
    private ResponseListener responseListener7 = new ResponseListener() {

        @Override
        public void onResponseHandle(ResponseBase response) {
            GetChapterListResponse reps = (GetChapterListResponse) response;
     
            if (reps.isSuccess()) {
            	if(bookDown != null){
            		chaptersList.clear();
            		chaptersList.addAll(reps.chapterList);
            		
            		if(readingChapter != null){
                    	for(BooksChapterModel bcm : chaptersList){
                    		if(bcm.getChapterid().equalsIgnoreCase(readingChapter)){
                    			bcm.setReading(true);
                    			break;
                    		}
                    	}
                    }
            		
                    // An empty list is requested again at once, with no delay, until chapters
                    // arrive.
                    if(chaptersList.size() > 0){
                    	String bookPath = Consts.BOOKS_CONFIGPATH + bookDown.getBookId() + "/" + "chapters.txt";
                        try {
							// The book folder is created before writing so contentToTxt has a
							// folder to write into.
							File file = new File(Consts.BOOKS_CONFIGPATH+bookDown.getBookId());
							if(!file.exists()){
								file.mkdirs();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
                    	Util.contentToTxt(bookPath, new Gson().toJson(chaptersList));
                    	
                    	chaptersBkList.addAll(chaptersList);
                    	
                		Intent intent = new Intent("com.velvilia.book.down.chapters");
            			intent.putExtra("chapters", chaptersList.size());
            			intent.putExtra("book", bookDown);
            			sendBroadcast(intent);
                    	
                    	downAction();
                    }else if(chaptersList.size() <= 0){
                    	getBookChapterLists();
                    }
            	}else{
                    downNextBook();
            	}
            } else {
            	// Failures are retried after 2000 ms, or skipped to the next book if the book was
            	// cancelled meanwhile. When the key is invalid or user info must be edited,
            	// nothing is scheduled, so the chain stops with isDownLoad still true.
            	if(!reps.isKeyUnValid() && !reps.isEditUserInfo()){
            		new Handler().postDelayed(new Runnable() {
     					
     					@Override
     					public void run() {
     						if(bookDown != null)
     							getBookChapterLists();
     						else
     							downNextBook();
     					}
     				}, 2000);
            	}
            }
        }
    };
    
    /**
     * Needs bookDown and bookCurrChapter to be non-null; refresh is always 1 and the answer
     * arrives in responseListener8.
     */
    private void getBookChapterContent(){
    	GetBookChapterRequest request = new GetBookChapterRequest();
    	request.userkey = UserManager.getUserKey();
    	request.bookid = bookDown.getBookId();
    	request.chapterid = bookCurrChapter.getChapterid();
    	request.chapterurl = bookCurrChapter.getChapterurl();
    	request.refresh = 1;
    	request.setListener(responseListener8);
    	request.request(this);
    }
    
    /**
     * Handles one chapter's content: it broadcasts progress, writes the text and info files, drops
     * the chapter from the pending list, and then either continues or finishes the book.
     */
    private ResponseListener responseListener8 = new ResponseListener() {

        @Override
        public void onResponseHandle(ResponseBase response) {
            GetBookChapterResponse reps = (GetBookChapterResponse) response;
     
            if (reps.isSuccess()) {
            	if(bookDown != null && bookCurrChapter != null){
	            	// bookCurrChapter came from chaptersList, whose elements were copied into
	            	// chaptersBkList, so indexOf finds the same object. Example: the third of 10
	            	// chapters sends chaptersCurr 3 and chapters 10.
	            	int size = chaptersBkList.size();
	            	int index = chaptersBkList.indexOf(bookCurrChapter);
	            	Intent intent = new Intent("com.velvilia.book.down.doing");
	    			intent.putExtra("chaptersCurr", index+1);
	    			intent.putExtra("chapters", size);
	    			intent.putExtra("book", bookDown);
	    			sendBroadcast(intent);
	            	
	            	String bookPath = Util.readerBookChapertPath(bookDown.getBookId(), bookCurrChapter.getChapterid());		
	            	String chapterPath = Util.readerBookChaperInfoPath(bookDown.getBookId(), bookCurrChapter.getChapterid());
	            	// CRLF line breaks are stored as "<br/>"; the chapter info goes to its own
	            	// file.
	            	Util.contentToTxt(bookPath, reps.chaptercontent.replace("\r\n", "<br/>"));
	            	Util.contentToTxt(chapterPath, reps.chapterinfo);
	            	
	            	BooksChapterModel tepm = null;
	            	for(BooksChapterModel bcm : chaptersList){
	            		if(bcm.getChapterid().equalsIgnoreCase(bookCurrChapter.getChapterid())){
	            			tepm = bcm;
	            			break;
	            		}
	            	}
	            			
	            	if(tepm != null)
	            		chaptersList.remove(tepm);
	            		
		            // After the removal, downAction skips chapters already on disk and fetches the
		            // next missing one.
		            if(chaptersList.size() > 0){
		            	downAction();
		            }else{
		            	downNextBook();
		            }
            	}else{
            		downNextBook();
            	}
            } else {
            	// Retry after 2000 ms with the same chapter. If the book is still set but the
            	// chapter was cleared, nothing more happens.
            	if(!reps.isKeyUnValid() && !reps.isEditUserInfo()){
            		new Handler().postDelayed(new Runnable() {
     					
     					@Override
     					public void run() {
     						if(bookDown != null && bookCurrChapter != null)
     							getBookChapterContent();
     						else if(bookDown == null)
     							downNextBook();
     					}
     				}, 2000);
            	}
            }
        }
    };
    
    /**
     * Drops the queue head, clears the current book and chapter, then starts the new head or marks
     * the chain idle.
     */
    private void downNextBook(){
    	if(dataList.size() > 0)
    		dataList.remove(0);
    	bookDown = null;
    	bookCurrChapter = null;
    	if(dataList.size() > 0){
    		bookDown = dataList.get(0);
    		handleDownChapters();
    	}else{
    		isDownLoad = false;
    	}
    }
    
    /**
     * Walks the pending chapters in order. Chapters whose text and info files both exist are
     * collected and removed, and the walk stops at the first missing one, which then becomes the
     * fetch target. Example: pending [c1,c2,c3] with only c1 on disk leaves [c2,c3] and fetches
     * c2. If nothing is missing, the book is finished. A chapter whose file check throws is
     * neither counted as missing nor removed.
     */
    private void downAction(){
    	boolean ext = false;
    	ArrayList<BooksChapterModel> temp = new ArrayList<BooksChapterModel>();
    	for(BooksChapterModel bcm : chaptersList){
    		String bookPath = Util.readerBookChapertPath(bookDown.getBookId(), bcm.getChapterid());		
        	String chapterPath = Util.readerBookChaperInfoPath(bookDown.getBookId(), bcm.getChapterid());
        	try {
				if(!Util.isFileExt(bookPath) || !Util.isFileExt(chapterPath)){
					ext = true;
					break;
				}else{
					temp.add(bcm);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
    	}
    	chaptersList.removeAll(temp);
    	if(!ext){
    		// A finished book reports full progress, total out of total, before it leaves the
    		// queue.
    		Intent intent = new Intent("com.velvilia.book.down.doing");
			intent.putExtra("chaptersCurr", chaptersBkList.size());
			intent.putExtra("chapters", chaptersBkList.size());
			intent.putExtra("book", bookDown);
			sendBroadcast(intent);
    		
	    	dataList.remove(0);
	    	bookDown = null;
	    	bookCurrChapter = null;
	    	if(dataList.size() <= 0){
	    		isDownLoad = false;
	    	}else{
	    		bookDown = dataList.get(0);
	    		bookCurrChapter = null;
	    		chaptersList.clear();
	    		handleDownChapters();
	    	}
    	}else{
    		bookCurrChapter = chaptersList.get(0);
    		getBookChapterContent();
    	}
    }
    
    /**
     * Runs only when a download URL is set. An installed versionName below MIN_ANDROID_VERSION
     * gets the forced dialog; one below MAX_ANDROID_VERSION gets the optional one. Example:
     * installed 1.2 with minimum 1.3 means forced.
     */
    private void appUpdate(){
		if (AppData.ANDROID_DOWNLOAD != null && AppData.ANDROID_DOWNLOAD.trim().length() > 0) {
			PackageManager manager = getPackageManager();
			final String packageName = getPackageName();
			try {
				PackageInfo info = manager.getPackageInfo(packageName, 0);
				if (compareVersion(info.versionName, AppData.MIN_ANDROID_VERSION) < 0) {
					apkUpdateForce();
				} else if(compareVersion(info.versionName, AppData.MAX_ANDROID_VERSION) < 0){
					apkUpdate();
				}
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		}
	}
    
    /**
     * Compares dot-separated numbers part by part. Each part keeps only its leading digits, and an
     * empty or missing part counts as 0. Examples: "1.10" against "1.9" gives 1, "2.0" against "2"
     * gives 0, "1.2-beta" reads as 1.2. A part longer than a long can hold makes parseLong throw.
     */
    private int compareVersion(String v1, String v2){
    	String[] a = v1.split("\\.");
    	String[] b = v2.split("\\.");
    	int len = Math.max(a.length, b.length);
    	for (int i = 0; i < len; i++) {
    		String pa = i < a.length ? a[i].replaceAll("\\D.*", "") : "";
    		String pb = i < b.length ? b[i].replaceAll("\\D.*", "") : "";
    		long x = pa.length() > 0 ? Long.parseLong(pa) : 0;
    		long y = pb.length() > 0 ? Long.parseLong(pb) : 0;
    		if (x != y) {
    			return x < y ? -1 : 1;
    		}
    	}
    	return 0;
    }
    
    /**
     * Button type 2 from the dialog starts the download, and other types do nothing. Title and
     * confirm text go to the dialog through its arguments bundle.
     */
    private void apkUpdate() {
		TipsFragmentDialog fragmentDialog = new TipsFragmentDialog();
		fragmentDialog.setBookDetaiListener(new BaseDialogFragment.BookDetaiListener() {
			
			@Override
			public void BDClick(int type,int position) {
				if(type == 2){
					downLastestVersion(AppData.ANDROID_DOWNLOAD, "book.apk");
				}
			}
		});
		Bundle bundle = new Bundle();
		bundle.putString("title", "有新版本，是否现在升级？");
		bundle.putString("sure", "确认");
		fragmentDialog.setArguments(bundle);
		fragmentDialog.show(getSupportFragmentManager(), "TipsFragmentDialog");
	}
	
	/**
	 * Same flow as apkUpdate but with TipsSingleFragmentDialog, used when the installed version is
	 * below the minimum.
	 */
	private void apkUpdateForce(){
		TipsSingleFragmentDialog fragmentDialog = new TipsSingleFragmentDialog();
		fragmentDialog.setBookDetaiListener(new BaseDialogFragment.BookDetaiListener() {
			
			@Override
			public void BDClick(int type,int position) {
				if(type == 2){
					downLastestVersion(AppData.ANDROID_DOWNLOAD, "book.apk");
				}
			}
		});
		Bundle bundle = new Bundle();
		bundle.putString("title", "有新版本，是否现在升级？");
		bundle.putString("sure", "确认");
		fragmentDialog.setArguments(bundle);
		fragmentDialog.show(getSupportFragmentManager(), "TipsSingleFragmentDialog");
	}
	
	/**
	 * The second parameter is used as the file name. The old file is deleted first, so the
	 * DOWNLOAD_COMPLETE handler's existence check can only find the new download.
	 * ApkDownloadActivity gets the URL.
	 */
	private void downLastestVersion(String path,String packageName){
		File file = new File(Consts.BOOKS_DOWNLOADPATH, packageName);
		if(file.exists()){
			file.delete();
		}
		Intent intent = new Intent(this, ApkDownloadActivity.class);
		intent.putExtra("url", path);
		startActivity(intent);
	}
	
	/**
	 * Measures only when no width is saved yet; the measurement is posted to the shelf tab so it
	 * runs after onCreate returns.
	 */
	private void getScreenWidth(){
        int width = AppData.screenWidth(this);
        if(width <= 0){
	        _shelfTab.post(new Runnable() {
				
				@Override
				public void run() {
					DisplayMetrics metric = new DisplayMetrics();
			        getWindowManager().getDefaultDisplay().getMetrics(metric);
			        int w = metric.widthPixels;//获得屏幕宽度
			        AppData.saveScreenWidth(MainActivity.this, w);
				}
			});
        }
	}
	
	/**
	 * A null user key is sent as an empty string with an empty group id; only success is acted on,
	 * by broadcasting the shelf change.
	 */
	private void shelfAddBook(BooksModel book){
    	AddBookCaseRequest request = new AddBookCaseRequest();
    	request.userkey = UserManager.USER.getUserKey() == null ? "" : UserManager.USER.getUserKey();
    	request.groupid = "";
    	request.bookid = book.getBookId();
    	request.setListener(shelfAddBookResponseListener);
    	request.request(this);
    }
    
    private ResponseListener shelfAddBookResponseListener = new ResponseListener() {

        @Override
        public void onResponseHandle(ResponseBase response) {
            AddBookCaseResponse reps = (AddBookCaseResponse) response;
     
            if (reps.isSuccess()) {
            	sendBroadcast(new Intent("com.velvilia.book.shelf.add"));
            }
        }
    };
    
    /**
     * Back sends the task to the background and still passes the key to the superclass.
     */
    @Override  
	public boolean onKeyDown(int keyCode, KeyEvent event) {  
	    if(event.getKeyCode() == KeyEvent.KEYCODE_BACK){  
	       moveTaskToBack(true);
	    }  
	    return super.onKeyDown(keyCode, event);  
	}
    
    /**
     * The task is moved back instead of finishing, so this activity and its download queue stay
     * alive.
     */
    @Override
    public void onBackPressed() {
    	moveTaskToBack(true);
    }
}
