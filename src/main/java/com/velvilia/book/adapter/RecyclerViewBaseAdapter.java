/*
 * Base RecyclerView adapter that subclasses extend: it defines the item, footer and header view
 * types, the loadOver and showHeader flags, shared holder classes and click-listener interfaces.
 * Its own count is zero and its create and bind methods do nothing, so each real adapter overrides
 * them.
 */
package com.velvilia.book.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.book.myks.R;

public class RecyclerViewBaseAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	public interface RecyclerViewItemClickListener {
		void ItemClick(RecyclerView.ViewHolder holder, int position);
	}
	/**
	 * Same signature as RecyclerViewItemClickListener but a distinct type, so the two are not
	 * interchangeable.
	 */
	public interface RecyclerViewViewClickListener {
		void ItemClick(RecyclerView.ViewHolder holder, int position);
	}
	/**
	 * Carries an extra viewPosition beside the row position.
	 */
	public interface RecyclerViewItemViewClickListener {
		void ItemClick(RecyclerView.ViewHolder holder, int position, int viewPosition);
	}
	protected static final int TYPE_ITEM = 0;
    protected static final int TYPE_FOOTER = 1;
    protected static final int TYPE_HEADER = 2;
	/**
	 * True means no footer row; HelpDetailCommendAdapter adds one while it is false.
	 */
	protected boolean loadOver = true;
	/**
	 * Only stored and exposed here; nothing in this class reads it to add a header row.
	 */
	protected boolean showHeader = false;
	public static class ListItemBaseViewHolder extends RecyclerView.ViewHolder {
		public ListItemBaseViewHolder(View view) {
			super(view);
		}
	}
	/**
	 * Holds no view references, so footer rows need no binding.
	 */
	public static class FootViewHolder extends ListItemBaseViewHolder {
		public FootViewHolder(View view) {
			super(view);
		}
	}
	public static class HeadViewHolder extends ListItemBaseViewHolder {
		public ImageButton btnHeader;
		public HeadViewHolder(View view) {
			super(view);
			// Expects the inflated layout to contain an ImageButton with id ads_common_iv;
			// otherwise btnHeader is null.
			this.btnHeader = (ImageButton) view.findViewById(R.id.ads_common_iv);
		}
	}
	/**
	 * Stored for subclasses; this class never invokes it.
	 */
	protected RecyclerViewItemClickListener itemClickListener;
	public boolean isShowHeader() {
		return showHeader;
	}
	public void setShowHeader(boolean showHeader) {
		this.showHeader = showHeader;
	}
	@Override
	public int getItemCount() {
		// Zero rows, so a bare instance shows nothing.
		return 0;
	}
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// Never reached by a bare instance, since it reports no rows.
		return null;
	}
	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		
	}
	public RecyclerViewItemClickListener getItemClickListener() {
		return itemClickListener;
	}
	public void setItemClickListener(RecyclerViewItemClickListener itemClickListener) {
		this.itemClickListener = itemClickListener;
	}
}
