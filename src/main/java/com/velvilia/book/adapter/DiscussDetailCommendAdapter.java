/*
 * Shows the replies to a discussion topic in a RecyclerView, with a trailing footer while more
 * replies are loading. The inherited loadOver flag drives both getItemCount and getItemViewType,
 * and onCreateViewHolder turns type 1 into the footer and type 0 into a reply row built by
 * ListItemViewHolder. Each bound reply shows author, level, time, floor, content and, when it
 * answers another floor, a reply-to line. Tapping the reply button hands the row to
 * commendOnClickListener, while tapping the avatar opens BookFriendsActivity for that author and
 * then notifies headOnClickListener.
 */
package com.velvilia.book.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.book.myks.R;
import com.velvilia.book.BookFriendsActivity;
import com.velvilia.book.controls.CircularImageView;
import com.velvilia.book.model.TopicReplyModel;
import com.velvilia.book.model.UserModel;
import com.velvilia.book.util.Util;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class DiscussDetailCommendAdapter extends RecyclerViewBaseAdapter {
    private Context context;
    private DisplayImageOptions options;
    private ArrayList<TopicReplyModel> dataList;
    /**
     * Receives the holder and position when a row's reply button is tapped; while null those taps
     * do nothing.
     */
    private RecyclerViewItemClickListener commendOnClickListener;//评论点击监听

    public void setCommendOnClickListener(RecyclerViewItemClickListener commendOnClickListener) {
        this.commendOnClickListener = commendOnClickListener;
    }

    public RecyclerViewItemClickListener getHeadOnClickListener() {
        return headOnClickListener;
    }

    public void setHeadOnClickListener(RecyclerViewItemClickListener headOnClickListener) {
        this.headOnClickListener = headOnClickListener;
    }

    /**
     * Called only after the avatar tap has already started the friend activity, so it can react to
     * that navigation but not prevent it.
     */
    private RecyclerViewItemClickListener headOnClickListener;
    public DiscussDetailCommendAdapter(ArrayList<TopicReplyModel> data, Context context) {
        super();
        this.dataList = data;
        this.context = context;
        // No footer at first; SetLoadOver(false) adds the loading row.
        this.loadOver = true;
        options = Util.getDisplayImageOptions();
    }

    @Override
    public int getItemCount() {
        // Example: 20 replies while loading gives 21 items, the last slot being the footer.
        return this.dataList.size() + (this.loadOver ? 0 : 1);
    }

    @Override
    public int getItemViewType(int position) {
        // 1: footer while loading, 0: list item
        if (!this.loadOver && position + 1 == getItemCount()) {
            // With 20 replies and loadOver false, position 20 satisfies 20 + 1 == 21 and gets the
            // footer type.
            return 1;
        } else {
            return 0;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // Footer holders fail this check, so the footer's out-of-range position never reaches
        // dataList.get.
        if (holder instanceof ListItemViewHolder) {
            ListItemViewHolder livhHolder = (ListItemViewHolder) holder;
            final TopicReplyModel item = this.dataList.get(position);
            livhHolder.tvDate.setText(Util.timeFormateStrDate(item.getPosttime()));
            // Name and level are joined, e.g. level 3 appends " Lv.3" to the nickname.
            livhHolder.tvName.setText(item.getNickname()+" Lv."+item.getUserlevel());
            livhHolder.tvContent.setText(item.getContent());
            livhHolder.tvFloor.setText(String.format("%s楼", item.getFloor()));
            // A positive tofloor means the reply targets another floor, e.g. 5 shows the target
            // nickname with floor 5; otherwise the line is hidden and cleared so a recycled row
            // keeps no old text.
            if(item.getTofloor()>0){
                livhHolder.tvReply.setVisibility(View.VISIBLE);
                livhHolder.tvReply.setText(String.format("回复%s(%s楼)", item.getTonickname(), item.getTofloor()));
            }else{
                livhHolder.tvReply.setVisibility(View.GONE);
                livhHolder.tvReply.setText("");
            }
            ImageLoader.getInstance().displayImage(item.getUserimage(), livhHolder.ivImage, this.options, null);
            // Reset on every bind so the callback gets the position this row is bound to now.
            livhHolder.btnReply.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (commendOnClickListener != null) {
                        commendOnClickListener.ItemClick(holder,position);
                    }
                }
            });
            // The handler rereads dataList at click time with the bound position, copying that
            // entry's id, nickname, image and level into a new UserModel for the next screen.
            livhHolder.ivImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    UserModel user=new UserModel();
                    user.setUserID(dataList.get(position).getUserid());
                    user.setNickName(dataList.get(position).getNickname());
                    user.setImage(dataList.get(position).getUserimage());
                    user.setLevel(dataList.get(position).getUserlevel());
                    Intent intent=new Intent(context, BookFriendsActivity.class);
                    // Passed under the key "user", which the receiving activity must use to read
                    // it back.
                    intent.putExtra("user",user);
                    context.startActivity(intent);
                    if (headOnClickListener != null) {
                        headOnClickListener.ItemClick(holder,position);
                    }
                }
            });
            // The tag holds the bound reply so code holding only the row view can read it.
            holder.itemView.setTag(item);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ListItemBaseViewHolder holder;
        if (viewType == 1) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_book_foot_item, parent, false);
            holder = new FootViewHolder(v);
        } else {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_discuss_detail_item, parent, false);
            holder = new ListItemViewHolder(v);
        }
        return holder;
    }

    public void SetLoadOver(boolean isOver) {
        // Count and view types both depend on this flag, so the RecyclerView must be notified of
        // the change to add or drop the footer.
        this.loadOver = isOver;
    }

    /**
     * description: 回复ListItem的ViewHolder
     */
    public class ListItemViewHolder extends ListItemBaseViewHolder {
        public CircularImageView ivImage;
        public TextView tvName;
        public TextView tvDate;
        public Button btnReply;
        public TextView tvContent;
        public TextView tvFloor;
        public TextView tvReply;

        /**
         * Looks up each child view once per inflated row so binds only set values; findViewById
         * gives null for any id the reply layout lacks.
         */
        public ListItemViewHolder(View itemView) {
            super(itemView);
            this.ivImage = (CircularImageView) itemView.findViewById(R.id.discuss_detail_item_iv_head);
            this.tvName = (TextView) itemView.findViewById(R.id.discuss_detail_item_tv_name);
            this.tvDate = (TextView) itemView.findViewById(R.id.discuss_detail_item_tv_time);
            this.btnReply = (Button) itemView.findViewById(R.id.discuss_detail_item_btn_reply);
            this.tvContent = (TextView) itemView.findViewById(R.id.discuss_detail_item_tv_content);
            this.tvFloor = (TextView) itemView.findViewById(R.id.discuss_detail_item_tv_floor);
            this.tvReply = (TextView) itemView.findViewById(R.id.discuss_detail_item_tv_reply);
        }
    }
}
