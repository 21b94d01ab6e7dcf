/*
 * List adapter over a shared list of search strings that shows each in one text row and reuses
 * recycled rows.
 */
package com.velvilia.book.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.book.myks.R;

import java.util.ArrayList;

/**
 * @Description: 搜索历史列表
 */
public class SearchHisttoryAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<String> dataList;

	public SearchHisttoryAdapter(ArrayList<String> data, Context context) {
		this.dataList = data;
		this.context = context;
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
		// Positions double as ids, so ids shift when entries are added or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Only a fresh row is inflated; a recycled one just gets the new text.
			convertView = LayoutInflater.from(context).inflate(R.layout.activity_search_history_item, parent, false);
		}
		((TextView) convertView.findViewById(R.id.search_history_item_tv_name)).setText(getItem(position));
		return convertView;
	}
}
