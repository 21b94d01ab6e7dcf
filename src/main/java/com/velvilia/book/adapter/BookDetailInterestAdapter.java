/*
 * Binds books to small interest tiles that show a shortened book name and a cover image loaded
 * through Universal Image Loader. Views are looked up only when a row is inflated, then reused
 * through the holder kept in the row's tag.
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
import com.velvilia.book.model.BooksModel;
import com.velvilia.book.util.Util;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class BookDetailInterestAdapter extends BaseAdapter {

	private ArrayList<BooksModel> dataList;

	private Context context;

	private DisplayImageOptions options;

	public BookDetailInterestAdapter(ArrayList<BooksModel> dataList,
			Context context) {
		super();
		this.dataList = dataList;
		this.context = context;
		// Display options are fetched once per adapter and reused for every cover load.
		options = Util.getDisplayImageOptions();
	}

	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public BooksModel getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;

		if (convertView == null) {
			viewHolder = new ViewHolder();

			convertView = LayoutInflater.from(context).inflate(
					R.layout.activity_book_detail_interest_item, null);
			viewHolder.tvName = (TextView) convertView
					.findViewById(R.id.book_detail_interest_item_tv_name);
			viewHolder.ivIcon = (ImageView) convertView
					.findViewById(R.id.book_detail_interest_item_iv_head);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		BooksModel item = getItem(position);

		// Names longer than five characters are cut to their first five, so a seven-letter name
		// like ABCDEFG shows as ABCDE. A null name would throw here.
		if (item.getBookName().length() > 5) {
			viewHolder.tvName.setText(item.getBookName().substring(0, 5));
		} else {
			viewHolder.tvName.setText(item.getBookName());
		}

		// The recycled ImageView is passed in directly, so the loader puts this item's cover into
		// it, and no loading listener is attached.
		ImageLoader.getInstance().displayImage(item.getBookImage(),
				viewHolder.ivIcon, options, null);

		return convertView;
	}

	public class ViewHolder {
		public TextView tvName;
		public ImageView ivIcon;
	}

}
