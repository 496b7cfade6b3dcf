/*
 * Shared login behaviour for sign-in screens. startLogin checks the input and hands it to
 * LoginPresenter, which reports back through the ILoginListener methods. loginError routes each
 * error code to a hook: some show dialogs, clear credentials or restart the app, and others do
 * nothing unless a subclass overrides them. goMainPage opens MainActivity and forwards any bundle,
 * message, open flag and ads extras from this activity's intent.
 */
package com.zennomex.hrms.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.zennomex.hrms.MainActivity;
import com.zennomex.hrms.R;
import com.zennomex.hrms.base.BaseSwipeActivity;
import com.zennomex.hrms.bean.AdsBean;
import com.zennomex.hrms.presenter.ILoginListener;
import com.zennomex.hrms.presenter.LoginPresenter;
import com.zennomex.hrms.utils.DataCleanManager;
import com.zennomex.hrms.utils.SharedPreferenceUtils;
import com.zennomex.hrms.utils.StringUtils;
import com.zennomex.hrms.utils.Utils;
import com.zennomex.hrms.view.TipDialog;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Message;

import java.io.Serializable;

public class BaseLoginActivity extends BaseSwipeActivity implements ILoginListener {

    private String loginType;

    private AdsBean ads;

    /**
     * The presenter is created with this activity as its listener when the instance is
     * constructed, before onCreate runs.
     */
    protected LoginPresenter loginPresenter = new LoginPresenter(this);

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // EXTRA_ADS is optional; ads stays null when it is absent.
        Serializable adsBeanSerializable = getIntent().getSerializableExtra("EXTRA_ADS");
        if (null != adsBeanSerializable) {
            ads = (AdsBean)adsBeanSerializable;
        }
    }

    /**
     * 开始登陆请求
     *
     * @param username  用户
     * @param password  密码
     * @param loginType 登陆方式
     */
    protected void startLogin(String username, String password, String loginType) {
        // loginType is stored even when validation then fails.
        this.loginType = loginType;
        // An empty username or a password under four characters never reaches the presenter. It is
        // reported as code -2, which falls to onLoginError and shows the message as a toast.
        if ((StringUtils.isEmpty(username)) || password.length() < 4) {
            loginError(-2, "请检查用户名或者密码是否正确");
            return;
        }
        loginPresenter.Login(username, password, loginType);
    }

    @Override
    public void loginSuccess() {

    }

    /**
     * 返回error代号
     *
     * @param errorCode 错误码
     */
    @Override
    public void loginError(int errorCode, String... args) {
        // Each code fixes what args must hold. Code 8 reads args[0] as a token, codes 2 and 9 read
        // args[0] as phone and args[1] as token, code 3 reads args[1], and any other code reads
        // args[0]. For example, code 9 with ("p", "t") opens the double check with type 1.
        switch (errorCode) {
            case 5:
                onLogOut();
                break;
            case 6:
                onDeviceForbiden();
                break;
            case 7:
                onDeviceErase();
                break;
            case 8:
                onBindMobile(args[0]);
                break;
            case 2:
                onDoubleCheck(args[0], args[1], 0);
                break;
            case 9:
                onDoubleCheck(args[0], args[1], 1);
                break;
            case 10:
                onNoAccount();
                break;
            case 11:
                onUnSignUp();
                break;
            case 3:
                onMaintaining(args[1]);
                break;
            default:
                onLoginError(errorCode, args);
                break;
        }
    }

    protected void onNoAccount(){
        TipDialog.Builder builder = new TipDialog.Builder(this);
        builder.setTitle(Utils.getString(R.string.tip))
                .setContent(Utils.getString(R.string.no_account_tip))
                .setPositiveButton(Utils.getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create().show();
    }

    /**
     * Does nothing here; a subclass may override it to react to a maintenance response.
     */
    protected void onMaintaining(String response){

    }

    protected void onUnSignUp() {

    }

    protected void onLogOut() {
        Toast.makeText(getApplicationContext(), "请重新登录", Toast.LENGTH_SHORT).show();
        logOut();
    }


    protected void onDeviceErase() {
        Toast.makeText(getApplicationContext(), "该设备信息已被擦除", Toast.LENGTH_SHORT).show();
        // Erasing wipes the app's data and signs out of RongIM, then restarts at SplashActivity.
        // finishAffinity closes the other activities in this task, so back cannot return to them.
        DataCleanManager.cleanApplicationData(getApplicationContext());
        RongIM.getInstance().logout();

        Intent intent =new Intent(this, SplashActivity.class);
        startActivity(intent);
        finishAffinity();
    }

    protected void onDeviceForbiden() {
        Toast.makeText(getApplicationContext(), "该设备已被禁用", Toast.LENGTH_SHORT).show();
        logOut();
    }

    /**
     * Clears the saved token and password, signs out of RongIM and stops JPush, but leaves the
     * current screen open.
     */
    private void logOut(){
        SharedPreferenceUtils.clearToken();
        SharedPreferenceUtils.saveUserPass("");

        RongIM.getInstance().logout();
        JPushInterface.stopPush(this);
    }

    protected void onDoubleCheck(final String phone, final String token, final int doublecheckType) {
        TipDialog.Builder builder = new TipDialog.Builder(this);
        builder.setTitle("身份验证")
                .setContent("为保障您的账户安全，我们将通过短信验证您的身份")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        Intent intent = new Intent(BaseLoginActivity.this, DoubleCheckActivity.class);
                        intent.putExtra("phone", phone);
                        intent.putExtra("token", token);
                        // type is 0 when reached from code 2 and 1 when reached from code 9.
                        intent.putExtra("type", doublecheckType);
                        startActivity(intent);
                        dialogInterface.dismiss();
                    }
                });
        // The dialog cannot be dismissed by back or by touching outside, so confirming is the only
        // way out and always opens DoubleCheckActivity.
        TipDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();
    }

    protected void onBindMobile(String token){

    }

    /**
     * Handles every code not listed in loginError; args[0] is the message shown.
     */
    protected void onLoginError(int errorCode, String... args) {
        //默认弹出提示
        Toast.makeText(BaseLoginActivity.this, args[0], Toast.LENGTH_SHORT).show();
    }


    public void goMainPage(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        setMainIntentParams(intent);
        if (getIntent().hasExtra("EXTRA_ADS")) {
            intent.putExtra("EXTRA_ADS", getIntent().getSerializableExtra("EXTRA_ADS"));
        }
        startActivity(intent);
        // Finishing removes the login screen, so back from MainActivity does not return here.
        finish();
    }

    private void setMainIntentParams(Intent intent) {

        Bundle bundle = getIntent().getBundleExtra("BUNDLE_EXTRA");
        if (bundle != null)
            intent.putExtra("BUNDLE_EXTRA", bundle);

        Message message = getIntent().getParcelableExtra("MESSAGE_BEAN");
        if (message != null) {
            intent.putExtra("MESSAGE_BEAN", message);
            // CAN_OPEN is forwarded only together with a message and defaults to false.
            intent.putExtra("CAN_OPEN", getIntent().getBooleanExtra("CAN_OPEN", false));
        }
    }
}
