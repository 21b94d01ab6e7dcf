/*
 * Shows a screen where the user picks a book category and passes the choice back to the calling
 * activity as an int "type" extra. Three fixed buttons return 0, 1 or 2, and a grid returns the
 * sort id of the tapped category, while the back button cancels with no data. The grid starts
 * empty and is filled once by a category request sent after layout. That request's listener
 * appends the results to the list the adapter shares and then refreshes the grid.
 */
package com.velvilia.book;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;

import com.book.myks.R;
import com.velvilia.book.adapter.BookListSelectAdapter;
import com.velvilia.book.controls.GridViewForScrollView;
import com.velvilia.book.manager.UserManager;
import com.velvilia.book.model.BookCategoryModel;
import com.velvilia.book.transport.GetBookSortRequest;
import com.velvilia.book.transport.GetBookSortResponse;
import com.velvilia.book.transport.ResponseBase;
import com.velvilia.book.transport.ResponseListener;
import com.velvilia.book.util.NetUtil;

import java.util.ArrayList;

public class BookListAllActivity extends SystemBarActivity {

    private LinearLayout btnBack;
    private Button btnAll;
    private Button btnMan;
    private Button btnWoman;

    private GridViewForScrollView gridViewForScrollView;

    /**
     * Backing list shared with the adapter; it is changed in place, so the adapter sees new
     * entries once notifyDataSetChanged is called.
     */
    private ArrayList<BookCategoryModel> dataList;
    private BookListSelectAdapter bookListSelectAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_list_all);
        initView();
        setListener();
    }

    private void initView() {

        btnBack = (LinearLayout) findViewById(R.id.book_list_btn_back);
        btnAll = (Button) findViewById(R.id.book_list_btn_all);
        btnMan = (Button) findViewById(R.id.book_list_btn_all_man);
        btnWoman = (Button) findViewById(R.id.book_list_btn_all_woman);

        gridViewForScrollView = (GridViewForScrollView) findViewById(R.id.book_list_gv);

        dataList = new ArrayList<BookCategoryModel>();
        bookListSelectAdapter = new BookListSelectAdapter(dataList, this);
        gridViewForScrollView.setAdapter(bookListSelectAdapter);
        // Posting defers the network request until the view's message queue runs it, after
        // onCreate has returned and setListener has attached the handlers.
        gridViewForScrollView.post(new Runnable() {
            @Override
            public void run() {
                getSortList();
            }
        });
    }

    private void setListener() {
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });

        // The three fixed buttons differ only in the type value they return, and each path
        // finishes the activity right after setting the result.
        btnAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("type", 0);
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        btnMan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("type", 1);
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        btnWoman.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("type", 2);
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        gridViewForScrollView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                // The click position is used directly as an index into dataList, the same list
                // handed to the adapter.
                intent.putExtra("type", dataList.get(position).getSortID());
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    private ResponseListener sortResponseListener = new ResponseListener() {

        @Override
        public void onResponseHandle(ResponseBase response) {

            GetBookSortResponse reps = (GetBookSortResponse) response;
            // On success the returned categories are appended rather than replacing entries;
            // getSortList runs once per onCreate, so the list starts empty.
            if (reps.isSuccess()) {
                dataList.addAll(reps.categoryList);
            } else {
                // Failures are handled in priority order: invalid key, a required user-info edit,
                // an unknown communication error shown as the generic network tip, and otherwise
                // the server's own error text.
                if (reps.isKeyUnValid()) {
                    keyUnVaild();
                } else if (reps.isEditUserInfo()) { //要求编辑用户信息
                    editUserInfo(response.getErrorDesc());
                } else if (ResponseBase.ResponseErrorCommUnknown == response.mErrorCode) {
                    showToast(NetUtil.NET_TIPS);
                } else {
                    showToast(reps.mErrorDesc);
                }
            }
            // Runs on every outcome, so the grid redraws whether or not data arrived.
            bookListSelectAdapter.notifyDataSetChanged();
        }
    };

    private void getSortList() {

        GetBookSortRequest request = new GetBookSortRequest();
        // A null user key is sent as an empty string.
        request.userkey = UserManager.USER.getUserKey() == null ? "" : UserManager.USER.getUserKey();
        request.sex = 1;
        request.setListener(sortResponseListener);
        request.request(this);
    }
}
