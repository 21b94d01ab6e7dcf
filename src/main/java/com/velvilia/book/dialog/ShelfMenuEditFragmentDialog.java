/*
 * Edits the name of one bookshelf group, given its id, current name and a title through the
 * arguments. The save button takes one of two paths. Without login, it renames the matching
 * entries of AppData.SHELF_GROUP_LIST in memory at once. With login, it checks the text with
 * valid() and sends an EditBookCaseGroupRequest, whose callback finishes the work. Either path
 * broadcasts the group-modify action and passes the entered text to groupAddListener, the remote
 * one only when the server reports success. The isHttping flag is raised before the request and
 * cleared in the callback, which blocks a second request while one is pending.
 */
package com.velvilia.book.dialog;

import android.content.Context;
import android.content.DialogInterface;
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
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.book.myks.R;
import com.velvilia.book.AppData;
import com.velvilia.book.manager.UserManager;
import com.velvilia.book.model.ShelfModel;
import com.velvilia.book.transport.EditBookCaseGroupRequest;
import com.velvilia.book.transport.EditBookCaseGroupResponse;
import com.velvilia.book.transport.ResponseBase;
import com.velvilia.book.transport.ResponseListener;
import com.velvilia.book.util.Util;

/**
 * @Description: 书架菜单编辑Dialog
 */

public class ShelfMenuEditFragmentDialog extends BaseDialogFragment {
	/**
	 * Read once in onCreate and left null when no arguments bundle was set. name prefills the
	 * field and is the old name that valid() refuses. The logged-out save path calls
	 * id.equalsIgnoreCase, so id must be supplied.
	 */
	private String title;
	private String id;
	private String name;

	private TextView tvTitle;
	private EditText etText;
	/**
	 * Optional receiver of the new name after a rename; it may be null, and each use checks for
	 * that.
	 */
	private ShelfGroupAddListener groupAddListener;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(STYLE_NO_TITLE, R.style.mystyle1);

		if (getArguments() != null) {
			title = getArguments().getString("title");
			id = getArguments().getString("id");
			name = getArguments().getString("name");
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// Only the two buttons or a finished request close the dialog; touches outside it are
		// ignored.
		getDialog().setCanceledOnTouchOutside(false);
		Window window = getDialog().getWindow();
		WindowManager.LayoutParams wlp = window.getAttributes();
		wlp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
		window.setAttributes(wlp);

		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		// The width is the screen width less Util.dip2px(60) pixels, and the height stays whatever
		// the window already has.
		getDialog().getWindow().setLayout(dm.widthPixels - Util.dip2px(getActivity(), 60), getDialog().getWindow().getAttributes().height);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = View.inflate(getActivity(), R.layout.dialog_customer_edit, null);
		initView(view);
		return view;
	}

	private void initView(View v) {
		etText = (EditText) v.findViewById(R.id.dialog_customer_edit_et_text);
		tvTitle = (TextView) v.findViewById(R.id.dialog_customer_edit_tv_title);

		// Title and text keep their layout defaults when absent from the arguments.
		if (title != null) {
			tvTitle.setText(title);
		}
		if (name != null) {
			etText.setText(name);
		}
		//取消
		Button btnCancel = (Button) v.findViewById(R.id.dialog_customer_edit_btn_cancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dismiss();
			}
		});
		//保存
		Button btnSave = (Button) v.findViewById(R.id.dialog_customer_edit_btn_save);
		btnSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The raw, untrimmed text is what gets saved or sent; trimming happens only inside
				// valid().
				String s = etText.getText().toString();

				// Logged out, groups exist only in AppData.SHELF_GROUP_LIST, so the text is
				// applied there directly with no server call and without going through valid().
				if (!Util.hasLogin(getActivity())) {
                    //没有登录，本地处理
					for (ShelfModel item : AppData.SHELF_GROUP_LIST) {
						// Ids are compared ignoring case, and every matching entry is renamed, not
						// only the first.
						if (id.equalsIgnoreCase(item.getShelfGroupID())) {
							item.setShelfGroupName(s);
						}
					}

					if (groupAddListener != null)
						groupAddListener.groupAdd(etText.getText().toString());

					// The broadcast is sent after the list is updated, so receivers reading
					// SHELF_GROUP_LIST see the new name.
					getActivity().sendBroadcast(new Intent("com.velvilia.book.shelf.group.modify"));
					dismiss();
					return;
				}

				//判断分组重名是否合法
				if (valid(s) && !isHttping) {
					shelfRename(s);
				}
			}
		});

	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		// The keyboard is hidden on every dismissal, whichever button or callback closed the
		// dialog.
		hideSoftInput();
	}

	private void hideSoftInput() {
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(etText.getWindowToken(), 0);
	}

	/**
	 * 判断分组重名是否合法
	 */
	private boolean valid(String s) {
		// Checks run in order, and the first failure shows its toast and returns false. For
		// example, " a " trims to "a" of length 1 and fails the second check. The upper limit is
		// left to Util.shelfGroupTxtValid, and a name equal to the old one ignoring case is
		// refused.
		if (s.trim().length() <= 0) {
			showToastText("请输入分组名");
		} else if (s.trim().length() < 2) {
			showToastText("请输入长度大于2的分组名");
		} else if (!Util.shelfGroupTxtValid(s)) {
			showToastText("请输入长度小于10的分组名");
		} else if (s.trim().equalsIgnoreCase(name)) {
			showToastText("请输入新的分组名");
		} else {
			return true;
		}
		return false;
	}

	public ShelfGroupAddListener getGroupAddListener() {
		return groupAddListener;
	}

	public void setGroupAddListener(ShelfGroupAddListener groupAddListener) {
		this.groupAddListener = groupAddListener;
	}

	/**
	 * 请求接口重命名分组
	 */
	private void shelfRename(String name) {
		// Raised before the request, so the save button ignores taps until the callback clears it.
		isHttping = true;
		EditBookCaseGroupRequest request = new EditBookCaseGroupRequest();

		// A missing user key is sent as an empty string rather than null.
		request.userkey = UserManager.USER.getUserKey() == null ? "" : UserManager.USER.getUserKey();
		request.groupid = id;
		request.groupname = name;
		request.setListener(shelfGroupModifyResponseListener);
		request.request(getActivity());
	}

	/**
	 * 分组重命名-接口请求回调
	 */
	private ResponseListener shelfGroupModifyResponseListener = new ResponseListener() {
		@Override
		public void onResponseHandle(ResponseBase response) {
			// Cleared before the activity check, so it is reset on every response, including one
			// that arrives after detachment.
			isHttping = false;
			// A response arriving after the fragment has left its activity is dropped, since every
			// branch below needs the activity.
			if (getActivity() == null)
				return;
			EditBookCaseGroupResponse resp = (EditBookCaseGroupResponse) response;

			// Outcomes are tried in order: success, invalid user key, user info to edit, then any
			// other error text as a toast.
			if (resp.isSuccess()) {
				getActivity().sendBroadcast(new Intent("com.velvilia.book.shelf.group.modify"));

				// The listener gets the field's current text, not a copy taken when the request
				// was sent.
				if (groupAddListener != null)
					groupAddListener.groupAdd(etText.getText().toString());
			} else if (resp.isKeyUnValid()) {
				Util.keyUnVaild(getActivity());
			} else if (resp.isEditUserInfo()) {
				Util.editUserInfo(getActivity(),response.getErrorDesc());
			} else {
				showToastText(response.mErrorDesc);
			}
			// The dialog closes after every handled response, failure included.
			dismiss();
		}
	};
}
