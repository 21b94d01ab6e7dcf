/*
 * Lists books found by a search in a RecyclerView, each row showing a cover and a book name, with
 * a footer row at the end while loadOver is false. Counting, view types and holder creation work
 * as in the reply adapter: one extra slot when loading is not over, type 1 for that last slot, and
 * the footer layout for type 1. Row taps are passed to itemClickListener with the holder and
 * position. Each row view is tagged with its BooksModel.
 */
package com.velvilia.book.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.book.myks.R;
import com.velvilia.book.model.BooksModel;
import com.velvilia.book.util.Util;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/*搜索好书Adapeter*/
public class BookCommendSelectBookAdapter extends RecyclerViewBaseAdapter {
    private ArrayList<BooksModel> dataList;
    private Context context;
    private DisplayImageOptions options;

    public BookCommendSelectBookAdapter(ArrayList<BooksModel> dataList, Context context) {
        this.dataList = dataList;
        this.context = context;
        // Starts with no footer, so the item count equals the number of books.
        this.loadOver = true;
        options = Util.getDisplayImageOptions();
    }

    @Override
    public int getItemCount() {
        // With 10 books and loadOver false this returns 11.
        return dataList.size() + (loadOver ? 0 : 1);
    }

    @Override
    public int getItemViewType(int position) {
        // With 10 books and loadOver false, position 10 gives 1 and positions 0 to 9 give 0.
        return (loadOver == false && position + 1 == getItemCount()) ? 1 : 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The footer holder is skipped, so position is only used as a list index for real book
        // rows.
        if (holder instanceof ListItemViewHolder) {
            ListItemViewHolder livhHolder = (ListItemViewHolder) holder;
            BooksModel item = dataList.get(position);
            livhHolder.tvName.setText(item.getBookName());
            // The description is always blanked, which also clears text left in a recycled holder.
            livhHolder.tvDesc.setText("");
            holder.itemView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // When itemClickListener is null, row taps are ignored.
                    if (itemClickListener != null) {
                        itemClickListener.ItemClick(holder, position);
                    }
                }
            });

            ImageLoader.getInstance().displayImage(item.getBookImage(), livhHolder.ivIcon, options, null);
            // The tag lets a listener get the book back through holder.itemView.getTag().
            holder.itemView.setTag(item);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ListItemBaseViewHolder holder;
        View v;
        if (viewType == 1) {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_book_foot_item, parent, false);
            holder = new FootViewHolder(v);
        } else {
            // Reuses the community recommendation row layout, with the same view IDs that
            // BookCommunityCommendAdapter looks up.
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_main_community_commend_item, parent, false);
            holder = new ListItemViewHolder(v);
        }
        return holder;
    }

    /**
     * Changing this flag changes the item count and the last view type, so the adapter must be
     * notified afterwards.
     */
    public void SetLoadOver(boolean isOver) {
        this.loadOver = isOver;
    }

    public class ListItemViewHolder extends ListItemBaseViewHolder {
        public ImageView ivIcon;
        public TextView tvName;
        public TextView tvDesc;

        public ListItemViewHolder(View view) {
            super(view);
            ivIcon = (ImageView) view.findViewById(R.id.community_commend_iv_icon);
            tvName = (TextView) view.findViewById(R.id.community_commend_tv_name);
            tvDesc = (TextView) view.findViewById(R.id.community_commend_tv_commends);
        }
    }
}
