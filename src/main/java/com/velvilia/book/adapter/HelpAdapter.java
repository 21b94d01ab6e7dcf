/*
 * Shows a list of topic records in a RecyclerView, optionally with an advertising header row first
 * and a loading footer row last. The inherited showHeader and loadOver flags set the row count and
 * each row's type. When the header is shown, onBindViewHolder subtracts one from the position so
 * that it indexes dataList. Topic rows show the author, time, title, counters and badges, open the
 * author's profile when the avatar is tapped, and pass button taps to the click listeners set on
 * the adapter. The header row shows the ad image and opens either a book detail screen or a URI.
 */
package com.velvilia.book.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.book.myks.R;
import com.velvilia.book.BookDetailActivity;
import com.velvilia.book.BookFriendsActivity;
import com.velvilia.book.controls.CircularImageView;
import com.velvilia.book.manager.UserManager;
import com.velvilia.book.model.AdviceModel;
import com.velvilia.book.model.BooksModel;
import com.velvilia.book.model.TopicModel;
import com.velvilia.book.model.UserModel;
import com.velvilia.book.util.Util;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class HelpAdapter extends RecyclerViewBaseAdapter  {
	private ArrayList<TopicModel> dataList;
	private Context context;
	private DisplayImageOptions options;
	private RecyclerViewItemClickListener deleteOnClickListener;
	private RecyclerViewItemClickListener flowerOnClickListener;
	private RecyclerViewItemClickListener eggsOnClickListener;
	private RecyclerViewItemClickListener shareClickListener;
	/**
	 * Ad data read once in the constructor; when it is null the header row gets no image and no
	 * click handler.
	 */
	private AdviceModel am;
	public HelpAdapter(ArrayList<TopicModel> dataList, Context context) {
		am = UserManager.getHeaderAdsUrl(context);
		this.dataList = dataList;
		this.context = context;
		// Starting with loadOver true means no footer row until SetLoadOver(false) is called.
		this.loadOver = true;
		// One set of display options reused for every avatar image load.
		options = Util.getDisplayImageOptions();
	}
	
	/**
	 * Holds the views of one topic row, looked up once when the row is created, so binding does
	 * not repeat findViewById.
	 */
	public class ListItemViewHolder extends ListItemBaseViewHolder {
		public CircularImageView ivImage;
		public TextView tvName;
		public TextView tvDate;
		public Button btnDelete;
		public TextView tvContent;
		public TextView tvShare;
		public ImageButton btnEgg;
		public ImageButton btnFlower;
		public ImageButton btnCommend;
		public ImageButton btnShare;
		public TextView tvEgg;
		public TextView tvFlower;
		public TextView tvReading;
		public TextView tvCommends;
		public ImageView ivJingpin;
		public ImageView ivHot;		
		public ListItemViewHolder(View view) {
			super(view);
			this.ivImage = (CircularImageView) view.findViewById(R.id.help_item_iv_head);
			this.tvName = (TextView) view.findViewById(R.id.help_item_tv_name);
			this.tvDate = (TextView) view.findViewById(R.id.help_item_tv_time);
			this.btnDelete = (Button) view.findViewById(R.id.help_item_btn_delete);
			this.tvContent = (TextView) view.findViewById(R.id.help_item_tv_content);
			this.tvShare = (TextView) view.findViewById(R.id.tvShare);
			this.btnEgg = (ImageButton) view.findViewById(R.id.help_item_btn_egg);
			this.btnFlower = (ImageButton) view.findViewById(R.id.help_item_btn_flower);
			this.btnCommend = (ImageButton) view.findViewById(R.id.help_item_btn_commend);
			this.btnShare = (ImageButton) view.findViewById(R.id.btn_share);
			this.tvEgg = (TextView) view.findViewById(R.id.help_item_tv_egg);
			this.tvFlower = (TextView) view.findViewById(R.id.help_item_tv_flower);
			this.tvCommends = (TextView) view.findViewById(R.id.help_item_tv_commends);
			this.ivJingpin = (ImageView) view.findViewById(R.id.help_item_iv_jingping);
			this.ivHot = (ImageView) view.findViewById(R.id.help_item_iv_hot);
		}
	}
	/**
	 * Button handlers are attached during binding only for listeners that are non-null at that
	 * moment, so these setters should run before the rows are bound.
	 */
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
		// Example: 10 topics, header shown, loading not over gives 10 + 0... rather 10 + 1 footer
		// + 1 header = 12 rows.
		int foot = loadOver ? 0 : 1;
		int head = showHeader ? 1 : 0;
		return dataList.size()+foot+head;
	}	
	@Override
    public int getItemViewType(int position) {
		// With the header shown, position 0 is the header; with loading not over, the last
		// position is the footer. In the 12-row example that footer is position 11, and positions
		// 1 to 10 are items.
		int type = TYPE_ITEM;
		if (position == 0 && showHeader)
			type = TYPE_HEADER;
		else if (!loadOver && (position + 1 == getItemCount())) 
            type = TYPE_FOOTER;
        
        return type;
    }
   
	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		// Converts the adapter position into a dataList index; with a header, position 1 maps to
		// topic 0.
		int i = position;
		// the ad header occupies the first row
		if (showHeader == true) 
			i = position-1;
		if (holder instanceof ListItemViewHolder) {
			final ListItemViewHolder livhHolder = (ListItemViewHolder) holder;
			final TopicModel item = dataList.get(i);
			livhHolder.tvDate.setText(Util.timeFormateStr(item.getPosttime()));
			livhHolder.tvName.setText(item.getNickname());
			livhHolder.tvContent.setText(item.getTitle());
			livhHolder.tvEgg.setText(String.valueOf(item.getEggcount()));
			livhHolder.tvFlower.setText(String.valueOf(item.getFlowercount()));
			livhHolder.tvCommends.setText(String.valueOf(item.getReplycount()));
			// Only the value 1 shows the badge. Both branches set visibility because a recycled
			// holder may still show the state of an earlier topic.
			if (item.getGood() == 1)
				livhHolder.ivJingpin.setVisibility(View.VISIBLE);
			else
				livhHolder.ivJingpin.setVisibility(View.GONE);
			if (item.getTop() == 1)
				livhHolder.ivHot.setVisibility(View.VISIBLE);
			else
				livhHolder.ivHot.setVisibility(View.GONE);
			// Loads the avatar asynchronously with the shared options and no loading listener.
			ImageLoader.getInstance().displayImage(item.getUserimage(),
					livhHolder.ivImage, options,  null);
			// A final copy of the data index, so the click handlers below can capture it.
			final int tmpi = i;
			livhHolder.ivImage.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                	// Builds a user record from the topic's author fields and passes it as the
                	// "user" extra, with the section id fixed at 2.
                	UserModel user=new UserModel();
                	user.setUserID(dataList.get(tmpi).getUserid());
                	user.setNickName(dataList.get(tmpi).getNickname());
                	user.setImage(dataList.get(tmpi).getUserimage());
                	user.setLevel(dataList.get(tmpi).getUserlevel());
                	Intent intent = new Intent(HelpAdapter.this.context,
                			BookFriendsActivity.class);
                	intent.putExtra("user", user);
                	intent.putExtra("sectionid", 2);
                	HelpAdapter.this.context.startActivity(intent);
                }
			});
			// The delete button is hidden on every topic row in this adapter, even when a delete
			// listener is set.
			livhHolder.btnDelete.setVisibility(View.GONE);
			if (flowerOnClickListener != null) {
				livhHolder.btnFlower.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						flowerOnClickListener.ItemClick(holder, tmpi);
					}

				});
			}
			if (eggsOnClickListener != null) {
				livhHolder.btnEgg.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						eggsOnClickListener.ItemClick(holder, tmpi);
					}

				});
			}
			if (deleteOnClickListener != null) {
				livhHolder.btnDelete.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						deleteOnClickListener.ItemClick(holder, tmpi);
					}

				});
			}
			// The share icon and the share label both report to the same share listener with the
			// same index.
			if (shareClickListener != null) {
				livhHolder.btnShare .setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						shareClickListener.ItemClick(holder, tmpi);
					}

				});
				livhHolder.tvShare .setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						shareClickListener.ItemClick(holder, tmpi);
					}

				});
			}
			// Unlike the button handlers, this one is always attached and checks the inherited
			// item listener only when the row is tapped.
			holder.itemView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View view) {
					if (itemClickListener != null) {
						itemClickListener.ItemClick(holder, tmpi);
					}
				}

			});
			// Tags the row view with its topic so code holding the view can recover the model.
			holder.itemView.setTag(item);
		}
		else if (holder instanceof HeadViewHolder){
			HeadViewHolder headHolder = (HeadViewHolder)holder;
			if (am != null) {
				ImageLoader.getInstance().displayImage(am.getImg(),
						headHolder.btnHeader, Util.getDisplayImageOptionsAds());
				headHolder.btnHeader.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View view) {
						// For book ads the URL field holds a book id, which is wrapped in a
						// BooksModel for the detail screen. Otherwise the field is parsed as a URI
						// and opened with ACTION_VIEW.
						if (am.isBook()) {
							Intent intent = new Intent(context, BookDetailActivity.class);
							BooksModel book = new BooksModel();
							book.setBookId(am.getUrl());
							intent.putExtra("book", book);
							context.startActivity(intent);
						}
						else {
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
		final View view;
		// Each view type inflates its own layout. Any type other than footer or header becomes a
		// topic row holder.
		if (viewType == TYPE_FOOTER) {
			view = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_book_foot_item, parent, false);
			holder = new FootViewHolder(view);
        }
        else if (viewType == TYPE_HEADER) {
        	view = LayoutInflater.from(parent.getContext()).inflate(R.layout.ads_common_header, parent, false);
			holder =  new HeadViewHolder(view);
        }
        else {
			view = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_help_item, parent, false);
			holder = new ListItemViewHolder(view);
        }
		return  holder;
	}
	/**
	 * Changing the flag adds or removes the footer row in getItemCount and getItemViewType. The
	 * method itself sends no change notification to the RecyclerView.
	 */
	public void SetLoadOver(boolean isOver){
		loadOver=isOver;
	}
	public RecyclerViewItemClickListener getShareClickListener() {
		return shareClickListener;
	}
	/**
	 * Used for both the share button and the share label. As with the other buttons, only rows
	 * bound after this call get the handler.
	 */
	public void setShareClickListener(RecyclerViewItemClickListener shareClickListener) {
		this.shareClickListener = shareClickListener;
	}
}
