/*
 * Binds a list of ShelfModel entries to list rows, each showing a group name and that group's book
 * count. A row view is inflated once and then reused, with a ViewHolder kept in the view's tag so
 * later calls skip the view lookups. The adapter keeps a reference to the caller's ArrayList, so
 * getCount reads its current size.
 */
package com.velvilia.book.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.book.myks.R;
import com.velvilia.book.model.ShelfModel;

import java.util.ArrayList;

public class ShelfMenuAdapter extends BaseAdapter {

	private ArrayList<ShelfModel> dataList;
	private Context context;

	public ShelfMenuAdapter(ArrayList<ShelfModel> dataList, Context context) {
		super();
		this.dataList = dataList;
		this.context = context;
	}

	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public ShelfModel getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		View v = convertView;
		// Only a new view is inflated and searched for its text views; a recycled view already
		// carries its holder in the tag.
		if (v == null) {
			viewHolder = new ViewHolder();
			v = LayoutInflater.from(context).inflate(
					R.layout.activity_shelf_group_list_item, null);
			viewHolder.tvName = (TextView) v
					.findViewById(R.id.shelf_group_list_item_name);
			viewHolder.tvSize = (TextView) v
					.findViewById(R.id.shelf_group_list_item_size);
			v.setTag(viewHolder);
		} else
			viewHolder = (ViewHolder) v.getTag();

		ShelfModel sm = getItem(position);
		viewHolder.tvName.setText(sm.getShelfGroupName());
		// A null book list counts as zero books, so the row shows a count of 0 instead of failing.
		int s=0;
		if(sm.getBookList()!=null)
		{
			s=sm.getBookList().size();
		}
		viewHolder.tvSize.setText(String.format("%s本", s));
		return v;
	}

	public class ViewHolder {
		public TextView tvName;
		public TextView tvSize;
	}
}
