/*
 * Lists sub-categories by name with at most one highlighted row, chosen by seclectIndex. getView
 * reuses the book-source row layout and caches its name and marker views in a BookViewHolder tag.
 * The row whose position equals seclectIndex shows the marker and red text; every other row hides
 * the marker and uses dark gray text.
 */
package com.velvilia.book.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.book.myks.R;
import com.velvilia.book.model.BookCategoryModel;

import java.util.ArrayList;

public class CategorySubAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<BookCategoryModel> dataList;
    /**
     * -1 matches no position, so nothing is highlighted until setSeclectIndex is called.
     */
    private int seclectIndex=-1;

    public CategorySubAdapter(ArrayList<BookCategoryModel> data, Context context) {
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
        BookViewHolder viewHolder;
        View v;
        if (convertView == null) {
            viewHolder = new BookViewHolder();
            v = LayoutInflater.from(this.context).inflate(R.layout.activity_book_source_item, null);
            viewHolder.tvName = (TextView) v.findViewById(R.id.book_toc_tv_item_name);
            viewHolder.ivReadingIcon = (ImageView) v.findViewById(R.id.book_toc_item_icon_reading);
            v.setTag(viewHolder);
        } else {
            v = convertView;
            viewHolder = (BookViewHolder) v.getTag();
        }
        BookCategoryModel shm = this.getItem(position);
        viewHolder.tvName.setText(shm.getSortName());
        // Text size is set to 16sp on every bind, overriding whatever the shared layout declares.
        viewHolder.tvName.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);
        // Both branches set visibility and color so a recycled row that was selected does not stay
        // highlighted.
        if((position==seclectIndex)){
            viewHolder.ivReadingIcon.setVisibility(View.VISIBLE);
            viewHolder.tvName.setTextColor(this.context.getResources().getColor(R.color.red_240_40_40));
        }
        else{
            // INVISIBLE rather than GONE keeps the marker's space, so names stay aligned whether
            // or not a row is selected.
            viewHolder.ivReadingIcon.setVisibility(View.INVISIBLE);
            viewHolder.tvName.setTextColor(this.context.getResources().getColor(R.color.black_50_50_50));
        }
        return v;
    }

    public int getSeclectIndex() {
        return seclectIndex;
    }

    public void setSeclectIndex(int seclectIndex) {
        // Only stores the index; the highlight moves when the list next calls getView, e.g. after
        // notifyDataSetChanged.
        this.seclectIndex = seclectIndex;
    }

    public class BookViewHolder {
        public TextView tvName;
        public TextView tvIndex;
        public ImageView ivReadingIcon;
        public ImageView ivIcon;
    }
}
