/*
 * Binds a RecyclerView list of books that can start with an ad header and end with a loading
 * footer, using the showHeader, loadOver and itemClickListener state inherited from
 * RecyclerViewBaseAdapter. getItemCount and getItemViewType place the header and footer,
 * onCreateViewHolder inflates one layout per type, and onBindViewHolder fills book rows after
 * shifting the position past the header. The header ad is read once in the constructor, and ads
 * opens it as a book detail screen or as a link. setShowIndex and setCanSelected switch on rank
 * numbers and selection checkboxes.
 */
package com.velvilia.book.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.book.myks.R;
import com.velvilia.book.BookDetailActivity;
import com.velvilia.book.manager.UserManager;
import com.velvilia.book.model.AdviceModel;
import com.velvilia.book.model.BooksModel;
import com.velvilia.book.util.Util;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Locale;

public class BookAdapter extends RecyclerViewBaseAdapter {
    private boolean canSelected = false;
    private ArrayList<BooksModel> dataList;
    private Context context;
    private DisplayImageOptions options;
    /**
     * Read once in the constructor; binding skips the header image while this is null.
     */
    private AdviceModel am;
    public boolean isCanSelected() {
        return canSelected;
    }

    public void setCanSelected(boolean canSelected) {
        this.canSelected = canSelected;
    }

    private boolean showIndex;

    public boolean isShowIndex() {
        return showIndex;
    }

    public void setShowIndex(boolean showIndex) {
        this.showIndex = showIndex;
    }

    public BookAdapter(ArrayList<BooksModel> dataList, Context context) {
        am = UserManager.getHeaderAdsUrl(context);
        this.dataList = dataList;
        this.context = context;
        options = Util.getDisplayImageOptions();
    }


    @Override
    public int getItemCount() {
        // Counts the books, plus one footer while loading is not over, plus one header; for
        // example, 10 books with loadOver false and showHeader true give 12.
        int count = (dataList.size() + (loadOver ? 0 : 1) + (showHeader ? 1 :0));
        return count;
    }


