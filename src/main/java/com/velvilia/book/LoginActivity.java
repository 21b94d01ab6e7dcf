/*
 * Runs the login screen: it prefills the account and password from AppData, checks them, and sends
 * a login request whose response listener stores the session and finishes the screen. On success
 * the user key, the user name and, depending on the save-password toggle and response flags, the
 * password are written to AppData. A login broadcast is then sent, and a user detail request runs
 * before the activity returns RESULT_OK. A registration screen is started for a result, and an OK
 * result re-reads the stored fields and logs in again without a tap.
 */
package com.velvilia.book;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.book.myks.R;
import com.velvilia.book.manager.UserManager;
import com.velvilia.book.transport.GetUserDetailRequest;
import com.velvilia.book.transport.ResponseBase;
import com.velvilia.book.transport.ResponseListener;
import com.velvilia.book.transport.UserLoginRequest;
import com.velvilia.book.transport.UserLoginResponse;
import com.velvilia.book.util.NetUtil;
import com.velvilia.book.util.Util;

public class LoginActivity extends SystemBarActivity {
    private Button btnRegi;
    private ImageButton btnBack;

    private Button btnLogin;

    private EditText etUser;
    private EditText etPwd;
    /**
     * Its selected state is the save-password flag read in the login response; btnSavePwd1 flips
     * this same state.
     */
    private ImageButton btnSavePwd;
    private Button btnSavePwd1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        // initView must run first because setListener and initData both dereference the view
        // fields it assigns, which are null until then.
        initView();
        setListener();
        initData();
    }

    private void initView() {
        btnRegi = (Button) findViewById(R.id.login_btn_register);
        btnBack = (ImageButton) findViewById(R.id.login_btn_back);
        btnLogin = (Button) findViewById(R.id.login_btn);
        etUser = (EditText) findViewById(R.id.login_et_account);
        etPwd = (EditText) findViewById(R.id.login_et_pwd);
        btnSavePwd = (ImageButton) findViewById(R.id.login_cb);
        btnSavePwd1 = (Button) findViewById(R.id.login_btn_save_pwd);
    }

    private void initData() {
        // The save-password flag is reset to selected on every call, including the reload after
        // registration returns.
        btnSavePwd.setSelected(true);
        etUser.setText(AppData.userName(this));
        etPwd.setText(AppData.Pwd(this));
    }

    private void setListener() {
        btnLogin.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (validData()) {
                    login();
                }
            }
        });

        btnRegi.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(LoginActivity.this, RegisterActivity.class);
                // onActivityResult checks only the result code, so request code 100 is not used to
                // tell results apart.
                startActivityForResult(intent, 100);
            }
        });

        btnBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // RESULT_CANCELED tells the caller that no login took place.
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        btnSavePwd.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                btnSavePwd.setSelected(!btnSavePwd.isSelected());
            }
        });
        btnSavePwd1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                btnSavePwd.setSelected(!btnSavePwd.isSelected());
            }
        });

        etUser.addTextChangedListener(watcherUser);
        etPwd.addTextChangedListener(watcherPwd);
    }

    private TextWatcher watcherUser = new TextWatcher() {
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            enableReg();
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void afterTextChanged(Editable s) {
        }
    };

    private TextWatcher watcherPwd = new TextWatcher() {
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            enableReg();
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void afterTextChanged(Editable s) {
        }
    };

    private void enableReg() {
    }

    /**
     * Both fields are trimmed before checking, and only the first failing rule opens a dialog. The
     * password passes when its trimmed length is 6 to 20 inclusive, so "  abc123  " gives 6 and
     * passes, while 21 characters fail.
     */
    private boolean validData() {
        boolean result = false;
        String user = etUser.getText().toString().trim();
        String pwd = etPwd.getText().toString().trim();

        if (!Util.usernameValid(user)) {
            showDialogTips("", "账号，请输入6-12位英文或数字");
        } else if (pwd.length() < 6 || pwd.length() > 20) {
            showDialogTips("", "密码，请输入6-12位英文或数字");
        } else {
            result = true;
        }
        return result;
    }

    private void login() {
        // The progress dialog stays up until loginResponseListener closes it.
        showKryDialog("");
        UserLoginRequest request = new UserLoginRequest();
        // The fields are read and trimmed again here, giving the same values validData just
        // checked.
        request.username = etUser.getText().toString().trim();
        request.password = etPwd.getText().toString().trim();
        request.setListener(loginResponseListener);
        request.request(this);
    }

    private void closeActivity() {
        setResult(RESULT_OK);
        finish();
    }

    /** 取得用户资料（id）后再返回，返回的页面按用户 id 加载 */
    private void loadUser() {
        // The response content is ignored, and the screen closes once any response arrives.
        GetUserDetailRequest request = new GetUserDetailRequest();
        request.userkey = UserManager.getUserKey();
        request.setListener(new ResponseListener() {
            public void onResponseHandle(ResponseBase response) {
                closeActivity();
            }
        });
        request.request(this);
    }

    private ResponseListener loginResponseListener = new ResponseListener() {
        public void onResponseHandle(ResponseBase response) {
            closeKryDialog();
            // The cast assumes this listener is only attached to UserLoginRequest, as in login.
            UserLoginResponse reps = (UserLoginResponse) response;
            if (reps.isSuccess()) {
                AppData.saveUserKey(LoginActivity.this, reps.userkey);
                // 是否保存密码
                if (btnSavePwd.isSelected()) {
                    AppData.savePwd(LoginActivity.this, etPwd.getText().toString().trim());
                } else {
                    if (response.isKeyUnValid()) {
                        keyUnVaild();
                    } else if (response.isEditUserInfo()) {
                        editUserInfo(response.getErrorDesc());
                    } else {
                        AppData.savePwd(LoginActivity.this, "");
                    }
                }
                // 保存用户账号
                AppData.saveUserName(LoginActivity.this, etUser.getText().toString().trim());
                // Sent after the user key and name are saved, and before the user detail request
                // that ends the screen.
                sendBroadcast(new Intent("com.velvilia.book.user.login"));
                loadUser();
            } else {
                // An unknown communication error shows the generic network tip, and any other
                // failure shows the server's error description.
                if (ResponseBase.ResponseErrorCommUnknown == response.mErrorCode) {
                    showToast(NetUtil.NET_TIPS);
                } else {
                    showToast(reps.mErrorDesc);
                }
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads the fields from AppData and, if they pass validation, logs in straight away; a
        // cancelled result leaves the screen as it was.
        if (resultCode == RESULT_OK) {
            initData();
            if (validData()) {
                login();
            }
        }
    }
}
