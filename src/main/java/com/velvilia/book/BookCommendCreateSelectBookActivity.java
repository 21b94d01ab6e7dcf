/*
 * Lists shelf books and, on a tap, opens the review editor for the chosen book and closes itself.
 */
package com.velvilia.book;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.book.myks.R;
import com.velvilia.book.adapter.BookCommendSelectBookAdapter;
import com.velvilia.book.adapter.RecyclerViewBaseAdapter;
import com.velvilia.book.model.BooksModel;

import java.util.ArrayList;

/**
 * 写书评前从书架选书
 */
public class BookCommendCreateSelectBookActivity extends SystemBarActivity {
	/**
	 * Filled once in onCreate from one of the two shared AppData lists; books added to or removed
	 * from those lists later do not show here.
	 */
	private ArrayList<BooksModel> dataList = new ArrayList<BooksModel>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_book_commend_create_select_book);
		// 与书友社区的书架书一致
		if (AppData.SHELF_BOOK_LIST.size() > 0) {
			dataList.addAll(AppData.SHELF_BOOK_LIST);
		} else {
			dataList.addAll(AppData.SHELF_COMMEND_LIST);
		}
		BookCommendSelectBookAdapter adapter = new BookCommendSelectBookAdapter(dataList, this);
		adapter.setItemClickListener(new RecyclerViewBaseAdapter.RecyclerViewItemClickListener() {
			public void ItemClick(RecyclerView.ViewHolder holder, int position) {
				Intent intent = new Intent(BookCommendCreateSelectBookActivity.this, BookCommendsCreateActivity.class);
				// The chosen model goes to the editor under the "book" extra.
				intent.putExtra("book", dataList.get(position));
				startActivity(intent);
				// Finishing here means pressing back in the editor skips this picker.
				finish();
			}
		});
		RecyclerView rv = (RecyclerView) findViewById(R.id.book_commend_select_rv_book);
		rv.setLayoutManager(new LinearLayoutManager(this));
		rv.setAdapter(adapter);
		findViewById(R.id.book_commend_select_btn_back).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}
}
