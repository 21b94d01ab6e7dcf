/*
 * Lists BooksModel entries as rows showing cover, name, author, sort name, follower count and
 * score. getView inflates a row and caches its views in a ViewHolder tag only when no recycled
 * view is given. It then refills every field on each call, so a reused row never keeps the
 * previous book's values.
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
import java.util.Locale;

public class BookListDetailAdapter extends BaseAdapter {

	private ArrayList<BooksModel> dataList;
	private Context context;
	private DisplayImageOptions options;
	
	public BookListDetailAdapter(ArrayList<BooksModel> dataList, Context context) {
		this.dataList = dataList;
		this.context = context;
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
		ViewHolder holder;
        // Inflating against parent with attachToRoot false keeps the layout's parameters while
        // leaving attachment to the adapter view.
        if (convertView == null) {  
        	holder = new ViewHolder();
        	convertView = LayoutInflater.from(context).inflate(R.layout.activity_book_list_detail_item, parent, false);
        	holder.ivImage = (ImageView) convertView.findViewById(R.id.book_list_detail_item_icon);
        	holder.tvName = (TextView) convertView.findViewById(R.id.book_list_detail_item_name);
        	holder.tvAuthor = (TextView) convertView.findViewById(R.id.book_list_detail_item_author);
        	holder.tvUserCount = (TextView) convertView.findViewById(R.id.book_list_detail_item_user);
        	holder.tvSort = (TextView) convertView.findViewById(R.id.book_list_detail_item_sort);
        	holder.tvScore = (TextView) convertView.findViewById(R.id.book_tv_item_score);
        	convertView.setTag(holder);  
        } else {  
        	holder = (ViewHolder) convertView.getTag();  
        } 

        BooksModel bm = getItem(position);

        holder.tvName.setText(bm.getBookName());
        holder.tvAuthor.setText(bm.getAuthor());
        holder.tvSort.setText(bm.getSortName());
        // The follower count fills the %s placeholder of the fixed label, so 120 produces a label
        // beginning with 120.
        holder.tvUserCount.setText(String.format("%s 人在追", bm.getUserCount()));
        // Locale.CHINA fixes a dot as the decimal separator whatever the device locale, and %.1f
        // rounds to one place, e.g. 8.46 shows as 8.5.
        holder.tvScore.setText(String.format(Locale.CHINA, "%.1f", bm.getScore()));
        
        // A null cover URL is passed as an empty string, so ImageLoader always receives a non-null
        // URI.
        ImageLoader.getInstance().displayImage(bm.getBookImage() == null? "":bm.getBookImage(), holder.ivImage, options);

		return convertView;
	}

	/**
	 * Holds the row's views after the first lookup so later binds reuse them through the view tag.
	 */
	class ViewHolder{
		public ImageView ivImage;
		public TextView tvName;
		public TextView tvAuthor;
		public TextView tvUserCount;
		public TextView tvSort;
		public TextView tvScore;
	}
}
