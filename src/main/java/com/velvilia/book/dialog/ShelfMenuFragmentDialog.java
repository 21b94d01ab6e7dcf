/*
 * Lists the bookshelf groups from AppData.SHELF_GROUP_LIST in a full-width bottom sheet and acts
 * on the tapped group. With callBack set, it only broadcasts the chosen group id under the
 * batch-remove action. Otherwise it moves the book named by ids into that group. When logged out,
 * this happens in memory across SHELF_BOOK_LIST and SHELF_COMMEND_LIST. When logged in, it goes
 * through an AddBookCaseRequest whose callback toasts using groupname. The add button instead
 * hands ids and callBack on to ShelfMenuAddFragmentDialog.
 */
package com.velvilia.book.dialog;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.book.myks.R;
import com.velvilia.book.AppData;
import com.velvilia.book.adapter.ShelfMenuAdapter;
import com.velvilia.book.manager.UserManager;
import com.velvilia.book.model.ShelfModel;
import com.velvilia.book.transport.AddBookCaseRequest;
import com.velvilia.book.transport.AddBookCaseResponse;
import com.velvilia.book.transport.ResponseBase;
import com.velvilia.book.transport.ResponseListener;
import com.velvilia.book.util.Util;

/**
 * @Description: 书架菜单添加Dialog
 */

public class ShelfMenuFragmentDialog extends BaseDialogFragment {
	/**
	 * Book id from the arguments; the logged-out path calls ids.equalsIgnoreCase, so it must be
	 * non-null there.
	 */
	private String ids;
	private BookDetaiListener bookDetaiListener;
	private boolean callBack = false; //true：选中具体分组后直接广播分组数据（不添加到具体的分组下）
	private String groupname; //分组名，请求移动到分组前赋值，用于成功提示

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(STYLE_NO_TITLE, R.style.BottomDialog);
		// Arguments are read without a null check, so this dialog must always be given a bundle; a
		// missing callBack key reads as false.
		ids = getArguments().getString("ids");
		callBack = getArguments().getBoolean("callBack");
	}

	@Override
	public void onStart() {
		super.onStart();
		getDialog().setCanceledOnTouchOutside(true);
		Window window = getDialog().getWindow();
		WindowManager.LayoutParams wlp = window.getAttributes();
		wlp.gravity = Gravity.BOTTOM;
		window.setAttributes(wlp);

		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		// The sheet spans the full screen width at the bottom, and its height is kept as the
		// window's current value.
		getDialog().getWindow().setLayout(dm.widthPixels, getDialog().getWindow().getAttributes().height);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = View.inflate(getActivity(), R.layout.dialog_shelf_menu, null);
		initView(view);
		return view;
	}

	private void initView(View v) {
		Button addGroup = (Button) v.findViewById(R.id.dialog_shelf_menu_add);
		addGroup.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// This sheet closes before the add dialog opens, and the same ids and callBack are
				// passed on to it.
				dismiss();
				ShelfMenuAddFragmentDialog addFragmentDialog = new ShelfMenuAddFragmentDialog();
				Bundle bundle = new Bundle();
				bundle.putString("ids", ids);
				bundle.putString("title", "新建分组");
				bundle.putBoolean("callBack", callBack);
				addFragmentDialog.setArguments(bundle);
				addFragmentDialog.show(getFragmentManager(), "ShelfMenuAddFragmentDialog");
			}
		});

		ListView lv = (ListView) v.findViewById(R.id.dialog_shelf_menu_lv);
		// The adapter shares AppData.SHELF_GROUP_LIST, and the click handler below uses row
		// position i as an index into that same list.
		final ShelfMenuAdapter menuAdapter = new ShelfMenuAdapter(AppData.SHELF_GROUP_LIST, getActivity());
		lv.setAdapter(menuAdapter);

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
				if (callBack) {
					// In callBack mode no book is moved here; the group id travels in the "id"
					// extra of the batch-remove broadcast.
					getActivity().sendBroadcast(new Intent("com.velvilia.book.shelf.batch.remove").putExtra("id", AppData.SHELF_GROUP_LIST.get(i).getShelfGroupID()));
					dismiss();
				} else {

					if (!Util.hasLogin(getActivity())) {
						//没有登录，本地处理

						for (ShelfModel item : AppData.SHELF_BOOK_LIST) {
							if (ids.equalsIgnoreCase(item.getBookId())) {
								item.setGroupId(AppData.SHELF_GROUP_LIST.get(i).getShelfGroupID());
							}
						}
						for (ShelfModel item : AppData.SHELF_COMMEND_LIST) {
							if (ids.equalsIgnoreCase(item.getBookId())) {
								item.setGroupId(AppData.SHELF_GROUP_LIST.get(i).getShelfGroupID());
							}
						}

						showToast(String.format("已移动到分组%s", AppData.SHELF_GROUP_LIST.get(i).getShelfGroupName()));
						// The same group-delete action is broadcast after a server-side move
						// succeeds.
						getActivity().sendBroadcast(new Intent("com.velvilia.book.shelf.group.delete"));
						dismiss();

						return;
					}

					//增加图书到指定分组中
					if (!isHttping) {
						// The name is saved here because the callback receives only the response
						// and needs it for the success toast; while a request is pending, taps on
						// other groups are ignored.
						groupname = AppData.SHELF_GROUP_LIST.get(i).getShelfGroupName();
						shelfAddBook(AppData.SHELF_GROUP_LIST.get(i).getShelfGroupID());
					}
				}
			}
		});
	}

	public BookDetaiListener getBookDetaiListener() {
		return bookDetaiListener;
	}

	public void setBookDetaiListener(BookDetaiListener bookDetaiListener) {
		this.bookDetaiListener = bookDetaiListener;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * 移动到分组
	 */
	private void shelfAddBook(String groupId) {
		isHttping = true;
		AddBookCaseRequest request = new AddBookCaseRequest();

		// A missing user key is sent as an empty string.
		request.userkey = UserManager.USER.getUserKey() == null ? "" : UserManager.USER.getUserKey();
		request.groupid = groupId;
		request.bookid = ids;
		request.setListener(shelfAddBookResponseListener);
		request.request(getActivity());
	}

	/**
	 * 移动到分组接口回调
	 */
	private ResponseListener shelfAddBookResponseListener = new ResponseListener() {
		@Override
		public void onResponseHandle(ResponseBase response) {
			AddBookCaseResponse reps = (AddBookCaseResponse) response;
			// Cleared before the activity check, so it is reset on every response, including one
			// after detachment.
			isHttping = false;
			if (getActivity() == null)
				return;
			// Success toasts the group name stored at tap time; other outcomes follow in order:
			// invalid key, user info to edit, then any error text as a toast.
			if (reps.isSuccess()) {
				showToast(String.format("已移动到分组%s", groupname));
				getActivity().sendBroadcast(new Intent("com.velvilia.book.shelf.group.delete"));
			} else if (reps.isKeyUnValid()) {
				Util.keyUnVaild(getActivity());
			} else if (reps.isEditUserInfo()) {
				Util.editUserInfo(getActivity(),response.getErrorDesc());
			} else {
				showToastText(response.mErrorDesc);
			}

			// The sheet closes after every response that reaches this point, whether the move
			// succeeded or not.
			dismiss();
		}
	};
}
