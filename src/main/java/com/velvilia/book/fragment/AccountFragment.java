/*
 * Shows the account screen: a login entry when no user key is held, otherwise a scrolling panel
 * with nickname, level, experience bar, follow and fan counts, avatar and entries that open other
 * activities. initUserData fills every shown value from the shared UserManager.USER object. A
 * receiver registered in onCreate handles login, modify and info-download actions. Login and
 * modify start a chain of three requests (user detail, then attention count, then fan count), and
 * each request starts only when the one before it succeeds. Switching account blanks the stored
 * credentials and the in-memory user key and ID, then swaps the panels back.
 */
package com.velvilia.book.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.book.myks.R;
import com.velvilia.book.AppData;
import com.velvilia.book.BookCommendActivity;
import com.velvilia.book.BookListMyActivity;
import com.velvilia.book.CustomPopDialog2;
import com.velvilia.book.DiscussActivity;
import com.velvilia.book.ExperinceActivity;
import com.velvilia.book.FriendsActivity;
import com.velvilia.book.LoginActivity;
import com.velvilia.book.SettingActivity;
import com.velvilia.book.TaskActivity;
import com.velvilia.book.UserInfoActivity;
import com.velvilia.book.controls.CircularImageView;
import com.velvilia.book.manager.UserManager;
import com.velvilia.book.transport.GetFansCountRequest;
import com.velvilia.book.transport.GetUserAttentionCountRequest;
import com.velvilia.book.transport.GetUserDetailRequest;
import com.velvilia.book.transport.ResponseBase;
import com.velvilia.book.transport.ResponseListener;
import com.velvilia.book.util.Util;
import com.nostra13.universalimageloader.core.ImageLoader;

public class AccountFragment extends BaseFragment {
    private LinearLayout btnLogin, btnUserInfo, btnExperince, btnFriends, btnBookList, btnTopic, btnBookCommends, btnTask, btnGoldTool, account_ll_share;
    private CircularImageView civHead;
    private TextView tvName, tvExperince, tvFollow, tvFans;
    private SeekBar sbExperince;
    private ScrollView svUser;
    private Button btnSwitchAccount;
    private ImageButton btnSetting;

