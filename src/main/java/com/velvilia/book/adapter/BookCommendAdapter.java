/*
 * Adapter that feeds a RecyclerView with book review rows, plus an optional advertisement header
 * and an optional loading footer. getItemCount and getItemViewType place the header at position 0
 * when the inherited showHeader flag is on, and the footer at the last position while the
 * inherited loadOver flag is false. onCreateViewHolder inflates a layout for the chosen view type,
 * and onBindViewHolder shifts the position back to a dataList index before filling the row. The
 * row's buttons call the egg, flower, delete and share listeners. The flower, egg and share
 * listeners are attached only if they were set before the row is bound.
 */
package com.velvilia.book.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.book.myks.R;
import com.velvilia.book.BookDetailActivity;
import com.velvilia.book.BookFriendsActivity;
import com.velvilia.book.manager.UserManager;
import com.velvilia.book.model.AdviceModel;
import com.velvilia.book.model.BookCommendModel;
import com.velvilia.book.model.BooksModel;
import com.velvilia.book.model.UserModel;
import com.velvilia.book.util.Util;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/*书评列表Adapter*/
public class BookCommendAdapter extends RecyclerViewBaseAdapter {
    /**
     * The caller's list object itself is stored here, so rows show whatever that list holds when
     * they are bound.
     */
    private ArrayList<BookCommendModel> dataList;
    private Context context;
    //书评扔鸡蛋点击事件
    private RecyclerViewItemClickListener eggsOnClickListener;
    //书评送花点击事件
    private RecyclerViewItemClickListener flowerOnClickListener;
    //书评删除点击事件
    private RecyclerViewItemClickListener deleteOnClickListener;
    //书评分享点击事件
    private RecyclerViewItemClickListener shareClickListener;
    /**
     * Header ad fetched once, in the constructor; when it is null the header row gets no image and
     * no click action.
     */
    private AdviceModel am;
    //用该实例类获取加载图片时所用的配置
    private DisplayImageOptions options;

    /**
     * loadOver starts true, so no footer row exists until SetLoadOver(false) is called.
     */
    public BookCommendAdapter(ArrayList<BookCommendModel> dataList, Context context) {
        am = UserManager.getHeaderAdsUrl(context);
        this.dataList = dataList;
        this.context = context;
        this.loadOver = true;
        options = Util.getDisplayImageOptions();
    }

    public RecyclerViewItemClickListener getDeleteOnClickListener() {
        return deleteOnClickListener;
    }

    public void setDeleteOnClickListener(RecyclerViewItemClickListener deleteOnClickListener) {
        this.deleteOnClickListener = deleteOnClickListener;
    }

    public RecyclerViewItemClickListener getFlowerOnClickListener() {
        return flowerOnClickListener;
    }

    public void setFlowerOnClickListener(RecyclerViewItemClickListener flowerOnClickListener) {
        this.flowerOnClickListener = flowerOnClickListener;
    }

    public RecyclerViewItemClickListener getEggsOnClickListener() {
        return eggsOnClickListener;
    }

    public void setEggsOnClickListener(RecyclerViewItemClickListener eggsOnClickListener) {
        this.eggsOnClickListener = eggsOnClickListener;
    }

