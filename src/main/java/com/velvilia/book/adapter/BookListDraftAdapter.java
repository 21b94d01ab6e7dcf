/*
 * Binds a RecyclerView of draft book lists, one row per BookListModel, and adds one extra footer
 * row while the inherited loadOver flag is false. getItemCount and getItemViewType both read that
 * flag, and onCreateViewHolder inflates the footer for type 1 and a draft row otherwise, so
 * SetLoadOver changes the row count and the footer position together. Each draft row shows up to
 * four cover images in a grid and a shortened comma-joined list of book names. It also shows
 * either a save button or a status text, depending on whether the title, the description and at
 * least four books are present. Row clicks and save clicks go to listeners that the caller
 * registers.
 */
package com.velvilia.book.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.book.myks.R;
import com.velvilia.book.model.BookListModel;
import com.velvilia.book.model.BooksModel;

import java.util.ArrayList;

public class BookListDraftAdapter extends RecyclerViewBaseAdapter {

	/**
	 * The caller's list is kept by reference, and positions below its size map one-to-one to draft
	 * rows.
	 */
	private ArrayList<BookListModel> dataList;
	private Context context;
    private RecyclerViewItemClickListener moreOnClickListener;
    
	public RecyclerViewItemClickListener getMoreOnClickListener() {
		return moreOnClickListener;
	}

	public void setMoreOnClickListener(RecyclerViewItemClickListener moreOnClickListener) {
		this.moreOnClickListener = moreOnClickListener;
	}

    private RecyclerViewItemClickListener saveOnClickListener;

	public RecyclerViewItemClickListener getSaveOnClickListener() {
		return saveOnClickListener;
	}

	public void setSaveOnClickListener(RecyclerViewItemClickListener saveOnClickListener) {
		this.saveOnClickListener = saveOnClickListener;
	}

	public BookListDraftAdapter(ArrayList<BookListModel> productData, Context context) {
        this.dataList = productData;
		this.context = context;
    }

    @Override
    public int getItemCount() {
        // With 10 drafts and loading not finished this returns 11, and the extra row is the
        // footer.
        return dataList.size() + (loadOver?0:1);
    }

