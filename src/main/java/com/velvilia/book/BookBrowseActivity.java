/*
 * Lists the reading history. On every resume the stored browse list is parsed from JSON into a
 * list the adapter shares by reference, then sorted and redrawn. Tapping a row opens that book
 * through Util.OpenReaderBook.
 */
package com.velvilia.book;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.book.myks.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.velvilia.book.adapter.RecyclerViewBaseAdapter;
import com.velvilia.book.adapter.ShelfBookAdapter;
import com.velvilia.book.model.ShelfModel;
import com.velvilia.book.util.BookBrowseComparator;
import com.velvilia.book.util.Util;

import java.util.ArrayList;
import java.util.Collections;

public class BookBrowseActivity extends SystemBarActivity {
	/**
	 * Backs the adapter; it is refilled in place rather than replaced, so the adapter keeps seeing
	 * the same list object.
	 */
	private ArrayList<ShelfModel> dataList = new ArrayList<ShelfModel>();
	private ShelfBookAdapter adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_book_browse);

		findViewById(R.id.book_browse_btn_back).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		RecyclerView rv = (RecyclerView) findViewById(R.id.book_browse_rv);
		rv.setLayoutManager(new LinearLayoutManager(this));
		// Built here, before the first onResume, which relies on the adapter being non-null.
		adapter = new ShelfBookAdapter(dataList, this);
		adapter.setShowMore(false);
		adapter.setItemClickListener(new RecyclerViewBaseAdapter.RecyclerViewItemClickListener() {
			public void ItemClick(RecyclerView.ViewHolder holder, int position) {
				// The position indexes dataList directly, which matches the adapter because both
				// use the same list.
				Util.OpenReaderBook(BookBrowseActivity.this, dataList.get(position), false);
			}
		});
		rv.setAdapter(adapter);
	}

	// 每次回到本页重读浏览记录（打开书籍会更新它），最近阅读在前
	@Override
	protected void onResume() {
		super.onResume();
		ArrayList<ShelfModel> list = new Gson().fromJson(AppData.browseList(this), new TypeToken<ArrayList<ShelfModel>>() {}.getType());
		// Clear and refill instead of reassigning, so the reference handed to the adapter stays
		// valid.
		dataList.clear();
		dataList.addAll(list);
		Collections.sort(dataList, new BookBrowseComparator());
		adapter.notifyDataSetChanged();
	}
}
