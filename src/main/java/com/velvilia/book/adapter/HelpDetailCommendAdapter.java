/*
 * Shows the replies of a help topic in a RecyclerView, one row per TopicReplyModel plus an
 * optional trailing loading footer controlled by the inherited loadOver flag. onCreateViewHolder
 * picks the layout from getItemViewType, and onBindViewHolder fills reply rows with author, time,
 * floor and reply target. Reply-button taps are forwarded to an optional listener. Avatar taps
 * open BookFriendsActivity for the author, then notify the head listener.
 */
package com.velvilia.book.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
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

public class HelpDetailCommendAdapter extends RecyclerViewBaseAdapter {
	/**
	 * Backing list held by reference; the adapter reads it by position but never adds or removes
	 * entries itself.
	 */
	private ArrayList<TopicReplyModel> dataList;
	/**
	 * Needed to start BookFriendsActivity from an avatar tap.
	 */
	private Context context;
	/**
	 * Fetched once in the constructor and reused for every avatar load.
	 */
	private DisplayImageOptions options;
	/**
	 * Optional callbacks; a null value means the matching tap does nothing beyond built-in
	 * behaviour, and for the avatar the activity is still started.
	 */
	private RecyclerViewItemClickListener commendOnClickListener;
	private RecyclerViewItemClickListener headOnClickListener;
	/**
	 * Caches the reply row's views so binding avoids repeated findViewById lookups.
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
			this.ivImage = (CircularImageView) view.findViewById(R.id.help_detail_item_iv_head);
			this.tvName = (TextView) view.findViewById(R.id.help_detail_item_tv_name);
			this.tvDate = (TextView) view.findViewById(R.id.help_detail_item_tv_time);
			this.btnReply = (Button) view.findViewById(R.id.help_detail_item_btn_reply);
			this.tvContent = (TextView) view.findViewById(R.id.help_detail_item_tv_content);
			this.tvFloor = (TextView) view.findViewById(R.id.help_detail_item_tv_floor);
			this.tvReply = (TextView) view.findViewById(R.id.help_detail_item_tv_reply);
		}
	}
	public void setCommendOnClickListener(
			RecyclerViewItemClickListener commendOnClickListener) {
		this.commendOnClickListener = commendOnClickListener;
	}


	public RecyclerViewItemClickListener getHeadOnClickListener() {
		return headOnClickListener;
	}


	public void setHeadOnClickListener(
			RecyclerViewItemClickListener headOnClickListener) {
		this.headOnClickListener = headOnClickListener;
	}


	public HelpDetailCommendAdapter(ArrayList<TopicReplyModel> dataList, Context context) {
		this.dataList = dataList;
		this.context = context;
		// Starts with no footer row until SetLoadOver(false) is called.
		this.loadOver = true;
		options = Util.getDisplayImageOptions();
	}
	
	@Override
	public int getItemCount() {
		// Example: 10 replies with loading still pending gives 11 rows, the last being the footer.
		int foot = loadOver ? 0 : 1;
		return dataList.size()+foot;
	}	
	@Override
    public int getItemViewType(int position) {
		int type = TYPE_ITEM;
		// Only the final row becomes the footer, and only while loadOver is false; in the 11-row
		// example position 10 is the footer.
		if (!loadOver && (position + 1 == getItemCount())) 
            type = TYPE_FOOTER;
        
        return type;
    }
   
	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
		// Footer holders fail this check and are left exactly as inflated.
		if (holder instanceof ListItemViewHolder) {
			ListItemViewHolder livhHolder = (ListItemViewHolder) holder;
			final TopicReplyModel item = dataList.get(position);
			livhHolder.tvDate.setText(Util.timeFormateStrDate(item.getPosttime()));
			livhHolder.tvName.setText(item.getNickname()+" Lv."+item.getUserlevel());
			livhHolder.tvContent.setText(item.getContent());
			// Floor number 3 renders as "3楼".
			livhHolder.tvFloor.setText(String.format("%s楼", item.getFloor()));
			// A positive tofloor marks a reply to another floor; otherwise the line is hidden and
			// its text cleared so a recycled row shows no stale target.
			if (item.getTofloor() > 0) {
				livhHolder.tvReply.setVisibility(View.VISIBLE);
				livhHolder.tvReply.setText(String.format("回复%s(%s楼)", item.getTonickname(), item.getTofloor()));
			}
			else {
				livhHolder.tvReply.setVisibility(View.GONE);
				livhHolder.tvReply.setText("");
			}
			ImageLoader.getInstance().displayImage(item.getUserimage(),
					livhHolder.ivImage, options,  null);
			// Listeners are re-created on each bind and capture this bind's holder and position.
			livhHolder.btnReply.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (commendOnClickListener != null) {
						commendOnClickListener.ItemClick(holder, position);
					}
				}
			});
			livhHolder.ivImage.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
				   	// Rebuilds a UserModel from the reply's author fields and passes it as the
				   	// "user" extra, so UserModel must be a type an Intent extra can carry.
				   	UserModel user=new UserModel();
                	user.setUserID(dataList.get(position).getUserid());
                	user.setNickName(dataList.get(position).getNickname());
                	user.setImage(dataList.get(position).getUserimage());
                	user.setLevel(dataList.get(position).getUserlevel());
                	Intent intent = new Intent(HelpDetailCommendAdapter.this.context,
                			BookFriendsActivity.class);
                	intent.putExtra("user", user);
                	HelpDetailCommendAdapter.this.context.startActivity(intent);
					// Runs after the activity start, so the head listener sees the tap but cannot
					// prevent the navigation.
					if (headOnClickListener != null) {
						headOnClickListener.ItemClick(holder, position);
					}
				}
			});
			// Tags the row view with its reply model so code holding only the view can recover the
			// item.
			holder.itemView.setTag(item);
		}
	}
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		ListItemBaseViewHolder holder;
		View view;
		// Footer rows use the shared loading-footer layout; every other type gets a reply row.
		if (viewType == TYPE_FOOTER) {
			view = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_book_foot_item, parent, false);
			holder = new FootViewHolder(view);
        }
        else {
			view = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_help_detail_item, parent, false);
			holder = new ListItemViewHolder(view);
        }
		return  holder;
	}

	/**
	 * Only flips the flag; no change notification is sent here.
	 */
	public void SetLoadOver(boolean isOver){
		loadOver=isOver;
	}
}
