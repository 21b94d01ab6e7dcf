/*
 * Adapts a list of book-list entries for a RecyclerView, optionally preceded by an ad header row
 * and followed by a loading footer row. getItemCount and getItemViewType work out the row layout
 * from the inherited showHeader and loadOver flags. onCreateViewHolder inflates a layout per view
 * type, and onBindViewHolder maps each adapter position back to a dataList index. List rows show
 * the entry's text, up to four cover images and optional status and date, and copy share text to
 * the clipboard. The header row shows the ad fetched in the constructor, and ads() opens its
 * target.
 */
package com.velvilia.book.adapter;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.book.myks.R;
import com.velvilia.book.BookDetailActivity;
import com.velvilia.book.Configuration;
import com.velvilia.book.manager.UserManager;
import com.velvilia.book.model.AdviceModel;
import com.velvilia.book.model.BookListModel;
import com.velvilia.book.model.BooksModel;
import com.velvilia.book.util.Util;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class BookListAdapter extends RecyclerViewBaseAdapter {
	private ArrayList<BookListModel> dataList;
	private Context context;
	/**
	 * Ad for the header row, read once in the constructor; when null, the header is left without
	 * an image or click handler.
	 */
	private AdviceModel am;

	/**
	 * Display toggles read at bind time, so a change only shows on rows bound afterwards.
	 */
	private boolean showDate;
	private boolean showStatus;
	private boolean showIndex;

	private RecyclerViewItemClickListener shareClickListener;

	public RecyclerViewItemClickListener getShareClickListener() {
		return shareClickListener;
	}

	public void setShareClickListener(
			RecyclerViewItemClickListener shareClickListener) {
		this.shareClickListener = shareClickListener;
	}

	public boolean isShowDate() {
		return showDate;
	}

	public void setShowDate(boolean showDate) {
		this.showDate = showDate;
	}

	public boolean isShowStatus() {
		return showStatus;
	}

	public void setShowStatus(boolean showStatus) {
		this.showStatus = showStatus;
	}

	public boolean isShowIndex() {
		return showIndex;
	}

	public void setShowIndex(boolean showIndex) {
		this.showIndex = showIndex;
	}

	public BookListAdapter(ArrayList<BookListModel> dataList, Context context) {
		am = UserManager.getHeaderAdsUrl(context);
		this.dataList = dataList;
		this.context = context;
	}

	@Override
	public int getItemCount() {
		// One extra row for the footer while loading is not over and one for the header; e.g. 10
		// entries, header shown, not over gives 12 rows.
		return dataList.size() + (loadOver ? 0 : 1)
				+ (showHeader ? 1 : 0);
	}

	@Override
	public int getItemViewType(int position) {
		// 2 = header, 1 = footer, 0 = list item
		if (position == 0 && showHeader) {
			return 2;
		} else if (loadOver == false && position + 1 == getItemCount()) {
			return 1;
		} else {
			return 0;
		}
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder,
			final int position) {
		// The header occupies position 0, so with a header, position 1 maps to dataList index 0.
		final int dataPosition = showHeader ? position - 1 : position;

		if (holder instanceof ListItemViewHolder) {
			ListItemViewHolder livhHolder = (ListItemViewHolder) holder;
			final BookListModel item = dataList.get(dataPosition);
			livhHolder.tvTitle.setText(item.getTitle());
			livhHolder.tvNickName.setText(item.getNickname());
			livhHolder.tvDesc.setText(item.getDescription());
			livhHolder.tvBookCount
					.setText(String.format("共 %s 本书", item.getBookcount()));
			livhHolder.tvColoectCount.setText(String.format("%s 人收藏",
					item.getCollectcount()));

			if (item.getBooksList() != null) {
				// Takes covers from indices 0 to 3 only, so at most four; e.g. six books whose
				// third has no image yield two covers.
				ArrayList<String> imgList = new ArrayList<String>();
				// stops at the first book without a cover image
				for (int i = 0; i < item.getBooksList().size() && i <= 3
						&& item.getBooksList() != null
						&& item.getBooksList().get(i).getBookImage() != null; i++) {
					imgList.add(item.getBooksList().get(i).getBookImage());
				}
				ShelfGroupImgAdapter imgAdapter = new ShelfGroupImgAdapter(
						imgList, context);
				imgAdapter.setLayoutResID(R.layout.activity_book_list_img_item);
				livhHolder.gridView.setAdapter(imgAdapter);
			}

			if (isShowStatus()) {
				livhHolder.tvStatus.setText(item.getStatus());
				// The two named statuses get red and blue text; a null or any other status gets
				// gray.
				if (item.getStatus() != null && item.getStatus().equalsIgnoreCase("未完善")) {
					livhHolder.tvStatus.setTextColor(context.getResources().getColor(R.color.red_240_40_40));
				} else if (item.getStatus() != null && item.getStatus().equalsIgnoreCase("发布")) {
					livhHolder.tvStatus.setTextColor(context.getResources().getColor(R.color.blue_0_122_255));
				} else {
					livhHolder.tvStatus.setTextColor(context.getResources().getColor(R.color.gray_200_200_200));
				}
			} else {
				// Cleared rather than left alone so a recycled view does not keep a previous row's
				// status.
				livhHolder.tvStatus.setText("");
			}

			if (isShowDate()) {
				// Posttime is formatted by Util.timeFormateStr; the text is emptied when dates are
				// hidden, for the same recycling reason.
				livhHolder.tvDate.setText(Util.timeFormateStr(item.getPosttime()));
			} else {
				livhHolder.tvDate.setText("");
			}

			livhHolder.btnShare.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Both the button and the label copy Configuration.getShareText() to the
					// clipboard and confirm with a toast.
					ClipboardManager cm = (ClipboardManager) BookListAdapter.this.context.getSystemService(Context.CLIPBOARD_SERVICE);
					cm.setText(Configuration.getShareText());
					Toast.makeText(BookListAdapter.this.context, "复制成功！去粘贴并分享吧～", Toast.LENGTH_SHORT).show();
				}
			});
			livhHolder.tvShare.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					ClipboardManager cm = (ClipboardManager) BookListAdapter.this.context.getSystemService(Context.CLIPBOARD_SERVICE);
					cm.setText(Configuration.getShareText());
					Toast.makeText(BookListAdapter.this.context, "复制成功！去粘贴并分享吧～", Toast.LENGTH_SHORT).show();
				}
			});

			holder.itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (itemClickListener != null) {
						// The listener receives the dataList index, not the adapter position, so
						// header offsets are already removed.
						itemClickListener.ItemClick(holder, dataPosition);
					}
				}
			});
			// The row's model is kept as the view tag for code that only has the view.
			holder.itemView.setTag(item);
		} else if (holder instanceof HeadViewHolder) {
			HeadViewHolder livhHolder = (HeadViewHolder) holder;
			if (am != null) {
				// Loads the ad image through ImageLoader using the ad-specific display options.
				ImageLoader.getInstance().displayImage(am.getImg(),
						livhHolder.btnHeader, Util.getDisplayImageOptionsAds());
				livhHolder.btnHeader.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						ads();
					}
				});
			}
		}
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
			int viewType) {
		ListItemBaseViewHolder holder = null;
		// Type 1 is the footer and 2 the header; every other type, including 0, inflates a list
		// item.
		if (viewType == 1) {
			View v = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.activity_book_foot_item, parent, false);
			holder = new FootViewHolder(v);
		} else if (viewType == 2) {
			View v = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.ads_common_header, parent, false);
			holder = new HeadViewHolder(v);
		} else {
			View v = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.activity_book_list_item, parent, false);
			holder = new ListItemViewHolder(v);
		}

		return holder;
	}

	/**
	 * Changing this adds or removes the footer row from getItemCount, so the RecyclerView must be
	 * notified before it shows the change.
	 */
	public void SetLoadOver(boolean isOver) {
		loadOver = isOver;
	}

	/**
	 * Looks up the list item's child views once, so binding does not repeat findViewById for
	 * recycled rows.
	 */
	public final class ListItemViewHolder extends ListItemBaseViewHolder {
		public TextView tvTitle;
		public TextView tvNickName;
		public TextView tvDesc;
		public TextView tvBookCount;
		public TextView tvColoectCount;
		public GridView gridView;
		public TextView tvDate;
		public TextView tvStatus;
		public ImageButton btnShare;
		public TextView tvShare;

		public ListItemViewHolder(View itemView) {
			super(itemView);
			tvTitle = (TextView) itemView
					.findViewById(R.id.book_list_tv_item_name);
			tvNickName = (TextView) itemView
					.findViewById(R.id.book_list_tv_item_nick);
			tvDesc = (TextView) itemView
					.findViewById(R.id.book_list_tv_item_desc);
			tvBookCount = (TextView) itemView
					.findViewById(R.id.book_list_tv_item_book_count);
			tvColoectCount = (TextView) itemView
					.findViewById(R.id.book_list_tv_item_collect_count);
			gridView = (GridView) itemView.findViewById(R.id.book_list_list_gv);
			tvDate = (TextView) itemView.findViewById(R.id.book_list_tv_item_date);
			tvStatus = (TextView) itemView.findViewById(R.id.book_list_tv_item_status);
			btnShare = (ImageButton) itemView.findViewById(R.id.btn_share);
			tvShare = (TextView) itemView.findViewById(R.id.tvShare);
		}
	}

	/**
	 * Only reached from the header click handler, which is set only when am is not null.
	 */
	public void ads() {
		Intent intent;
		if (am.isBook()) { // 书籍详情
			intent = new Intent(context, BookDetailActivity.class);
			BooksModel book = new BooksModel();
			// For a book ad the ad's url field holds the book id; a BooksModel with only that id
			// is passed as the "book" extra.
			book.setBookId(am.getUrl());
			intent.putExtra("book", book);
			context.startActivity(intent);
		} else { // 连接地址
			// Any other ad is treated as a link and opened with ACTION_VIEW.
			Uri uri = Uri.parse(am.getUrl());
			intent = new Intent(Intent.ACTION_VIEW, uri);
			context.startActivity(intent);
		}
	}
}
