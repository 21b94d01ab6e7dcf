/*
 * Bottom sheet offering two actions on a draft, edit and delete, from an inflated layout. Both
 * buttons use one click factory that reports action code 1 or 2 to the listener given by
 * setBookDetaiListener, with -1 as the position, and then closes the dialog. The window is pinned
 * to the bottom at full screen width each time it starts.
 */
package com.velvilia.book.dialog;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.book.myks.R;

/**
 * @Description: 书单草稿管理（1 编辑、2 删除）
 */
public class BookListDraftMagFragmentDialog extends BaseDialogFragment {
	private BookDetaiListener bookDetaiListener;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(STYLE_NO_TITLE, R.style.BottomDialog);
	}

	@Override
	public void onStart() {
		super.onStart();
		// Lets a touch outside the sheet close it, which reports nothing to the listener.
		getDialog().setCanceledOnTouchOutside(true);
		Window window = getDialog().getWindow();
		WindowManager.LayoutParams wlp = window.getAttributes();
		wlp.gravity = Gravity.BOTTOM;
		window.setAttributes(wlp);
		// Full screen width in pixels, with the height following the layout content.
		window.setLayout(getResources().getDisplayMetrics().widthPixels, WindowManager.LayoutParams.WRAP_CONTENT);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = View.inflate(getActivity(), R.layout.dialog_book_list_draft_mag, null);
		view.findViewById(R.id.dialog_book_list_draft_mag_edit).setOnClickListener(click(1));
		view.findViewById(R.id.dialog_book_list_draft_mag_delete).setOnClickListener(click(2));
		return view;
	}

	private View.OnClickListener click(final int type) {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The listener is optional; the dialog still closes when none is set.
				if (bookDetaiListener != null) bookDetaiListener.BDClick(type, -1);
				dismiss();
			}
		};
	}

	public void setBookDetaiListener(BookDetaiListener bookDetaiListener) {
		this.bookDetaiListener = bookDetaiListener;
	}
}
