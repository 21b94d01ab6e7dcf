/*
 * A list dialog of table-of-contents entries, docked to the bottom of the screen at full width.
 * Callers set the items, the title, the item-click listener and an optional back-button listener
 * before showing it. onCreate reads those fields once to wire the back button, the title and the
 * list adapter. It then docks the window.
 */
package com.velvilia.book.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.book.myks.R;
import com.velvilia.book.adapter.DialogCustomerListAdapter;
import com.velvilia.book.model.BooksTocModel;

import java.util.ArrayList;

public class CustomerListDialog extends Dialog {
	private ArrayList<BooksTocModel> itemList;
	private String dialogTitle;
	private AdapterView.OnItemClickListener itemClickListener;
	private View.OnClickListener clickListener;
	Context context;
	/**
	 * Layout passed to setContentView. It must contain the back button, title and list views that
	 * onCreate looks up by id.
	 */
	int layoutRes;

	public CustomerListDialog(Context context) {
		super(context);
		this.context = context;
	}

	public CustomerListDialog(Context context, int resLayout) {
		super(context);
		this.context = context;
		this.layoutRes = resLayout;
	}

	public CustomerListDialog(Context context, int theme, int resLayout) {
		super(context, theme);
		this.context = context;
		this.layoutRes = resLayout;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(layoutRes);
		// 返回按钮事件
		ImageButton btnBack = (ImageButton) findViewById(R.id.dialog_list_btn_back);
		// 如果clickListener不为空，就赋值给btnBack
		if (clickListener != null) {
			// A caller-supplied listener replaces the default back action. That listener must
			// dismiss the dialog itself if closing is wanted.
			btnBack.setOnClickListener(clickListener);
		} else {
			// 关闭当前对话框
			btnBack.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					dismiss();
				}
			});
		}

		// 标题
		TextView tvTitle = (TextView) findViewById(R.id.dialog_list_tv_title);
		if (dialogTitle != null) {
			tvTitle.setText(dialogTitle);
		}

		// 列表适配器
		ListView listView = (ListView) findViewById(R.id.dialog_list_lv);
		// With no item list, no adapter is set and the item-click listener is ignored, so the list
		// stays empty.
		if (itemList != null) {
			DialogCustomerListAdapter customerListAdapter = new DialogCustomerListAdapter(
					itemList, getContext());
			listView.setAdapter(customerListAdapter);
			if (itemClickListener != null) {
				listView.setOnItemClickListener(itemClickListener);
			}
		}

		WindowManager m = getWindow().getWindowManager();
		Display d = m.getDefaultDisplay();
		WindowManager.LayoutParams p = getWindow().getAttributes();
		DisplayMetrics dm = new DisplayMetrics();
		d.getMetrics(dm);
		// Takes the display's full pixel width. Combined with bottom gravity, this makes the
		// dialog span the foot of the screen edge to edge.
		p.width = (int) dm.widthPixels;
		getWindow().setGravity(Gravity.BOTTOM);
		getWindow().setAttributes(p);
	}

	public AdapterView.OnItemClickListener getItemClickListener() {
		return itemClickListener;
	}

	public void setItemClickListener(AdapterView.OnItemClickListener itemClickListener) {
		this.itemClickListener = itemClickListener;
	}

	/**
	 * This and the other setters take effect only when called before onCreate, which runs on the
	 * first show(). Later calls do not reach the views.
	 */
	public void setItemList(ArrayList<BooksTocModel> itemList) {
		this.itemList = itemList;
	}

	public String getDialogTitle() {
		return dialogTitle;
	}

	public void setDialogTitle(String dialogTitle) {
		this.dialogTitle = dialogTitle;
	}

	public View.OnClickListener getClickListener() {
		return clickListener;
	}

	public void setClickListener(View.OnClickListener clickListener) {
		this.clickListener = clickListener;
	}
}
