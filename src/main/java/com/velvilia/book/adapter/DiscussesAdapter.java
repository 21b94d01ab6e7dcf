/*
 * Binds a list of discussion topics into a RecyclerView, with an optional advertisement header row
 * before them and an optional loading footer row after them. Adapter positions map to list indices
 * by subtracting one when the header is shown. View type 2 is the header, 1 the footer and 0 a
 * topic row. Flower, egg, share and whole-row taps go to listeners set from outside, with the
 * holder and list index. Avatar and header taps start activities directly. The ad is read once, in
 * the constructor, and the flags loadOver and showHeader come from the base adapter.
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

public class DiscussesAdapter extends RecyclerViewBaseAdapter {
	private ArrayList<TopicModel> dataList;
	private Context context;
	private DisplayImageOptions options;
	/**
	 * Ad read once at construction; when it is null the header row is still counted but gets no
	 * image or click handling.
	 */
	private AdviceModel am;

	public DiscussesAdapter(ArrayList<TopicModel> dataList, Context context) {
		am = UserManager.getHeaderAdsUrl(context);
		this.dataList = dataList;
		this.context = context;
		// Starting with loadOver true means no footer row exists until SetLoadOver(false) is
		// called.
		this.loadOver = true;
		options = Util.getDisplayImageOptions();

	}

	private RecyclerViewItemClickListener deleteOnClickListener;
	private RecyclerViewItemClickListener flowerOnClickListener;
	private RecyclerViewItemClickListener eggsOnClickListener;
	private RecyclerViewItemClickListener shareClickListener;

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
		// Example: 10 topics, header shown and still loading gives 10 + 1 + 1 = 12 rows.
		int count = dataList.size();
		if (!loadOver) {
			count++;
		}
		if (showHeader) {
			count++;
		}
		return count;
	}

	@Override
	public int getItemViewType(int position) {
		// Header is tested before footer. With 10 topics, header on and loading, position 0 gives
		// 2, position 11 gives 1 and positions 1 to 10 give 0. With an empty list the same flags
		// give row 0 as header and row 1 as footer.
		int b = 0;
		if (position == 0 && showHeader) {
			b = 2;
		} else if (position + 1 == getItemCount() && !loadOver) {
			b = 1;
		}
		return b;
	}

	@Override
	public void onBindViewHolder(final RecyclerView.ViewHolder holder, int k) {
		int i = k;
		// Shifts past the header row, so adapter position 3 reads dataList index 2.
		if (showHeader) {
			i--;
		}
		if (holder instanceof ListItemViewHolder) {
			ListItemViewHolder holder1 = (ListItemViewHolder) holder;
			// Captured for the click handlers below, which read dataList again at click time using
			// this bind-time index.
			final int index = i;
			TopicModel item = dataList.get(i);
			holder1.tvDate.setText(Util.timeFormateStr(item.getPosttime()));
			holder1.tvName.setText(String.format("%s Lv.%d", item.getNickname(), item.getUserlevel()));
			holder1.tvContent.setText(item.getTitle());
			holder1.tvEgg.setText(String.valueOf(item.getEggcount()));
			holder1.tvFlower.setText(String.valueOf(item.getFlowercount()));
			holder1.tvCommends.setText(String.valueOf(item.getReplycount()));

			// Both branches set visibility because holders are recycled and would otherwise keep
			// the badge state of an earlier topic; any value other than 1 hides it.
			if (item.getGood() == 1) {
				holder1.ivJingpin.setVisibility(View.VISIBLE);
			} else {
				holder1.ivJingpin.setVisibility(View.GONE);
			}
			if (item.getTop() == 1) {
				holder1.ivHot.setVisibility(View.VISIBLE);
			} else {
				holder1.ivHot.setVisibility(View.GONE);
			}
			ImageLoader.getInstance().displayImage(item.getUserimage(), holder1.ivImage, options, null);
			// Builds a UserModel from the topic author's ID, nickname, image and level, and opens
			// BookFriendsActivity with sectionid 1.
			holder1.ivImage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					UserModel user = new UserModel();
					user.setUserID(dataList.get(index).getUserid());
					user.setNickName(dataList.get(index).getNickname());
					user.setImage(dataList.get(index).getUserimage());
					user.setLevel(dataList.get(index).getUserlevel());
					Intent intent = new Intent(context, BookFriendsActivity.class);
					intent.putExtra("user", user);
					intent.putExtra("sectionid", 1);
					context.startActivity(intent);
				}
			});
			holder1.btnDelete.setVisibility(View.GONE);
			// A listener is attached only if one was set before binding; setting it later affects
			// only rows bound afterwards.
			if (flowerOnClickListener != null) {
				holder1.btnFlower.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						flowerOnClickListener.ItemClick(holder, index);
					}
				});
			}
			if (eggsOnClickListener != null) {
				holder1.btnEgg.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						eggsOnClickListener.ItemClick(holder, index);
					}
				});
			}
			// The share icon and the share text both route to the same listener with the same
			// index.
			if (shareClickListener != null) {
				holder1.btnShare.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						shareClickListener.ItemClick(holder, index);
					}
				});
				holder1.tvShare.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						shareClickListener.ItemClick(holder, index);
					}
				});
			}
			// Unlike the button listeners, itemClickListener is checked at click time, so it can
			// be set after rows are bound.
			holder.itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (itemClickListener != null) {
						itemClickListener.ItemClick(holder, index);
					}
				}
			});

			// Stores the bound topic on the row view so code holding only the view can recover its
			// item.
			holder.itemView.setTag(item);
		} else if (holder instanceof HeadViewHolder) {
			HeadViewHolder h = (HeadViewHolder) holder;
			if (am != null) {
				ImageLoader.getInstance().displayImage(am.getImg(), h.btnHeader, Util.getDisplayImageOptionsAds());
				h.btnHeader.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// For a book ad, the ad's url field is used as the book ID inside a
						// BooksModel. Any other ad opens the url as a URI with ACTION_VIEW.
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
		RecyclerView.ViewHolder holder;
		// These codes must match the values returned by getItemViewType; any code other than 1 or
		// 2 inflates a topic row.
		if (viewType == 1) { // for show progress
			View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_book_foot_item, parent, false);
			holder = new FootViewHolder(v);
		} else if (viewType == 2) { // for show header
			View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.ads_common_header, parent, false);
			holder = new HeadViewHolder(v);
		} else {
			View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_discuss_item, parent, false);
			holder = new ListItemViewHolder(v);
		}
		return holder;
	}

	/**
	 * Switching this flag adds or removes the footer row, so the item count changes by one and the
	 * RecyclerView must be told of the change.
	 */
	public void SetLoadOver(boolean lo) {
		this.loadOver = lo;
	}

	public RecyclerViewItemClickListener getShareClickListener() {
		return shareClickListener;
	}

	public void setShareClickListener(RecyclerViewItemClickListener shareClickListener) {
		this.shareClickListener = shareClickListener;
	}
	
	/**
	 * Resolves every child view once per holder, so binding only sets values and listeners.
	 */
	public class ListItemViewHolder extends RecyclerViewBaseAdapter.ListItemBaseViewHolder {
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
		public TextView tvCommends;
		public ImageView ivJingpin;
		public ImageView ivHot;
		public TextView tvReading;

		public ListItemViewHolder(View view) {
			super(view);
			// Each cast expects activity_discuss_item to hold a view of that type under the given
			// ID; a different type throws ClassCastException here, and a missing ID leaves the
			// field null until binding dereferences it.
			ivImage = (CircularImageView) view.findViewById(R.id.discuss_item_iv_head);
			tvName = (TextView) view.findViewById(R.id.discuss_item_tv_name);
			tvDate = (TextView) view.findViewById(R.id.discuss_item_tv_time);
			btnDelete = (Button) view.findViewById(R.id.discuss_item_btn_delete);
			tvContent = (TextView) view.findViewById(R.id.discuss_item_tv_content);
			tvShare = (TextView) view.findViewById(R.id.tvShare);
			btnEgg = (ImageButton) view.findViewById(R.id.discuss_item_btn_egg);
			btnFlower = (ImageButton) view.findViewById(R.id.discuss_item_btn_flower);
			btnCommend = (ImageButton) view.findViewById(R.id.discuss_item_btn_commend);
			btnShare = (ImageButton) view.findViewById(R.id.btn_share);
			tvEgg = (TextView) view.findViewById(R.id.discuss_item_tv_egg);
			tvFlower = (TextView) view.findViewById(R.id.discuss_item_tv_flower);
			tvCommends = (TextView) view.findViewById(R.id.discuss_item_tv_commends);
			ivJingpin = (ImageView) view.findViewById(R.id.discuss_item_iv_jingping);
			ivHot = (ImageView) view.findViewById(R.id.discuss_item_iv_hot);
		}
	}
}
