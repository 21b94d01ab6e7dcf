/*
 * Shows a list of image URLs as cells of a grid, one ImageView per URL loaded through Universal
 * Image Loader. Shelf adapters build one per group row to show that group's cover thumbnails. Rows
 * are inflated only when no recycled view is given, using layoutResID when it is set and the
 * default group image layout otherwise.
 */
package com.velvilia.book.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.book.myks.R;
import com.velvilia.book.util.Util;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class ShelfGroupImgAdapter extends BaseAdapter {
	private ArrayList<String> dataList;
	private Context context;
    private DisplayImageOptions options;
	public ShelfGroupImgAdapter(ArrayList<String> dataList, Context context) {
		super();
		this.dataList = dataList;
		this.context = context;
		options = Util.getDisplayImageOptions();
	}
	public class SearchHistoryViewHolder{
		public ImageView img;
	}

	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public String getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	/**
	 * Zero means no custom layout; set it before the grid first asks for views, since recycled
	 * views skip inflation and keep the layout they were created with.
	 */
	private int layoutResID;
	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView,
			ViewGroup parent) {
		SearchHistoryViewHolder viewHolder = null;
		View v=convertView;
		if(convertView==null){
			viewHolder=new SearchHistoryViewHolder();
			if(layoutResID!=0){
				v = LayoutInflater.from(context).inflate(layoutResID, null);
			}else{
				v = LayoutInflater.from(context).inflate(R.layout.activity_shelf_group_img_item, null);
			}
			viewHolder.img=(ImageView)v.findViewById(R.id.shelf_group_item_iv);
			v.setTag(viewHolder);
		}else{
			viewHolder=(SearchHistoryViewHolder)v.getTag();
		}
		// Runs for new and recycled cells alike, so each cell is pointed at the URL of its current
		// position.
		ImageLoader.getInstance().displayImage(getItem(position),viewHolder.img, options, null);
		return v;
	}
	public int getLayoutResID() {
		return layoutResID;
	}
	public void setLayoutResID(int layoutResID) {
		this.layoutResID = layoutResID;
	}
	
}
