/*
 * Phone-number and SMS-code form with three modes, chosen by the EXTRA_ACTION extra. Register and
 * forgot show a password field, post without a token, and finish. Any other action counts as a
 * bind: it posts the phone and code with "token", stores the phone, and then either finishes the
 * login or just closes. Code sending, posting and login finishing are shared static helpers on
 * DoubleCheckActivity.
 */
package com.zennomex.hrms.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.zennomex.hrms.R;
import com.zennomex.hrms.base.BaseSwipeActivity;
import com.zennomex.hrms.constants.Constants;
import com.zennomex.hrms.utils.SharedPreferenceUtils;
import com.zennomex.hrms.utils.StringUtils;
import com.zennomex.hrms.utils.Utils;
import com.zennomex.hrms.view.BaseHeaderBar;

/**
 * Phone + SMS code screen. EXTRA_ACTION "ACTION_REGISTER" creates the account (with a password),
 * "ACTION_FORGOT" sets a new password, "ACTION_DEFAULT" binds the phone to the account of "token";
 * a bind started for result finishes the login (result 1, or 2 with code and msg).
 */
public class BindPhoneActivity extends BaseSwipeActivity implements View.OnClickListener {
    private String action;
    private String token;
    private EditText etPhone;
    private EditText etCode;
    private EditText etPwd;
    private Button btnSend;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_aty_bind_phone);
        setStatusBar(true);
        action = getIntent().getStringExtra("EXTRA_ACTION");
        token = getIntent().getStringExtra("token");
        String title = getIntent().getStringExtra("EXTRA_WINDOW_TITLE");
        ((BaseHeaderBar) findViewById(R.id.header_bar)).setTitle(StringUtils.isEmpty(title) ? getString(R.string.login_bind_title) : title);
        etPhone = (EditText) findViewById(R.id.et_phone);
        etPhone.setText(getIntent().getStringExtra("EXTRA_PHONE"));
        etCode = (EditText) findViewById(R.id.et_code);
        etPwd = (EditText) findViewById(R.id.et_pwd);
        // The password field appears only for register and forgot.
        etPwd.setVisibility(isBind() ? View.GONE : View.VISIBLE);
        btnSend = (Button) findViewById(R.id.btn_send);
        btnSend.setOnClickListener(this);
        findViewById(R.id.txt_submit).setOnClickListener(this);
    }

    private boolean isBind() {
        // Any action other than the two named ones counts as a bind, including a missing extra.
        return !"ACTION_REGISTER".equals(action) && !"ACTION_FORGOT".equals(action);
    }

    @Override
    public void onClick(View v) {
        final String phone = etPhone.getText().toString().trim();
        if (v == btnSend) {
            // Picks the code endpoint: a bind uses the check-code URL, register its own URL, and
            // forgot the forgot-password URL.
            String path = isBind() ? Constants.URL_POST_CHECK_CODE
                    : "ACTION_REGISTER".equals(action) ? Constants.URL_POST_REGISTER_VERIFY_CODE : Constants.URL_POST_FORGOT_PWD_VERIFY_CODE;
            // sendCode checks the phone format and disables the button only after the server
            // accepts.
            DoubleCheckActivity.sendCode(btnSend, path, token, phone);
            return;
        }
        String code = etCode.getText().toString().trim();
        if (isBind()) {
            DoubleCheckActivity.post(Constants.URL_POST_MODIFY_MOBILE, token, DoubleCheckActivity.json("mobile", phone, "code", code), new Runnable() {
                @Override
                public void run() {
                    SharedPreferenceUtils.setMobile(phone);
                    SharedPreferenceUtils.setLastMobile(phone);
                    // getCallingActivity is non-null only when this screen was started for result,
                    // so only then does it finish the login.
                    if (getCallingActivity() != null) {
                        DoubleCheckActivity.finishLogin(BindPhoneActivity.this, token);
                    } else {
                        finish();
                    }
                }
            });
        } else if (etPwd.getText().length() < 6) {
            Utils.showToast(getString(R.string.login_pwd_short));
        } else {
            // Register and forgot both post to the same endpoint with no token; the difference
            // lies only in which code was sent.
            DoubleCheckActivity.post(Constants.URL_POST_UPDATE_PWD, null,
                    DoubleCheckActivity.json("mobile", phone, "code", code, "password", etPwd.getText().toString()), new Runnable() {
                        @Override
                        public void run() {
                            finish();
                        }
                    });
        }
    }
}
