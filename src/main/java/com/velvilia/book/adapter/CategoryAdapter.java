/*
 * Shows book categories in a list, each row giving the category name and its book count in a
 * counted label. Rows are inflated only when no recycled view is offered, and their two text views
 * are cached in a ViewHolder tag so reused views are only rebound.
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

public class CategoryAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<BookCategoryModel> dataList;

    public CategoryAdapter(ArrayList<BookCategoryModel> data, Context context) {
        this.dataList = data;
        this.context = context;
    }

    @Override
    public int getCount() {
        return this.dataList.size();
    }

    @Override
    public BookCategoryModel getItem(int position) {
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
            v = LayoutInflater.from(this.context).inflate(R.layout.activity_category_item, null);
            viewHolder.tvName = (TextView) v.findViewById(R.id.category_item_tv_title);
            viewHolder.tvCount = (TextView) v.findViewById(R.id.category_item_tv_count);
            v.setTag(viewHolder);
        } else {
            v = convertView;
            // Valid because every convertView came from the branch above, which always sets this
            // holder as the tag.
            viewHolder = (ViewHolder) v.getTag();
        }
        BookCategoryModel item = getItem(position);
        viewHolder.tvName.setText(item.getSortName());
        // The count goes through %s, so it prints as is, e.g. 12 becomes 12 followed by the
        // book-count unit.
        viewHolder.tvCount.setText(String.format("%s本书", item.getSortCount()));
        return v;
    }

    class ViewHolder {
        private TextView tvName;
        private TextView tvCount;
    }
}
