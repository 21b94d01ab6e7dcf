/*
 * Binds a RecyclerView of book comments. Each row shows the commenter's avatar, name with level,
 * posting time, title, content, egg, flower and reply counts, and a badge on comments marked good.
 * Tapping the avatar opens BookFriendsActivity for that commenter. The row and its delete, flower
 * and egg buttons pass the holder and position to listeners the caller registers, and delete is
 * shown only on the current user's own comments. The constructor sets loadOver to true, so no
 * footer exists until SetLoadOver(false). Listeners must be set before rows are bound, because the
 * flower and egg handlers are attached only when their listener already exists.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.book.myks.R;
import com.velvilia.book.BookFriendsActivity;
import com.velvilia.book.controls.CircularImageView;
import com.velvilia.book.manager.UserManager;
import com.velvilia.book.model.BookCommendModel;
import com.velvilia.book.model.UserModel;
import com.velvilia.book.util.Util;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class BookShelfBookCommendsAdapter extends RecyclerViewBaseAdapter {

	private ArrayList<BookCommendModel> dataList;
	private Context context;
	private DisplayImageOptions options;
    
	private RecyclerViewItemClickListener deleteOnClickListener;//删除
    private RecyclerViewItemClickListener flowerOnClickListener;//赠花
    private RecyclerViewItemClickListener eggsOnClickListener;//砸蛋
    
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
	
	public BookShelfBookCommendsAdapter(ArrayList<BookCommendModel> productData, Context context) {
        this.dataList = productData;
		this.context = context;
		// Starting with loadOver true makes getItemCount equal dataList.size(), so no footer row
		// appears until SetLoadOver(false).
		loadOver = true;
		options = Util.getDisplayImageOptions();
    }

    @Override
    public int getItemCount() {
        // For example, 5 comments give 5 rows, or 6 with the footer at position 5.
        return dataList.size() + (loadOver?0:1);
    }

    @Override
    public int getItemViewType(int position) {
        // 最后一个item设置为footerView
        return (!loadOver && position + 1 == getItemCount()) ? 1 : 0;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof ListItemViewHolder) {
			final ListItemViewHolder livhHolder = (ListItemViewHolder) holder;
			final BookCommendModel item = dataList.get(position);
			livhHolder.tvDate.setText(Util.timeFormateStr(item.getPosttime()));
			// Joins nickname and level, so nickname "Reader" at level 3 shows "Reader Lv.3".
			livhHolder.tvName.setText(String.format("%s Lv.%s",item.getNickname(),item.getUserlevel()));  
			livhHolder.tvContent.setText(item.getTitle());
			livhHolder.tvEgg.setText(String.valueOf(item.getEggcount()));
			livhHolder.tvFlower.setText(String.valueOf(item.getFlowercount()));
			livhHolder.tvCommends.setText(String.valueOf(item.getReplycount()));
			if (item.getContent()!=null) {
				livhHolder.tvDesc.setText(item.getContent());
			}else {
				livhHolder.tvDesc.setText("");
			}
			// Only a good value of exactly 1 shows the badge; any other value hides it, which also
			// resets recycled rows.
			if (item.getGood()==1) {
				livhHolder.ivJingpin.setVisibility(View.VISIBLE);
			}else {
				livhHolder.ivJingpin.setVisibility(View.GONE);
			}
			ImageLoader.getInstance().displayImage(item.getUserimage(), livhHolder.ivImage, options, null);
			
			livhHolder.ivImage.setOnClickListener(new View.OnClickListener() {
				@Override 
				public void onClick(View v) {
					// Copies the commenter's fields into a new UserModel and passes it in the
					// "user" extra. The item is read again from dataList by the captured position
					// when the click happens.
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
			
			//添加监听  
            holder.itemView.setOnClickListener(new View.OnClickListener() {  
                @Override  
                public void onClick(View v) {
					if (itemClickListener != null) {
						itemClickListener.ItemClick(holder, position);
					}
                }  
            });
            String userdid ="";
            // A missing current-user id becomes "", so equalsIgnoreCase always gets a non-null
            // argument; in that case only a comment with an empty user id matches.
            if (UserManager.USER.getUserID()==null) {
            	userdid = "";
			}else {
				userdid = UserManager.USER.getUserID();
            }
 			// Delete is shown only when the comment's author matches the logged-in user, ignoring
 			// case; a null author id always hides it.
 			if (item.getUserid()!=null && item.getUserid().equalsIgnoreCase(userdid)) {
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
 			
 			// The flower and egg handlers are attached only if their listener exists at bind time;
 			// a listener set later reaches only rows bound after that.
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
						eggsOnClickListener.ItemClick(holder, position);
					}
				});
			}
 			
 			if (deleteOnClickListener != null) {
 				livhHolder.btnDelete.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						deleteOnClickListener.ItemClick(holder, position);
					}
				});
			}
 			
            // Tags the row view with its comment model so click handlers can read it from the
            // view.
            holder.itemView.setTag(item);  
        }
    }  

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
		ListItemBaseViewHolder holder;
        // Inflates the footer layout for type 1 and the comment layout otherwise.
        if( type == 1 ){
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_book_foot_item,parent,false);
            holder = new FootViewHolder(v);
        }else{
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_book_shelf_book_commend_item,parent,false);
            holder = new ListItemViewHolder(v);
        }

        return holder;
    }
    
    /**
     * Passing true drops the footer row; false adds it as the last position.
     */
    public void SetLoadOver(boolean isOver){
    	loadOver = isOver;
    }

    /**
     * Caches the comment row's child views, so the lookups run once per inflated row.
     */
    public class ListItemViewHolder extends ListItemBaseViewHolder {
        
		public CircularImageView ivImage;
		public TextView tvName;
        public TextView tvDate;
        public Button btnDelete;
        public TextView tvContent;
        public ImageButton btnEgg;
        public ImageButton btnFlower;
        public ImageButton btnCommend;
        public TextView tvEgg;
        public TextView tvFlower;
        public TextView tvCommends;
        public ImageView ivJingpin;
        public TextView tvDesc;
        public TextView tvReading;
        
        public ListItemViewHolder(View itemView) {
            super(itemView);
            ivImage = (CircularImageView) itemView.findViewById(R.id.book_shelf_book_commend_item_iv_head);
            tvName = (TextView) itemView.findViewById(R.id.book_shelf_book_commend_item_tv_name);
            tvDate = (TextView) itemView.findViewById(R.id.book_shelf_book_commend_item_tv_time);
            btnDelete = (Button) itemView.findViewById(R.id.book_shelf_book_commend_item_btn_delete);
            tvContent = (TextView) itemView.findViewById(R.id.book_shelf_book_commend_item_tv_content);
            btnEgg = (ImageButton) itemView.findViewById(R.id.book_shelf_book_commend_item_btn_egg);
            btnFlower = (ImageButton) itemView.findViewById(R.id.book_shelf_book_commend_item_btn_flower);
            btnCommend = (ImageButton) itemView.findViewById(R.id.book_shelf_book_commend_item_btn_commend);
            tvEgg = (TextView) itemView.findViewById(R.id.book_shelf_book_commend_item_tv_egg);
            tvFlower = (TextView) itemView.findViewById(R.id.book_shelf_book_commend_item_tv_flower);
            tvCommends = (TextView) itemView.findViewById(R.id.book_shelf_book_commend_item_tv_commends);
            ivJingpin = (ImageView) itemView.findViewById(R.id.book_shelf_book_commend_item_iv_jingping);
            tvDesc = (TextView) itemView.findViewById(R.id.book_shelf_book_commend_item_tv_desc);
        }
    }
}
