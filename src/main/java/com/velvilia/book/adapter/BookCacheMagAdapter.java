/*
 * Lists cached books in an AdapterView, with each row showing a name and a cover, plus a checkbox
 * while edit mode is on. Checking a box sets the status flag of the matching BooksModel in the
 * list passed to the constructor, so the caller reads selections straight from that list. setEdit
 * only flips the flag, and rows change once the view is redrawn.
 */
package com.velvilia.book.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.book.myks.R;
import com.velvilia.book.model.BooksModel;
import com.velvilia.book.util.Util;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class BookCacheMagAdapter extends BaseAdapter {
    public boolean isEdit() {
        return isEdit;
    }

    public void setEdit(boolean edit) {
        isEdit = edit;
    }

    private boolean isEdit;
    private ArrayList<BooksModel> dataList;
    private Context context;
    private DisplayImageOptions options;

    public BookCacheMagAdapter(  ArrayList<BooksModel> dataList ,Context context){
        this.dataList = dataList;
        this.context = context;
        options = Util.getDisplayImageOptions();
    }

    @Override
    public int getCount() {
        return  dataList.size();
    }

    @Override
    public BooksModel getItem(int position) {
        // Indexes the list directly, so an out-of-range position throws IndexOutOfBoundsException.
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View v = null;
        ViewHolder viewHolder = null;
        if(convertView == null) {
            viewHolder = new ViewHolder();
            // A new row is inflated only when no recycled view is offered, and its child views are
            // cached in the holder set as its tag.
            v =  LayoutInflater.from(context).inflate(R.layout.activity_book_cache_item,null);

            viewHolder.tvName = (TextView) v.findViewById(R.id.book_cache_tv_name);
            viewHolder.cb = (CheckBox) v.findViewById(R.id.book_cache_cb);
            viewHolder.ivIcon = (ImageView) v.findViewById(R.id.book_cache_iv_icon);

            v.setTag(viewHolder);
        }
        else  {
            v = convertView;
            viewHolder = (ViewHolder)v.getTag();
        }

       BooksModel item = getItem(position);

        viewHolder.tvName.setText(item.getBookName());

        if(isEdit()){
            viewHolder.cb.setVisibility(View.VISIBLE);
            // The listener is detached before setChecked, so restoring a recycled row's state does
            // not write into the book that row showed before.
            viewHolder.cb.setOnCheckedChangeListener(null);
            viewHolder.cb.setChecked(item.isStatus());
            viewHolder.cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    dataList.get(position).setStatus(isChecked);
                }
            });
        }
        else {
            // Leaving edit mode also drops the listener, so a hidden checkbox keeps no link to an
            // earlier position.
            viewHolder.cb.setVisibility(View.GONE);
            viewHolder.cb.setOnCheckedChangeListener(null);
        }

        // Cover loading is skipped when the book has no image url.
        if(item != null && item.getBookImage() != null) {
            ImageLoader.getInstance().displayImage(item.getBookImage(), viewHolder.ivIcon, options, null);
        }
        return  v;
    }

    class  ViewHolder{
        private TextView tvName;
        private CheckBox cb;
        private ImageView ivIcon;
    }

}