    @Override
    public int getItemCount() {
        // Example: 10 reviews, loadOver false and showHeader true give 10 + 1 + 1 = 12 rows.
        return dataList.size() + (loadOver ? 0 : 1) + (showHeader ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        // Type 2 is the header, 1 the footer and 0 a review row. With 12 rows and loadOver false,
        // position 11 satisfies 11 + 1 == 12 and becomes the footer.
        if (position == 0 && showHeader) {
            return 2;
        } else if (loadOver == false && position + 1 == getItemCount()) {
            return 1;
        } else {
            return 0;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // the header occupies position 0, so shift to the data index
        final int dataIndex = showHeader ? position - 1 : position;
        if (holder instanceof ListItemViewHolder) {
            ListItemViewHolder livhHolder = (ListItemViewHolder) holder;
            // Example: with showHeader on, position 3 reads dataList index 2.
            BookCommendModel item = dataList.get(dataIndex);
            livhHolder.tvDate.setText(Util.timeFormateStr(item.getPosttime()));
            // Shown as the book name followed by its category in square brackets.
            livhHolder.tvName.setText(String.format("%s[%s]",item.getBookname(),item.getCategoryname()));
            livhHolder.tvContent.setText(item.getTitle());
            livhHolder.tvEgg.setText(String.valueOf(item.getEggcount()));
            livhHolder.tvFlower.setText(String.valueOf(item.getFlowercount()));
            livhHolder.tvCommends.setText(String.valueOf(item.getReplycount()));
            // Only a value of 1 shows the badge. Both branches set visibility because a recycled
            // holder keeps the state left by its previous row.
            if (item.getGood() == 1) {
                livhHolder.ivJingpin.setVisibility(View.VISIBLE);
            } else {
                livhHolder.ivJingpin.setVisibility(View.GONE);
            }
            if (item.getTop() == 1) {
                livhHolder.ivHot.setVisibility(View.VISIBLE);
            } else {
                livhHolder.ivHot.setVisibility(View.GONE);
            }
            // The cover image loads through the shared display options, with no loading listener.
            ImageLoader.getInstance().displayImage(item.getBookimage(), livhHolder.ivImage, options, null);

            // Builds a UserModel from the review author's fields and opens BookFriendsActivity.
            // dataList is read again at click time through the captured dataIndex, so the data
            // comes from whatever sits at that index when the user taps.
            livhHolder.ivImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UserModel user = new UserModel();
                    user.setUserID(dataList.get(dataIndex).getUserid());
                    user.setNickName(dataList.get(dataIndex).getNickname());
                    user.setImage(dataList.get(dataIndex).getUserimage());
                    user.setLevel(dataList.get(dataIndex).getUserlevel());
                    Intent intent = new Intent(context, BookFriendsActivity.class);
                    intent.putExtra("user", user);
                    context.startActivity(intent);
                }
            });
            // A null current user id becomes an empty string, so logged-out users never match. The
            // case-insensitive match shows the delete button only on the user's own reviews.
            String userdid = UserManager.USER.getUserID() == null ? "" : UserManager.USER.getUserID();
            if (item.getUserid() != null && item.getUserid().equalsIgnoreCase(userdid)) {
                livhHolder.btnDelete.setVisibility(View.VISIBLE);
                // This click handler checks for the delete listener when tapped, so a listener set
                // later still receives the tap.
                livhHolder.btnDelete.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (deleteOnClickListener != null) {
                            deleteOnClickListener.ItemClick(holder, dataIndex);
                        }
                    }
                });
            } else {
                // Hidden for other users' reviews. Any click handler set by the block below stays
                // on the button but cannot be reached while it is gone.
                livhHolder.btnDelete.setVisibility(View.GONE);
            }
            // The listener is checked at bind time. If it is set after a row was bound, that row's
            // flower button stays without a handler until it is bound again.
            if (flowerOnClickListener != null) {
                livhHolder.btnFlower.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        flowerOnClickListener.ItemClick(holder, dataIndex);
                    }
                });
            }
            if (eggsOnClickListener != null) {
                livhHolder.btnEgg.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        eggsOnClickListener.ItemClick(holder, dataIndex);
                    }
                });
            }
            // When a delete listener exists at bind time, this handler replaces the one set above.
            // Both report the same holder and dataIndex.
            if (deleteOnClickListener != null) {
                livhHolder.btnDelete.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        deleteOnClickListener.ItemClick(holder, dataIndex);
                    }
                });
            }
            // The share icon and the share text both report the same share event.
            if(shareClickListener != null){
                livhHolder.btnShare.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        shareClickListener.ItemClick(holder, dataIndex);
                    }
                });

                livhHolder.tvShare.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        shareClickListener.ItemClick(holder, dataIndex);
                    }
                });
            }
            // The inherited itemClickListener is checked on each tap, so it can be set or cleared
            // at any time.
            holder.itemView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.ItemClick(holder, dataIndex);
                    }
                }
            });
            // The tag carries the bound model, so code holding only the view can reach its review.
            holder.itemView.setTag(item);
        } else if (holder instanceof HeadViewHolder) {
            // The header has no data index; it only shows the ad loaded in the constructor.
            HeadViewHolder livhHolder = (HeadViewHolder) holder;
            if (am != null) {
                ImageLoader.getInstance().displayImage(am.getImg(), livhHolder.btnHeader, Util.getDisplayImageOptionsAds());
                livhHolder.btnHeader.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // For a book ad, the ad's url value is used as a book id and passed to
                        // BookDetailActivity inside a BooksModel. Any other ad url is parsed and
                        // opened with ACTION_VIEW.
                        if (am.isBook()) {
                            Intent intent = new Intent(context, BookDetailActivity.class);
                            BooksModel book = new BooksModel();
                            book.setBookId(am.getUrl());
                            intent.putExtra("book", book);
                            context.startActivity(intent);
                        } else {
                            Uri uri = Uri.parse(am.getUrl());
                            Intent it = new Intent(Intent.ACTION_VIEW, uri);
                            context.startActivity(it);
                        }
                    }
                });
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ListItemBaseViewHolder holder;
        View v;
        // These view type numbers must match the ones returned by getItemViewType. Any other value
        // gets a review row.
        if (viewType == 1) {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_book_foot_item, parent, false);
            holder = new FootViewHolder(v);
        } else if (viewType == 2) {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.ads_common_header, parent, false);
            holder = new HeadViewHolder(v);
        } else {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_book_commend_item, parent, false);
            holder = new ListItemViewHolder(v);
        }
        return holder;
    }

    /**
     * Adds the footer row when false and removes it when true, which changes getItemCount by one.
     * The RecyclerView only sees that change after the caller notifies it.
     */
    public void SetLoadOver(boolean isOver) {
        this.loadOver = isOver;
    }

    /**
     * Looks up each child view once, when the holder is created, so binding only sets values and
     * listeners.
     */
    public class ListItemViewHolder extends ListItemBaseViewHolder {
        public ImageView ivImage;
        public TextView tvName;
        public TextView tvDate;
        public Button btnDelete;
        public TextView tvContent;
        public TextView tvEgg;
        public TextView tvFlower;
        public TextView tvCommends;
        public ImageButton btnEgg;
        public ImageButton btnFlower;
        public ImageButton btnCommend;
        public ImageButton btnShare;
        public ImageView ivJingpin;
        public ImageView ivHot;
        public TextView tvReading;
        public TextView tvShare;

        public ListItemViewHolder(View view) {
            super(view);
            ivImage = (ImageView) view.findViewById(R.id.book_commend_item_iv_head);
            tvName = (TextView) view.findViewById(R.id.book_commend_item_tv_name);
            tvDate = (TextView) view.findViewById(R.id.book_commend_item_tv_time);
            btnDelete = (Button) view.findViewById(R.id.book_commend_item_btn_delete);
            tvContent = (TextView) view.findViewById(R.id.book_commend_item_tv_content);
            tvShare=(TextView)view.findViewById(R.id.tvShare);
            btnEgg = (ImageButton) view.findViewById(R.id.book_commend_item_btn_egg);
            btnFlower = (ImageButton) view.findViewById(R.id.book_commend_item_btn_flower);
            btnCommend = (ImageButton) view.findViewById(R.id.book_commend_item_btn_commend);
            btnShare = (ImageButton) view.findViewById(R.id.btn_share);
            tvEgg = (TextView) view.findViewById(R.id.book_commend_item_tv_egg);
            tvFlower = (TextView) view.findViewById(R.id.book_commend_item_tv_flower);
            tvCommends = (TextView) view.findViewById(R.id.book_commend_item_tv_commends);
            ivJingpin = (ImageView) view.findViewById(R.id.book_commend_item_iv_jingping);
            ivHot = (ImageView) view.findViewById(R.id.book_commend_item_iv_hot);
        }
    }

    /**
     * Like the flower and egg listeners, this must be set before rows are bound for their share
     * controls to respond.
     */
    public RecyclerViewItemClickListener getShareClickListener() {
        return shareClickListener;
    }

    public void setShareClickListener(RecyclerViewItemClickListener shareClickListener) {
        this.shareClickListener = shareClickListener;
    }
}