    // 2 = header, 1 = loading footer, 0 = book item
    @Override
    public int getItemViewType(int position) {
        int returnViewType = 0;
        if(position == 0 && showHeader)
            returnViewType = 2;
        else {
            // Only the last position is the footer, and only while loading is not over; with a
            // count of 12, position 11 returns 1 and position 10 returns 0.
            returnViewType = loadOver ? 0 : position + 1 == getItemCount() ? 1 : 0;
        }
        return returnViewType;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder,  final int position) {
        // Converts the adapter position to a dataList index, so with a header, position 1 maps to
        // book 0. Footer holders match neither branch below and get no binding.
        final int i = showHeader ? position - 1 : position;

        if(holder instanceof ListItemViewHolder) {

            ListItemViewHolder livhHolder = (ListItemViewHolder) holder;
            BooksModel item = dataList.get(i);
            livhHolder.tvName.setText(item.getBookName());
            livhHolder.tvAuthor.setText(item.getAuthor());
            livhHolder.tvDesc.setText(item.getDescription());
            livhHolder.tvChase.setText(String.format("%s人在追", item.getUserCount()));
            livhHolder.tvCatagory.setText(item.getSortName());
            livhHolder.tvScore.setText(String.format(Locale.CHINA, "%.1f",item.getScore()));

            // Hides the status label when bookprocess is null or empty and clears its text, so a
            // recycled row does not keep the previous book's label.
            if(item.bookprocess != null && item.bookprocess.length() > 0){
                livhHolder.tvType.setVisibility(View.VISIBLE);
                livhHolder.tvType.setText( item.bookprocess );
            }
            else {
                livhHolder.tvType.setVisibility(View.GONE);
                livhHolder.tvType.setText("");
            }

            if(item != null && item.getBookImage() != null) {
                ImageLoader.getInstance().displayImage(item.getBookImage(), livhHolder.ivIcon, options, null);
            }
            if(showIndex) {
                livhHolder.tvIndex.setVisibility(View.VISIBLE);
                // Shows a one-based rank, so the first book shows 1.
                livhHolder.tvIndex.setText(String.valueOf(i + 1));
            }
            if(isCanSelected()) {
                livhHolder.cb.setVisibility(View.VISIBLE);
                // The old listener is removed before setChecked, or the programmatic check on a
                // recycled row would write this item's state into the book that row showed before.
                livhHolder.cb.setOnCheckedChangeListener(null);
                livhHolder.cb.setChecked(item.isStatus());

                livhHolder.cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // Writes the selection back into the model, so the checked state survives
                        // recycling and the caller can read it from dataList.
                        dataList.get(i).setStatus(isChecked);
                    }
                });
            }
            if(itemClickListener != null ){
                holder.itemView.setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Passes the header-adjusted data index, not the raw adapter
                                // position.
                                itemClickListener.ItemClick(holder, i);
                            }
                        }
                );
            }
            // Stores the bound book on the row view so it can be read back from the view alone.
            holder.itemView.setTag(item);
        }
        else if(holder instanceof HeadViewHolder) {
            HeadViewHolder livhHolder = (HeadViewHolder) holder;

            if (am != null) {
                ImageLoader.getInstance().displayImage(am.getImg(), livhHolder.btnHeader, Util.getDisplayImageOptionsAds());
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        ListItemBaseViewHolder holder = null;
        // View types must match getItemViewType: 1 is the footer, 2 is the header and anything
        // else is a book row. Inflating with the parent but without attaching lets the parent's
        // layout params apply.
        if(viewType == 1){
            View v = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.activity_book_foot_item, viewGroup, false);
            holder = new FootViewHolder(v);
        }
        else if(viewType == 2){
            View v = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.ads_common_header, viewGroup, false);
            holder = new HeadViewHolder(v);
        }
        else {
            View v = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.activity_book_item, viewGroup, false);
            holder = new ListItemViewHolder(v);
        }
        return  holder;
    }

    public void SetLoadOver(boolean isOver){
        // Only changes the flag, so getItemCount drops the footer once the caller refreshes the
        // adapter.
        loadOver = isOver;
    }

    public void ads(){
        // Book ads carry the book id in their url field, and other ads are opened by whichever app
        // handles ACTION_VIEW for that url.
        if(am.isBook()){
            Intent intent = new Intent(context, BookDetailActivity.class);
            BooksModel book = new BooksModel();
            book.setBookId(am.getUrl());
            intent.putExtra("book", book);
            context.startActivity(intent);
        }
        else {
            Uri uri = Uri.parse(am.getUrl() );
            Intent it = new Intent(Intent.ACTION_VIEW, uri);
            context.startActivity(it);
        }
    }

    /**
     * Holds the row views that are looked up once at creation, so binding does not search the
     * hierarchy again.
     */
    public final class ListItemViewHolder  extends ListItemBaseViewHolder {
        public CheckBox cb;
        public TextView tvName;
        public TextView tvDesc;
        public TextView tvIndex;
        public TextView tvAuthor;
        public TextView tvChase;
        public TextView tvCatagory;
        public TextView tvType;
        public ImageView ivIcon;
        public TextView tvScore;
        public ListItemViewHolder(View itemView) {
            super(itemView);

            tvIndex = (TextView) itemView.findViewById(R.id.book_tv_item_index);
            tvName = (TextView) itemView.findViewById(R.id.book_tv_item_name);
            tvDesc = (TextView) itemView.findViewById(R.id.book_tv_item_desc);

            tvAuthor = (TextView) itemView.findViewById(R.id.book_tv_item_author);
            tvChase = (TextView) itemView.findViewById(R.id.book_tv_item_chase);
            tvCatagory = (TextView) itemView.findViewById(R.id.book_tv_item_catagory);
            tvType = (TextView) itemView.findViewById(R.id.book_tv_item_type);
            ivIcon = (ImageView) itemView.findViewById(R.id.book_icon);
            cb = (CheckBox) itemView.findViewById(R.id.book_cb_item_check);
            tvScore = (TextView) itemView.findViewById(R.id.book_tv_item_score);
        }

    }
}
