/*
 * Feeds a RecyclerView with a list of DynamicModel posts, and adds one footer row while loadOver
 * is false. Binding fills each post row from its model and wires its buttons to listeners the host
 * sets before binding. Each row's comments go to a nested FriendsCommendAdapter. The comment
 * button opens a popup: its forward entry sends a ForwardingDynamicRequest directly and reports
 * the result in a toast, and its comment entry is handed back to the host. Tapping the avatar
 * opens FriendsDetailActivity for the post's original author.
 */
package com.velvilia.book.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.book.myks.R;
import com.velvilia.book.FriendsDetailActivity;
import com.velvilia.book.controls.CircularImageView;
import com.velvilia.book.controls.ListViewForScrollView;
import com.velvilia.book.manager.UserManager;
import com.velvilia.book.model.DynamicModel;
import com.velvilia.book.model.UserModel;
import com.velvilia.book.transport.ForwardingDynamicRequest;
import com.velvilia.book.transport.ResponseBase;
import com.velvilia.book.transport.ResponseListener;
import com.velvilia.book.util.Util;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class FriendsAdapter extends RecyclerViewBaseAdapter {

	private Context context;
	private DisplayImageOptions options;

	/**
	 * The caller's list object itself is kept, not a copy, so positions and counts always reflect
	 * whatever the caller has put into it.
	 */
	private ArrayList<DynamicModel> dataList;
	/**
	 * Callbacks set by the host. Each must be set before a row is bound, because binding only
	 * attaches a button's click handler when its listener is already present.
	 */
	private RecyclerViewItemClickListener commendOnClickListener;
	private RecyclerViewItemClickListener deleteOnClickListener;
	private RecyclerViewItemClickListener flowerOnClickListener;
	private RecyclerViewItemClickListener eggsOnClickListener;
	private RecyclerViewItemViewClickListener commendItemOnClickListener;
	
	public void setDeleteOnClickListener(
			RecyclerViewItemClickListener deleteOnClickListener) {
		this.deleteOnClickListener = deleteOnClickListener;
	}

	public void setFlowerOnClickListener(RecyclerViewItemClickListener flowerOnClickListener) {
		this.flowerOnClickListener = flowerOnClickListener;
	}

	public void setEggsOnClickListener(RecyclerViewItemClickListener eggsOnClickListener) {
		this.eggsOnClickListener = eggsOnClickListener;
	}

	public FriendsAdapter(ArrayList<DynamicModel> dataList, Context context) {
		this.dataList = dataList;
		this.context = context;
		// Starts with no footer row; SetLoadOver(false) adds it.
		loadOver  = true;
		options  = Util.getDisplayImageOptions();
	}

	@Override
	public int getItemCount() {
		// Example: 10 posts with loadOver false gives 10 + 1 = 11 rows, the last being the footer.
		int footer = loadOver ? 0 : 1;
		return dataList.size() + footer;
	}

	/**
	 * Only the last row can be the footer, and only while loading is not over: with 10 posts and
	 * loadOver false, position 10 gives 10 + 1 == 11 and so type 1.
	 */
	@Override
	public int getItemViewType(int position) {
		// 1 = footer, 0 = normal item
		if (!loadOver && position + 1 == getItemCount()) {
			return 1;
		}
		return 0;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
		// Footer holders carry no data and are left as inflated. Because the footer is always
		// last, any position reaching here indexes dataList directly.
		if (holder instanceof ListItemViewHolder) {
			final ListItemViewHolder livhHolder = (ListItemViewHolder) holder;
			DynamicModel item = dataList.get(position);
			livhHolder.tvDate.setText(Util.timeFormateStrDate(item.getPosttime()));
			// A missing or empty userid means the name and level come from the original author;
			// otherwise they come from the post's own user.
			if (null == item.getUserid() || item.getUserid().length() == 0) {
				livhHolder.tvName.setText(String.format("%s Lv.%s", item.getOriginalnickname(), item.getOriginaluserlevel()));
			}else {
				livhHolder.tvName.setText(String.format("%s Lv.%s", item.getNickname(), item.getUserlevel()));
			}
			livhHolder.tvContent.setText(item.getShortcontent());
			livhHolder.tvEgg.setText(String.valueOf(item.getEggcount()));
			livhHolder.tvFlower.setText(String.valueOf(item.getFlowercount()));
			
			
			// Each handler below captures the position from this bind and reports that index when
			// clicked.
			holder.itemView.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					if(itemClickListener != null) {
						itemClickListener.ItemClick(holder, position);
					}
				}
			});
			// The comment button only opens the popup if setCommendOnClickListener was called
			// before this bind.
			if (commendOnClickListener != null) {
				livhHolder.btnCommend.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						popupWindow(livhHolder.btnCommend, position);	
					}
				});
			}
			
			// The avatar always opens the original author's details, built from the Originaluser
			// fields, even when the image shown is the post's own user's.
			livhHolder.ivImage.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, FriendsDetailActivity.class);
					UserModel user = new UserModel();
					user.setUserID(dataList.get(position).getOriginaluserid());
					user.setNickName(dataList.get(position).getOriginalnickname());
					user.setImage(dataList.get(position).getOriginaluserimage());
					user.setLevel(dataList.get(position).getOriginaluserlevel());
					intent.putExtra("user", user);
					context.startActivity(intent);
				}
			});
			if (flowerOnClickListener != null) {
				livhHolder.btnFlower.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						flowerOnClickListener.ItemClick(holder, position);
					}
				});
			}
			if (eggsOnClickListener != null) {
				livhHolder.btnEgg.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						eggsOnClickListener.ItemClick(holder, position);;
					}
				});
			}
			
			// A null current user id becomes an empty string so the comparisons can run. The
			// delete button then shows only when the current user matches, ignoring case, either
			// the original author or the post's user.
			String userdid;
			if (null == UserManager.USER.getUserID()) {
				userdid = "";
			}else{
				userdid = UserManager.USER.getUserID();
			}
			if ((null != item.getOriginaluserid() && item.getOriginaluserid().equalsIgnoreCase(userdid)) ||
					(null != item.getUserid() && item.getUserid().equalsIgnoreCase(userdid))) {
				livhHolder.btnDelete.setVisibility(View.VISIBLE);
				livhHolder.btnDelete.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if (deleteOnClickListener != null) {
							deleteOnClickListener.ItemClick(holder, position);
						}
					}
				});
			}else {
				livhHolder.btnDelete.setVisibility(View.GONE);
			}
			// A new FriendsCommendAdapter is built on every bind. With no comments, the item
			// listener is cleared and the list hidden, so a recycled row shows none of its earlier
			// comments.
			if (null != item.getCommendList() && item.getCommendList().size() > 0) {
				livhHolder.lvsv.setVisibility(View.VISIBLE);
				FriendsCommendAdapter commendAdapter = new FriendsCommendAdapter(item.getCommendList(), context);
				livhHolder.lvsv.setAdapter(commendAdapter);
				livhHolder.lvsv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int commendPosition, long id) {
						if (commendItemOnClickListener != null) {
							// Reports both the post's position and the tapped comment's index
							// within that post.
							commendItemOnClickListener.ItemClick(holder, position, commendPosition);
						}
					}
				});
			}else {
				livhHolder.lvsv.setOnItemClickListener(null);
				livhHolder.lvsv.setVisibility(View.GONE);
			}
			
			// Uses the original author's image when the post's own user image is missing or empty.
			if (item.getUserimage() == null || item.getUserimage().length() == 0) {
				ImageLoader.getInstance().displayImage(item.getOriginaluserimage(), livhHolder.ivImage,
						options, null);
			}else {
				ImageLoader.getInstance().displayImage(item.getUserimage(), livhHolder.ivImage,
						options, null);
			}
			
			//让holder的itemview保存整个对象
			holder.itemView.setTag(item);
		}
	}

	/**
	 * viewType comes from getItemViewType: 1 inflates the footer layout, and any other value
	 * inflates a post row.
	 */
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
			int viewType) {
		ListItemBaseViewHolder holder;
		if (viewType == 1) {
			View v= LayoutInflater.from(parent.getContext())
					.inflate(R.layout.activity_book_foot_item, parent, false);
			holder = new FootViewHolder(v);
		}else {
			View v= LayoutInflater.from(parent.getContext())
					.inflate(R.layout.activity_friends_item, parent, false);
			holder = new ListItemViewHolder(v);
		}

		return holder;
	}

	// 自定义viewholder
	public class ListItemViewHolder extends ListItemBaseViewHolder {

		public CircularImageView ivImage;
		public TextView tvName;
		public TextView tvDate;
		public Button btnDelete;
		public TextView tvContent;
		public TextView tvReading;
		public ImageButton btnEgg;
		public ImageButton btnFlower;
		public ImageButton btnCommend;
		public ListViewForScrollView lvsv;
		public TextView tvEgg;
		public TextView tvFlower;
		public ImageButton btnMoreContent;

		/**
		 * Looks up each child view once, so binding can reuse these references on recycled rows.
		 */
		public ListItemViewHolder(View itemView) {
			super(itemView);
			ivImage = (CircularImageView) itemView.findViewById(R.id.friends_item_iv_head);
			tvName = (TextView) itemView.findViewById(R.id.friends_item_tv_name);
			tvDate = (TextView) itemView.findViewById(R.id.friends_item_tv_time);
			btnDelete = (Button) itemView.findViewById(R.id.friends_item_btn_delete);
			tvContent = (TextView) itemView.findViewById(R.id.friends_item_tv_content);
			btnEgg = (ImageButton) itemView.findViewById(R.id.friends_item_btn_egg);
			btnFlower = (ImageButton) itemView.findViewById(R.id.friends_item_btn_flower);
			btnCommend = (ImageButton) itemView.findViewById(R.id.friends_item_btn_commend);
			lvsv = (ListViewForScrollView) itemView.findViewById(R.id.friends_item_lvsv);
			tvEgg = (TextView) itemView.findViewById(R.id.friends_item_tv_egg);
			tvFlower = (TextView) itemView.findViewById(R.id.friends_item_tv_flower);
			btnMoreContent = (ImageButton) itemView.findViewById(R.id.friends_item_btn_more_content);
		}

	}

	public void setCommendOnClickListener(RecyclerViewItemClickListener commendOnClickListener) {
		this.commendOnClickListener = commendOnClickListener;
	}
	
	/**
	 * Toggles the footer row counted by getItemCount and getItemViewType.
	 */
	public void SetLoadOver(boolean isOver) {
		this.loadOver = isOver;
	}
	
	/**
	 * Builds a new focusable popup on every tap. The transparent background is set together with
	 * setOutsideTouchable so that a tap outside closes it. Each entry dismisses the popup before
	 * acting.
	 */
	private void popupWindow(View anchor ,final int index) {
		
		View popupView = LayoutInflater.from(context).inflate(R.layout.popup_menu_firends_circle, null);
		final PopupWindow popupWindow = new PopupWindow(popupView,
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		popupWindow.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

		Button btnTrans = (Button) popupView.findViewById(R.id.pm_friends_circle_trans);
		btnTrans.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				forwarding(index);
			}
		});
		Button btnCommend = (Button) popupView.findViewById(R.id.pm_friends_circle_commend);
		btnCommend.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				if (commendOnClickListener != null) {
					// The popup has no view holder, so the listener receives null and must rely on
					// the index alone.
					commendOnClickListener.ItemClick(null, index);
				}
			}

		});

		popupWindow.setOutsideTouchable(true);
		// show the menu to the left of and above the anchor
		popupWindow.showAsDropDown(anchor, 0 - Util.dip2px(context, 115), 0 - Util.dip2px(context, 32));
	}

	/**
	 * Checks the forwarding reply in this order: success, invalid key, a request to edit user
	 * info, then any other non-empty error text. A failure with no description shows nothing.
	 */
	private ResponseListener responseListener = new ResponseListener() {
		@Override
		public void onResponseHandle(ResponseBase response) {
			if (response.isSuccess()) {
				Toast toast = Toast
						.makeText(context, "已转发", Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			} else if (response.isKeyUnValid()) {
				Util.keyUnVaild(context);
			}else if (response.isEditUserInfo()) {
				Util.editUserInfo(context, response.getErrorDesc());
			}else if (null != response.mErrorDesc && response.mErrorDesc.length() > 0) {
				Toast toast = Toast.makeText(context,response.mErrorDesc, Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			} 
			
		}
	};
	//转发
	private void forwarding(int index) {
		// Forwards the original post's id, not the post's own id. A missing user key is sent as an
		// empty string.
		ForwardingDynamicRequest request = new ForwardingDynamicRequest();
		request.userkey = UserManager.USER.getUserKey() == null ? "" : UserManager.USER.getUserKey();
		request.dynamicid = dataList.get(index).getOriginaldynamicid();
		request.setListener(responseListener);
		request.request(context);
	}

	public void setCommendItemOnClickListener(
			RecyclerViewItemViewClickListener commendItemOnClickListener) {
		this.commendItemOnClickListener = commendItemOnClickListener;
	}
}
