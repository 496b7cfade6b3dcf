/*
 * Runs a login screen where the user types a mobile number and an SMS code, requests that code
 * from the server, and hands the input to startLogin from the base class. The base class reports
 * back through loginSuccess, loginError and hooks for unregistered users, maintenance, mobile
 * binding and identity checks. Those hooks open dialogs or child activities. Their results return
 * through onActivityResult, which uses the request code and the result code together to chain lock
 * setup, app initialisation and the main page. One 60-second timer controls the captcha button and
 * is shared by getCheckCode, the timer's own callbacks and sendCodeFail.
 */
package com.zennomex.hrms.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.jpush.android.api.JPushInterface;

import com.zennomex.hrms.R;
import com.zennomex.hrms.bean.MaintainBeanBiz;
import com.zennomex.hrms.http.HttpInfoBean;
import com.zennomex.hrms.http.OkHttpClientManager;
import com.zennomex.hrms.utils.LogUtils;
import com.zennomex.hrms.utils.SharedPreferenceUtils;
import com.zennomex.hrms.utils.StringUtils;
import com.zennomex.hrms.utils.Utils;
import com.zennomex.hrms.utils.cache.ACache;
import com.zennomex.hrms.view.DialogMaintain;
import com.zennomex.hrms.view.TipDialog;
import com.jrmf360.rylib.common.util.ToastUtil;

import io.rong.imkit.RongIM;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 手机验证码登录界面
 */

