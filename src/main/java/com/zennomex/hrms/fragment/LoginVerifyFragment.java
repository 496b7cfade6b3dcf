/*
 * Shows a login re-check screen that prefills a masked saved account, takes a password and
 * verifies it against the login endpoint. A tap on the next button hides the keyboard and calls
 * verify, which fills a form template and hands it to verifyHmap. verifySrm instead first posts
 * JSON credentials to a second endpoint and passes the returned token into verifyHmap with another
 * template. When an access token comes back, the token and credentials are saved and the result
 * callback set through setResult is notified; other outcomes end in a toast. One lazily built
 * progress dialog, shared by both requests, shows while a request is in flight.
 */
package com.zennomex.hrms.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.zennomex.hrms.constants.Constants;
import com.zennomex.hrms.R;
import com.zennomex.hrms.activity.PatternLockActivity;
import com.zennomex.hrms.http.HttpInfoBean;
import com.zennomex.hrms.http.OkHttpClientManager;
import com.zennomex.hrms.utils.SharedPreferenceUtils;
import com.zennomex.hrms.utils.StringUtils;

import java.net.URLEncoder;
import java.util.Locale;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginVerifyFragment extends Fragment implements View.OnClickListener {
    private static final String TAG = "LoginVerifyFragment";
    private EditText etUsername;
    private EditText etPassword;
    /**
     * The saved account loaded in initView; this value, not the masked text shown in etUsername,
     * is what gets sent.
     */
    private String username;
    /**
     * Receives onLoginVerify after a successful check, so set it with setResult before a login can
     * succeed.
     */
    private PatternLockActivity.OnPatternResult result;
    private TextView btnNext;
    private ProgressDialog dialog;

    public LoginVerifyFragment() {
    }

    /**
     * Attaches an empty argument bundle; the fragment reads nothing from it.
     */
    public static LoginVerifyFragment newInstance() {
        Bundle args = new Bundle();
        LoginVerifyFragment fragment = new LoginVerifyFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.layout_login_verify, container, false);
        initView(root);
        return root;
    }

    private void initView(View v) {
        etUsername = ((EditText) v.findViewById(R.id.et_username));
        etPassword = ((EditText) v.findViewById(R.id.et_pwd));
        btnNext= (TextView) v.findViewById(R.id.btn_next);
        btnNext.setOnClickListener(this);

        username = SharedPreferenceUtils.getSavedLoginUserAcount();
        // Masks the four digits just before the last four, so 13812345678 is shown as 138****5678;
        // text with fewer than eight consecutive digits is shown unchanged.
        String showPhone = username.replaceAll("(.*)\\d{4}(\\d{4})", "$1****$2");
        etUsername.setText(showPhone);
        etPassword.requestFocus();

    }

    @Override
    public void onClick(View view) {
        String password = etPassword.getText().toString();
        // Only the empty string counts as missing; whitespace-only input still goes through to the
        // request.
        if (!"".equals(username)&&!"".equals(password)) {
            InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(btnNext.getWindowToken(), 0);
            verify(username, password);
        }else {
            Toast.makeText(getActivity(),"密码不能为空",Toast.LENGTH_SHORT).show();
        }
    }

   /**
    * Two-step login: posts JSON credentials, reads the token from the first element of rows, then
    * runs verifyHmap with that token in the username slot and the FORM_SRM_LOGIN template. The
    * dialog stays up across both requests and is closed on every failure branch here.
    */
   public void verifySrm(final String username, final String password){
       showDialog(true);
       JSONObject params = new JSONObject();
       try {
           params.put("userName",username);
           params.put("password",password);
       } catch (JSONException e) {
           e.printStackTrace();
       }
       Log.d(TAG, "loginSrm: userName=" + username);
       HttpInfoBean infoBean = new HttpInfoBean(Constants.URL_POST_SRM_LOGIN_GET_TOKEN, "POST", params.toString());
       OkHttpClientManager.postAsyn(infoBean, new OkHttpClientManager.ResultCallback<String>() {
           @Override
           public void onError(Call call, Exception e) {
               Toast.makeText(getContext(), "网络错误,请检查网络", Toast.LENGTH_SHORT).show();
               showDialog(false);
           }

           @Override
           public void onResponse(String response) {
               Log.d(TAG, "loginSrm.onResponse");

                   JSONObject res;
                   try {
                       res = new JSONObject(response);
                       // getBoolean throws if success is missing, which lands in the catch below
                       // like any other malformed body, including an empty rows array.
                       if (res.getBoolean("success")) {
                           JSONArray rows = res.getJSONArray("rows");
                           JSONObject resObject = rows.getJSONObject(0);
                           String token = resObject.getString("token");
                           if (!StringUtils.isEmpty(token)) {
                               verifyHmap(token,password,Constants.FORM_SRM_LOGIN);
                           } else {
                               LoginVerifyFragment.this.showDialog(false);
                               Toast.makeText(getContext(), "数据解析错误,请稍后再试", Toast.LENGTH_SHORT).show();
                           }
                       }else{
                           Toast.makeText(getContext(), "用户名或密码不正确", Toast.LENGTH_SHORT).show();
                           LoginVerifyFragment.this.showDialog(false);
                       }
                   } catch (JSONException e) {
                       e.printStackTrace();
                       LoginVerifyFragment.this.showDialog(false);
                       Toast.makeText(getContext(), "数据解析错误,请稍后再试", Toast.LENGTH_SHORT).show();
                   }



               }
       });
   }

    private void verify(String username,String password){
        // The template's two %s slots take the URL-encoded username and password, in that order.
        verifyHmap(username,password,"client_id=client&client_secret=secret&grant_type=password&username=%s&password=%s&loginType=validCode");
    }

    private void verifyHmap(final String username, final String password,String auth) {
        showDialog(true);
        // For example, username a b and password x&y become a+b and x%26y, so the form body stays
        // parseable.
        final String form = String.format(
                Locale.CHINESE,
                auth,
                URLEncoder.encode(username),
                URLEncoder.encode(password));
        HttpInfoBean bean = new HttpInfoBean(Constants.URL_LOGIN, "POST", form);
        OkHttpClientManager.postFormAsyn(bean, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Call call, Exception e) {
                showDialog(false);
                Toast.makeText(getContext(), "网络错误,请检查网络", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String response) {
                // Closes the dialog before parsing, so every outcome below leaves it hidden.
                showDialog(false);
                Log.d(TAG, "onResponse");
                try {
                    JSONObject obj = new JSONObject(response);
                    String token = obj.optString("access_token");
                                    if (!TextUtils.isEmpty(token)) {
                                        //成功,存储token
                                        SharedPreferenceUtils.putToken(obj.getString("access_token"));
                                       doNext(username,password);
                                        return;

                                    } else if (response.contains("10002")) {
                                        Toast.makeText(getContext(), "密码错误", Toast.LENGTH_SHORT).show();
                                        return;
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                                       }
                Toast.makeText(getContext(), "数据解析错误", Toast.LENGTH_SHORT).show();


            }
        });

    }

    /**
     * 登录成功,缓存用户名密码
     * @param username
     * @param password
     */
    private void doNext(String username,String password){
        // Credentials are cached before the callback fires; result must already be set, or this
        // call throws a NullPointerException.
        SharedPreferenceUtils.setUserPasswordForLock(username, password);
        result.onLoginVerify();
    }

    public void setResult(PatternLockActivity.OnPatternResult result) {
        this.result = result;
    }

    private void showDialog(boolean visible) {

        if (visible) {
            // ProgressDialog.show both builds and displays the dialog, so the isShowing check
            // below matters only on reuse.
            if (dialog == null)
                dialog = ProgressDialog.show(getActivity(), "", "验证中,请稍后...");
            if (!dialog.isShowing())
                dialog.show();
        } else {
            // Hiding dismisses the dialog but keeps the instance, so later requests reuse the same
            // dialog.
            if (dialog != null && dialog.isShowing())
                dialog.dismiss();
        }

    }

}
