/*
 * Offers two actions on one bookshelf group in a full-width bottom sheet: rename and delete.
 * Rename passes the group's id and name to ShelfMenuEditFragmentDialog and closes this sheet,
 * leaving the rest to that dialog. Delete sends a DeleteBookCaseGroupRequest. It takes the id from
 * the "group" ShelfModel argument when present and otherwise from the "ids" string. The callback
 * toasts, broadcasts the group-delete action on success, and closes the sheet.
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
import android.widget.Button;

import com.book.myks.R;
import com.velvilia.book.manager.UserManager;
import com.velvilia.book.model.ShelfModel;
import com.velvilia.book.transport.DeleteBookCaseGroupRequest;
import com.velvilia.book.transport.DeleteBookCaseGroupResponse;
import com.velvilia.book.transport.ResponseBase;
import com.velvilia.book.transport.ResponseListener;
import com.velvilia.book.util.Util;

/**
 * @Description: 书架分组管理Dialog（重命名、删除）
 */

public class ShelfMenuMagFragmentDialog extends BaseDialogFragment {
	private BookDetaiListener bookDetaiListener;
	/**
	 * Group passed as a Parcelable under "group". It may be null, in which case delete falls back
	 * to ids, but rename dereferences it.
	 */
	private ShelfModel sm;
	private String ids;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(STYLE_NO_TITLE, R.style.BottomDialog);
		// Arguments are read without a null check, so a bundle must always be supplied.
		sm = (ShelfModel) getArguments().getParcelable("group");
		ids = getArguments().getString("ids");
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
		getDialog().getWindow().setLayout(dm.widthPixels, getDialog().getWindow().getAttributes().height);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = View.inflate(getActivity(), R.layout.dialog_shelf_menu_mag, null);
		initView(view);
		return view;
	}

	private void initView(View v) {
		Button btnRename = (Button) v.findViewById(R.id.dialog_shelf_menu_mag_rename);
		btnRename.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The edit dialog is shown through this fragment's manager before this sheet is
				// dismissed.
				editShelfGroupName();
				dismiss();
			}
		});

		Button btnDelete = (Button) v.findViewById(R.id.dialog_shelf_menu_mag_delete);
		btnDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// sm takes priority; ids is used only when no group model was passed.
				if (sm != null){
					shelfGroupDelte(sm.getShelfGroupID());

				}else{
					shelfGroupDelte(ids);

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
	 * 请求接口删除指定分组
	 */
	private void shelfGroupDelte(String groupId) {
		DeleteBookCaseGroupRequest request = new DeleteBookCaseGroupRequest();

		// A missing user key is sent as an empty string, and the group id is sent as given, null
		// when neither argument was set.
		request.userkey = UserManager.USER.getUserKey() == null ? "" : UserManager.USER.getUserKey();
		request.groupid = groupId;
		request.setListener(shelfGroupDeleteResponseListener);
		request.request(getActivity());

	}

	/**
	 * 删除分组-接口请求回调
	 */
	private ResponseListener shelfGroupDeleteResponseListener = new ResponseListener() {
		@Override
		public void onResponseHandle(ResponseBase response) {
			// A response after the fragment has left its activity is dropped, since each branch
			// needs the activity.
			if (getActivity() == null)
				return;
			DeleteBookCaseGroupResponse reps = (DeleteBookCaseGroupResponse) response;
			// Success is read from the base response, while the later checks go through reps;
			// outcomes are tried in order: success, invalid key, user info to edit, then any error
			// text as a toast.
			if (response.isSuccess()) {
				showToastText("分组已删除");
				// Nothing in memory is changed here; receivers of the broadcast are told only
				// after the server reports success.
				getActivity().sendBroadcast(new Intent("com.velvilia.book.shelf.group.delete"));
			} else if (reps.isKeyUnValid()) {
				Util.keyUnVaild(getActivity());
			} else if (reps.isEditUserInfo()) {
				Util.editUserInfo(getActivity(),response.getErrorDesc());
			} else {
				showToastText(response.mErrorDesc);
			}
			// The sheet closes after every handled response, success or failure.
			dismiss();
		}
	};

	private void editShelfGroupName() {
		// Requires sm to be non-null, since both the id and the name come from it.
		ShelfMenuEditFragmentDialog detailFragmentDialog = new ShelfMenuEditFragmentDialog();
		Bundle bundle = new Bundle();
		bundle.putString("id", sm.getShelfGroupID());
		bundle.putString("name", sm.getShelfGroupName());
		bundle.putString("title", "重命名");

		detailFragmentDialog.setArguments(bundle);
		detailFragmentDialog.show(getFragmentManager(), "ShelfMenuEditFragmentDialog");
	}
}
