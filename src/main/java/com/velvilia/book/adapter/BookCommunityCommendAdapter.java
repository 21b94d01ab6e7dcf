/*
 * Feeds recommended books to an AdapterView on the community home, one row per BooksModel, with no
 * footer. getView reuses convertView when one is given. It keeps a ViewHolder in the view's tag,
 * so findViewById runs only when a row is first inflated. Each row shows the book name and an
 * empty description, and the cover is loaded through ImageLoader with options built once in the
 * constructor.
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

/*社区Fragment首页推荐Adapter*/
public class BookCommunityCommendAdapter extends BaseAdapter {

    private ArrayList<BooksModel> dataList;
    private Context context;
    private DisplayImageOptions options;

    public BookCommunityCommendAdapter(ArrayList<BooksModel> dataList, Context context) {
        this.dataList = dataList;
        this.context = context;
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
        // Row IDs are just positions, so they change whenever items are inserted or removed before
        // a row.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // No view to reuse: inflate a row, look up its views once, and store the holder as the
        // view's tag.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.activity_main_community_commend_item, null);
            viewHolder.tvDesc = (TextView) convertView.findViewById(R.id.community_commend_tv_commends);
            viewHolder.tvName = (TextView) convertView.findViewById(R.id.community_commend_tv_name);
            viewHolder.ivIcon = (ImageView) convertView.findViewById(R.id.community_commend_iv_icon);
            convertView.setTag(viewHolder);
        } else {
            // Recycled view: the child views come from the holder saved at inflation.
            viewHolder = (ViewHolder) convertView.getTag();
        }
        BooksModel item = getItem(position);
        viewHolder.tvName.setText(item.getBookName());
        // Whatever the score count, the description ends up empty, which also clears text from a
        // recycled row.
        if (item.getScorecount() > 0) {
            viewHolder.tvDesc.setText("");
        } else {
            viewHolder.tvDesc.setText("");
        }
        // The cover is loaded only when the book has an image URL.
        if (item != null && item.getBookImage() != null) {
            ImageLoader.getInstance().displayImage(item.getBookImage(), viewHolder.ivIcon, options, null);
        }
        return convertView;
    }

    /**
     * Holds the looked-up views of one row; it is stored in that row's tag.
     */
    class ViewHolder {
        private ImageView ivIcon;
        private TextView tvName;
        private TextView tvDesc;
    }
}