    /**
     * Created and registered on the hosting activity in onCreate and unregistered in onDestroy, so
     * it lives as long as the fragment rather than its view.
     */
    private BroadcastReceiver broadcastReceiver;
    /**
     * Allows one automatic retry of the user-detail request. Each login or modify broadcast resets
     * it to false, and it is set to true when the retry is sent.
     */
    private boolean userRetried;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initBroadCast();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.activity_main_account, container, false);
        // initView must run before initData and setListender, because both use the view fields it
        // fills.
        initView(v);
        initData();
        setListender();
        return v;
    }

    private void setListender() {
        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), LoginActivity.class);
                startActivity(intent);
            }
        });
        btnUserInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), UserInfoActivity.class);
                startActivity(intent);
            }
        });
        btnExperince.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), ExperinceActivity.class);
                startActivity(intent);
            }
        });
        btnFriends.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), FriendsActivity.class);
                startActivity(intent);
            }
        });
        btnBookList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), BookListMyActivity.class);
                startActivity(intent);
            }
        });
        btnTopic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), DiscussActivity.class);
                // The topic and book-comment entries pass the current user object as the "user"
                // extra. The other entries start their activity with no extras.
                intent.putExtra("user", UserManager.USER);
                startActivity(intent);
            }
        });
        btnBookCommends.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), BookCommendActivity.class);
                intent.putExtra("user", UserManager.USER);
                startActivity(intent);
            }
        });
        btnTask.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), TaskActivity.class);
                startActivity(intent);
            }
        });
        btnSwitchAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The current user name is read and saved as the previous name before
                // AppData.clear runs.
                AppData.savePreUserName(getActivity(), AppData.userName(getActivity()));
                AppData.clear(getActivity());
                // The stored key and password are also overwritten with empty strings, and the
                // in-memory user key and ID are blanked below.
                AppData.saveUserKey(getActivity(), "");
                AppData.savePwd(getActivity(), "");
                btnLogin.setVisibility(View.VISIBLE);
                svUser.setVisibility(View.GONE);
                UserManager.USER.setUserKey("");
                UserManager.USER.setUserID("");
                // This is the same action the detail-request success sends. This fragment's own
                // receiver does not listen for it.
                getActivity().sendBroadcast(new Intent("com.velvilia.book.sex.modify"));
            }
        });
        btnSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), SettingActivity.class);
                startActivity(intent);
            }
        });
        account_ll_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the share dialog, which closes when the user touches outside it.
                CustomPopDialog2.Builder dialogBuild = new CustomPopDialog2.Builder(getActivity());
                CustomPopDialog2 dialog = dialogBuild.create();
                dialog.setCanceledOnTouchOutside(true);
                dialog.show();
            }
        });
    }

    /**
     * Binds each view field by id, then picks which of the two panels is visible.
     */
    private void initView(View v) {
        btnLogin = (LinearLayout) v.findViewById(R.id.account_ll_login);
        civHead = (CircularImageView) v.findViewById(R.id.account_iv_head);
        tvName = (TextView) v.findViewById(R.id.account_tv_name);
        tvExperince = (TextView) v.findViewById(R.id.account_tv_experince);
        tvFollow = (TextView) v.findViewById(R.id.account_tv_follow);
        tvFans = (TextView) v.findViewById(R.id.account_tv_fans);
        sbExperince = (SeekBar) v.findViewById(R.id.account_sb_experince);
        svUser = (ScrollView) v.findViewById(R.id.account_sv);
        btnUserInfo = (LinearLayout) v.findViewById(R.id.account_ll_basic_info);
        btnExperince = (LinearLayout) v.findViewById(R.id.account_ll_experince);
        btnFriends = (LinearLayout) v.findViewById(R.id.account_ll_friends);
        btnBookList = (LinearLayout) v.findViewById(R.id.account_ll_book_list);
        btnTopic = (LinearLayout) v.findViewById(R.id.account_ll_topic);
        btnBookCommends = (LinearLayout) v.findViewById(R.id.account_ll_book_commends);
        btnTask = (LinearLayout) v.findViewById(R.id.account_ll_task);
        btnGoldTool = (LinearLayout) v.findViewById(R.id.account_ll_good_commeds);
        account_ll_share = (LinearLayout) v.findViewById(R.id.account_ll_share);
        btnSwitchAccount = (Button) v.findViewById(R.id.account_btn_switch);
        btnSetting = (ImageButton) v.findViewById(R.id.account_btn_setting);
        // Logged-in state here rests only on the user key being non-empty. An empty key shows the
        // login entry and hides the user panel.
        boolean isloginsucc = false;
        if (UserManager.getUserKey().length() > 0) {
            isloginsucc = true;
        }
        if (isloginsucc == false) {
            btnLogin.setVisibility(View.VISIBLE);
            svUser.setVisibility(View.GONE);
        } else {
            btnLogin.setVisibility(View.GONE);
            svUser.setVisibility(View.VISIBLE);
        }
    }

    private void initData() {
        initUserData();
    }

    private void initBroadCast() {
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Login and modify both fetch the user detail from the server and clear the retry
                // flag, so each such chain gets its own single retry. The info-down action only
                // redraws from values already held in UserManager.USER and sends no request.
                if ("com.velvilia.book.user.login".equals(intent.getAction()) || "com.velvilia.book.user.modify".equals(intent.getAction())) {
                    btnLogin.setVisibility(View.GONE);
                    svUser.setVisibility(View.VISIBLE);
                    userRetried = false;
                    getUser();
                } else if ("com.velvilia.book.user.info.down".equals(intent.getAction())) {
                    btnLogin.setVisibility(View.GONE);
                    svUser.setVisibility(View.VISIBLE);
                    initUserData();
                }
            }
        };
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.velvilia.book.user.login");
        intentFilter.addAction("com.velvilia.book.user.modify");
        intentFilter.addAction("com.velvilia.book.user.info.down");
        // The receiver is registered on the hosting activity, so getActivity() must be non-null
        // when onCreate runs.
        getActivity().registerReceiver(broadcastReceiver, intentFilter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering a receiver that is not registered throws IllegalArgumentException. The
        // catch prints it so the destroy path continues.
        try {
            if (broadcastReceiver != null) {
                getActivity().unregisterReceiver(broadcastReceiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    private void initUserData() {
        // A null nickname is replaced by a fixed placeholder, and that placeholder's length then
        // sets where the level span starts.
        String nickName = UserManager.USER.getNickName() == null ? "未设置" : UserManager.USER.getNickName();
        // For nickname "Amy" and level 5 the text is "Amy Lv.5", and the span covers indexes 3 to
        // 8, so the space before "Lv." is colored too.
        String text = String.format("%s Lv.%s", nickName, UserManager.USER.getLevel());
        SpannableString spannable = new SpannableString(text);
        // Color the "Lv.x" part after the nickname
        spannable.setSpan(new ForegroundColorSpan(getActivity().getResources().getColor(R.color.yellow_158_120_43)), nickName.length(), text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvName.setText(spannable);
        // Max is set before progress because a ProgressBar clamps progress to its current max. In
        // reverse order, experience 80 against an old max of 50 would stay at 50.
        sbExperince.setMax(UserManager.USER.getMaxexperience());
        sbExperince.setProgress(UserManager.USER.getExperience());
        // Shows the same two numbers as the bar in the form "experience/max", for example
        // "80/200".
        tvExperince.setText(String.format("升级经验：%s/%s", UserManager.USER.getExperience(), UserManager.USER.getMaxexperience()));
        tvFans.setText(String.valueOf(UserManager.USER.getFans()));
        tvFollow.setText(String.valueOf(UserManager.USER.getAttentions()));
        // With no image URL the avatar view is not touched, so any earlier picture stays.
        if (UserManager.USER.getImage() != null) {
            ImageLoader.getInstance().displayImage(UserManager.USER.getImage(), civHead, Util.getDisplayImageOptions());
        }
    }

    /**
     * Starts the first of the three chained requests with the current user key. responseListener1
     * handles the reply.
     */
    private void getUser() {
        final GetUserDetailRequest request = new GetUserDetailRequest();
        request.userkey = UserManager.getUserKey();
        request.setListener(responseListener1);
        request.request(getActivity());
    }

    private ResponseListener responseListener1 = new ResponseListener() {
        @Override
        public void onResponseHandle(ResponseBase response) {
            // On success the screen is redrawn from UserManager.USER and the attention-count
            // request follows. On failure one retry is sent: the first failure sets userRetried
            // and calls getUser again, and a second failure finds it true and stops, leaving the
            // screen as it was.
            if (response.isSuccess()) {
                getActivity().sendBroadcast(new Intent("com.velvilia.book.sex.modify"));
                initUserData();
                follows();
            } else if (!userRetried) {
                userRetried = true;
                getUser();
            }
        }
    };


    /**
     * Second request in the chain, sent with both user key and user ID. It runs only after a
     * successful detail request.
     */
    private void follows() {
        final GetUserAttentionCountRequest request = new GetUserAttentionCountRequest();
        request.userkey = UserManager.getUserKey();
        request.userid = UserManager.getUserId();
        request.setListener(responseListener2);
        request.request(getActivity());
    }

    private ResponseListener responseListener2 = new ResponseListener() {
        @Override
        public void onResponseHandle(ResponseBase response) {
            // The fan-count request starts only on success, so a failed attention-count request
            // also skips fans. Neither this request nor the fan request is retried.
            if (response.isSuccess()) {
                tvFollow.setText(String.valueOf(UserManager.USER.getAttentions()));
                fans();
            }
        }
    };

    /**
     * Third and last request in the chain, also keyed by user key and ID.
     */
    private void fans() {
        final GetFansCountRequest request = new GetFansCountRequest();
        request.userkey = UserManager.getUserKey();
        request.userid = UserManager.getUserId();
        request.setListener(responseListener3);
        request.request(getActivity());
    }

    private ResponseListener responseListener3 = new ResponseListener() {
        @Override
        public void onResponseHandle(ResponseBase response) {
            if (response.isSuccess()) {
                // Only the fans label is refreshed here. A failure leaves the earlier count on
                // screen.
                tvFans.setText(String.valueOf(UserManager.USER.getFans()));
            }
        }
    };

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // When the fragment is shown again and Util.hasLogin reports a login, the panel is redrawn
        // from held values with no network request. When not logged in, the current panel
        // visibility is left unchanged.
        if (!hidden) {
            if (Util.hasLogin(getActivity())) {
                btnLogin.setVisibility(View.GONE);
                svUser.setVisibility(View.VISIBLE);
                initUserData();
            }
        }
    }


}
