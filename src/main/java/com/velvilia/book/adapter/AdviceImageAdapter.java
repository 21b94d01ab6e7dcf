/*
 * Supplies one image row per advice entry to an AdapterView and loads each picture through the
 * shared ImageLoader with the app's standard display options. Tapping a picture reads the entry
 * again from the same list. Book entries open BookDetailActivity with a BooksModel whose id is the
 * entry's url, and other entries send that url to an ACTION_VIEW intent. The list is held by
 * reference, so changes the caller makes to it show up once the view is redrawn.
 */
package com.velvilia.book.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.book.myks.R;
import com.velvilia.book.BookDetailActivity;
import com.velvilia.book.model.AdviceModel;
import com.velvilia.book.model.BooksModel;
import com.velvilia.book.util.Util;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class AdviceImageAdapter extends BaseAdapter {
    private Context mContext;
    private ArrayList<AdviceModel> posterList;
    private DisplayImageOptions options;

    public AdviceImageAdapter(Context context,
                              ArrayList<AdviceModel> _posterList) {
        this.mContext = context;
        this.posterList = _posterList;
        options = Util.getDisplayImageOptions();
    }

    @Override
    public int getCount() {
        return posterList.size() > 0 ? posterList.size() : 0;
    }

    @Override
    public AdviceModel getItem(int position) {
        // Returns null instead of throwing when position is past the end, and getView turns that
        // null into an empty image url.
        return posterList.size() > position ? posterList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            // A row is inflated only when no recycled view is offered, and its holder is stored as
            // the tag so reused rows skip findViewById.
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.activity_fragment_data_img_item, null);
            holder.iv = (ImageView) convertView.findViewById(R.id.img_item);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        AdviceModel lp = null;
        if (posterList.size() > 0) {
            // The modulo keeps the index inside the list even when position exceeds the size; with
            // 3 entries, position 4 shows entry 1.
            lp = getItem(position % posterList.size());
        }

        ImageLoader.getInstance().displayImage(lp == null ? "" : lp.getImg(),holder.iv, options);

        holder.iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Book entries carry a book id in their url field, so it is passed as bookId
                // instead of being opened as a link.
                if(posterList.get(position).isBook()){
                    Intent intent = new Intent(mContext, BookDetailActivity.class);
                    BooksModel book = new BooksModel();
                    book.setBookId(posterList.get(position).getUrl());
                    intent.putExtra("book", book);
                    mContext.startActivity(intent);
                } else {
                    Uri uri = Uri.parse(posterList.get(position).getUrl() );
                    Intent it = new Intent(Intent.ACTION_VIEW, uri);
                    mContext.startActivity(it);
                }
            }
        });
        return convertView;
    }

    class ViewHolder {
        ImageView iv;
    }
}
