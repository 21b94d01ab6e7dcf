/*
 * Shows selected BooksModel covers with a delete button on each, while the final entry is drawn as
 * a fixed add tile instead of a book. getView reuses recycled views through a ViewHolder kept in
 * the view's tag, loads the cover for every entry except the last, and wires each delete button to
 * remove its entry and refresh the adapter.
 */
package com.velvilia.book.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.book.myks.R;
import com.velvilia.book.model.BooksModel;
import com.velvilia.book.util.Util;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class BookListCreateBooksAdapter extends BaseAdapter {

	private ArrayList<BooksModel> dataList;
	private Context context;
	private DisplayImageOptions options;

	public BookListCreateBooksAdapter(ArrayList<BooksModel> dataList,
			Context context) {
		this.dataList = dataList;
		this.context = context;
		options = Util.getDisplayImageOptions();
	}

	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public BooksModel getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder viewHolder = null;
		View v = null;

		// Views are inflated only when no recycled view is offered; otherwise the cached holder is
		// taken from the tag.
		if (convertView == null) {

			viewHolder = new ViewHolder();

			v = LayoutInflater.from(context).inflate(
					R.layout.activity_book_list_create_img_item, null);

			viewHolder.img = (ImageView) v
					.findViewById(R.id.book_list_create_select_iv);
			viewHolder.btnDelete = (ImageButton) v
					.findViewById(R.id.book_list_create_btn_close);

			v.setTag(viewHolder);
		} else {

			v = convertView;
			viewHolder = (ViewHolder) v.getTag();
		}

		BooksModel item = getItem(position);
		
		// The last position shows the fixed drawable with an invisible delete button, which takes
		// no taps, so it cannot be removed: with three entries, positions 0 and 1 show covers and
		// position 2 is the add tile.
		if (position == (getCount() - 1)) {
			viewHolder.btnDelete.setVisibility(View.INVISIBLE);
			viewHolder.img.setImageResource(R.drawable.icon_tianjia);
		} else {
			viewHolder.btnDelete.setVisibility(View.VISIBLE);

			ImageLoader.getInstance().displayImage(item.getBookImage(),
					viewHolder.img, options, null);
		}
		
		viewHolder.btnDelete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Removal shifts later entries down by one, and notifyDataSetChanged rebinds every
				// row so each button captures its new position.
				dataList.remove(position);
				notifyDataSetChanged();
			}
		});

		return v;
	}

	public class ViewHolder {
		public ImageView img;
		public ImageButton btnDelete;
	}
}
