/*
 * Drop-down list of categories opened a given distance below the top of the screen. The
 * categories, the highlighted index and that distance come from the fragment arguments read in
 * onCreate, so the arguments must be set before the fragment is created. Picking a row reports
 * code 0 with the row position. Cancelling with back or an outside touch reports code 1 with -1.
 */
package com.velvilia.book.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;

import com.book.myks.R;
import com.velvilia.book.adapter.CategorySubAdapter;
import com.velvilia.book.model.BookCategoryModel;

import java.util.ArrayList;

/**
 * @Description: 分类下拉选择（选中回调 0，未选关闭回调 1）
 */
public class CategoryMoreFragmentDialog extends BaseDialogFragment {
	private BookDetaiListener bookDetaiListener;
	private ArrayList<BookCategoryModel> cats;
	private int selectIndex;
	private int toTop;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(STYLE_NO_TITLE, R.style.mystyle1);
		// Read without a null check, so the arguments bundle must exist and is expected to hold
		// the "cats" list.
		cats = getArguments().getParcelableArrayList("cats");
		// Defaults to -1 when the key is missing; the adapter receives it as the highlighted row.
		selectIndex = getArguments().getInt("selectIndex", -1);
		toTop = getArguments().getInt("toTop");
	}

	@Override
	public void onStart() {
		super.onStart();
		getDialog().setCanceledOnTouchOutside(true);
		Window window = getDialog().getWindow();
		WindowManager.LayoutParams wlp = window.getAttributes();
		wlp.gravity = Gravity.TOP;
		// Offsets the window down by toTop pixels from the top edge.
		wlp.y = toTop;
		window.setAttributes(wlp);
		window.setLayout(getResources().getDisplayMetrics().widthPixels, WindowManager.LayoutParams.WRAP_CONTENT);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = View.inflate(getActivity(), R.layout.dialog_category_more, null);
		ListView lv = (ListView) view.findViewById(R.id.dialog_category_more_lv);
		CategorySubAdapter adapter = new CategorySubAdapter(cats, getActivity());
		adapter.setSeclectIndex(selectIndex);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				if (bookDetaiListener != null) bookDetaiListener.BDClick(0, position);
				// dismiss() does not go through onCancel, so a pick reports only code 0.
				dismiss();
			}
		});
		return view;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
		// Runs on back press or on the outside touch enabled in onStart.
		if (bookDetaiListener != null) bookDetaiListener.BDClick(1, -1);
	}

	public void setBookDetaiListener(BookDetaiListener bookDetaiListener) {
		this.bookDetaiListener = bookDetaiListener;
	}
}
