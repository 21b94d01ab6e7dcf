/*
 * Shows a list of strings as a dropdown popup: a small arrow image aligned right, above a ListView
 * whose rows are built in code. Tapping a row, or calling PerformClick, stores the position in
 * mCurrentId and refreshes the adapter, which gives that row the pressed background. Both paths
 * then forward to the external listener, but only a tap dismisses the popup. Row background ids
 * set through SetBackgroundResource are read each time a row is rendered, and -1 means none.
 */
package com.velvilia.book.controls;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.book.myks.R;
import com.velvilia.book.util.Util;

import java.util.List;

public class MenuPopupWindow extends PopupWindow {

	private Context mContext;
	private List<String> menuOptionList;
	private AdapterView.OnItemClickListener mItemsOnClick;
	private MenuAdapter adapter;
	/**
	 * -1 marks a background as unset; each background is applied only when its id is above -1.
	 */
	private int mNoPressId = -1,mPressId=-1,mBackgroundId=-1;
	/**
	 * Defaults to 0, so the first row is the highlighted one until a click, PerformClick or
	 * ShowAsDropDown changes it.
	 */
	private  int mCurrentId;

	private LinearLayout mMainLinearLayout;

	private ListView mMenuListView;

	public MenuPopupWindow(Context context, List<String> menuList,
			AdapterView.OnItemClickListener itemsOnClick) {
		super(context);
		mContext = context;
		menuOptionList = menuList;
		mItemsOnClick = itemsOnClick;
		mMainLinearLayout = new LinearLayout(context);
		mMainLinearLayout.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		mMainLinearLayout.setLayoutParams(lParams);
		
		ImageView iv=new ImageView(mContext);
		iv.setImageResource(R.drawable.popop_arrow);
		iv.setScaleType(ScaleType.FIT_XY);
		// The arrow is 12x5 dp, pinned right with a 25 dp right margin, directly above the list.
		LinearLayout.LayoutParams ivLL = new LinearLayout.LayoutParams(
				Util.dip2px(mContext, 12), Util.dip2px(mContext, 5));
		ivLL.gravity=Gravity.RIGHT;
		ivLL.rightMargin=Util.dip2px(mContext, 25);
		iv.setLayoutParams(ivLL);
		mMainLinearLayout.addView(iv);

		mMenuListView = new ListView(mContext);

		ColorDrawable cd = new ColorDrawable(0xf0a0a0a0);

		mMenuListView.setDivider(mContext.getResources().getDrawable(
				R.drawable.list_divider));
		mMenuListView.setDividerHeight(Util.dip2px(mContext, 1));
		// The selector is transparent, so press feedback comes only from the row backgrounds set
		// in getView.
		mMenuListView.setSelector(new ColorDrawable(0));
		mMenuListView.setBackgroundResource(R.drawable.popup_menu_bg);
		mMenuListView.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT));

		adapter = new MenuAdapter(menuOptionList);
		mMenuListView.setAdapter(adapter);
		mMenuListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// The position is stored before the refresh so that getView sees the new
						// current row.
						mCurrentId = position;
						adapter.notifyDataSetChanged();
						if (mItemsOnClick != null) {
							mItemsOnClick.onItemClick(parent, view, position,
									id);
						}
						dismiss();
					}
				});
		
		mMainLinearLayout.addView(mMenuListView);
		setContentView(mMainLinearLayout);
		// The popup background is fully transparent, so only the layout and list backgrounds are
		// visible.
		ColorDrawable dw = new ColorDrawable(0);
		setBackgroundDrawable(dw);
		this.setWidth(LayoutParams.FILL_PARENT);
		this.setHeight(LayoutParams.WRAP_CONTENT);
		this.setFocusable(true);
	}

	public void SetBackgroundResource(int noPressId, int pressId,
			int backgroundId) {
		mNoPressId = noPressId;
		mPressId = pressId;
		mBackgroundId = backgroundId;
		// Only the outer layout gets its background here; the row ids take effect the next time
		// rows are rendered.
		if (mBackgroundId > -1) {
			mMainLinearLayout.setBackgroundResource(mBackgroundId);
		}

	}

	public void SetPadding(int left, int top, int right, int bottom) {
		mMainLinearLayout.setPadding(left, top, right, bottom);
	}

	/**
	 * Selects a row from code: it highlights the row and notifies the listener with a null parent,
	 * the list as the view, and the index as both position and id. It does not dismiss the popup.
	 */
	public void PerformClick(int index) {
		mCurrentId = index;
		adapter.notifyDataSetChanged();
		if (mItemsOnClick != null) {
			mItemsOnClick
					.onItemClick(null, mMenuListView, mCurrentId, mCurrentId);
		}
	}

	public void ShowAsDropDown(View anchor, int xoff, int yoff, int width,
			int height, int selectedId) {
		// The width defaults to the anchor's width, and a width or height above -1 overrides it.
		// For example, width -1 on a 300 px anchor gives a 300 px popup.
		this.setWidth(anchor.getWidth());
		if (width > -1)
			this.setWidth(width);
		if (height > -1)
			this.setHeight(height);
		this.showAsDropDown(anchor, xoff, yoff);
		// This is set after the popup is shown, with no adapter refresh; rows pick it up the next
		// time getView runs.
		this.mCurrentId = selectedId;
	}

	public OnItemClickListener getmItemsOnClick() {
		return mItemsOnClick;
	}

	public void setmItemsOnClick(OnItemClickListener mItemsOnClick) {
		this.mItemsOnClick = mItemsOnClick;
	}

	private class MenuAdapter extends BaseAdapter {
		private List<String> dataList;

		public MenuAdapter(List<String> data) {
			dataList = data;
		}

		@Override
		public int getCount() {

			return dataList.size();
		}

		@Override
		public Object getItem(int position) {

			return dataList.get(position);
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is built on every call and convertView is never reused; each row is 40 dp
			// tall with centered white 15 sp text.
			LinearLayout mainLinearLayout = new LinearLayout(mContext);
			mainLinearLayout.setLayoutParams(new AbsListView.LayoutParams(
					LayoutParams.FILL_PARENT, Util.dip2px(mContext, 40)));
			mainLinearLayout.setOrientation(LinearLayout.VERTICAL);
			TextView showTextView = new TextView(mContext);
			showTextView.setLayoutParams(new AbsListView.LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
			showTextView.setGravity(Gravity.CENTER);
			showTextView.setTextColor(Color.WHITE);
			showTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
			showTextView.setText(dataList.get(position).toString());
			mainLinearLayout.addView(showTextView);
			if (mNoPressId > -1) {
				mainLinearLayout.setBackgroundResource(mNoPressId);
			}
			// The pressed background replaces the default only for the current row, and only when
			// both ids are set. For example, with mNoPressId at -1 no row gets any background.
			if (position == mCurrentId && mNoPressId > -1) {
				if (mPressId > -1) {
					mainLinearLayout.setBackgroundResource(mPressId);
				}
			}
			return mainLinearLayout;
		}

	}
}
