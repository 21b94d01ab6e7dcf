/*
 * Fills a swipe-menu list with shelf entries, drawing each ShelfModel as either a shelf group or a
 * single book, using ListView-style view reuse. Each position gets a view type from its group
 * flag, pin time and download flag, and a recycled row is reused only when the type it was
 * inflated for matches. Book rows add download state: a progress bar, a percent or waiting label
 * checked against MainActivity.bookDown, and a darkened cover while downloading. Checkbox changes
 * write straight into the model's status, and the more button reports the position through
 * BookItemClickListener.
 */
package com.velvilia.book.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.baoyz.swipemenulistview.BaseSwipListAdapter;
import com.book.myks.R;
import com.velvilia.book.MainActivity;
import com.velvilia.book.model.BooksModel;
import com.velvilia.book.model.ShelfModel;
import com.velvilia.book.util.Util;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class ShelfBookSwipeAdapter extends BaseSwipListAdapter {
	private ArrayList<ShelfModel> dataList;
	private Context context;
	private boolean loadOver=true;
	private DisplayImageOptions options;
	private boolean showMore=true;
	public boolean isShowMore() {
		return showMore;
	}

	public void setShowMore(boolean showMore) {
		this.showMore = showMore;
	}
	
	public ShelfBookSwipeAdapter(ArrayList<ShelfModel> dataList, Context context) {
		super();
		this.dataList = dataList;
		this.context = context;
		loadOver = true;
		options = Util.getDisplayImageOptions();
	}
	public void SetLoadOver(boolean isOver) {
		loadOver = isOver;
	}
	/**
	 * Caches a row's child views; type records the view type the row was inflated for, so getView
	 * can tell whether a recycled row still fits.
	 */
	public class ViewHolder {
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
		public int type;
		public ProgressBar pb;
		public TextView tvDown;
	}
	private boolean isEdit = false;

	public boolean isEdit() {
		return isEdit;
	}

	public void setEdit(boolean isEdit) {
		this.isEdit = isEdit;
	}
	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public ShelfModel getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
	    // Group rows are type 1; otherwise pinned plus downloading gives 4, pinned only 3,
	    // downloading only 5, neither 2; e.g. toptime 0 and isdown 2 give 5.
	    return dataList.get(position).isShelf() ? 1 : (dataList.get(position).getToptime()>0 && (dataList.get(position).getIsdown()>0)) ? 4 :
	    		(dataList.get(position).getToptime()>0 ? 3 : 
	    			(dataList.get(position).getIsdown()>0 ? 5 : 2));
	}
	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View convertView,
			ViewGroup parent) {
		ViewHolder viewHolder = null;
		View v = convertView;
		// A new row is inflated when there is nothing to recycle, when the recycled view has no
		// holder tag, or when its recorded type differs from this position's type.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			v=loadViewHolder(viewHolder, position);
		} else {
			viewHolder = (ViewHolder) v.getTag();
			if(viewHolder==null || viewHolder.type != getItemViewType(position)){
				viewHolder=new ViewHolder();
				v=loadViewHolder(viewHolder, position);
			}
		}
		ShelfModel item = dataList.get(position);
		// Group rows hide the cover, more button and download views and show a cover grid instead.
		if(item.isShelf()){
			viewHolder.tvUpdateDate.setVisibility(View.INVISIBLE);
			viewHolder.tvLine.setVisibility(View.INVISIBLE);
			viewHolder.tvReading.setVisibility(View.INVISIBLE);
			viewHolder.tvChapterTitle.setVisibility(View.INVISIBLE);
			viewHolder.imgGridView.setVisibility(View.VISIBLE);
			viewHolder.ivImage.setVisibility(View.GONE);
			viewHolder.btnMore.setVisibility(View.GONE);
			viewHolder.tvName.setText(item.getShelfGroupName());
			viewHolder.pb.setVisibility(View.GONE);
			viewHolder.tvDown.setVisibility(View.GONE);
			int size=0;
			if(item.getBookList()!=null){
				size=item.getBookList().size();
			}
			viewHolder.tvAuthor.setText(String.format("%s本书", size));
			int i;
			String title="";
			// Same truncation as the recycler adapter: names are comma-joined and the loop stops
			// once adding the next name would exceed 13 characters, appending "...等".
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
			// Removes the leading comma left by the first appended name.
			if(title.length()>0){
				viewHolder.tvChapter.setText(title.substring(1));
			}else{
				viewHolder.tvChapter.setText(title);
			}
			if (item.getBookList() != null) {
				ArrayList<String> imgList=new ArrayList<String>();
				// stops at the first book without a cover image
				for(i=0;(i<item.getBookList().size() && i<=3 && item.getBookList()!=null
						&& item.getBookList().get(i).getBookImage()!=null);i++){
					imgList.add(item.getBookList().get(i).getBookImage());
				}
				ShelfGroupImgAdapter imgAdapter= new ShelfGroupImgAdapter(imgList, context);
				viewHolder.imgGridView.setAdapter(imgAdapter);
			}
		}else{
			viewHolder.tvUpdateDate.setVisibility(View.VISIBLE);
			viewHolder.tvLine.setVisibility(View.VISIBLE);
			viewHolder.tvReading.setVisibility(View.VISIBLE);
			viewHolder.tvChapterTitle.setVisibility(View.VISIBLE);
			viewHolder.imgGridView.setVisibility(View.GONE);
			viewHolder.ivImage.setVisibility(View.VISIBLE);
			viewHolder.btnMore.setVisibility(View.VISIBLE);
			// Download flag 1 with some progress shows the bar, flag 2 with progress keeps its
			// space but hides it, and anything else removes it.
			if(item.getIsdown()==1 && item.getDown()>0){
				viewHolder.pb.setVisibility(View.VISIBLE);
			}else if (item.getIsdown()==2 && item.getDown()>0) {
				viewHolder.pb.setVisibility(View.INVISIBLE);
			}else {
				viewHolder.pb.setVisibility(View.GONE);
			}
			if(item.getIsdown()==1 ){
				viewHolder.tvDown.setVisibility(View.VISIBLE);
				// Only the book whose id matches MainActivity.bookDown, ignoring case, shows its
				// percent; other books in download state show the waiting text.
				if(MainActivity.bookDown!=null && item.getBookId().compareToIgnoreCase(MainActivity.bookDown.getBookId())==0 ){
					viewHolder.tvDown.setText(String.format("%d%s", item.getDown(),"%"));
				}else {
					viewHolder.tvDown.setText("等待中");
				}
				// Darkens the cover with a semi-transparent black filter while the book is in
				// download state.
				viewHolder.ivImage.setColorFilter(0x5A000000, PorterDuff.Mode.DARKEN);
			}else if(item.getIsdown()==2){
				viewHolder.tvDown.setVisibility(View.INVISIBLE);
			}else {
				// A zero colour with DARKEN leaves the cover unchanged, undoing the dim from a
				// recycled row.
				viewHolder.ivImage.setColorFilter(0, PorterDuff.Mode.DARKEN);
			}
			viewHolder.tvName.setText(item.getBookName());
			viewHolder.tvAuthor.setText(item.getAuthor());
			// A negative progress means not started; otherwise the ratio is shown to one decimal,
			// e.g. 0.4567 becomes "已读45.7%".
			float value=Util.bookReadProgress(context, item)*100f;
			if(value<0){
				viewHolder.tvReading.setText("尚未开始阅读");
			}else{
				viewHolder.tvReading.setText(String.format("%s%.1f%%", "已读",value));
			}
			viewHolder.tvUpdateDate.setText(Util.timeFormateStr(item.getUpdateTime()));
			viewHolder.tvChapter.setText(item.getLastChapterName());
			
			// Reports only the bind-time position; the listener must look up the entry itself.
			viewHolder.btnMore.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(onMoreItemClickListener!=null){
						onMoreItemClickListener.ItemClick(position);
					}
				}
			});
			if (isEdit) {
				viewHolder.cb.setVisibility(View.VISIBLE);
			} else {
				viewHolder.cb.setVisibility(View.GONE);
			}
			ImageLoader.getInstance().displayImage(item.getBookImage(), viewHolder.ivImage, options, null);
		}
		if(isEdit) {
			viewHolder.cb.setVisibility(View.VISIBLE);
		}else{
			viewHolder.cb.setVisibility(View.GONE);
		}
		// Clearing the listener before setChecked stops a recycled row's old listener from writing
		// this status into another position.
		viewHolder.cb.setOnCheckedChangeListener(null);
		viewHolder.cb.setChecked(item.isStatus());
		viewHolder.cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Only updates the model; no listener is notified of the change.
				dataList.get(position).setStatus(isChecked);
			}
		});
		// Applied after both branches, so it overrides the VISIBLE set for book rows.
		if(!isShowMore()){
			viewHolder.btnMore.setVisibility(View.GONE);
		}
		return v;
	}

	@SuppressLint("InflateParams")
	private View loadViewHolder(ViewHolder holder,int position) {
		View v = LayoutInflater.from(context).inflate(R.layout.activity_main_shelf_book_item, null);
		holder.ivImage = (ImageView) v.findViewById(R.id.shelf_book_icon);
		holder.tvName = (TextView) v
				.findViewById(R.id.shelf_book_tv_item_name);
		holder.tvUpdateDate = (TextView) v
				.findViewById(R.id.shelf_book_tv_item_update_time);
		holder.tvAuthor = (TextView) v
				.findViewById(R.id.shelf_book_tv_item_author);
		holder.tvChapter = (TextView) v
				.findViewById(R.id.shelf_book_tv_item_chapter);
		holder.tvChapterTitle= (TextView) v
				.findViewById(R.id.shelf_book_tv_item_chapter_title);
		holder.tvReading = (TextView) v
				.findViewById(R.id.shelf_book_tv_item_read);
		holder.btnMore = (ImageButton) v.findViewById(R.id.shelf_book_btn_item_more);
		holder.cb=(CheckBox) v.findViewById(R.id.shelf_book_cb);
		holder.tvLine= (TextView) v
				.findViewById(R.id.shelf_book_tv_item_line_ver);
		holder.imgGridView=(GridView)v.findViewById(R.id.shelf_book_gv);
		holder.pb=(ProgressBar)v.findViewById(R.id.shelf_book_pb);
		holder.tvDown=(TextView)v.findViewById(R.id.shelf_book_download_tv_progress);
		// Recorded at inflation so the reuse check in getView can compare it with the type of a
		// later position.
		holder.type = getItemViewType(position);
		v.setTag(holder);
		return v;
	}
	
	/**
	 * Callback for the more button on book rows, called with the list position.
	 */
	public interface BookItemClickListener {
		void ItemClick(int positon);
	}
	private BookItemClickListener onMoreItemClickListener;

	public void setOnMoreItemClickListener(BookItemClickListener onMoreItemClickListener) {
		this.onMoreItemClickListener = onMoreItemClickListener;
	}
	
}
