/*
 * Lets the user pick books to return to the caller. It copies every shelf book, ticks those whose
 * ids appear in the passed selection, lets the user toggle rows, and returns the ticked ones. The
 * ticked array records each row's last known state, so the click handler can tell whether the
 * checkbox already flipped it.
 */
package com.velvilia.book;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.book.myks.R;
import com.google.gson.Gson;
import com.velvilia.book.adapter.RecyclerViewBaseAdapter;
import com.velvilia.book.adapter.ShelfBookAdapter;
import com.velvilia.book.model.BooksModel;
import com.velvilia.book.model.ShelfModel;

import java.util.ArrayList;

/**
 * 从书架选书加入书单：传入"sel"，返回"books"
 */
public class ShelfSelectActivity extends SystemBarActivity {
	private ArrayList<ShelfModel> dataList = new ArrayList<ShelfModel>();
	/**
	 * Parallel to dataList by index; holds each row's state as of the last click handling.
	 */
	private boolean[] ticked;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shelf_select);
		ArrayList<BooksModel> selList = getIntent().getParcelableArrayListExtra("sel");
		// Shelf books come first, then recommended ones; dataList and ticked follow this same
		// order.
		ArrayList<ShelfModel> shelf = new ArrayList<ShelfModel>(AppData.SHELF_BOOK_LIST);
		shelf.addAll(AppData.SHELF_COMMEND_LIST);
		// 用副本勾选，不动书架上的勾选状态
		Gson gson = new Gson();
		ticked = new boolean[shelf.size()];
		for (int i = 0; i < shelf.size(); i++) {
			// A JSON round trip yields a separate ShelfModel, so setStatus below leaves the
			// shelf's own object alone.
			ShelfModel sm = gson.fromJson(gson.toJson(shelf.get(i)), ShelfModel.class);
			for (BooksModel bm : selList) {
				// Ids compare case-insensitively; a selected entry with a null id never matches.
				if (bm.getBookId() != null && bm.getBookId().equalsIgnoreCase(sm.getBookId())) {
					ticked[i] = true;
					break;
				}
			}
			sm.setStatus(ticked[i]);
			dataList.add(sm);
		}
		final ShelfBookAdapter adapter = new ShelfBookAdapter(dataList, this);
		adapter.setEdit(true);
		adapter.setShowMore(false);
		RecyclerView rv = (RecyclerView) findViewById(R.id.shelf_select_rv_book);
		rv.setLayoutManager(new LinearLayoutManager(this));
		rv.setAdapter(adapter);

		// 勾选框已改了状态时只记下；点在行上时切换勾选
		adapter.setItemClickListener(new RecyclerViewBaseAdapter.RecyclerViewItemClickListener() {
			public void ItemClick(RecyclerView.ViewHolder holder, int position) {
				ShelfModel sm = dataList.get(position);
				// Example: for an unticked row, status and ticked are both false, so tapping the
				// row finds them equal and flips status to true. If the checkbox already set
				// status to true, the two differ, so status is left alone and only ticked catches
				// up.
				if (sm.isStatus() == ticked[position]) {
					sm.setStatus(!sm.isStatus());
					adapter.notifyItemChanged(position);
				}
				// Synced after either branch, so the next click compares against the current
				// state.
				ticked[position] = sm.isStatus();
			}
		});
		findViewById(R.id.shelf_select_btn_back).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.shelf_select_btn_save).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ArrayList<BooksModel> temp = new ArrayList<BooksModel>();
				for (ShelfModel sm : dataList) {
					if (sm.isStatus()) {
						// ShelfModel rows go into a BooksModel list, so the result carries them as
						// BooksModel entries.
						temp.add(sm);
					}
				}
				Intent intent = new Intent();
				intent.putParcelableArrayListExtra("books", temp);
				// Back finishes without setting a result, so only this button returns RESULT_OK.
				setResult(RESULT_OK, intent);
				finish();
			}
		});
	}
}
