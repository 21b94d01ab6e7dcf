/*
 * A dialog for naming a new bookshelf group, with two paths chosen by login state. When logged in,
 * the name goes to the server through AddBookCaseGroupRequest. If callBack is false, a second
 * AddBookCaseRequest then puts the book in `ids` into the new group. When logged out, the group is
 * built locally in AppData's shelf lists. Each path ends by broadcasting either a group-created
 * intent or a batch-move intent that carries the new group id. The `isHttping` flag blocks repeat
 * group-creation requests while one is pending.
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
import com.velvilia.book.transport.AddBookCaseGroupRequest;
import com.velvilia.book.transport.AddBookCaseGroupResponse;
import com.velvilia.book.transport.AddBookCaseRequest;
import com.velvilia.book.transport.AddBookCaseResponse;
import com.velvilia.book.transport.ResponseBase;
import com.velvilia.book.transport.ResponseListener;
import com.velvilia.book.util.Util;

public class ShelfMenuAddFragmentDialog extends BaseDialogFragment {

    private BookDetaiListener bookDetaiListener;
    private EditText etText;
    private TextView tvTitle;
    private String title;
    private String ids;
    /**
     * Set from the arguments: true means the new group is a target for a batch move (only the id
     * is broadcast); false means the book in `ids` is added to the new group.
     */
    private boolean callBack = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.mystyle1);
        // With no arguments, `title`, `ids` and `callBack` keep their defaults (null, null,
        // false).
        if (getArguments() != null) {
            title = getArguments().getString("title");
            ids = getArguments().getString("ids");
            callBack = getArguments().getBoolean("callBack");
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Done in onStart rather than onCreateView because the dialog's window has its final
        // attributes only at this point.
        this.getDialog().setCanceledOnTouchOutside(false);
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
        window.setAttributes(wlp);

        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        // The width is the screen width minus 60dp as converted by Util.dip2px, and the height
        // keeps its current value; for example, a 1080-pixel screen with a 180-pixel margin gives
        // a 900-pixel dialog.
        getDialog().getWindow().setLayout((dm.widthPixels - Util.dip2px(getActivity(), 60.0F)), getDialog().getWindow().getAttributes().height);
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
        if (title != null) {
            tvTitle.setText(title);
        }

        Button btnCancel = (Button) v.findViewById(R.id.dialog_customer_edit_btn_cancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dismiss();
            }
        });
        Button btnSave = (Button) v.findViewById(R.id.dialog_customer_edit_btn_save);
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                String s = etText.getText().toString();
                // Logged-in users get a server-side group; others get a local one that exists only
                // in AppData's in-memory lists.
                if (Util.hasLogin(getActivity())) {
                    if (valid(s)) {
                        // `isHttping` is set in shelfGroupAdd and cleared only when the group
                        // response arrives, so taps during a pending request do nothing.
                        if (!isHttping)
                            shelfGroupAdd(s);
                    }
                } else {
                    if (valid(s)) {
                        ShelfModel sm = new ShelfModel();
                        sm.setShelf(true);
                        // The current time in milliseconds serves as both the temp id and the
                        // group id, so later lookups by either field find this group.
                        sm.setTempid(String.valueOf(System.currentTimeMillis()));
                        sm.setShelfGroupID(String.valueOf(sm.getTempid()));
                        sm.setShelfGroupName(s);
                        AppData.SHELF_GROUP_LIST.add(sm);
                        if (!callBack) {
                            // 给新创建的分组添加书籍
                            for (ShelfModel item : AppData.SHELF_BOOK_LIST) {
                                // `ids` is dereferenced here, so with callBack false the caller
                                // must supply an "ids" argument. Every matching book in both lists
                                // gets the new group, matched without regard to case.
                                if (ids.equalsIgnoreCase(item.getBookId())) {
                                    item.setGroupId(sm.getTempid());
                                }
                            }
                            for (ShelfModel item : AppData.SHELF_COMMEND_LIST) {
                                if (ids.equalsIgnoreCase(item.getBookId())) {
                                    item.setGroupId(sm.getTempid());
                                }
                            }
                            showToastText("分组创建成功");
                            getActivity().sendBroadcast(new Intent("com.velvilia.book.shelf.group.create"));
                        } else {
                            // 移动书籍到新创建的分组
                            getActivity().sendBroadcast(new Intent("com.velvilia.book.shelf.batch.remove").putExtra("id", sm.getShelfGroupID()));
                        }
                        dismiss();
                    }
                }
            }
        });
    }

    private boolean valid(String s) {
        boolean result = false;
        // The duplicate check runs before the length checks and is case-insensitive, so "Novels"
        // is rejected when "novels" already exists.
        for (ShelfModel sm : AppData.SHELF_GROUP_LIST) {
            if (sm.getShelfGroupName().equalsIgnoreCase(s)) {
                showToastText("分组名已存在");
                return result;
            }
        }
        // The length checks use the trimmed text, so "  a " (trimmed length 1) is rejected, while
        // "ab" passes on to Util.shelfGroupTxtValid. Only the first failing rule shows a toast.
        if (s.trim().length() <= 0) {
            showToastText("请输入分组名");
        } else if (s.trim().length() < 2) {
            showToastText("请输入长度大于2的分组名");
        } else if (!Util.shelfGroupTxtValid(s)) {
            showToastText("请输入长度小于10的分组名");
        } else {
            result = true;
        }
        return result;
    }

    public BookDetaiListener getBookDetaiListener() {
        return bookDetaiListener;
    }

    public void setBookDetaiListener(BookDetaiListener bookDetaiListener) {
        this.bookDetaiListener = bookDetaiListener;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        hideSoftInput();
    }

    private void hideSoftInput() {
        // Relies on `etText` having been set in initView, since its window token picks the
        // keyboard to close.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(etText.getWindowToken(), 0);
    }

    private ResponseListener shelfGroupResponseListener = new ResponseListener() {

        @Override
        public void onResponseHandle(ResponseBase response) {
            // Cleared before the activity check, so a response that arrives after detachment still
            // unblocks the save button.
            isHttping = false;
            if (getActivity() == null)
                return;
            // Casting assumes this listener is attached only to AddBookCaseGroupRequest, as
            // shelfGroupAdd does.
            AddBookCaseGroupResponse resp = (AddBookCaseGroupResponse) response;
            if (resp.isSuccess()) {
                if (callBack) {
                    // The id comes from the server here, whereas the logged-out path uses its
                    // local time-based id.
                    getActivity().sendBroadcast(new Intent("com.velvilia.book.shelf.batch.remove").putExtra("id", resp.groupID));
                    dismiss();
                } else {
                    // The dialog stays open until the second request's listener dismisses it.
                    shelfGroupAddBook(resp.groupID, ids);
                }
            } else if (response.isKeyUnValid()) {
                Util.keyUnVaild(getActivity());
            } else if (response.isEditUserInfo()) {
                Util.editUserInfo(getActivity(), response.getErrorDesc());
            } else {
                showToast(resp.mErrorDesc);
            }
        }
    };
    private ResponseListener shelfGroupAddResponseListener = new ResponseListener() {
        @Override
        public void onResponseHandle(ResponseBase response) {
            // If the fragment has detached, the method returns early and dismiss is never reached.
            if (getActivity() == null)
                return;
            AddBookCaseResponse reps = (AddBookCaseResponse) response;
            if (reps.isSuccess()) {
                showToastText("分组创建成功");
                Intent intent = new Intent("com.velvilia.book.shelf.group.create");
                getActivity().sendBroadcast(intent);
            } else if (reps.isKeyUnValid()) {
                Util.keyUnVaild(getActivity());
            } else if (reps.isEditUserInfo()) {
                Util.editUserInfo(getActivity(), response.getErrorDesc());
            } else {
                showToast(response.mErrorDesc);
            }
            // The dialog closes after any handled outcome, success or error, once the toast or
            // redirect has been issued.
            dismiss();
        }
    };

    private void shelfGroupAdd(String val) {
        isHttping = true;
        AddBookCaseGroupRequest request = new AddBookCaseGroupRequest();
        // A null user key is sent as an empty string; shelfGroupAddBook passes
        // UserManager.getUserKey() without this substitution.
        request.userkey = UserManager.USER.getUserKey() == null ? "" : UserManager.USER.getUserKey();
        request.groupname = val;
        request.setListener(shelfGroupResponseListener);
        request.request(getActivity());
    }

    private void shelfGroupAddBook(String groupID, String bookID) {
        AddBookCaseRequest request = new AddBookCaseRequest();
        request.userkey = UserManager.getUserKey();
        request.groupid = groupID;
        // The whole `ids` argument string is sent as a single bookid.
        request.bookid = bookID;
        request.setListener(shelfGroupAddResponseListener);
        request.request(getActivity());
    }
}