public class LoginActivity extends BaseLoginActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    private static final String TAG = LoginActivity.class.getName();
    /**
     * Request codes for startActivityForResult; onActivityResult uses them to tell which child
     * activity has returned.
     */
    private static final int REQUEST_CODE_INIT = 2;
    private static final int REQUEST_CODE_BIND_MOBILE = 3;
    private static final int REQUEST_CODE_DOUBLE_CHECK = 4;
    private static final int REQUEST_SET_LOCK = 17;
    @BindView(R.id.id_iv_pone)
    ImageView imageViewPhone;
    @BindView(R.id.iv_password)
    ImageView imageViewPwd;
    @BindView(R.id.id_login_tv_login)
    TextView mTvLogin;
    @BindView(R.id.id_login_edit_name)
    EditText mEditAcount;
    @BindView(R.id.id_login_edit_pass)
    EditText mEditPasswd;
    @BindView(R.id.id_login_cancel_acount)
    ImageView mImAcountCancel;
    @BindView(R.id.id_login_progressbar)
    ProgressBar mProLoading;
    @BindView(R.id.txt_tourist)
    TextView txtTourist;
    @BindView(R.id.ckb_remember_password)
    CheckBox ckbRememberPass;
    @BindView(R.id.rlt_ckb_remember_password)
    RelativeLayout rltRememberPass;
    @BindView(R.id.tv_register)
    TextView tvRegister;
    @BindView(R.id.tv_forgot)
    TextView tvForgot;
    // 验证码发送布局
    @BindView(R.id.btn_captcha)
    Button captchaButton;
    /**
     * Intent extra key under which the typed password is passed to the fingerprint and pattern
     * lock pages.
     */
    public static final String PASSWORD = "password";
    private TextWatcher mEditAcountWacher;
    private TextWatcher mEditPassWacher;
    /**
     * Set by the two text watchers; the login button is enabled only while both are true.
     */
    private boolean validAccount = false;
    private boolean validPassword = false;
    /**
     * Public static flag, set true in onCreate and onResume and false in onPause, so other classes
     * can read whether this screen is in the foreground.
     */
    public static boolean IS_IN_LOGIN_ACTIVITY = false;
    /**
     * Created once in onStart and reused for every code request; cancelled and set to null in
     * onDestroy.
     */
    private CountDownTimer mCountDownTimer;
    public static final String LOCK_FROM_LOGIN = "fromlogin";
    /**
     * 身份验证结果码
     */
    public static final int RESULT_CODE_DOUBLE_CHECK_SUCCESS = 1;
    public static final int RESULT_CODE_DOUBLE_CHECK_FAILE = 2;

    /**
     * The bind results use the same numbers, 1 and 2, as the double-check results;
     * onActivityResult tells them apart by request code.
     */
    public static final int RESULT_CODE_BIND_SUCCESS = 1;
    public static final int RESULT_CODE_BIND_FAILE = 2;
    /**
     * Raw maintenance response from the launching intent, or null when none was passed.
     */
    private String maintainInfo;

    /**
     * Gates the tourist link, which opens only while this is false; a failed app initialisation
     * resets it to false.
     */
    private boolean mHaslogin;
    private boolean isGetCheckCode = false;

    /**
     * Clears the cache, token, saved password and account, logs out of RongIM and stops JPush,
     * then opens a fresh login screen. finishAffinity comes after startActivity, so the caller and
     * the activities below it that share its affinity are finished while the new login screen
     * remains.
     */
    public static void logout(Activity mActivity) {
        ACache.get(Utils.getContext()).clear();
        SharedPreferenceUtils.clearToken();
        SharedPreferenceUtils.saveUserPass("");
        SharedPreferenceUtils.setUserLoginAcount("");
        RongIM.getInstance().logout();
        //停止推送
        JPushInterface.stopPush(mActivity.getApplicationContext());
        Intent i = new Intent(mActivity, LoginActivity.class);
        mActivity.startActivity(i);

        mActivity.finishAffinity();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IS_IN_LOGIN_ACTIVITY = true;
        //将游客模式变更为登录模式。
        if (SharedPreferenceUtils.getIsTouristMode())
        {
            SharedPreferenceUtils.setUserLoginAcount("");
            SharedPreferenceUtils.setIsTouristMode(false);
        }
        setContentView(R.layout.layout_aty_login_phone);
        // Every opening of the login screen wipes the ACache contents.
        ACache.get(Utils.getContext()).clear();
        // Must run before updateView, which reads maintainInfo to decide whether to show the
        // maintenance dialog.
        readIntent();
        // Binding needs the layout set above, and it must precede updateView and initEvent because
        // both use the bound views.
        ButterKnife.bind(this);
        updateView();
        // initEvent registers the watchers that updateView just created. Its prefill then fires
        // them, so the icons and the login button reflect the restored values.
        initEvent();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // 倒计时处理
        if (mCountDownTimer == null) {
            // 60秒倒计时，每秒刷新一次
            mCountDownTimer = new CountDownTimer(60000, 1000) {
                @Override
                public void onTick(long millis) {
                    // Example: 59000 ms remaining gives 59, and the label becomes 59s.
                    int second = (int) millis / 1000;
                    captchaButton.setText(second + "s");
                }

                @Override
                public void onFinish() {
                    // Restores the button to the same state that sendCodeFail sets.
                    captchaButton.setEnabled(true);
                    captchaButton.setTextColor(getResources().getColor(R.color.check_num_enable_color));
                    captchaButton.setText("验证码");
                }
            };
        }
    }

    private void readIntent() {
        // Null when the launcher passed no maintenance response.
        maintainInfo = getIntent().getStringExtra("MAINTAIN_RESPONSE");
    }

    @Override
    protected void onResume() {
        super.onResume();
        IS_IN_LOGIN_ACTIVITY = true;
    }

    private void updateView() {

        if (maintainInfo != null) {
            // The description is parsed from the raw JSON and shown in a dialog before any input
            // is taken.
            String maintainDescribe = new MaintainBeanBiz().pareJson(maintainInfo).getMaintainDescribe();
            DialogMaintain.DialogSample.showMaintainDialog(this, maintainDescribe);
        }

        // The checkbox starts from the stored remember-password preference.
        ckbRememberPass.setChecked(SharedPreferenceUtils.getRememberPassword());

        mEditAcountWacher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                //输入了文字之后更改图标，验证有效性
                int count = s.toString().trim().length();
                // Account text is trimmed, so a value of only spaces stays invalid. The password
                // watcher below does not trim, so spaces alone count as a valid password.
                validAccount = count > 0;
                imageViewPhone.setImageResource(validAccount ? R.drawable.phone4 : R.drawable.phone3);
                // The button state combines this field's new flag with the flag the other watcher
                // last stored.
                mTvLogin.setEnabled(validPassword && validAccount);


            }
        };
        mEditPassWacher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                //输入了文字之后更改图标，验证有效性
                int count = s.length();
                validPassword = count > 0;
                imageViewPwd.setImageResource(validPassword ? R.drawable.code_sel1 : R.drawable.code_sel2);
                mTvLogin.setEnabled(validPassword && validAccount);
            }
        };
    }

    private void initEvent() {

        mTvLogin.setOnClickListener(this);
        //判断输入的是否合法
        mEditAcount.addTextChangedListener(mEditAcountWacher);
        mEditPasswd.addTextChangedListener(mEditPassWacher);
        txtTourist.setOnClickListener(this);
        rltRememberPass.setOnClickListener(this);
        tvRegister.setOnClickListener(this);
        tvForgot.setOnClickListener(this);
        //初始化账号密码
        String savedLoginUserAccount = SharedPreferenceUtils.getLastMobile();
        // When a last mobile number is saved, every occurrence of the stored country code is
        // removed before the field is filled. Example: saved 8613912345678 with code 86 becomes
        // 13912345678. The saved password fills the second field.
        if (!StringUtils.isEmpty(savedLoginUserAccount)) {
            String countryCode = SharedPreferenceUtils.getCountryCode();
            savedLoginUserAccount = savedLoginUserAccount.replace(countryCode,"");
            mEditAcount.setText(savedLoginUserAccount);
            mEditPasswd.setText(SharedPreferenceUtils.getSavedUserPass());
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_register:
                openRegisterOrPwdForgot(true, null);
                break;

            case R.id.tv_forgot:
                openRegisterOrPwdForgot(false, null);
                break;

            case R.id.rlt_ckb_remember_password:
                // The preference is written with the negation of the current state before the box
                // flips, so both end up equal. Example: a checked box stores false and then
                // becomes unchecked.
                SharedPreferenceUtils.setRememberPassword(!ckbRememberPass.isChecked());
                ckbRememberPass.setChecked(!ckbRememberPass.isChecked());
                break;

            case R.id.id_login_tv_login:
                Login();
                break;

            case R.id.txt_tourist:
                if (!mHaslogin) {
                    Intent intent = new Intent(this, TouristActivity.class);
                    startActivity(intent);
                }
                break;
        }
    }

    @Override
    protected void onUnSignUp() {
        // Called when the account is reported as not registered. OK opens registration, which
        // carries the typed number.
        TipDialog.Builder builder = new TipDialog.Builder(this);
        builder.setTitle(getString(R.string.tip))
                .setContent(getString(R.string.no_activate_tip))
                .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        openRegisterOrPwdForgot(true, mEditAcount.getText().toString());
                        dialogInterface.dismiss();
                    }
                });
        TipDialog dialog = builder.create();
        dialog.show();
    }

    private void openRegisterOrPwdForgot(boolean isRegister, @Nullable String registerPhone) {
        // The typed number is forwarded only when it is not empty. The action extra tells
        // BindPhoneActivity whether to register or to reset the password.
        String phone = mEditAcount.getText().toString();
        Intent intent = new Intent(this, BindPhoneActivity.class);
        if (isRegister) {
            intent.putExtra("EXTRA_WINDOW_TITLE", "新用户注册");
            intent.putExtra("EXTRA_ACTION", "ACTION_REGISTER");
        } else {
            intent.putExtra("EXTRA_WINDOW_TITLE", "输入手机号");
            intent.putExtra("EXTRA_ACTION", "ACTION_FORGOT");
        }
        if (!StringUtils.isEmpty(phone)) {
            intent.putExtra("EXTRA_PHONE", phone);
        }
        startActivity(intent);
    }

    @Override
    protected void onMaintaining(String response) {
        // Parses the maintenance JSON and shows its description, the same way updateView does at
        // startup.
        DialogMaintain.DialogSample.showMaintainDialog(this, new MaintainBeanBiz().pareJson(response).getMaintainDescribe());
    }

    @Override
    protected void onBindMobile(String token) {
        // The base implementation runs first. Then BindPhoneActivity receives the token and the
        // trimmed username, and its result returns under REQUEST_CODE_BIND_MOBILE.
        super.onBindMobile(token);
        Intent intent = new Intent(this, BindPhoneActivity.class);
        intent.putExtra("token", token);
        intent.putExtra("username", mEditAcount.getText().toString().trim());
        intent.putExtra("EXTRA_ACTION", "ACTION_DEFAULT");
        startActivityForResult(intent, REQUEST_CODE_BIND_MOBILE);
    }

    @Override
    protected void onDoubleCheck(final String phone, final String token, final int type) {
        TipDialog.Builder builder = new TipDialog.Builder(this);
        String content = "";
        // Type 0 gets the short message; any other type gets the new-device wording.
        if (type == 0) {
            content = "为保障您的账户安全，我们将通过短信验证您的身份";
        } else {
            content = "您正在使用新手机或切换了账号登陆，为保障您的账户安全，我们将通过短信验证您的身份";
        }
        builder.setTitle("身份验证")
                .setContent(content)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        Intent intent = new Intent(LoginActivity.this, DoubleCheckActivity.class);
                        intent.putExtra("phone", phone);
                        intent.putExtra("token", token);
                        intent.putExtra("type", type);
                        startActivityForResult(intent, REQUEST_CODE_DOUBLE_CHECK);
                        dialogInterface.dismiss();
                    }
                });
        TipDialog dialog = builder.create();
        // The dialog cannot be dismissed by touch or by back, so OK is the only way out. OK opens
        // DoubleCheckActivity, whose result returns under REQUEST_CODE_DOUBLE_CHECK.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * 登录方法
     */
    private void Login() {
        // Kept in a field because the lock pages opened after a successful login receive it as an
        // extra.
        password = mEditPasswd.getText().toString();
        // The button stays disabled and the progress bar visible until loginError or loginSuccess
        // restores them, which blocks repeated submissions.
        mTvLogin.setEnabled(false);
        mProLoading.setVisibility(View.VISIBLE);

        startLogin(mEditAcount.getText().toString(), password, "validCode");

    }

    @Override
    public void loginError(int status, String... errorMessage) {
        // The UI is restored before the base class handles the error.
        mProLoading.setVisibility(View.GONE);
        mTvLogin.setEnabled(true);
        super.loginError(status,errorMessage);
    }

    @Override
    public void loginSuccess() {
        mProLoading.setVisibility(View.GONE);
        mTvLogin.setEnabled(true);
        // When apps are not yet initialised, the flow goes through lock setup and then
        // AppInitActivity; otherwise it goes straight to the main page.
        if (!SharedPreferenceUtils.getIsInitAPPS()) {
            setLock();
        } else {
            //如果已经初始化过，直接跳入主页面，并持久化“游客模式”
            goMainPage();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        super.onActivityResult(requestCode, resultCode, resultData);
        LogUtils.e(TAG, requestCode + "--" + resultCode);
        // Only matching pairs of request and result code act; any other pair is ignored. Example:
        // lock setup returns 5, so goInitApps runs; AppInitActivity then returns 2, so goMainPage
        // follows.
        if (requestCode == REQUEST_CODE_INIT && resultCode == 2) {
            goMainPage();
        } else if (requestCode == REQUEST_CODE_INIT && resultCode == 3) {
            Toast.makeText(this, "数据初始化失败", Toast.LENGTH_SHORT).show();
            mHaslogin = false;
            mProLoading.setVisibility(View.GONE);
        } else if (requestCode == REQUEST_CODE_BIND_MOBILE && resultCode == RESULT_CODE_BIND_SUCCESS) {
            loginSuccess();
        } else if (requestCode == REQUEST_CODE_BIND_MOBILE && resultCode == RESULT_CODE_BIND_FAILE) {
            // The child activity returns an error code and a message array, which go through
            // loginError as though the login itself had failed.
            int errorCode = resultData.getIntExtra("code", 0);
            String[] msg = resultData.getStringArrayExtra("msg");
            loginError(errorCode, msg);
        } else if (requestCode == REQUEST_CODE_DOUBLE_CHECK && resultCode == RESULT_CODE_DOUBLE_CHECK_SUCCESS) {
            loginSuccess();
        } else if (requestCode == REQUEST_CODE_DOUBLE_CHECK && resultCode == RESULT_CODE_DOUBLE_CHECK_FAILE) {
            int errorCode = resultData.getIntExtra("code", 0);
            String[] msg = resultData.getStringArrayExtra("msg");
            loginError(errorCode, msg);
        } else if (requestCode == REQUEST_SET_LOCK && resultCode == 5) {
            // Lock results 5, 101 and 102 all continue to app initialisation; result 6 switches to
            // the pattern lock page.
            goInitApps();
        } else if (requestCode == REQUEST_SET_LOCK && resultCode == 6) {
            goSetPatternPage();
        } else if (requestCode == REQUEST_SET_LOCK && resultCode == 101) {
            goInitApps();
        } else if (requestCode == REQUEST_SET_LOCK && resultCode == 102) {
            goInitApps();
        }
    }

    private void goInitApps() {
        // The result arrives under REQUEST_CODE_INIT: 2 opens the main page, and 3 shows an error
        // and hides the progress bar.
        Intent it = new Intent(this, AppInitActivity.class);
        startActivityForResult(it, REQUEST_CODE_INIT);

    }

    private void goMainPage() {
        // Tourist mode is switched off before goMainPage(Activity) opens the main screen.
        SharedPreferenceUtils.setIsTouristMode(false);
        goMainPage(this);
    }

    /**
     * Set by Login and read by both lock-setup pages.
     */
    String password;

    private void goSetFingerPrintPage() {
        Intent it = new Intent(this, FingerprintActivity.class);
        // Both lock pages receive the LOCK_FROM_LOGIN flag and the password, and both report back
        // under REQUEST_SET_LOCK.
        it.putExtra("action", 0);
        it.putExtra(LOCK_FROM_LOGIN, true);
        it.putExtra(PASSWORD, password);
        startActivityForResult(it, REQUEST_SET_LOCK);
    }

    private void goSetPatternPage() {
        Intent intent = new Intent(this, PatternLockActivity.class);
        intent.putExtra("ACTIVE_MODE", 0);
        intent.putExtra(LOCK_FROM_LOGIN, true);
        intent.putExtra(PASSWORD, password);
        startActivityForResult(intent, REQUEST_SET_LOCK);
    }

    private void setLock() {
        // Fingerprint lock is used when the device supports it; otherwise the pattern lock is
        // used.
        if (Utils.isFingerprintEnable(this)) {
            goSetFingerPrintPage();
        } else {
            goSetPatternPage();
        }
    }

    @Override
    public void onBackPressed() {
        mProLoading.setVisibility(View.GONE);
        super.onBackPressed();
    }

    @Override
    protected void onPause() {
        super.onPause();
        IS_IN_LOGIN_ACTIVITY = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The watchers are detached and the timer cancelled, so no callback reaches the views
        // after destruction.
        mEditAcount.removeTextChangedListener(mEditAcountWacher);
        mEditPasswd.removeTextChangedListener(mEditPassWacher);
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
            mCountDownTimer = null;
        }
    }
    @OnClick(R.id.btn_captcha)
    public void getCheckCode() {
        // The checks run in order, empty first and then format, so an empty field gets its own
        // message.
        String phone = mEditAcount.getText().toString();

        // 验证手机号是否为空
        if (StringUtils.isEmpty(phone)) {
            ToastUtil.showToast(this, "请输入手机号");
            return;
        }

        // 验证手机号是否合法
        if (!isCellphone(phone)) {
            ToastUtil.showToast(this, "请输入正确格式的手机号");
            return;
        }

        // The button is disabled and greyed before the timer starts; onFinish or sendCodeFail
        // enables it again.
        captchaButton.setEnabled(false);
        captchaButton.setTextColor(getResources().getColor(R.color.check_num_unenable_color));
        mCountDownTimer.start();

        // 请求验证码
        requestCheckCode(phone);
    }

    /**
     * 合法手机号的验证规则
     */
    private boolean isCellphone(String str) {
        // Matches exactly eleven digits starting with 1. Example: 12345678901 passes, while
        // 1234567890 (ten digits) and 22345678901 fail.
        Pattern pattern = Pattern.compile("^[1]\\d{10}$");
        Matcher matcher = pattern.matcher(str);
        return matcher.matches();
    }

    /**
     * 去服务器请求验证码
     */
    private void requestCheckCode(final String phoneNum) {
        // The number is appended to the query string as typed. The request is asynchronous and
        // reports to the callback below.
        HttpInfoBean httpInfoBean = new HttpInfoBean("api/public/sendVerCode?mobile=" + phoneNum, "GET", "");
        OkHttpClientManager.getAsyn(httpInfoBean, new OkHttpClientManager.ResultCallback<String>() {

            @Override
            public void onError(Call call, Exception e) {

                // When the exception message is null, sendCodeFail shows its generic failure text.
                sendCodeFail(e.getMessage());
            }

            @Override
            public void onResponse(String response) {

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // Both keys are read before success is checked. A successful response with no
                    // message therefore throws JSONException and is handled as a failure with the
                    // exception text.
                    boolean isSuccess = jsonObject.getBoolean("success");
                    String message = jsonObject.getString("message");
                    if (isSuccess) {
                        sendCodeSuccess();
                    } else {
                        sendCodeFail(message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    sendCodeFail(e.getMessage());
                }
            }
        });
    }

    private void sendCodeSuccess() {
        // The countdown keeps running after success, so the button stays disabled until onFinish.
        Toast.makeText(getApplicationContext(), "已发送", Toast.LENGTH_SHORT).show();
    }

    /**
     * A null or empty message falls back to the generic text. The countdown is cancelled and the
     * button restored, the same as in onFinish. After onDestroy the timer is already cancelled and
     * null.
     */
    private void sendCodeFail(String message) {
        if (!TextUtils.isEmpty(message)){
            Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(getApplicationContext(), "验证码发送失败", Toast.LENGTH_SHORT).show();
        }
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
        }
        captchaButton.setText("验证码");
        captchaButton.setEnabled(true);
        captchaButton.setTextColor(getResources().getColor(R.color.check_num_enable_color));
    }
}
