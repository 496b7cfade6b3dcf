/*
 * Password gate for a secret group chat, opened with a MessageBean. On OK it sends the group id
 * and the AES-encrypted password to the check-password endpoint. On success it stores the server
 * timestamp and the password, then opens the group conversation with the password in the extras
 * and finishes. readIntent runs in onCreate before any click, and check depends on it because it
 * reads messageBean. A progress dialog covers the request and is hidden in both callbacks; the
 * ImmersionBar from onCreate is released in onDestroy.
 */
package com.zennomex.hrms.im.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.gyf.barlibrary.ImmersionBar;
import com.zennomex.hrms.BuildConfig;
import com.zennomex.hrms.R;
import com.zennomex.hrms.activity.ConversationActivity;
import com.zennomex.hrms.base.BaseSwipeActivity;
import com.zennomex.hrms.bean.MessageBean;
import com.zennomex.hrms.constants.Constants;
import com.zennomex.hrms.http.HttpInfoBean;
import com.zennomex.hrms.http.OkHttpClientManager;
import com.zennomex.hrms.utils.AesUtil;
import com.zennomex.hrms.utils.SharedPreferenceUtils;
import com.zennomex.hrms.utils.StringUtils;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class EnterSecretHomeActivity extends BaseSwipeActivity {
    @BindView(R.id.edt_password)
    EditText edtPassword;

    /**
     * Parcelable extra read in readIntent. Its messageId serves as the group id in the request and
     * the conversation; its title becomes the conversation title.
     */
    private MessageBean messageBean;

    private ProgressDialog progressDialog;

    private ImmersionBar immersionBar;

    /**
     * Puts the "message" extra that readIntent expects. Without it messageBean is null, check
     * throws inside its own try, the outer catch absorbs it, and OK does nothing.
     */
    public static void startActivity(Context context, MessageBean message) {
        Intent intent = new Intent(context, EnterSecretHomeActivity.class);
        intent.putExtra("message", message);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Block screenshots and screen recording of this screen
        if (BuildConfig.ENVIRONMENT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }

        setContentView(R.layout.activity_im_enter_secret_home);
        ButterKnife.bind(this);

        // Resizes the layout for the keyboard and asks for the keyboard to be shown when the
        // window gains focus, so the password field is ready for input.
        immersionBar = ImmersionBar.with(this)
            .statusBarView(R.id.view_statusbar)
            .keyboardEnable(true, WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        immersionBar.init();

        readIntent(getIntent());
    }

    private void readIntent(Intent intent){
        messageBean = intent.getParcelableExtra("message");
    }

    @OnClick(R.id.btn_ok)
    public void onOKClick(){
        // When StringUtils.isEmpty reports the field empty, no request is made.
        if (!StringUtils.isEmpty(edtPassword.getText().toString())){
            check(edtPassword.getText().toString());
        }
    }

    private void check(final String password){
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("groupId",messageBean.getMessageId());
            // The request carries only the encrypted password; the plain value stays in the
            // closure and is stored after a success.
            jsonObject.put("password", AesUtil.encrypt(password,"AES_KEY_16_BYTES"));
            HttpInfoBean httpInfoBean = new HttpInfoBean(Constants.URL_POST_IM_CHECK_PASSWORD, "POST", SharedPreferenceUtils.getToken(), jsonObject.toString());
            // The dialog appears only after the body is built, so a JSON or encryption failure
            // caught below leaves no dialog on screen.
            showProgressDialog(true);

            OkHttpClientManager.postAsyn(httpInfoBean, new OkHttpClientManager.ResultCallback<String>() {
                @Override
                public void onError(Call request, Exception e) {
                    showProgressDialog(false);
                    Toast.makeText(getApplicationContext(), "网络出现错误，请您稍后再试！", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onResponse(String response) {
                    showProgressDialog(false);
                    try {
                        JSONObject object = new JSONObject(response);
                        // The reply must have a boolean success, plus timeStamp when true or
                        // message when false. A missing key throws JSONException, which falls to
                        // the generic failure toast.
                        if (object.getBoolean("success")){
                            long time = object.getLong("timeStamp");
                            // Both values are keyed by the group id and are written before the
                            // conversation opens.
                            SharedPreferenceUtils.setLastEnterSecretTime(messageBean.getMessageId(),String.valueOf(time));
                            SharedPreferenceUtils.setSecretGroupPassword(messageBean.getMessageId(), password);
                            Bundle bundle = new Bundle();
                            // The conversation receives TYPE set to TYPE_SECRET_HOME and the plain
                            // password under TXT_MSG_SECRET_KEY.
                            bundle.putInt("TYPE", ConversationActivity.TYPE_SECRET_HOME);
                            bundle.putString("TXT_MSG_SECRET_KEY", password);
                            RongIM.getInstance().startConversation(EnterSecretHomeActivity.this, Conversation.ConversationType.GROUP, messageBean.getMessageId(), messageBean.getTitle(), bundle);
                            // Finishing removes this gate from the back stack, so leaving the
                            // conversation does not return here.
                            finish();
                        }else{
                            Toast.makeText(getApplicationContext(), object.getString("message"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(getApplicationContext(), "验证失败", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @OnClick(R.id.img_back)
    public void onBackClick(){
        super.onBackPressed();
    }

    /**
     * Creates the dialog on the first show and reuses it after that; a hide before any show does
     * nothing. Example: show, hide, show calls ProgressDialog.show, then dismiss, then
     * progressDialog.show on the same dialog.
     */
    public void showProgressDialog(boolean isShow) {
        if (progressDialog == null && isShow) {
            progressDialog = ProgressDialog.show(this, null, "验证中...");
        } else if (isShow) {
            progressDialog.show();
        } else if (!isShow && progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (immersionBar != null) {
            immersionBar.destroy();
        }
    }
}
