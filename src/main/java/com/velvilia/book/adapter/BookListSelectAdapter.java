/*
 * List adapter over a shared category list that shows each entry's sort name in one text row and
 * reuses recycled rows.
 */
package com.velvilia.book.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.book.myks.R;
import com.velvilia.book.model.BookCategoryModel;

import java.util.ArrayList;

/**
 * @Description: 书单分类选择格子
 */
public class BookListSelectAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Held by reference; when the caller changes the list it must call notifyDataSetChanged.
	 */
	private ArrayList<BookCategoryModel> dataList;

	public BookListSelectAdapter(ArrayList<BookCategoryModel> data, Context context) {
		this.dataList = data;
		this.context = context;
	}

	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public BookCategoryModel getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they are not stable when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflated against the parent without attaching, so layout params match the parent's
			// type. A recycled row skips this step and only gets new text.
			convertView = LayoutInflater.from(context).inflate(R.layout.activity_book_list_select_item, parent, false);
		}
		((TextView) convertView.findViewById(R.id.book_list_select_item_tv_name)).setText(getItem(position).getSortName());
		return convertView;
	}
}
