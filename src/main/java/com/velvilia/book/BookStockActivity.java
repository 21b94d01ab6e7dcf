/*
 * Lets the user search a book catalogue, tick results and return the ticked books to the calling
 * screen. On create it reads the caller's already selected books, loads the saved search history,
 * wires the listeners and fetches suggestion tags with searchAll. Typing, Enter, a history or tag
 * tap, pull to refresh and scrolling to the end all go through searchBook, which pages through
 * results. Its callback drops stale replies by comparing searchSeq, then merges results into
 * searchBookList and marks the books that are already selected. The fields page, isRefresh, isEnd
 * and searchSeq carry paging state between the request side and the reply side, and Save returns
 * the ticked rows with RESULT_OK.
 */
package com.velvilia.book;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.book.myks.R;
import com.velvilia.book.adapter.BookAdapter;
import com.velvilia.book.adapter.DividerItemDecoration;
import com.velvilia.book.adapter.RecyclerViewBaseAdapter;
import com.velvilia.book.adapter.SearchHisttoryAdapter;
import com.velvilia.book.controls.ListViewForScrollView;
import com.velvilia.book.manager.UserManager;
import com.velvilia.book.model.BooksModel;
import com.velvilia.book.transport.BookSearchAllRequest;
import com.velvilia.book.transport.BookSearchAllResponse;
import com.velvilia.book.transport.BookSearchRequest;
import com.velvilia.book.transport.BookSearchResponse;
import com.velvilia.book.transport.ResponseBase;
import com.velvilia.book.transport.ResponseListener;
import com.velvilia.book.util.NetUtil;
import com.velvilia.book.util.Util;

import java.util.ArrayList;

import me.gujun.android.taggroup.TagGroup;

public class BookStockActivity extends SystemBarActivity {

    private Button btnCancel;
    private LinearLayout btnRef;
    private LinearLayout btnClear;
    private TextView tvHistiryNO;
    private EditText etSearch;
    private ListViewForScrollView lvHistory;
    private SearchHisttoryAdapter histtoryAdapter;
    private LinearLayoutManager layoutManager;
    private RecyclerView lvSearch;
    private LinearLayout ll;
    private BookAdapter searchBookAdapter;
    private ImageButton btnClearSearch;
    private Button btnSave;
    private TagGroup tagGroup;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Page counter for the tag request, incremented before each send, so the first call asks for
     * page 1 and each refresh tap asks for the next page.
     */
    private int pageAll = 0;


    /**
     * In-memory copy of the saved history, which is stored as one ";"-joined string; entries that
     * are blank after trimming are never loaded.
     */
    private ArrayList<String> historyList;
    /**
     * Books passed in under "sel"; check uses them to pre-tick matching search results.
     */
    private ArrayList<BooksModel> selList;
    /**
     * Backing list of searchBookAdapter, changed in place so the adapter sees each update; a
     * book's status flag means it is ticked.
     */
    private ArrayList<BooksModel> searchBookList ;
    private String[] tags;
    /**
     * Generation number of the current search: it grows whenever a fresh search starts, and
     * replies tagged with an older number are ignored.
     */
    private int searchSeq;
    /**
     * A single instance is kept so it can be removed and re-added around programmatic setText
     * calls.
     */
    private final EditChangedListener editChangedListener = new EditChangedListener();


