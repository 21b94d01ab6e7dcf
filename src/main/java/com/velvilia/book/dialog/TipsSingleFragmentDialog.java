/*
 * Shows a centered confirmation dialog with a title, a message and a single button. onCreate
 * copies the "title", "msg" and "sure" argument strings into fields, so the arguments must be set
 * before the fragment is created. onCreateView inflates the layout, and initView fills it from
 * those fields and from "sureStr". onStart sizes and places the window once it exists. Pressing
 * the button reports BDClick(2, -1) to the optional listener, then closes the dialog.
 */
package com.velvilia.book.dialog;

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
import android.widget.TextView;

import com.book.myks.R;
import com.velvilia.book.util.Util;

public class TipsSingleFragmentDialog extends BaseDialogFragment {
    private String title;
    private String msg;
    private String sure;

    private TextView tvTitle;
    private TextView tvMsg;

    private BookDetaiListener bookDetaiListener;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style is applied in onCreate, before the framework builds the dialog that uses it.
        setStyle(STYLE_NO_TITLE, R.style.mystyle1);
        if (getArguments() != null) {
            title = getArguments().getString("title");
            msg = getArguments().getString("msg");
            sure = getArguments().getString("sure");
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Touching outside the dialog does not close it, so the button is the way out offered
        // here.
        getDialog().setCanceledOnTouchOutside(false);
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.gravity = Gravity.CENTER;
        window.setAttributes(wlp);
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        // The width is the screen width less Util.dip2px(getActivity(), 60). The height keeps the
        // window's current height value.
        getDialog().getWindow().setLayout(dm.widthPixels - Util.dip2px(getActivity(), 60), getDialog().getWindow().getAttributes().height);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = View.inflate(getActivity(), R.layout.dialog_customer_tips_single, null);
        initView(view);
        return view;
    }

    private void initView(View v) {
        tvTitle = (TextView) v.findViewById(R.id.dialog_customer_tips_tv_title);
        // If no title is given, the layout's own text stays.
        if (title != null) {
            tvTitle.setText(title);
        }
        tvMsg = (TextView) v.findViewById(R.id.dialog_customer_tips_tv_msg);
        if (msg != null) {
            tvMsg.setText(msg);
        } else {
            // If no message is given, the view is removed from the layout rather than left blank.
            tvMsg.setVisibility(View.GONE);
        }
       Button btnSave= (Button) v.findViewById(R.id.dialog_customer_tips_btn_save);
        if(getArguments()!=null && getArguments().getString("sureStr")!=null){
            btnSave.setText(getArguments().getString("sureStr"));
        }
        // This runs after the "sureStr" label is set, so "sure" wins when both keys are present.
        if (sure != null) {
            btnSave.setText(sure);
        }
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener is optional, and dismiss runs whether or not one is set.
                if (bookDetaiListener != null) {
                    bookDetaiListener.BDClick(2, -1);
                }
                dismiss();
            }
        });
    }

    public BookDetaiListener getBookDetaiListener() {
        return bookDetaiListener;
    }

    public void setBookDetaiListener(BookDetaiListener bookDetaiListener) {
        this.bookDetaiListener = bookDetaiListener;
    }
}
