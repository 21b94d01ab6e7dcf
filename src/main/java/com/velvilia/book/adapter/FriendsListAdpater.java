/*
 * Feeds a RecyclerView with a list of users, showing each one's nickname and avatar, plus a
 * trailing footer row while more data is still loading. The row count and view type both depend on
 * the inherited loadOver flag: when it is false, one extra position after the data holds the
 * footer. onCreateViewHolder inflates a footer or a user row by view type, and onBindViewHolder
 * fills only user rows. It sends a row tap to the item click listener and an avatar tap to the
 * friend detail screen.
 */
package com.velvilia.book.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.book.myks.R;
import com.velvilia.book.FriendsDetailActivity;
import com.velvilia.book.controls.CircularImageView;
import com.velvilia.book.model.UserModel;
import com.velvilia.book.util.Util;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class FriendsListAdpater extends RecyclerViewBaseAdapter {
    private ArrayList<UserModel> dataList;
    private Context context;
    private DisplayImageOptions options;

    public FriendsListAdpater(ArrayList<UserModel> dataList, Context context) {
        this.dataList = dataList;
        this.context = context;
        // Starts with no footer row; one appears only after SetLoadOver(false).
        this.loadOver = true;
        options = Util.getDisplayImageOptions();
    }

    @Override
    public int getItemCount() {
        // With 5 users and loadOver false this returns 6, and position 5 is the footer.
        return dataList.size() + (loadOver ? 0 : 1);
    }

    @Override
    public int getItemViewType(int position) {
        // Type 1 marks the footer and is matched in onCreateViewHolder; with a count of 6 and
        // loadOver false, only position 5 gets type 1.
        return (!loadOver && (position + 1 == getItemCount())) ? 1
                : 0;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // Footer holders are skipped here, so dataList.get is never called with the footer index,
        // which would be past the end of the list.
        if (holder instanceof ListItemViewHolder) {
            final ListItemViewHolder livhHolder = (ListItemViewHolder) holder;
            UserModel item = dataList.get(position);
            livhHolder.name.setText(item.getNickName());
            if (item.getImage() != null) {
                ImageLoader.getInstance().displayImage(item.getImage(),
                        livhHolder.head, options);
            } else {
                // Still calls the loader with null so a recycled view does not keep the previous
                // user's avatar.
                ImageLoader.getInstance().displayImage(null,
                        livhHolder.head, options);
            }
            // Both listeners capture the position from this bind and are replaced on every rebind
            // of the holder.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.ItemClick(holder, position);
                    }
                }
            });
            livhHolder.head.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, FriendsDetailActivity.class);
                    // Only the id, nickname and image are copied into a fresh model, so those
                    // three fields are all the detail screen receives under the "user" extra.
                    UserModel user = new UserModel();
                    user.setUserID(dataList.get(position).getUserID());
                    user.setNickName(dataList.get(position).getNickName());
                    user.setImage(dataList.get(position).getImage());
                    intent.putExtra("user", user);
                    context.startActivity(intent);
                }
            });
            holder.itemView.setTag(item);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ListItemBaseViewHolder holder;

        if (viewType == 1) {
            View v = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.activity_book_foot_item, parent, false);
            holder = new FootViewHolder(v);
        } else {

            View v = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.activity_friends_list_item, parent, false);
            holder = new ListItemViewHolder(v);
        }
        return holder;
    }

    /**
     * Changes the item count without notifying the RecyclerView, so the caller must refresh the
     * view after toggling.
     */
    public void SetLoadOver(boolean isOver) {
        this.loadOver = isOver;
    }

    public class ListItemViewHolder extends ListItemBaseViewHolder {
        public CircularImageView head;
        public TextView name;
        public TextView catalog;

        public ListItemViewHolder(View itemView) {
            super(itemView);
            head = (CircularImageView) itemView
                    .findViewById(R.id.friends_list_iv_head);
            name = (TextView) itemView.findViewById(R.id.friends_list_tv_name);
            catalog = (TextView) itemView.findViewById(R.id.catalog);
        }
    }
}