    /**
     * Order matters: views are found before initData builds adapters on them, and setListener runs
     * after the adapters exist because it attaches the result click listener to searchBookAdapter.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        initView();
        initData();
        setListener();
        searchAll();

    }


    private void initView() {
        btnCancel = (Button) findViewById(R.id.search_btn_cancel);
        btnRef = (LinearLayout) findViewById(R.id.search_btn_ref);
        btnClear = (LinearLayout) findViewById(R.id.search_btn_clear);
        tvHistiryNO = (TextView) findViewById(R.id.search_tv_history_no);
        lvHistory = (ListViewForScrollView) findViewById(R.id.search_lv_history);
        lvSearch = (RecyclerView) findViewById(R.id.search_lv_book);
        ll = (LinearLayout) findViewById(R.id.search_ll);
        etSearch = (EditText) findViewById(R.id.search_et_txt);
        tagGroup = (TagGroup) findViewById(R.id.search_tg_tag_group);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.search_swipe_container);
        btnClearSearch = (ImageButton) findViewById(R.id.search_btn_clear_search);
        btnSave = (Button) findViewById(R.id.search_btn_save);
    }

    private void initData() {
        selList = this.getIntent().getParcelableArrayListExtra("sel");
        historyList = new ArrayList<>();
        // Example: "java;;kotlin" splits into "java", "" and "kotlin", and the empty middle entry
        // is skipped.
        String[] arr = AppData.searchHistory(this).split("\\;");
        for (int i = 0; i < arr.length; i++) {
            if (arr[i].trim().length() > 0) {
                historyList.add(arr[i]);
            }
        }
        histtoryAdapter = new SearchHisttoryAdapter(historyList, this);
        lvHistory.setAdapter(histtoryAdapter);
        // The list is shown even when the history is empty; the "no history" text only appears
        // after historyClear.
        tvHistiryNO.setVisibility(View.GONE);
        lvHistory.setVisibility(View.VISIBLE);

        searchBookList =new ArrayList<>();
        searchBookAdapter =new BookAdapter(searchBookList,this);
        searchBookAdapter.setCanSelected(true);
        lvSearch.setAdapter(searchBookAdapter);
        swipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.red_240_40_40));

        layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        layoutManager.scrollToPosition(0);
        lvSearch.setLayoutManager(layoutManager);
        lvSearch.setHasFixedSize(true);
        lvSearch.addItemDecoration(new DividerItemDecoration(this, layoutManager.getOrientation(), getResources().getColor(R.color.gray_200_200_200)));
    }

    private void setListener() {
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });

        btnRef.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchAll();
            }
        });

        btnClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                historyClear();
            }
        });

        lvHistory.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The text listener is detached while the text is set so onTextChanged does not
                // start a second search. The search is not saved because the entry already comes
                // from the history.
                isRefresh = true;
                etSearch.removeTextChangedListener(editChangedListener);
                etSearch.setText(historyList.get(position));
                etSearch.addTextChangedListener(editChangedListener);
                searchBook(historyList.get(position), false);
            }
        });

        etSearch.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Acting only on key up gives one search per press, and returning false still lets
                // the EditText handle the key.
                if (KeyEvent.KEYCODE_ENTER == keyCode && event.getAction() == KeyEvent.ACTION_UP) {
                    String text = etSearch.getText().toString().trim();
                    if(Util.searchTxtValid(text)){
                        isRefresh = true;
                        // Only searches confirmed with Enter are written to the history.
                        searchBook(text, true);
                    }
                }
                return false;
            }
        });

        tagGroup.setOnTagClickListener(new TagGroup.OnTagClickListener() {
            @Override
            public void onTagClick(String tag) {
                if(Util.searchTxtValid(tag)) {
                    isRefresh = true;
                    etSearch.removeTextChangedListener(editChangedListener);
                    etSearch.setText(tag);
                    etSearch.addTextChangedListener(editChangedListener);
                    searchBook(tag, false);
                }
            }
        });

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // A pull restarts the current query from page 1.
                isRefresh =true;
                String text = etSearch.getText().toString().trim();
                if(Util.searchTxtValid(text)) {
                    searchBook(text, false);
                }
            }
        });

        lvSearch.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Loads more once scrolling stops with the last row visible and no refresh
                // running. For example, with 15 rows the last visible position 14 gives 14 + 1 ==
                // 15.
                int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                if (newState == RecyclerView.SCROLL_STATE_IDLE && lastVisibleItem + 1 == searchBookAdapter.getItemCount()
                        && !swipeRefreshLayout.isRefreshing()) {
                    // With isRefresh false, searchBook keeps page and searchSeq, so it asks for
                    // the next page and the reply is appended instead of replacing the list.
                    isRefresh = false;
                    // The adapter gets the end flag before redrawing, and no request is sent once
                    // the last page has arrived.
                    searchBookAdapter.SetLoadOver(isEnd);
                    searchBookAdapter.notifyDataSetChanged();
                    if (!isEnd) {
                        searchBook(etSearch.getText().toString(),false);
                    }
                }
            }
        });

        etSearch.addTextChangedListener(editChangedListener);
        btnClearSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text fires onTextChanged with empty text, which already calls
                // searchBack. The history is then reloaded from storage so entries saved during
                // this session show up.
                etSearch.getText().clear();
                historyList.clear();
                String[] arr = AppData.searchHistory(BookStockActivity.this).split("\\;");
                for (int i = 0; i < arr.length; i++) {
                    if (arr[i].trim().length() > 0) {
                        historyList.add(arr[i]);
                    }
                }
                histtoryAdapter.notifyDataSetChanged();
                searchBack();
            }
        });

        searchBookAdapter.setItemClickListener(new RecyclerViewBaseAdapter.RecyclerViewItemClickListener() {
            @Override
            public void ItemClick(RecyclerView.ViewHolder view, int position) {
                    // Tapping a row flips its status flag; Save collects that same flag and check
                    // sets it.
                    searchBookList.get(position).setStatus(!searchBookList.get(position).isStatus());
                    searchBookAdapter.notifyItemChanged(position);
            }
        });

        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only ticked books among the current results are returned, so a book from selList
                // that is absent from the results is not in "books".
                ArrayList<BooksModel> temp = new ArrayList<>();
                for (BooksModel sbm:searchBookList){
                    if(sbm.isStatus()){temp.add(sbm);}
                }
                Intent intent=new Intent();
                intent.putParcelableArrayListExtra("books",temp);
                setResult(RESULT_OK,intent);
                finish();
            }
        });
    }

    private void historyClear() {
        // Empties both the stored and the in-memory history and swaps the list for the empty-state
        // text.
        AppData.saveSearchHistory(this, "");
        historyList.clear();
        histtoryAdapter.notifyDataSetChanged();
        tvHistiryNO.setVisibility(View.VISIBLE);
        lvHistory.setVisibility(View.GONE);
    }

    private void searchAll() {
        BookSearchAllRequest request = new BookSearchAllRequest();
        // An empty string is sent when the user has no key.
        request.userkey = UserManager.USER.getUserKey() == null ? "" : UserManager.USER.getUserKey();
        request.page = ++pageAll;
        request.setListener(searchAllResponseListener);
        request.request(this);
    }

    private ResponseListener searchAllResponseListener =new ResponseListener() {
        @Override
        public void onResponseHandle(ResponseBase response) {
            BookSearchAllResponse reps =(BookSearchAllResponse)response;
            if(response.isSuccess()){
                // Tags are replaced only when the reply has entries, so an empty page leaves the
                // previous tags showing.
                if(reps.dataList.size()>0){
                    tags=new String[reps.dataList.size()];
                    for(int i=0;i<tags.length;i++){
                        tags[i]=reps.dataList.get(i);
                    }
                tagGroup.setTags(tags);
                }
            }else if(response.isKeyUnValid()){
                keyUnVaild();
            }else if(response.isEditUserInfo()){
                editUserInfo(response.getErrorDesc());
            }else if(ResponseBase.ResponseErrorCommUnknown==response.mErrorCode){
                showToast(NetUtil.NET_TIPS);
            }else {
                showToast(reps.mErrorDesc);
            }
        }
    };

    private void saveSearchHistory(String txt) {
        // The duplicate check ignores case, so "Java" is not added when "java" is already stored.
        boolean ext = false;
        for (String s : historyList) {
            if (s.equalsIgnoreCase(txt)) {
                ext = true;
                break;
            }
        }
        if (!ext) {
            historyList.add(txt);
            // Rebuilds the whole stored string. For example, ["a","b"] becomes ";a;b", and
            // substring(1) drops the leading separator to give "a;b".
            String sh = "";
            for (String s : historyList) {
                sh += (";" + s);
            }
            if (sh.length() > 0) {
                sh = sh.substring(1);
                AppData.saveSearchHistory(BookStockActivity.this, sh);
            }
        }
    }

    private void searchBook(String txt,boolean save) {
        if(save){
            saveSearchHistory(txt);
        }
        // Hides the history and tag panel and shows the results and the Save button. The spinner
        // stays on until a reply that passes the sequence check arrives.
        ll.setVisibility(View.GONE);
        swipeRefreshLayout.setVisibility(View.VISIBLE);
        btnSave.setVisibility(View.VISIBLE);
        swipeRefreshLayout.setRefreshing(true);
        BookSearchRequest request = new BookSearchRequest();
        request.userkey = UserManager.USER.getUserKey() == null ? "" : UserManager.USER.getUserKey();
        request.key = txt;
        // A fresh search resets page to 0 so ++page asks for page 1, and it bumps searchSeq. A
        // load-more leaves both unchanged, so page 1 becomes 2.
        if (isRefresh) {
            page = 0;
            searchSeq++;
        }
        request.page = ++page;
        // Fixed page size of 15 rows.
        request.size =15;
        // The reply is compared with the sequence number captured here. Example: "a" is sent with
        // seq 3 and "ab" with seq 4, so a late reply for "a" arrives when searchSeq is 4 and is
        // ignored.
        final int seq = searchSeq;
        request.setListener(new ResponseListener() {
            @Override
            public void onResponseHandle(ResponseBase response) {
                if (seq == searchSeq) {
                    searchBookResponseListener.onResponseHandle(response);
                }
            }
        });
        request.request(this);
    }

    private ResponseListener searchBookResponseListener =new ResponseListener() {
        @Override
        public void onResponseHandle(ResponseBase response) {
            closeKryDialog();
            swipeRefreshLayout.setRefreshing(false);
            BookSearchResponse reps =(BookSearchResponse) response;
            // A failed page is rolled back so the next load-more asks for the same page again.
            if (!reps.isSuccess()) {
                page--;
            }
            // isEnd is taken from the reply even when the reply failed.
            isEnd =reps.isEndPage;
            if(response.isSuccess()){
                // A fresh search replaces the results; a load-more appends to them.
                if(isRefresh){searchBookList.clear();}
                searchBookAdapter.SetLoadOver(true);
                searchBookList.addAll(reps.bookList);
                // Ticks are restored after every merge so newly loaded pages also show the
                // caller's selections.
                check();
                searchBookAdapter.notifyDataSetChanged();
            }else if(response.isKeyUnValid()){
                keyUnVaild();
            }else if(response.isEditUserInfo()){
                editUserInfo(response.getErrorDesc());
            }else if(ResponseBase.ResponseErrorCommUnknown==response.mErrorCode){
                showToast(NetUtil.NET_TIPS);
            }else {
                showToast(reps.mErrorDesc);
            }
        }
    };

    /**
     * Returns to the history and tag panel, hiding the results and Save.
     */
    private void searchBack() {
        ll.setVisibility(View.VISIBLE);
        btnSave.setVisibility(View.GONE);
        swipeRefreshLayout.setVisibility(View.GONE);
    }

    /**
     * For each preselected book, ticks the first result whose id matches ignoring case. Books with
     * a null id are skipped, and nothing is ever unticked, so ticks set by the user stay.
     */
    private void check(){
        for(BooksModel bm:selList){
            for(BooksModel sm:searchBookList){
                if(bm.getBookId()!=null&&bm.getBookId().equalsIgnoreCase(sm.getBookId())){
                   sm.setStatus(true);
                    break;}
            }
        }
    }

    /**
     * Every edit runs a fresh, unsaved search on the full text, and emptying the field returns to
     * the history panel.
     */
    class EditChangedListener implements TextWatcher {

        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            Log.e("TAG", "onTextChanged--------------->" + s.toString());
            // Each keystroke restarts at page 1 and makes replies to earlier keystrokes stale.
            isRefresh = true;
            if (s.toString().length() > 0)
                searchBook(s.toString(),false);
            if (s.toString().length() == 0) {
               searchBack();
            }
        }

        public void afterTextChanged(Editable s) {
        }

    }
}
