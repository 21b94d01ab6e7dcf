/*
 * Binds a list of books to a RecyclerView, optionally followed by one footer row shown while more
 * data is loading. The inherited loadOver flag, changed through SetLoadOver, decides whether that
 * footer exists; getItemCount and getItemViewType both read it, and onCreateViewHolder maps view
 * type 1 to the footer layout and 0 to the shelf book row. onBindViewHolder fills only book rows,
 * loading covers through ImageLoader and sending taps on the more button and on the whole row to
 * two separate listeners.
 */
package com.velvilia.book.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.book.myks.R;
import com.velvilia.book.model.BooksModel;
import com.velvilia.book.util.Util;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class BooksAdapter extends RecyclerViewBaseAdapter {
    private ArrayList<BooksModel> dataList;
    private DisplayImageOptions options;
    private boolean isEdit;
    private Context context;
    /**
     * Receives the holder and position when a row's more button is tapped; while null those taps
     * do nothing.
     */
    private RecyclerViewBaseAdapter.RecyclerViewViewClickListener onMoreClickListener;

    public BooksAdapter(ArrayList<BooksModel> data, Context context) {
        super();
        this.dataList = data;
        this.context = context;
        // Starts with no footer; calling SetLoadOver(false) adds the loading row.
        this.loadOver = true;
        options = Util.getDisplayImageOptions();
    }

    @Override
    public int getItemCount() {
        // Example: 10 books while loading gives 11 items, the last one being the footer.
        return this.dataList.size() + (this.loadOver ? 0 : 1);
    }

    @Override
    public int getItemViewType(int position) {
        // 1: footer while loading, 0: list item
        if (!this.loadOver && position + 1 == getItemCount()) {
            // With 10 books and loadOver false, position 10 satisfies 10 + 1 == 11 and becomes the
            // footer.
            return 1;
        } else {
            return 0;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The type check skips the footer, whose position is one past the end of dataList and
        // would fail on get.
        if (holder instanceof ShelfBookAdapter.ListItemViewHolder) {
            final ShelfBookAdapter.ListItemViewHolder livhHolder = (ShelfBookAdapter.ListItemViewHolder) holder;
            final BooksModel item = this.dataList.get(position);
            livhHolder.tvName.setText(item.getBookName());
            livhHolder.tvAuthor.setText(item.getAuthor());
            // A positive read rate is shown as a progress label with the rate and a percent sign,
            // e.g. 35 ends in 35%; zero or below shows a not-yet-started message.
            if (item.getReadRate() > 0) {
                livhHolder.tvReading.setText(String.format("已读%s", item.getReadRate()) + "%");
            } else {
                livhHolder.tvReading.setText("尚未开始阅读");
            }
            livhHolder.tvUpdateDate.setText(Util.timeFormateStr(item.getUpdateTime()));
            livhHolder.tvChapter.setText(item.getLastChapterName());
            // Listeners are set again on every bind so a recycled row reports the position it is
            // bound to now, not the one it was created for.
            livhHolder.btnMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (onMoreClickListener != null) {
                        onMoreClickListener.ItemClick(holder, position);
                    }
                }
            });
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (itemClickListener != null) {
                        itemClickListener.ItemClick(holder, position);
                    }
                }
            });
            // Uses the shared display options built once in the constructor.
            ImageLoader.getInstance().displayImage(item.getBookImage(), livhHolder.ivImage, this.options, null);
            // The tag holds the bound book so code holding only the row view can read it.
            holder.itemView.setTag(item);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ListItemBaseViewHolder holder;
        if (viewType == 1) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_book_foot_item, parent, false);
            holder = new FootViewHolder(v);
        } else{
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_main_shelf_book_item, parent, false);
            holder = new ShelfBookAdapter.ListItemViewHolder(v);
        }
        return holder;
    }

    public void SetLoadOver(boolean isOver) {
        // Count and view types both depend on this flag, so the RecyclerView must be notified of
        // the change to add or drop the footer.
        this.loadOver = isOver;
    }

    public boolean isEdit() {
        return this.isEdit;
    }

    public void setEdit(boolean isEdit) {
        this.isEdit = isEdit;
    }

    public void setOnMoreClickListener(RecyclerViewBaseAdapter.RecyclerViewViewClickListener onMoreClickListener) {
        this.onMoreClickListener = onMoreClickListener;
    }
}
