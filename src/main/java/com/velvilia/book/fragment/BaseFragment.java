/*
 * Base fragment that gives subclasses three shared state flags, with starting values of true, true
 * and false. It also shows short centered toasts and skips null or empty messages.
 */
package com.velvilia.book.fragment;

import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.widget.Toast;

public class BaseFragment extends Fragment {
    protected boolean isEnd = true;
    protected boolean isRefresh = true;
    protected boolean isHttpOver = false;

    protected void showToastText(String msg) {
        if (msg != null && msg.length() > 0) {
            Toast toast = Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
    }
}
