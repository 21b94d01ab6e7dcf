/*
 * Feeds a RecyclerView with TopicModel posts, adding one footer row at the end whenever the
 * inherited loadOver flag is false. getItemCount, getItemViewType and onCreateViewHolder agree on
 * that footer: type 1 is the extra last position and gets the footer layout, and every other
 * position gets a post row. onBindViewHolder fills only post rows. Avatar taps open
 * BookFriendsActivity for the poster. Flower, egg, delete and whole-row taps go to listeners set
 * from outside. The delete button shows only on the signed-in user's own posts, read from
 * UserManager.USER.
 */
package com.velvilia.book.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.book.myks.R;
import com.velvilia.book.BookFriendsActivity;
import com.velvilia.book.controls.CircularImageView;
import com.velvilia.book.manager.UserManager;
import com.velvilia.book.model.TopicModel;
import com.velvilia.book.model.UserModel;
import com.velvilia.book.util.Util;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class BookFriendsAdapter extends RecyclerViewBaseAdapter {

	private ArrayList<TopicModel> dataList;
	private Context context;
	private DisplayImageOptions options;

	/**
	 * Optional callbacks for the delete, flower and egg buttons; each stays null until set, and a
	 * tap with no listener set does nothing.
	 */
	private RecyclerViewItemClickListener deleteOnClickListener;

	private RecyclerViewItemClickListener flowerOnClickListener;

	private RecyclerViewItemClickListener eggsOnClickListener;

	public RecyclerViewItemClickListener getDeleteOnClickListener() {
		return deleteOnClickListener;
	}

	public void setDeleteOnClickListener(
			RecyclerViewItemClickListener deleteOnClickListener) {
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

	/**
	 * Starts with loadOver true, so no footer row exists until SetLoadOver(false); the list is
	 * held by reference, so callers who change it must notify the adapter.
	 */
	public BookFriendsAdapter(ArrayList<TopicModel> dataList, Context context) {
		this.dataList = dataList;
		this.context = context;
		loadOver = true;
		options = Util.getDisplayImageOptions();
	}

	@Override
	public int getItemCount() {
		// The footer adds one position while loading is not over: 10 posts with loadOver false
		// give 11 rows, and position 10 is the footer.
		return dataList.size() + (loadOver ? 0 : 1);
	}
	
	/**
	 * Type 1 is returned only for that extra last position, so onCreateViewHolder picks the footer
	 * layout for exactly one row.
	 */
	@Override
	public int getItemViewType(int position) {  
	    // 1 = footer, 0 = list item
	    if (loadOver == false && position + 1 == getItemCount()) {  
	        return 1;  
	    } else {  
	        return 0;  
	    }  
	} 
	
	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
		// Footer holders fail this check and keep their inflated layout, since they carry no post
		// data.
		if (holder instanceof ListItemViewHolder) {
			final ListItemViewHolder livhHolder = (ListItemViewHolder) holder;
			final TopicModel item = dataList.get(position);
			
			livhHolder.tvDate.setText(Util.timeFormateStrDate(item.getPosttime()));
			livhHolder.tvName.setText(item.getNickname());
			// Rows are recycled, so these views are reset on every bind: the turn label is hidden
			// and the content text cleared for every post.
			livhHolder.tvTurn.setVisibility(View.GONE);
			livhHolder.tvEgg.setText(String.valueOf(item.getEggcount()));
			livhHolder.tvFlower.setText(String.valueOf(item.getFlowercount()));
			livhHolder.tvCommends.setText(String.valueOf(item.getReplycount()));
			livhHolder.tvContent.setText("");
			livhHolder.tvTitle.setText(item.getTitle());
			ImageLoader.getInstance().displayImage(item.getUserimage(),
					livhHolder.ivImage, options, null);
			// Copies the poster's id, nickname, image and level into a new UserModel and starts
			// BookFriendsActivity with it under the "user" extra.
			livhHolder.ivImage.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					TopicModel item = dataList.get(position);
					
					UserModel user = new UserModel();
					user.setUserID(item.getUserid());
					user.setNickName(item.getNickname());
					user.setImage(item.getUserimage());
					user.setLevel(item.getUserlevel());
					
					Intent intent = new Intent(context, BookFriendsActivity.class);
					intent.putExtra("user", user);
					context.startActivity(intent);
				}
			});
			
			// Flower, egg, delete and row taps pass the holder and bound position to the matching
			// listener, so the owning screen decides what each action does.
			livhHolder.btnFlower.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (flowerOnClickListener != null) {
						flowerOnClickListener.ItemClick(holder, position);
					}
				}
			});
			
			livhHolder.btnEgg.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (eggsOnClickListener != null) {
						eggsOnClickListener.ItemClick(holder, position);
					}
				}
			});
			
			String userdid;
			if (UserManager.USER.getUserID() == null) {
				userdid = "";
			} else {
				userdid = UserManager.USER.getUserID();
			}
			// Shows delete only when the post's user id equals the signed-in id ignoring case,
			// e.g. "AB12" matches "ab12"; a post with a null user id never shows it.
			if(item.getUserid() != null && item.getUserid().equalsIgnoreCase(userdid)) {
				livhHolder.btnDelete.setVisibility(View.VISIBLE);
				livhHolder.btnDelete.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if (deleteOnClickListener != null) {
							deleteOnClickListener.ItemClick(holder, position);
						}
					}
				});
			} else {
				// Hiding explicitly matters because a recycled row may still show the button from
				// an earlier post.
				livhHolder.btnDelete.setVisibility(View.GONE);
			}
			holder.itemView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (itemClickListener != null) {
						itemClickListener.ItemClick(holder, position);
					}
				}
			});

			// The tag lets listeners that receive only the holder read the post back through
			// holder.itemView.getTag().
			holder.itemView.setTag(item);
		}
	}
	
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {  
		ListItemBaseViewHolder holder = null;  
	    if (viewType == 1) {  
	        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_book_foot_item, parent, false);  
	        holder = new FootViewHolder(v);  
	    }  
	    else {  
	        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_book_friends_item, parent, false);
	        holder = new ListItemViewHolder(v);  
	    }  
	    
	    return holder;  
	} 

	/**
	 * Only flips the flag, which changes the item count by one, so callers must notify the adapter
	 * for the footer to appear or vanish.
	 */
	public void SetLoadOver(boolean isOver) {
		loadOver = isOver;
	}

	/**
	 * Looks up each row view once per holder, so binding sets text and listeners without repeated
	 * findViewById calls.
	 */
	public class ListItemViewHolder extends ListItemBaseViewHolder {
		public CircularImageView ivImage;
		public TextView tvReading;
		public TextView tvName;
		public TextView tvTitle;
		public TextView tvDate;
		public TextView tvContent;
		public ImageButton btnEgg;
		public ImageButton btnFlower;
		public ImageButton btnCommend;
		public TextView tvEgg;
		public TextView tvFlower;
		public TextView tvCommends;
		public TextView tvTurn;
		public Button btnDelete;

		public ListItemViewHolder(View itemView) {
			super(itemView);
			ivImage = (CircularImageView) itemView.findViewById(R.id.book_friends_item_iv_head);
			tvName = (TextView) itemView.findViewById(R.id.book_friends_item_tv_name);
			tvTitle = (TextView) itemView.findViewById(R.id.book_friends_item_tv_title);
			tvDate = (TextView) itemView.findViewById(R.id.book_friends_item_tv_time);
			tvContent = (TextView) itemView.findViewById(R.id.book_friends_item_tv_content);
			btnEgg = (ImageButton) itemView.findViewById(R.id.book_friends_item_btn_egg);
			btnFlower = (ImageButton) itemView.findViewById(R.id.book_friends_item_btn_flower);
			btnCommend = (ImageButton) itemView.findViewById(R.id.book_friends_item_btn_commend);
			tvEgg = (TextView) itemView.findViewById(R.id.book_friends_item_tv_egg);
			tvFlower = (TextView) itemView.findViewById(R.id.book_friends_item_tv_flower);
			tvCommends = (TextView) itemView.findViewById(R.id.book_friends_item_tv_commends);
			tvTurn = (TextView) itemView.findViewById(R.id.book_friends_item_tv_trun);
			btnDelete = (Button) itemView.findViewById(R.id.book_friends_item_btn_delete);
		}
	}
}
