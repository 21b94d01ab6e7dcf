/*
 * Backs a list inside a custom dialog with chapter entries, each row showing the chapter name and
 * a reading marker. Rows are inflated only when no recycled view is offered, and a ViewHolder tag
 * caches the name and marker views for rebinding. The marker is visible only for the entry whose
 * isReading() is true.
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

/**
 * Description: 自定义Dialog List ListAdapter
 */
public class DialogCustomerListAdapter extends BaseAdapter {
    private Context context;
    /**
     * Held by reference as passed in; getCount and getItem read it directly.
     */
    private ArrayList<BooksTocModel> dataList;

    public DialogCustomerListAdapter(ArrayList<BooksTocModel> data, Context context) {
        this.dataList = data;
        this.context = context;
    }

    @Override
    public int getCount() {
        return this.dataList.size();
    }

    @Override
    public BooksTocModel getItem(int position) {
        return this.dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions double as ids.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        View v;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            v = LayoutInflater.from(this.context).inflate(R.layout.dialog_customer_list_item, null);
            viewHolder.tvName = (TextView) v.findViewById(R.id.dialog_list_tv_item_name);
            viewHolder.ivReadingIcon = (ImageView) v.findViewById(R.id.dialog_list_item_icon_reading);
            v.setTag(viewHolder);
        } else {
            v = convertView;
            // Every convertView came from the branch above, which always sets this holder as the
            // tag.
            viewHolder = (ViewHolder) v.getTag();
        }
        BooksTocModel shm = this.getItem(position);
        viewHolder.tvName.setText(shm.getChapterName());
        // Both branches set visibility so a recycled row does not keep another entry's marker.
        if(shm.isReading())
        {
            viewHolder.ivReadingIcon.setVisibility(View.VISIBLE);
        }
        else {
            // INVISIBLE keeps the marker's space, so names line up across rows.
            viewHolder.ivReadingIcon.setVisibility(View.INVISIBLE);
        }
        return v;
    }

    public class ViewHolder {
        public TextView tvName;
        public ImageView ivReadingIcon;
    }
}
