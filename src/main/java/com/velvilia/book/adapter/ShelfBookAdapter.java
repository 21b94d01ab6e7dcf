/*
 * Binds a list of shelf entries to a RecyclerView where each ShelfModel is drawn either as a shelf
 * group or as a single book. A group row shows its name, book count, a shortened comma-joined
 * title list and a grid of up to four covers through ShelfGroupImgAdapter. A book row shows
 * author, read rate, update time, last chapter and a cover, plus a checkbox when edit mode is on.
 * The inherited loadOver flag decides whether one extra footer row is appended. Taps on a row or
 * its checkbox go to the inherited itemClickListener, and taps on the more button go to
 * onMoreClickListener.
 */
package com.velvilia.book.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.book.myks.R;
import com.velvilia.book.model.BooksModel;
import com.velvilia.book.model.ShelfModel;
import com.velvilia.book.util.Util;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class ShelfBookAdapter extends RecyclerViewBaseAdapter {
	private ArrayList<ShelfModel> dataList;
	private Context context;
	/**
	 * Read only during binding, so a change shows only on rows that are bound again; it affects
	 * book rows, while group rows always hide the checkbox.
	 */
	private boolean isEdit=false;
	/**
	 * When false, binding hides the more button on every row type.
	 */
	private boolean showMore=true;
	public boolean isShowMore() {
		return showMore;
	}

	public void setShowMore(boolean showMore) {
		this.showMore = showMore;
	}

	private DisplayImageOptions options;
	public ShelfBookAdapter(ArrayList<ShelfModel> dataList, Context context) {
		super();
		this.dataList = dataList;
		this.context = context;
		// Starts true, so no footer row exists until SetLoadOver(false) is called.
		loadOver = true;
		options = Util.getDisplayImageOptions();
	}
	@Override
	public int getItemCount() {
		// Adds one slot for the footer while loading is not over, e.g. 10 entries with loadOver
		// false give 11.
		int count = dataList.size();
		return count += loadOver ? 0 : 1;
	}
	@Override
	public int getItemViewType(int position) {
		// Only the final slot becomes type 1 (footer) and only when that slot exists; with 10
		// entries plus footer, position 10 is type 1 and positions 0 to 9 are type 0.
		return !loadOver && (position + 1 == getItemCount()) ? 1 : 0;
	}
	
	@SuppressLint("InflateParams")
	@Override
	public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
		// Footer holders are not ListItemViewHolder, so they get no binding here.
		if(holder instanceof ListItemViewHolder){
			ListItemViewHolder livhHolder=(ListItemViewHolder) holder;
			ShelfModel item = dataList.get(position);
			if(item.isShelf()){
				livhHolder.tvUpdateDate.setVisibility(View.INVISIBLE);
				livhHolder.tvLine.setVisibility(View.INVISIBLE);
				livhHolder.tvReading.setVisibility(View.INVISIBLE);
				livhHolder.tvChapterTitle.setVisibility(View.INVISIBLE);
				livhHolder.imgGridView.setVisibility(View.VISIBLE);
				livhHolder.ivImage.setVisibility(View.GONE);
				livhHolder.cb.setVisibility(View.GONE);
				livhHolder.tvName.setText(item.getShelfGroupName());
				// A null book list counts as zero books, so the count label shows 0 and both loops
				// below are skipped.
				int size=0;
				if(item.getBookList()!=null){
					size=item.getBookList().size();
				}
				livhHolder.tvAuthor.setText(String.format("%s本书", size));
				int i;
				String title="";
				// Joins names with a leading comma and stops before a next name would push the
				// text past 13 characters, counting that leading comma; e.g. names "abcdef",
				// "ghijkl": after the first, ",abcdef" is 7 long, adding ",ghijkl" would make 14,
				// so "...等" is appended and the loop ends.
				for(i=0;i<size;i++){
					BooksModel sm=item.getBookList().get(i);
					if(sm.getBookName()!=null){
						title+=","+sm.getBookName();
					}
					sm=null;
					if((i+1)<size){
						sm=item.getBookList().get(i+1);
					}
					if(sm!=null && sm.getBookName()!=null){
						if((title+","+sm.getBookName()).length()>13){
							title+="...等";
							break;
						}
					}
				}
				// Drops the leading comma that every appended name carries.
				if(title.length()>0){
					livhHolder.tvChapter.setText(title.substring(1));
				}else{
					livhHolder.tvChapter.setText(title);
				}
				if (item.getBookList() != null) {
					ArrayList<String> imgList=new ArrayList<String>();
					// stops at the first book without a cover image
					for(i=0;(i<item.getBookList().size() && i<=3 && item.getBookList()!=null
							&& item.getBookList().get(i).getBookImage()!=null);i++){
						imgList.add(item.getBookList().get(i).getBookImage());
					}
					ShelfGroupImgAdapter imgAdapter= new ShelfGroupImgAdapter(imgList, context);
					livhHolder.imgGridView.setAdapter(imgAdapter);
				}
				
				// Each listener keeps the position seen at bind time and passes it with the
				// holder.
				livhHolder.btnMore.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if(onMoreClickListener!=null){
							onMoreClickListener.ItemClick(holder, position);
						}
					}
				});
				
				holder.itemView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if(itemClickListener!=null){
							itemClickListener.ItemClick(holder, position);
						}
					}
				});
			}else{
				livhHolder.tvUpdateDate.setVisibility(View.VISIBLE);
				livhHolder.tvLine.setVisibility(View.VISIBLE);
				livhHolder.tvReading.setVisibility(View.VISIBLE);
				livhHolder.tvChapterTitle.setVisibility(View.VISIBLE);
				livhHolder.imgGridView.setVisibility(View.GONE);
				livhHolder.ivImage.setVisibility(View.VISIBLE);
				livhHolder.tvName.setText(item.getBookName());
				livhHolder.tvAuthor.setText(item.getAuthor());
				if(item.getReadRate()>0){
					livhHolder.tvReading.setText("已读"+String.format("%s", item.getReadRate())+"%");
				}else{
					livhHolder.tvReading.setText("尚未开始阅读");
				}
				livhHolder.tvUpdateDate.setText(Util.timeFormateStr(item.getUpdateTime()));
				livhHolder.tvChapter.setText(item.getLastChapterName());
				
				livhHolder.btnMore.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if(onMoreClickListener!=null){
							onMoreClickListener.ItemClick(holder, position);
						}
					}
				});
				if (isEdit) {
					livhHolder.cb.setVisibility(View.VISIBLE);
				} else {
					livhHolder.cb.setVisibility(View.GONE);
				}
				// Detaching the old listener first keeps setChecked on a recycled view from
				// writing this row's state into the entry it showed before.
				livhHolder.cb.setOnCheckedChangeListener(null);
				livhHolder.cb.setChecked(item.isStatus());
				livhHolder.cb
						.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
							
							@Override
							public void onCheckedChanged(CompoundButton buttonView,
									boolean isChecked) {
								// Stores the new check state on the model before telling the item
								// listener, so the listener reads the updated status.
								dataList.get(position).setStatus(isChecked);
								if(itemClickListener!=null){
									itemClickListener.ItemClick(holder, position);
								}
							}
						});
				holder.itemView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if(itemClickListener!=null){
							itemClickListener.ItemClick(holder, position);
						}
					}
				});
				// Loads the cover asynchronously through Universal Image Loader with the options
				// built once in the constructor.
				ImageLoader.getInstance().displayImage(item.getBookImage(), livhHolder.ivImage, options, null);
			}
			// Only hides; neither branch above sets the button back to visible.
			if(!isShowMore()){
				livhHolder.btnMore.setVisibility(View.GONE);
			}
			// Attaches the bound model to the row view so code holding the view can read it.
			holder.itemView.setTag(item);
		}
	}
	@SuppressLint("InflateParams")
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		ListItemBaseViewHolder holder;
		// Type 1 comes from getItemViewType for the footer slot; every other type uses the shelf
		// item layout.
		if (viewType == 1) {
			View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_book_foot_item, parent, false);
			holder = new FootViewHolder(v);
		} else {
			View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_main_shelf_book_item, parent, false);
			holder = new ShelfBookAdapter.ListItemViewHolder(v);
		}
		return holder;
	}
	/**
	 * Changes getItemCount by one, so the list must be refreshed afterwards for the footer to
	 * appear or disappear.
	 */
	public void SetLoadOver(boolean isOver) {
		loadOver = isOver;
	}

	public boolean isEdit() {
		return isEdit;
	}

	public void setEdit(boolean isEdit) {
		this.isEdit = isEdit;
	}
	
	/**
	 * Looks up each child view once per inflated row so binding does not search the layout again.
	 */
	public static class ListItemViewHolder extends
			ListItemBaseViewHolder {
		public ImageView ivImage;
		public TextView tvName;
		public TextView tvUpdateDate;
		public TextView tvAuthor;
		public TextView tvReading;
		public TextView tvChapterTitle;
		public TextView tvChapter;
		public ImageButton btnMore;
		public CheckBox cb;
		public TextView tvLine;
		public GridView imgGridView;
		public ListItemViewHolder(View itemView) {
			super(itemView);
			ivImage = (ImageView) itemView.findViewById(R.id.shelf_book_icon);
			tvName = (TextView) itemView
					.findViewById(R.id.shelf_book_tv_item_name);
			tvUpdateDate = (TextView) itemView
					.findViewById(R.id.shelf_book_tv_item_update_time);
			tvAuthor = (TextView) itemView
					.findViewById(R.id.shelf_book_tv_item_author);
			tvChapter = (TextView) itemView
					.findViewById(R.id.shelf_book_tv_item_chapter);
			tvChapterTitle= (TextView) itemView
					.findViewById(R.id.shelf_book_tv_item_chapter_title);
			tvReading = (TextView) itemView
					.findViewById(R.id.shelf_book_tv_item_read);
			btnMore = (ImageButton) itemView.findViewById(R.id.shelf_book_btn_item_more);
			cb=(CheckBox) itemView.findViewById(R.id.shelf_book_cb);
			tvLine= (TextView) itemView
					.findViewById(R.id.shelf_book_tv_item_line_ver);
			imgGridView=(GridView)itemView.findViewById(R.id.shelf_book_gv);
		}
	}

	/**
	 * Separate from the inherited item listener; fired only by the more button with the holder and
	 * bind-time position.
	 */
	private RecyclerViewViewClickListener onMoreClickListener;

	public void setOnMoreClickListener(
			RecyclerViewViewClickListener onMoreClickListener) {
		this.onMoreClickListener = onMoreClickListener;
	}
}
