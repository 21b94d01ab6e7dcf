/*
 * Shows the books in the same category as the book passed in the "book" extra. initData posts the
 * first load so the spinner starts once the layout is ready. getSimilarList sends the book's sort
 * ID with the user key, and responseListener2 replaces bookList with the reply and redraws the
 * list. Pull-to-refresh and reaching the bottom of the list send the same request, and tapping a
 * row opens BookDetailActivity for that book.
 */
package com.velvilia.book;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import com.book.myks.R;
import com.velvilia.book.adapter.BookAdapter;
import com.velvilia.book.adapter.DividerItemDecoration;
import com.velvilia.book.adapter.RecyclerItemClickListener;
import com.velvilia.book.manager.UserManager;
import com.velvilia.book.model.BooksModel;
import com.velvilia.book.transport.GetSimilarBookRequest;
import com.velvilia.book.transport.GetSimilarBookResponse;
import com.velvilia.book.transport.ResponseBase;
import com.velvilia.book.transport.ResponseListener;
import com.velvilia.book.util.NetUtil;

import java.util.ArrayList;

public class BooksInterestActivity extends SystemBarActivity{
    private LinearLayout btnBack;
    private RecyclerView lvClassic;
    private BookAdapter classicBookAdapter;
    private LinearLayoutManager layoutManager;
    /**
     * The source book, whose sort ID is sent as the category of every request; it is read from the
     * intent once in initData.
     */
    private BooksModel book;
    private ArrayList<BooksModel> bookList;
    private SwipeRefreshLayout swipeRefreshLayout;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_interest);
        initView();
        initData();
        setListener();
    }

    private void initView() {
        btnBack=(LinearLayout)findViewById(R.id.interest_btn_back);
        lvClassic=(RecyclerView) findViewById(R.id.interest_rv_book);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.interest_swipe_container);
    }

    private void initData() {
        book=(BooksModel)getIntent().getParcelableExtra("book");
        bookList=new ArrayList<>();
        classicBookAdapter=new BookAdapter(bookList,this);
        lvClassic.setAdapter(classicBookAdapter);
        swipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.red_240_40_40));

        layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        layoutManager.scrollToPosition(0);
        lvClassic.setLayoutManager(layoutManager);
        lvClassic.setHasFixedSize(true);
        lvClassic.addItemDecoration(new DividerItemDecoration(this, layoutManager.getOrientation(), getResources().getColor(R.color.gray_200_200_200)));

        // Posting defers the first load until the layout has run, so setRefreshing shows the
        // spinner. page is reset here, but getSimilarList does not send it.
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                page=0;
                swipeRefreshLayout.setRefreshing(true);
                getSimilarList();
            }
        });
    }

    private void setListener() {
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        lvClassic.addOnItemTouchListener(new RecyclerItemClickListener(this, new RecyclerItemClickListener.RecyclerOnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Intent intent = new Intent(BooksInterestActivity.this, BookDetailActivity.class);
                // The cast selects the Parcelable overload of putExtra, so the detail screen can
                // read the book back as a parcel.
                intent.putExtra("book", (Parcelable) bookList.get(position));
                startActivity(intent);
            }
        }));

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                isRefresh =true;
                page=0;
                swipeRefreshLayout.setRefreshing(true);
                getSimilarList();
            }
        });

        lvClassic.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                // Runs when scrolling stops on the last item and no refresh is active. isEnd sets
                // the adapter's load-over state, and if the end has not been reached, the same
                // request is sent again.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && lastVisibleItem + 1 == classicBookAdapter.getItemCount()
                        && !swipeRefreshLayout.isRefreshing()) {isRefresh = false;
                  classicBookAdapter.SetLoadOver(isEnd);
                   classicBookAdapter.notifyDataSetChanged();
                    if (!isEnd) {
                       getSimilarList();
                    }
                }
            }
        });
    }

    private void getSimilarList() {
        GetSimilarBookRequest request =new GetSimilarBookRequest();
        request.userkey= UserManager.USER.getUserKey()==null?"":UserManager.USER.getUserKey();
        // No page or size is sent, so every call asks for the same data; only the category and the
        // user key vary.
        request.categoryid = book.getSortId();
        request.setListener(responseListener2);
        request.request(this);
    }

    private ResponseListener responseListener2 =new ResponseListener() {
        @Override
        public void onResponseHandle(ResponseBase response) {
            GetSimilarBookResponse reps =(GetSimilarBookResponse)response;
            // The spinner is stopped before the branch, so it also ends on failure. On success the
            // list is cleared and refilled, so a load-more call replaces the items instead of
            // appending; on an error the old list is kept.
            swipeRefreshLayout.setRefreshing(false);
            if(response.isSuccess()){
                bookList.clear();
                bookList.addAll(reps.bookList);
            }else if(response.isKeyUnValid()){
                keyUnVaild();
            }else if(response.isEditUserInfo()){
                editUserInfo(response.getErrorDesc());
            }else if(ResponseBase.ResponseErrorCommUnknown==response.mErrorCode){
                showToast(NetUtil.NET_TIPS);
            }else {
                showToast(reps.mErrorDesc);
            }
            // Redraws in every branch, including the error branches where the data has not
            // changed.
            classicBookAdapter.notifyDataSetChanged();
        }
    };

}
