/*
 * Registers a new account by checking two text fields locally and sending them as a
 * UserRegisterRequest, whose reply arrives through registerResponseListener. A valid click shows a
 * progress dialog. The response handler closes it, then either stores the credentials in AppData
 * and finishes with RESULT_OK, or shows the server's error text. The back button finishes with
 * RESULT_CANCELED, so the launching screen can tell the two outcomes apart.
 */
package com.velvilia.book;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.book.myks.R;
import com.velvilia.book.transport.ResponseBase;
import com.velvilia.book.transport.ResponseListener;
import com.velvilia.book.transport.UserRegisterRequest;
import com.velvilia.book.transport.UserRegisterResponse;
import com.velvilia.book.util.Util;

public class RegisterActivity extends SystemBarActivity {

    private EditText etUser;
    private EditText etPwd;
    private Button btnBack;
    private Button btnReg;
    private Button btnPrivate;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        
        // Order matters: setListener calls methods on the fields initView assigns, so swapping
        // these calls would throw a NullPointerException.
        initView();
        setListener();
    }

    private void initView() {
        btnReg = (Button) findViewById(R.id.register_btn);
        btnBack = (Button) findViewById(R.id.register_btn_back);
        etUser = (EditText) findViewById(R.id.register_et_account);
        etPwd = (EditText) findViewById(R.id.register_et_pwd);
        btnPrivate = (Button) findViewById(R.id.register_btn_2);
    }

    /**
     * Each field has its own watcher, and both call enableReg on every text change; setListener
     * attaches them.
     */
    private TextWatcher watcherUser = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before,int count) {
            enableReg();
        }
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,int after) {
        }
        @Override
        public void afterTextChanged(Editable s) {
        }
      };
    private TextWatcher watcherPwd = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before,int count) {
            enableReg();
        }
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,int after) {
        }
        @Override
        public void afterTextChanged(Editable s) {
        }
      };
    private void enableReg() {
    }

    private void setListener() {
        btnReg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (validData()) {
                    register();
                }
            }
        });
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
            	setResult(RESULT_CANCELED);
				finish();
            }
        });
        btnPrivate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

            }
        });
        etUser.addTextChangedListener(watcherUser);
        etPwd.addTextChangedListener(watcherPwd);
    }

    /**
     * Returns true only when both trimmed inputs pass. On the first failing check it shows a tip
     * dialog and returns false, so a username error is shown before any password error.
     */
    private boolean validData() {
        String user = etUser.getText().toString().trim();
        String pwd = etPwd.getText().toString().trim();
         if (!Util.usernameValid(user)) {
            showDialogTips("", "账号，请输入6-12位英文或数字");
        }
        else if(pwd.length() < 6 || pwd.length() > 20){
            showDialogTips("", "密码，请输入6-12位英文或数字");
        }
        else{
            return true;
        }

        return false;
    }

    private void register() {
        // The dialog opened here stays up until registerResponseListener closes it when a response
        // arrives.
        showKryDialog("");
        UserRegisterRequest request = new UserRegisterRequest();
        request.username = etUser.getText().toString().trim();
        request.password = etPwd.getText().toString().trim();
        request.email = "user@mail.example";
        request.setListener(registerResponseListener);
        request.request(this);
    }
    private ResponseListener registerResponseListener = new ResponseListener() {

        @Override
        public void onResponseHandle(ResponseBase response) {
        	closeKryDialog();
            // The cast assumes every response to this request is a UserRegisterResponse;
            // mErrorDesc is read from it only on failure.
            UserRegisterResponse reps = (UserRegisterResponse) response;
            if(response.isSuccess()){
                // Credentials are re-read from the fields when the response arrives rather than
                // taken from the request, then persisted.
                AppData.savePwd(RegisterActivity.this, etPwd.getText().toString().trim());
                AppData.saveUserName(RegisterActivity.this, etUser.getText().toString().trim());
                showToast("注册成功！");
                setResult(RESULT_OK);
                finish();
            }
            else{                
            	showDialogTips("", reps.mErrorDesc);
            }
        }
    };

}
