/*
 * Feeds a list widget with chapter rows from a caller-supplied list, each row showing the chapter
 * number and name. getView inflates a row only when no recycled view is offered and caches its
 * four child views in a BookViewHolder stored as the view's tag, so later calls only rebind
 * values. Chapters whose cache value is 1 are drawn in dark text and all others in light gray. The
 * chapter being read swaps the normal icon for a reading marker.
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
import com.velvilia.book.model.BooksChapterModel;

import java.util.ArrayList;

public class BookTocAdapter extends BaseAdapter {
    private Context context;
    /**
     * Kept by reference as passed in, so the caller's later edits show up once the list is told to
     * redraw.
     */
    private ArrayList<BooksChapterModel> dataList;

    public BookTocAdapter(ArrayList<BooksChapterModel> data, Context context) {
        this.dataList = data;
        this.context = context;
    }

    @Override
    public int getCount() {
        return this.dataList.size();
    }

    @Override
    public BooksChapterModel getItem(int position) {
        return this.dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are simply positions, so an id follows the slot, not the chapter, if the list is
        // reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BookViewHolder viewHolder;
        View v;
        if (convertView == null) {
            viewHolder = new BookViewHolder();
            v = LayoutInflater.from(this.context).inflate(R.layout.activity_book_toc_item, null);
            viewHolder.tvName = (TextView) v.findViewById(R.id.book_toc_tv_item_name);
            viewHolder.tvIndex = (TextView) v.findViewById(R.id.book_toc_tv_item_index);
            viewHolder.ivReadingIcon = (ImageView) v.findViewById(R.id.book_toc_item_icon_reading);
            viewHolder.ivIcon = (ImageView) v.findViewById(R.id.book_toc_item_icon);
            // The tag ties the row to its holder; the else branch depends on every convertView
            // having been built here with this tag set.
            v.setTag(viewHolder);
        } else {
            v = convertView;
            viewHolder = (BookViewHolder) v.getTag();
        }
        BooksChapterModel shm = this.getItem(position);
        viewHolder.tvIndex.setText(String.valueOf(shm.getNumber()));
        viewHolder.tvName.setText(shm.getChaptername());
        // Both branches set the colors, and the block below sets both icons, so a recycled row
        // never keeps the previous chapter's styling.
        if(shm.getCache()==1)
        {
            viewHolder.tvIndex.setTextColor(this.context.getResources().getColor(R.color.black_100_100_100));
            viewHolder.tvName.setTextColor(this.context.getResources().getColor(R.color.black_100_100_100));
        }
        else {
            viewHolder.tvIndex.setTextColor(this.context.getResources().getColor(R.color.gray_220_220_220));
            viewHolder.tvName.setTextColor(this.context.getResources().getColor(R.color.gray_220_220_220));
        }
        // Exactly one of the two icons is visible; GONE frees the hidden icon's space.
        if(shm.isReading())
        {
            viewHolder.ivReadingIcon.setVisibility(View.VISIBLE);
            viewHolder.ivIcon.setVisibility(View.GONE);
        }
        else {
            viewHolder.ivReadingIcon.setVisibility(View.GONE);
            viewHolder.ivIcon.setVisibility(View.VISIBLE);
        }
        return v;
    }

    public class BookViewHolder {
        public TextView tvName;
        public TextView tvIndex;
        public ImageView ivReadingIcon;
        public ImageView ivIcon;
    }
}
