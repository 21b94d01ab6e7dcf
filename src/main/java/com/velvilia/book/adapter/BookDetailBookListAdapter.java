/*
 * Binds a list of book lists to list rows, each showing a list's title, nickname, description,
 * book and collect counts, and a small grid of cover images. Views are found once per inflated row
 * and cached in a ViewHolder stored as the row's tag. Recycled rows therefore skip the lookups and
 * only rebind data taken from getItem.
 */
package com.velvilia.book.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.book.myks.R;
import com.velvilia.book.model.BookListModel;
import com.velvilia.book.model.BooksModel;
import com.velvilia.book.util.Util;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;

public class BookDetailBookListAdapter extends BaseAdapter {

	private ArrayList<BookListModel> dataList;

	private Context context;

	private DisplayImageOptions options;

	public BookDetailBookListAdapter(ArrayList<BookListModel> dataList,
			Context context) {
		super();
		this.dataList = dataList;
		this.context = context;
		options = Util.getDisplayImageOptions();
	}

	@Override
	public int getCount() {
		// dataList must be non-null, since its size is read directly on every call.
		return dataList.size();
	}

	@Override
	public BookListModel getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids are just positions, so they do not stay attached to an item when the list
		// changes.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;

		// A null convertView means no row is available to recycle, so a new row is inflated
		// without a parent and given a fresh holder.
		if (convertView == null) {
			viewHolder = new ViewHolder();

			convertView = LayoutInflater.from(context).inflate(
					R.layout.activity_book_list_item, null);
			viewHolder.tvTitle = (TextView) convertView
					.findViewById(R.id.book_list_tv_item_name);
			viewHolder.tvNickName = (TextView) convertView
					.findViewById(R.id.book_list_tv_item_nick);
			viewHolder.tvDesc = (TextView) convertView
					.findViewById(R.id.book_list_tv_item_desc);
			viewHolder.tvBookCount = (TextView) convertView
					.findViewById(R.id.book_list_tv_item_book_count);
			viewHolder.tvColoectCount = (TextView) convertView
					.findViewById(R.id.book_list_tv_item_collect_count);
			viewHolder.gridView = (GridView) convertView
					.findViewById(R.id.book_list_list_gv);
			viewHolder.tvDate = (TextView) convertView
					.findViewById(R.id.book_list_tv_item_date);
			viewHolder.tvStatus = (TextView) convertView
					.findViewById(R.id.book_list_tv_item_status);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		BookListModel item = getItem(position);

		viewHolder.tvTitle.setText(item.getTitle());
		viewHolder.tvNickName.setText(item.getNickname());
		viewHolder.tvDesc.setText(item.getDescription());
		// The count is inserted through %s, so any value type works; a count of 12 puts 12 into
		// the template.
		viewHolder.tvBookCount.setText(String.format("共 %s 本书",
				item.getBookcount()));
		viewHolder.tvColoectCount.setText(String.format("%s 人收藏",
				item.getCollectcount()));

		// Cover images of the first four books, stopping at the first one without an image
		ArrayList<String> imgList = new ArrayList<String>();
		for (int i = 0; item.getBooksList() != null
				&& i < item.getBooksList().size() && i <= 3
				&& item.getBooksList().get(i).getBookImage() != null; i++) {
			imgList.add(item.getBooksList().get(i).getBookImage());
		}

		// A new image adapter is built on every bind, so a recycled row's grid shows only this
		// item's covers, and an empty imgList gives an empty grid.
		ShelfGroupImgAdapter imgAdapter = new ShelfGroupImgAdapter(imgList,
				context);
		imgAdapter.setLayoutResID(R.layout.activity_book_list_img_item);

		viewHolder.gridView.setAdapter(imgAdapter);

		// Status and date are blanked on each bind so a recycled row keeps no leftover text from
		// another item.
		viewHolder.tvStatus.setText("");
		viewHolder.tvDate.setText("");

		return convertView;
	}

	class ViewHolder {
		public TextView tvTitle;
		public TextView tvNickName;
		public TextView tvDesc;
		public TextView tvBookCount;
		public TextView tvColoectCount;
		public TextView tvDate;
		public TextView tvStatus;
		public GridView gridView;
	}

}