    /**
     * In the example above, position 10 of 11 is the footer (type 1); once loadOver is true every
     * position is type 0.
     */
    @Override
    public int getItemViewType(int position) {
        // 最后一个item设置为footerView
        return (!loadOver && position + 1 == getItemCount()) ? 1 : 0;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof ListItemViewHolder) {
			final ListItemViewHolder livhHolder = (ListItemViewHolder) holder;
			// Footer holders fail the instanceof check, so dataList.get is only reached for
			// positions below dataList.size().
			final BookListModel item = dataList.get(position);
			livhHolder.tvTitle.setText(item.getTitle());
			livhHolder.tvNickName.setText(item.getDescription());
			// Cleared on every bind so a recycled row does not keep an earlier value.
			livhHolder.tvDesc.setText("");
			
			if (item.getBooksList() != null) {
				ArrayList<String> imgList = new ArrayList<String>();
				// Collects at most four cover URLs (indices 0 to 3) and stops at the first book
				// without an image. If books 0 and 1 have covers and book 2 has none, the grid
				// gets two images even when book 3 has one.
				for (int i = 0; i < item.getBooksList().size(); i++) {
					if (i > 3 || item.getBooksList()==null || (item.getBooksList()!=null &&item.getBooksList().get(i).getBookImage()==null)) {
						break;
					}
					imgList.add(item.getBooksList().get(i).getBookImage());
				}
				ShelfGroupImgAdapter imgAdapter = new ShelfGroupImgAdapter(imgList, context);
				imgAdapter.setLayoutResID(R.layout.activity_book_list_img_item);
				livhHolder.gridView.setAdapter(imgAdapter);
				String title = "";
				// Builds ",name1,name2..." one name at a time. Before moving on, it checks whether
				// adding the next name would make the string longer than 13 characters, and if so
				// it ends with "...等" instead. Example: names "AAAA", "BBBB", "CCCC" give
				// ",AAAA,BBBB" (10 chars); adding ",CCCC" would make 15, so the text becomes
				// ",AAAA,BBBB...等". Books with a null name are skipped.
				int count = item.getBooksList().size();
				for (int i = 0; i < count; i++) {
					BooksModel sm = item.getBooksList().get(i);
					if (sm.getBookName() != null) {
						title += "," + sm.getBookName();
					}
					BooksModel smNext = null;
					if (i + 1 < count) {
						smNext = item.getBooksList().get(i + 1);
					}
					if (smNext != null && smNext.getBookName() != null && (title + "," + smNext.getBookName())
							.length() > 13) {
						title += "...等";
						break;
					}
				}
				// substring(1) drops the leading comma, so ",AAAA,BBBB...等" is shown as
				// "AAAA,BBBB...等".
				if (title.length() > 0) {
					livhHolder.tvBookCount.setText(title.substring(1));
				} else {
					livhHolder.tvBookCount.setText(title);
				}
			} else {
				livhHolder.tvBookCount.setText("");
			}
			
			// The save button appears only for a draft with a non-empty title, a non-empty
			// description and at least four books; otherwise the status text shows instead. Both
			// branches set both views because holders are recycled.
			if (item.getTitle() != null && item.getTitle().length() > 0
					&& item.getDescription() != null && item.getDescription().length() > 0
					&& item.getBooksList() != null && item.getBooksList().size() >= 4) {
				livhHolder.tvStatus.setVisibility(View.GONE);
				livhHolder.button.setVisibility(View.VISIBLE);
				// Reports the holder together with the position captured when this row was bound.
				livhHolder.button.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (saveOnClickListener != null) {
							saveOnClickListener.ItemClick(holder, position);
						}
					}
				});
			} else {
				livhHolder.tvStatus.setVisibility(View.VISIBLE);
				livhHolder.button.setVisibility(View.GONE);
			}
			
			//添加监听  
            holder.itemView.setOnClickListener(new View.OnClickListener() {  
                @Override  
                public void onClick(View v) {
					if (itemClickListener != null) {
						itemClickListener.ItemClick(holder, position);
					}
                }  
            });  
            // Tagging the row view with its model lets click handlers read the item straight from
            // the view.
            holder.itemView.setTag(item);  
        }
    }  

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
		ListItemBaseViewHolder holder;
        // Type 1 is returned by getItemViewType only for the footer row.
        if( type == 1 ){
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_book_foot_item,parent,false);
            holder = new FootViewHolder(v);
        }else{
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_book_list_draft_item,parent,false);
            holder = new ListItemViewHolder(v);
        }

        return holder;
    }
    
    /**
     * Passing true removes the footer row from getItemCount; false adds it back as the last
     * position.
     */
    public void SetLoadOver(boolean isOver){
    	loadOver = isOver;
    }

    /**
     * Finds the draft row's child views once per inflated row so that later binds can reuse them.
     */
    public final class ListItemViewHolder extends ListItemBaseViewHolder {
    	public TextView tvTitle;
    	public TextView tvNickName;
		public TextView tvDesc;
		public TextView tvColoectCount;
		public TextView tvBookCount;
		public TextView tvDate;
		public GridView gridView;
		public TextView tvStatus;
        public Button button;
        
        public ListItemViewHolder(View itemView) {
            super(itemView);
			tvTitle = (TextView) itemView.findViewById(R.id.book_list_draft_tv_item_name);
    		tvNickName = (TextView) itemView.findViewById(R.id.book_list_draft_tv_item_nick);
	    	tvDesc = (TextView) itemView.findViewById(R.id.book_list_draft_tv_item_desc);
	    	tvBookCount = (TextView) itemView.findViewById(R.id.book_list_draft_tv_item_book_count);
	    	tvColoectCount = (TextView) itemView.findViewById(R.id.book_list_draft_tv_item_collect_count);
	    	gridView = (GridView) itemView.findViewById(R.id.book_list_draft_list_gv);
	    	tvStatus = (TextView) itemView.findViewById(R.id.book_list_draft_tv_item_status);
	    	button = (Button) itemView.findViewById(R.id.book_list_draft_btn_save);
        }
    }
}
