/*
 * Lets the user post a new help topic made of a title and a body. The flow is the same as the
 * other create form: views are bound, then listeners attached. The save button sends an
 * AddTopicRequest with a fixed section and type, and the response either closes the screen with
 * RESULT_OK and a success toast or reports the error. The save button is disabled while a request
 * is outstanding, and the title is held to 30 characters.
 */
package com.velvilia.book;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.book.myks.R;
import com.velvilia.book.manager.UserManager;
import com.velvilia.book.transport.AddTopicRequest;
import com.velvilia.book.transport.AddTopicResponse;
import com.velvilia.book.transport.ResponseBase;
import com.velvilia.book.transport.ResponseListener;
import com.velvilia.book.util.NetUtil;

public class HelpCreateActivity extends SystemBarActivity {
    private LinearLayout btnBack;
    private Button btnSave;

    private EditText etTitle;
    private EditText etContent;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help_create);

        initView();
        initData();
        setListener();
    }

    private void initView() {
        btnBack = (LinearLayout) findViewById(R.id.help_create_btn_back);
        btnSave = (Button) findViewById(R.id.help_create_btn_save);
        etTitle = (EditText) findViewById(R.id.help_create_et_title);
        etContent = (EditText) findViewById(R.id.help_create_et_content);
    }

    private void initData() {
    }

    private void setListener() {
        btnBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        btnSave.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // An empty title is silently ignored. Disabling the button before sending blocks
                // repeat taps until the reply comes back.
                if(etTitle.getText().length() > 0){
                    btnSave.setEnabled(false);
                    addHelp();
                }
            }
        });

        etTitle.addTextChangedListener(new TextWatcher(){
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,int after) {
            }
            @Override
            public void afterTextChanged(Editable s) {
                int editStart = etTitle.getSelectionStart();
                int editEnd = etTitle.getSelectionEnd();

                // Trims at the cursor once the limit is passed. A 31st character typed at the end
                // gives selection 31..31, so delete(30, 31) restores 30 characters. The nested
                // change event then sees 30 and does nothing.
                if(s.length() > 30){
                    showToast("你输入的字数已经超过了限制！");
                    s.delete(editStart-1, editEnd);
                }
            }
        });
    }

    private ResponseListener addTopicResponseListener = new ResponseListener() {
        public void onResponseHandle(ResponseBase response) {
            // Enabled on every reply so the form can be resubmitted after a failure.
            btnSave.setEnabled(true);
            AddTopicResponse reps = (AddTopicResponse) response;
            if (reps.isSuccess()) {
                setResult(RESULT_OK);
                finish();
                // finish() only schedules the close, so the toast call still runs on this activity
                // afterwards.
                showToast("发布成功");
            } else {
                // Error handling order: invalid key, profile edit required, unknown communication
                // error (generic network tip), otherwise the server's description.
                if (reps.isKeyUnValid()) {
                    keyUnVaild();
                } else if (reps.isEditUserInfo()) {
                    editUserInfo(response.getErrorDesc());
                } else {
                    if (ResponseBase.ResponseErrorCommUnknown == response.mErrorCode) {
                        showToast(NetUtil.NET_TIPS);
                    } else {
                        showToast(reps.mErrorDesc);
                    }
                }
            }

        }
    };

    private void addHelp() {
        AddTopicRequest request = new AddTopicRequest();
        // A null user key is sent as an empty string.
        request.userkey = UserManager.USER.getUserKey() == null ? "" : UserManager.USER.getUserKey();
        request.title = etTitle.getText().toString();
        request.content = etContent.getText().toString();
        // Section id and type are fixed for this help form, and the vote content is empty.
        request.sectionid = 2;
        request.type = 0;
        request.votecontent = "";
        request.setListener(addTopicResponseListener);
        request.request(this);
    }
}
