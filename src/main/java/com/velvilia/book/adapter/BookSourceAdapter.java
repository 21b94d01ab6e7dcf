/*
 * Supplies rows for an AdapterView that lists a book's chapters from BooksTocModel entries. Each
 * row shows the chapter name and a marker on chapters flagged as being read. getView reuses
 * recycled rows through a BookViewHolder kept in the view tag and inflates only when no recycled
 * row is offered.
 */
package com.velvilia.book.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.book.myks.R;
import com.velvilia.book.model.BooksTocModel;

import java.util.ArrayList;

public class BookSourceAdapter extends BaseAdapter {

	private ArrayList<BooksTocModel> dataList; 
	private Context context;
	
	public BookSourceAdapter(ArrayList<BooksTocModel> productData, Context context) {
        this.dataList = productData;
		this.context = context;
    }
	
	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public BooksTocModel getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		BookViewHolder viewHolder;
		// Only a null convertView triggers inflation and view lookups; a recycled row's tag
		// already holds its BookViewHolder.
		if (convertView == null) {
			viewHolder = new BookViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.activity_book_source_item, null);
			viewHolder.tvName = (TextView) convertView.findViewById(R.id.book_toc_tv_item_name);
			viewHolder.ivReadingIcon = (ImageView) convertView.findViewById(R.id.book_toc_item_icon_reading);
			convertView.setTag(viewHolder);
		}else {
			viewHolder = (BookViewHolder)convertView.getTag();
		}
		BooksTocModel shm = getItem(position);
		viewHolder.tvName.setText(shm.getChapterName());
		// Both branches set the icon's visibility so that a recycled row does not keep the marker
		// from another chapter.
		if (shm.isReading()) {
			viewHolder.ivReadingIcon.setVisibility(View.VISIBLE);
		}else {
			// INVISIBLE rather than GONE keeps the icon's space in the layout whether or not the
			// marker is shown.
			viewHolder.ivReadingIcon.setVisibility(View.INVISIBLE);
		}
		return convertView;
	}

	public class BookViewHolder {
		public TextView tvName;
		public ImageView ivIcon;
		public ImageView ivReadingIcon;//阅读图标
		public TextView tvIndex;
	}

}
