/*
 * Supplies rows for an AdapterView that lists recommended books, one BooksModel per row. getView
 * inflates a row only when no recycled view is offered, and caches that row's child views in a
 * ViewHolder stored as the view's tag. It then fills in the name, author, description, reader
 * count, category, score, progress label and cover image. The list is held by reference, so
 * positions follow its current contents.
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

public class BookRecommendAdapter extends BaseAdapter {

	private ArrayList<BooksModel> dataList;
	private Context context; 
	private DisplayImageOptions options;

	public BookRecommendAdapter(ArrayList<BooksModel> productData, Context context) {
	        this.dataList = productData;
			this.context = context;
			// The display options from Util are fetched once and reused for every cover load.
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
		// Row ids are simply positions, so an id is not stable when the list changes.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// A null convertView means a fresh row; otherwise the tag set below already holds that
		// row's cached views.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.activity_book_item, null);
			viewHolder.tvName = (TextView)convertView.findViewById(R.id.book_tv_item_name);
			viewHolder.tvDesc = (TextView)convertView.findViewById(R.id.book_tv_item_desc);
			viewHolder.tvAuthor = (TextView)convertView.findViewById(R.id.book_tv_item_author);
			viewHolder.tvChase = (TextView)convertView.findViewById(R.id.book_tv_item_chase);
			viewHolder.tvCatagory = (TextView)convertView.findViewById(R.id.book_tv_item_catagory);
			viewHolder.tvType = (TextView)convertView.findViewById(R.id.book_tv_item_type);
			viewHolder.ivIcon = (ImageView)convertView.findViewById(R.id.book_icon);
			viewHolder.tvScore = (TextView)convertView.findViewById(R.id.book_tv_item_score);
			convertView.setTag(viewHolder);
		}
		else{
			viewHolder = (ViewHolder)convertView.getTag();
		}
		
		BooksModel shm = (BooksModel) getItem(position);
		viewHolder.tvName.setText(shm.getBookName());
		viewHolder.tvAuthor.setText(shm.getAuthor());
		viewHolder.tvDesc.setText(shm.getDescription());
		// The reader count goes in front of the "人在追" suffix, so 120 becomes "120人在追".
		viewHolder.tvChase.setText(String.format("%s人在追", shm.getUserCount()));
		viewHolder.tvCatagory.setText(shm.getSortName());
		// Locale.CHINA fixes the decimal separator to a period, and the score shows one decimal
		// digit, so 8.46 becomes "8.5".
		viewHolder.tvScore.setText(String.format(Locale.CHINA, "%.1f", shm.getScore())); 
		// A null or empty progress label hides and clears the view, so a recycled row never shows
		// another book's label.
		if (shm.bookprocess==null || shm.bookprocess.length()<=0) {
			viewHolder.tvType.setVisibility(View.GONE);
			viewHolder.tvType.setText("");
		}else {
			viewHolder.tvType.setVisibility(View.VISIBLE);
			viewHolder.tvType.setText(shm.bookprocess);
		}
		
		if (shm!=null && shm.getBookImage()!=null) {
			ImageLoader.getInstance().displayImage(shm.getBookImage(), viewHolder.ivIcon, options, null);
		}
		return convertView;
	}
	
	class ViewHolder{
		private TextView tvName;
		private TextView tvDesc;
		private TextView tvAuthor;
		private TextView tvChase;
		private TextView tvCatagory;
		private TextView tvType;
		private ImageView ivIcon;
		private TextView tvScore;
	}

}
