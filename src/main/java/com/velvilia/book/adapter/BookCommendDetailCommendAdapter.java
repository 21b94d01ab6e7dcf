/*
 * Shows the replies to a book comment in a RecyclerView, one row per BookCommendReplyModel, plus a
 * trailing footer row while loadOver is false. getItemCount adds one slot in that case,
 * getItemViewType marks that last slot as type 1, and onCreateViewHolder inflates the footer
 * layout for type 1 and the reply layout otherwise. onBindViewHolder fills only reply rows.
 * Tapping the avatar opens BookFriendsActivity with a UserModel built from the reply, and the
 * reply button forwards to the listener given through setCommendOnClickListener. Callers switch
 * the footer on and off with SetLoadOver.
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
import com.velvilia.book.model.BookCommendReplyModel;
import com.velvilia.book.model.UserModel;
import com.velvilia.book.util.Util;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/*书评回复详情Adapter*/
public class BookCommendDetailCommendAdapter extends RecyclerViewBaseAdapter {
    private ArrayList<BookCommendReplyModel> dataList;
    private Context context;
    /**
     * Receives reply-button taps; it may stay null, and then those taps do nothing.
     */
    private RecyclerViewItemClickListener commendOnClickListener;
    /**
     * Built once per adapter and reused for every avatar load.
     */
    private DisplayImageOptions options;

    public void setCommendOnClickListener(RecyclerViewItemClickListener commendOnClickListener) {
        this.commendOnClickListener = commendOnClickListener;
    }

    public BookCommendDetailCommendAdapter(ArrayList<BookCommendReplyModel> dataList, Context context) {
        this.dataList = dataList;
        this.context = context;
        // Starts with no footer, so the count equals the list size until SetLoadOver(false) is
        // called.
        this.loadOver = true;
        options = Util.getDisplayImageOptions();
    }

    @Override
    public int getItemCount() {
        // For example, 5 replies with loadOver false give 6 items, and position 5 is the footer.
        return dataList.size() + (loadOver ? 0 : 1);
    }

    @Override
    public int getItemViewType(int position) {
        // With 5 replies and loadOver false, only position 5 meets position + 1 == 6 and gets type
        // 1. Every other position gets 0, as does every position when loadOver is true.
        return (loadOver == false && position + 1 == getItemCount()) ? 1 : 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Footer holders fail this check and are left unbound. This also keeps dataList.get from
        // being called with the footer position, which equals dataList.size().
        if (holder instanceof ListItemViewHolder) {
            ListItemViewHolder livhHolder = (ListItemViewHolder) holder;
            BookCommendReplyModel item = dataList.get(position);
            livhHolder.tvDate.setText(Util.timeFormateStrDate(item.getPosttime()));
            // String.valueOf writes "null" for a missing nickname instead of throwing; the level
            // follows after " Lv.".
            livhHolder.tvName.setText(new StringBuilder(String.valueOf(item.getNickname())).append(" Lv.").append(item.getUserlevel()).toString());
            livhHolder.tvContent.setText(item.getContent());
            livhHolder.tvFloor.setText(String.format("%s楼", item.getFloor()));
            // A tofloor above zero marks a reply aimed at another floor. For example, tofloor 3
            // shows 回复 with the target nickname and (3楼). Zero or below hides the line.
            if (item.getTofloor() > 0) {
                livhHolder.tvReply.setVisibility(View.VISIBLE);
                livhHolder.tvReply.setText(String.format("回复%s(%s楼)", item.getTonickname(), item.getTofloor()));
            } else {
                livhHolder.tvReply.setVisibility(View.GONE);
                // The text is cleared as well as hidden, because a recycled holder may still carry
                // the previous row's reply text.
                livhHolder.tvReply.setText("");
            }
            ImageLoader.getInstance().displayImage(item.getUserimage(), livhHolder.ivImage, options, null);

            livhHolder.ivImage.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the reply at the bound position again at click time, copies its id,
                    // nickname, image and level into a UserModel, and sends it as the "user"
                    // extra.
                    UserModel user = new UserModel();
                    user.setUserID(dataList.get(position).getUserid());
                    user.setNickName(dataList.get(position).getNickname());
                    user.setImage(dataList.get(position).getUserimage());
                    user.setLevel(dataList.get(position).getUserlevel());
                    Intent intent = new Intent(context, BookFriendsActivity.class);
                    intent.putExtra("user", user);
                    context.startActivity(intent);
                }
            });
            livhHolder.btnReply.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (commendOnClickListener != null) {
                        // Hands the holder and bound position to the listener, which decides what
                        // replying does.
                        commendOnClickListener.ItemClick(holder, position);
                    }
                }
            });
            // Tags the row view with its model so code that holds only the view can get the reply
            // back.
            holder.itemView.setTag(item);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ListItemBaseViewHolder holder;
        View v;
        // Type 1 is the footer type from getItemViewType; any other value gets a reply row.
        if (viewType == 1) {
            // Passes parent but attachToRoot false, so the parent's layout params apply while
            // RecyclerView attaches the view itself.
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_book_foot_item, parent, false);
            holder = new FootViewHolder(v);
        } else {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_discuss_detail_item, parent, false);
            holder = new ListItemViewHolder(v);
        }
        return holder;
    }

    /**
     * Changing this flag changes getItemCount and getItemViewType, so the adapter must be notified
     * afterwards for the list to update.
     */
    public void SetLoadOver(boolean isOver) {
        this.loadOver = isOver;
    }

    /**
     * Holds the reply row's views, found by ID once when the holder is created.
     */
    public class ListItemViewHolder extends ListItemBaseViewHolder {
        public CircularImageView ivImage;
        public TextView tvName;
        public TextView tvDate;
        public Button btnReply;
        public TextView tvContent;
        public TextView tvFloor;
        public TextView tvReply;

        public ListItemViewHolder(View view) {
            super(view);
            ivImage = (CircularImageView) view.findViewById(R.id.discuss_detail_item_iv_head);
            tvName = (TextView) view.findViewById(R.id.discuss_detail_item_tv_name);
            tvDate = (TextView) view.findViewById(R.id.discuss_detail_item_tv_time);
            btnReply = (Button) view.findViewById(R.id.discuss_detail_item_btn_reply);
            tvContent = (TextView) view.findViewById(R.id.discuss_detail_item_tv_content);
            tvFloor = (TextView) view.findViewById(R.id.discuss_detail_item_tv_floor);
            tvReply = (TextView) view.findViewById(R.id.discuss_detail_item_tv_reply);
        }
    }
}
