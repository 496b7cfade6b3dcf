/*
 * Runs a multi-step login against the backend and reports each outcome through an ILoginListener.
 * Three entry points send credentials: loginRY, Login and loginSrm. loginSrm passes the token it
 * gets back into Login, and the other two hand the response to doLoginResponse, which caches
 * account data, checks for maintenance and then fetches global settings. If the settings raise no
 * root, phone-binding, device-change or double-check stop, getOtherLoginInfo starts three requests
 * in parallel: the device upload, battery single sign-on, and the RongIM token plus connect. Each
 * finished branch raises the shared finishNum counter, and logIn reports success only when all
 * four steps are counted, the device flag is "Y", and neither maintenance nor root blocking
 * applies.
 */
package com.zennomex.hrms.presenter;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.zennomex.hrms.constants.Constants;
import com.zennomex.hrms.R;
import com.zennomex.hrms.bean.DeviceInfoBean;
import com.zennomex.hrms.bean.GlobalInfoBiz;
import com.zennomex.hrms.bean.MaintainBeanBiz;
import com.zennomex.hrms.global.HrmsApplication;
import com.zennomex.hrms.http.HttpInfoBean;
import com.zennomex.hrms.http.OkHttpClientManager;
import com.zennomex.hrms.utils.DeviceUtil;
import com.zennomex.hrms.utils.EncrptionUtils;
import com.zennomex.hrms.utils.LogUtils;
import com.zennomex.hrms.utils.SharedPreferenceUtils;
import com.zennomex.hrms.utils.StringUtils;
import com.zennomex.hrms.utils.Utils;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

import java.net.URLEncoder;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Attempt state lives in fields shared by every callback; loginRY and Login reset finishNum,
 * isMaintain and rootForbiden before sending a new request.
 */
public class LoginPresenter {
    private static final String TAG = LoginPresenter.class.getName();
    /**
     * Result codes passed as the first argument of listener.loginError; some, like
     * CODE_BIND_PHONE, come with a token for the next step.
     */
    public static final int CODE_SERVER_ERROR = 0;
    public static final int CODE_INVALID_GRANT = 1;
    public static final int CODE_DOUBLE_CHECK = 2;
    public static final int CODE_MAINTAIN = 3;
    public static final int CODE_DEVICE_Y = 4;//正确
    public static final int CODE_DEVICE_O = 5;//在其他设备上
    public static final int CODE_DEVICE_N = 6;//设备禁止
    public static final int CODE_DEVICE_E = 7;//已注销
    public static final int CODE_BIND_PHONE = 8;//绑定手机号
    public static final int CODE_DEVICE_CHANGE = 9;//换机认证
    public static final int CODE_NO_ACCOUNT = 10;//账号不存在
    public static final int CODE_UNSIGNUP = 11;//账号未注册
    public static final int CODE_UNKNOW = -1;
    private String username;
    private String password;
    /**
     * Sent URL-encoded as the third form field; the value "validCode" also makes doLoginResponse
     * save the returned mobile as the last used mobile.
     */
    private String loginType;//验证码 | null
    /**
     * Number of completion steps logIn waits for: getOtherLoginInfo itself, the device upload,
     * battery sign-on and the IM step.
     */
    private final int targetNum = 4;
    /**
     * Raised once per finished step, e.g. 1 after getOtherLoginInfo, then 2, 3 and 4 as the device
     * upload, battery sign-on and IM connect finish in any order.
     */
    private int finishNum = 0;
    /**
     * Access token from the login response; sent with the maintenance, settings and device
     * requests before getOtherLoginInfo writes it to preferences.
     */
    private String token;
    private ILoginListener listener;
    private GlobalInfoBiz globalInfoBiz;
    /**
     * Set by getSetInfo and getMaintainInfo; either flag being true keeps logIn from reporting
     * success even when all steps are counted.
     */
    private boolean rootForbiden = false;
    private boolean isMaintain = false;
    /**
     * Username given to loginSrm, kept because Login is then called with the SRM token in place of
     * the username.
     */
    public String srmUsername;
    /**
     * Set by switchDeviceFlag from the server's device flag; only "Y" lets logIn succeed.
     */
    private  String loginFlag="";

    /**
     * The GlobalInfoBiz instance is created once and refilled by each getSetInfo response.
     */
    public LoginPresenter(ILoginListener listener) {
        this.listener = listener;
        globalInfoBiz = new GlobalInfoBiz();
    }
    /**
     * Posts the credentials as a form; the raw response is stored as login extra data before
     * doLoginResponse parses it, so it is kept even when parsing fails.
     */
    public void loginRY(String username,String password){
        finishNum=0;
        isMaintain=false;
        rootForbiden=false;
        this.username=username;
        this.password=password;
        // Values go into the form template as given, without the URL encoding that Login applies.
        String loginForm=String.format(Constants.FORM_RY_LOGIN,
                username, password);

        Log.d(TAG, "loginRY.onRequest: phone="+username);
        HttpInfoBean infoBean=new HttpInfoBean(Constants.URL_RY_LOGIN,"POST",loginForm);
        OkHttpClientManager.postFormAsyn(infoBean, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Call call, Exception e) {

                // Any transport failure is reported as a network problem, without the connectivity
                // check Login performs.
                listener.loginError(CODE_SERVER_ERROR,Utils.getString(R.string.check_nerwork_status));
            }

            @Override
            public void onResponse(String response) {

                Log.d(TAG, "loginRY.onResponse: "+response);
                SharedPreferenceUtils.setLoginExtra(response);
                doLoginResponse(response);
            }
        });

    }
    /**
     * Resets attempt state and posts a URL-encoded form; like loginRY, it stores the raw response
     * before handing it to doLoginResponse.
     */
    public void Login(String username, String password, String loginType) {
        finishNum=0;
        isMaintain=false;
        rootForbiden=false;
        this.username=username;
        this.password=password;
        this.loginType=loginType;
        // Each value is URL-encoded, so none may be null; loginSrm passes an empty string when
        // loginType is null.
        String loginForm=String.format(Constants.FORM_LOGIN, URLEncoder.encode(username),URLEncoder.encode(password),URLEncoder.encode(loginType));
        HttpInfoBean httpInfoBean=new HttpInfoBean(Constants.URL_LOGIN,"POST",loginForm);
        Log.d(TAG, "Login: username="+username);
        OkHttpClientManager.postFormAsyn(httpInfoBean, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Call call, Exception e) {
                e.printStackTrace();
                // Connectivity is checked after the failure to tell a missing network apart from
                // an unreachable server.
                if (!isNetworkAvailable(HrmsApplication.getContext())) {
                    listener.loginError(CODE_SERVER_ERROR,Utils.getString(R.string.check_nerwork_status));
                } else {
                    listener.loginError(CODE_SERVER_ERROR,"服务器无法访问");
                }
            }

            @Override
            public void onResponse(String response) {
                SharedPreferenceUtils.setLoginExtra(response);
                doLoginResponse(response);
            }
        });
    }
    /**
     * Exchanges SRM credentials for a token, then either sends the caller to phone binding or
     * continues with Login; Login, not this method, resets the attempt state.
     */
    public void loginSrm(String username,String password){
        JSONObject params=new JSONObject();
        try {
            params.put("userName",username);
            params.put("password",password);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d(TAG, "loginSrm: userName="+username);
        HttpInfoBean infoBean=new HttpInfoBean(Constants.URL_POST_SRM_LOGIN_GET_TOKEN,"POST",params.toString());
        OkHttpClientManager.postAsyn(infoBean, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Call call, Exception e) {
                listener.loginError(CODE_SERVER_ERROR,Utils.getString(R.string.check_nerwork_status));
            }

            @Override
            public void onResponse(String response) {
                Log.d(TAG, "loginSrm.onResponse: "+response);
                try {
                    JSONObject res = new JSONObject(response);
                    if (res.getBoolean("success")) {
                        // Only the first row is read; a missing or empty rows array throws and
                        // ends in the parse-error branch.
                        JSONObject r = res.getJSONArray("rows").getJSONObject(0);
                        String status = r.getString("status");
                        final String token = r.getString("token");
                        // Status "1" is checked before the token, so the token goes to phone
                        // binding even when present; with another status and an empty token the
                        // method returns without calling the listener.
                        if ("1".equals(status)) {  //1需要绑定手机号,2或其他账号可用
                            listener.loginError(CODE_BIND_PHONE, token);
                        } else if (!StringUtils.isEmpty(token)) {
                            //OA登录
                            srmUsername=username;
                            // The SRM token stands in for the username, and the original password
                            // is reused.
                            Login(token, password, loginType == null ? "" : loginType);
                        }
                    } else {
                        // The server's message is shown when present, otherwise a generic
                        // login-error text.
                        String msg = res.optString("message", "登录异常");
                        listener.loginError(CODE_SERVER_ERROR,  msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    listener.loginError(CODE_SERVER_ERROR, "数据解析错误,请稍后再试");
                }

            }
        });
    }
    /**
     * Classifies the response by substring before any parsing: empty, invalid_grant, unauthorized,
     * or a token payload, checked in that order.
     */
    private void doLoginResponse(String r) {
        Log.d(TAG, "doLoginResponse: "+r);
        if (StringUtils.isEmpty(r)) {
            listener.loginError(CODE_SERVER_ERROR, Utils.getString(R.string.try_latter));
        } else if (r.contains("\"error\":\"invalid_grant\"")) {

            // Reported with CODE_SERVER_ERROR and the server's own error_description.
            try {
                JSONObject object = new JSONObject(r);
                String errorDescription = object.getString("error_description");
                listener.loginError(CODE_SERVER_ERROR, errorDescription);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }else if (r.contains("\"error\":\"unauthorized\"")) {

            try {
                JSONObject object = new JSONObject(r);
                String errorDescription = object.getString("error_description");
                if(!TextUtils.isEmpty(errorDescription)){
                    // Unauthorized responses map to CODE_INVALID_GRANT only when a description
                    // exists; an empty one becomes CODE_UNKNOW.
                    listener.loginError(CODE_INVALID_GRANT, errorDescription);
                }else{
                    listener.loginError(CODE_UNKNOW, Utils.getString(R.string.unknown_error));
                }

            } catch (JSONException e) {
                listener.loginError(CODE_SERVER_ERROR, Utils.getString(R.string.try_latter)+"!");
            }
        } else {

            try {
                JSONObject object = new JSONObject(r);

                // getString throws when access_token is absent, which lands in the catch below and
                // reports a try-later error.
                token = object.getString("access_token");
                String userId=object.optString("userId");
                String watermarkText=object.optString("watermarkText","");
                String mobile=object.optString("mobile","");
                String tmsUserId=object.optString("tmsUserId","");
                // extattr is itself JSON text; it defaults to "{}", so a missing field yields an
                // empty userRole.
                String extattr=object.optString("extattr","{}");
                String userRole=new JSONObject(extattr).optString("userRole","");
                if (!StringUtils.isEmpty(token)) {
                    if(!StringUtils.isEmpty(userId)) {
                        SharedPreferenceUtils.setUserID(userId);
                    }
                    SharedPreferenceUtils.setCompanyName("");
                    // Saves account and password but blanks the stored token; preferences get the
                    // token only when getOtherLoginInfo runs after all checks pass.
                    saveUserInfor(username, password, token);
                    // Only a verification-code login records the returned mobile as the last used
                    // one.
                    if("validCode".equals(loginType)){
                        SharedPreferenceUtils.setLastMobile(mobile);
                    }
                    SharedPreferenceUtils.setUserLoginAcount(username);
                    SharedPreferenceUtils.setMobile(mobile);
                    SharedPreferenceUtils.setTmsUserId(tmsUserId);
                    SharedPreferenceUtils.setExtattr(userRole);

                    // Starts the maintenance check, which leads to getSetInfo; the compression
                    // lookup below runs alongside it.
                    getMaintainInfo();

                    getUserIsCompressImage(username);
                    // A stored 0 means unset, so 50 is written now; the compression response may
                    // later replace it with 50 or 80.
                    if (SharedPreferenceUtils.getCompressibility()==0){
                        SharedPreferenceUtils.setCompressibility(50);//默认
                    }
                } else {
                    listener.loginError(CODE_SERVER_ERROR, Utils.getString(R.string.try_latter)+"!");
                }
            } catch (JSONException e) {
                e.printStackTrace();
                listener.loginError(CODE_SERVER_ERROR, Utils.getString(R.string.try_latter)+"!");
            }
        }
    }

    /**
     * 获得是否在维护
     */
    private void getMaintainInfo() {
        // Uses the access token still held only in the field, since preferences hold an empty
        // token at this stage.
        HttpInfoBean httpInfoBean = new HttpInfoBean(Constants.URL_GET_MAINTAIN_INFO, "GET", token, "");
        OkHttpClientManager.getAsyn(httpInfoBean, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Call call, Exception e) {
                listener.loginError(CODE_SERVER_ERROR, Utils.getString(R.string.check_nerwork_status));
                // finishNum is still 0 at this point, so this logIn call only logs the counter.
                logIn();
            }

            @Override
            public void onResponse(String r) {
                MaintainBeanBiz maintainBeanBiz = new MaintainBeanBiz();
                // isMaintain set here also blocks logIn later; a maintaining server yields
                // CODE_MAINTAIN with the raw response as an extra argument.
                isMaintain = maintainBeanBiz.pareJson(r).isMaintaining();
                if (isMaintain) {
                    listener.loginError(LoginPresenter.CODE_MAINTAIN, Utils.getString(R.string.maintaining),r);
                } else {
                    //拉取全局配置信息
                    getSetInfo();
                }
            }
        });
    }

    /**
     * 保存用户信息
     */
    private static void saveUserInfor(String acount, String password, String token) {
        SharedPreferenceUtils.putToken("");
        SharedPreferenceUtils.saveUserAcount("" + acount);
        SharedPreferenceUtils.saveUserPass("" + password);
        // The user name is blanked here and rewritten from the settings response by cacheUserInfo
        // or clearUserInfo.
        SharedPreferenceUtils.saveUserName("");
    }

    /**
     * Posts the device IMEI with the access token, applies the returned global settings, and then
     * decides whether the login may proceed.
     */
    private void getSetInfo() {
        JSONObject object = new JSONObject();
        try {
            object.put("ime", DeviceUtil.getDeviceImei());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpInfoBean httpInfoBean = new HttpInfoBean(Constants.URL_APP_OPTION, "POST", token, object.toString());
        Log.d(TAG, "getSetInfo: " + httpInfoBean.toString());
        OkHttpClientManager.postAsyn(httpInfoBean, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Call call, Exception e) {
                listener.loginError(CODE_SERVER_ERROR, Utils.getString(R.string.get_setInfo_error));
            }

            @Override
            public void onResponse(String result) {
                LogUtils.e("LoginPresenter-getInfo", result);
                try {
                    globalInfoBiz.getGlobalSetInfos(result);
                    // A response without user info clears the cached name, avatar and account
                    // number, so values from an earlier user do not remain.
                    if (globalInfoBiz.getUserInfo() != null) {
                        cacheUserInfo(globalInfoBiz);
                    } else {
                        clearUserInfo();
                    }
                    SharedPreferenceUtils.setForbidScreenShoot(globalInfoBiz.isForbiddenShootScreen());
                    SharedPreferenceUtils.setWarterMark(globalInfoBiz.isWaterMark());
                    //检测root不通过
                    if (globalInfoBiz.isRootForbiden() && Utils.isRoot()) {
                        Toast.makeText(Utils.getContext(), Utils.getString(R.string.root_tip), Toast.LENGTH_SHORT).show();
                        SharedPreferenceUtils.putToken("");
                        rootForbiden = true;
                    } else {
                        rootForbiden = false;
                        // Branch order decides the outcome: with bindMobile true, no mobile and
                        // doubleCheck true, the result is CODE_BIND_PHONE, not CODE_DOUBLE_CHECK;
                        // device change is checked only when double check is off.
                        if(globalInfoBiz.isBindMobile()==true&&StringUtils.isEmpty(globalInfoBiz.getUserMobile())){//未绑定手机号
                            listener.loginError(CODE_BIND_PHONE,token);
                        }else if (globalInfoBiz.isDoubleCheck() == false && globalInfoBiz.isBindMobile() == true
                                && globalInfoBiz.isDeviceChange() == true) {
                            listener.loginError(CODE_DEVICE_CHANGE, globalInfoBiz.getUserMobile(), token);
                        } else if (globalInfoBiz.isBindMobile() == true && globalInfoBiz.isDoubleCheck() == true) {
                            listener.loginError(CODE_DOUBLE_CHECK, globalInfoBiz.getUserMobile(), token);
                        }else{
                            // All settings checks passed, so the final parallel steps start.
                            getOtherLoginInfo(token);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any exception while parsing or applying the settings, including one thrown
                    // by a listener call above, is reported as a settings error.
                    listener.loginError(CODE_SERVER_ERROR, Utils.getString(R.string.get_setInfo_error));
                }
            }
        });
    }

    /**
     * Dereferences getUserInfo without a check; getSetInfo calls this only after confirming it is
     * non-null.
     */
    private void cacheUserInfo(GlobalInfoBiz bean) {
        SharedPreferenceUtils.saveUserName(bean.getUserInfo().getEmpName());
        SharedPreferenceUtils.saveUserAvatar(bean.getUserInfo().getAvatar());
        SharedPreferenceUtils.setAccountNumber(bean.getAccountNumber());
    }

    private void clearUserInfo() {
        SharedPreferenceUtils.saveUserName("");
        SharedPreferenceUtils.saveUserAvatar("");
        SharedPreferenceUtils.setAccountNumber("");
    }
    /**
     * Public and taking the token as an argument, so it can also run from outside once a listener
     * that received a token continues the login. It counts as the first of the four steps but does
     * not reset finishNum; only loginRY and Login do.
     */
    public void getOtherLoginInfo(String token) {
        this.token = token;
        // Written before getRYToken runs, because that method reads the token back from
        // preferences rather than from the field.
        SharedPreferenceUtils.putToken(token);
        finishNum++;//完成第1点
        //上传设备信息
        uploadDeviceInfo();
        //电池中心singleApi
        batterySingleLogin();
        // The three requests run concurrently and their callbacks may finish in any order; each
        // completion calls logIn, except the device upload, which does so only through a "Y" flag.
        getRYToken();
    }

    private void getRYToken() {
        try {
            JSONObject object = new JSONObject();
            // empNo is the account that saveUserInfor saved during this login.
            object.put("empNo", SharedPreferenceUtils.getSavedUserAcount());
            object.put("appCode", "RONGCLOUD");
            HttpInfoBean httpInfoBean = new HttpInfoBean(Constants.URL_GET_THIRD_TOKEN, "POST", SharedPreferenceUtils.getToken(), object.toString());
            OkHttpClientManager.postAsyn(httpInfoBean, new OkHttpClientManager.ResultCallback<String>() {
                @Override
                public void onError(Call call, Exception e) {
                    // A failed token request still counts the IM step, so the login can finish
                    // without messaging.
                    finishNum++;
                    listener.loginError(CODE_SERVER_ERROR, Utils.getString(R.string.check_nerwork_status));
                    logIn();
                }

                @Override
                public void onResponse(String r) {
                    doRYResponse(r);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
            listener.loginError(CODE_UNKNOW, Utils.getString(R.string.unknown_error));
        }
    }

    private void doRYResponse(String r) {
        try {
            JSONObject object = new JSONObject(r);
            // A missing rows key or an empty array throws, and the catch below still counts the IM
            // step.
            JSONArray jsonArray = object.getJSONArray("rows");
            if (jsonArray != null) {
                JSONObject obj = jsonArray.getJSONObject(0);
                final String token = obj.getString("token");
                if (!StringUtils.isEmpty(token)) {
                    //连接融云
                    SharedPreferenceUtils.putRongYunToken(token);
                    imConnect(token);
                }
            }
        } catch (JSONException e) {
            finishNum++;
            logIn();
            e.printStackTrace();
        }
    }

    /**
     * Every connect outcome, including an incorrect token, ends the IM step the same way, so an IM
     * failure does not block login.
     */
    private void imConnect(String rongToken) {
        RongIM.connect(rongToken, new RongIMClient.ConnectCallback() {
            @Override
            public void onTokenIncorrect() {
                onIMConnectFinished();
            }

            @Override
            public void onSuccess(String s) {
                onIMConnectFinished();
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                onIMConnectFinished();
            }
        });
    }

    private void onIMConnectFinished() {
        // The counter update and the logIn check are posted to the UI thread.
        Utils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                finishNum++;//完成第3点
                logIn();
            }
        });
    }
    /**
     * Collects device and app details and posts them with the access token; the server's reply
     * carries the device flag that gates success.
     */
    private void uploadDeviceInfo() {
        String deviceBrand = DeviceUtil.getDeviceBrand();
        String deviceType = DeviceUtil.getDeviceType();
        String deviceOs = "android";
        String deviceOsVersion = DeviceUtil.getDeviceOsVersion();
        String clientVersion = DeviceUtil.getAppVersion();
        String deviceImei = DeviceUtil.getDeviceImei();
        int height = DeviceUtil.getWindowHeight();
        int width = DeviceUtil.getDeviceWidth();
        String dpi = DeviceUtil.getDeviceDpi();

        JSONObject params = new JSONObject();
        try {
            params.put("deviceBrand", deviceBrand);
            params.put("deviceType", deviceType);
            params.put("operationSystem", deviceOs);
            params.put("operationSystemVersion", deviceOsVersion);
            // Version and size values are sent as strings.
            params.put("clientVersion", "" + clientVersion);
            params.put("ime", deviceImei);
            params.put("width", "" + width);
            params.put("height", "" + height);
            params.put("pixelRatio", "" + dpi);

            HttpInfoBean httpInfoBean = new HttpInfoBean(Constants.URL_DEVICE_INFO_COLLECT, "POST", token, params.toString());
            OkHttpClientManager.postAsyn(httpInfoBean, new OkHttpClientManager.ResultCallback<String>() {
                @Override
                public void onError(Call call, Exception e) {
                    // A failed upload reports a network error and does not advance finishNum, so
                    // this attempt cannot reach the target count.
                    listener.loginError(CODE_SERVER_ERROR, Utils.getString(R.string.check_nerwork_status));
                }

                @Override
                public void onResponse(String r) {
                    // Counted before parsing, so a malformed body still counts the step but ends
                    // with an update-data error.
                    finishNum++;//完成第2点
                    try {
                        JsonParser parser = new JsonParser();
                        JsonObject jsonObject = parser.parse(r).getAsJsonObject();
                        JsonArray array = jsonObject.getAsJsonArray("rows");
                        Gson gson = new Gson();
                        JsonElement element = array.get(0);
                        // The device flag from the first row decides whether the login continues.
                        DeviceInfoBean deviceInfoBean=gson.fromJson(element, new TypeToken<DeviceInfoBean>() {}.getType());
                        //处理设备flag
                        switchDeviceFlag(deviceInfoBean.getDeviceFlag());
                    } catch (Exception e1) {
                        listener.loginError(CODE_SERVER_ERROR, Utils.getString(R.string.update_data_error));
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
            listener.loginError(CODE_UNKNOW, Utils.getString(R.string.unknown_error)+"2");
        }
    }

    /**
     * "Y" continues to logIn; "O", "N" and "E" report other-device, forbidden and erased states; a
     * null, empty or other value changes nothing.
     */
    private void switchDeviceFlag(String flag){
		if (!StringUtils.isEmpty(flag) && flag.equals("Y")) {
            loginFlag="Y";
			logIn();
		} else if (!StringUtils.isEmpty(flag) && flag.equals("O")) {
		    loginFlag="0";
			listener.loginError(CODE_DEVICE_O, Utils.getString(R.string.device_off));
		} else if (!StringUtils.isEmpty(flag) && flag.equals("N")) {
		    loginFlag="N";
			listener.loginError(CODE_DEVICE_N, Utils.getString(R.string.device_forbid));
		} else if (!StringUtils.isEmpty(flag) && flag.equals("E")) {
		    loginFlag="E";
			listener.loginError(CODE_DEVICE_E, Utils.getString(R.string.device_earse));
		}
	}
    /**
     * Success needs the counter to equal targetNum plus a "Y" flag, no root block and no
     * maintenance. For example, with flag "Y" at count 2, the battery and IM callbacks raise it to
     * 4, and whichever finishes last reports success.
     */
    private void logIn() {
        LogUtils.e(TAG, finishNum + "-" + targetNum);
        if (finishNum == targetNum && "Y".equals(loginFlag)&& !rootForbiden && !isMaintain) {
            listener.loginSuccess();
        }
    }

    /**
     * 电池单点登录
     */
    private void batterySingleLogin() {
        JSONObject object=new JSONObject();
        try {
            object.put("username",username);
            // The password is AES-encrypted with EncrptionUtils and a fixed key before sending.
            object.put("password", EncrptionUtils.doAesEncryptString(password,"YOUR_AES_KEY_16B"));
            object.put("system","ACME");
            object.put("platform","android");
            // deviceCode joins a system prefix, the username and the IMEI with no separator.
            object.put("deviceCode",String.format("%s%s%s","ACME",username,DeviceUtil.getDeviceImei()));
            object.put("appVersion",DeviceUtil.getAppVersion());
            HttpInfoBean httpInfoBean = new HttpInfoBean(Constants.URL_POST_BATTERY_SINGLE_LOGIN,"POST",token,object.toString());
            OkHttpClientManager.postAsyn(httpInfoBean, new OkHttpClientManager.ResultCallback<String>() {
                @Override
                public void onError(Call call, Exception e) {
                    // Failure and success both count the step, so battery sign-on does not block
                    // login; only a successful response is stored.
                    finishNum++;
                    logIn();
                }

                @Override
                public void onResponse(String r) {
                    LogUtils.e(TAG,r);
                    SharedPreferenceUtils.setBatterySingleExtra(r);
                    finishNum++;
                    logIn();
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * 是否允许压缩图片
     */
    private void getUserIsCompressImage(String username){
        // The username is appended unencoded as the phone query value; the request runs alongside
        // the maintenance check, and its result is optional.
        HttpInfoBean httpInfoBean = new HttpInfoBean("api/ryUser/selectIsCompressImage?phone="+username, "POST", token, new JSONObject().toString());
        OkHttpClientManager.postAsyn(httpInfoBean, new OkHttpClientManager.ResultCallback<String>() {
            // Network errors and unparsable replies are ignored, leaving the compressibility that
            // doLoginResponse set.
            @Override
            public void onError(Call call, Exception e) {

            }

            @Override
            public void onResponse(String s) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    // A missing flag counts as true; true gives compressibility 50, false gives
                    // 80.
                    boolean isCompressImage = jsonObject.optBoolean("isCompressImage", true);
                    SharedPreferenceUtils.setImageCompress(isCompressImage);
                    SharedPreferenceUtils.setCompressibility(isCompressImage ? 50 : 80);
                } catch (JSONException e) {
                }
            }
        });
    }
    /**
     * Returns true if any network reported by ConnectivityManager is CONNECTED; a null manager, or
     * a null or empty list, gives false.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivity = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity != null) {
            NetworkInfo[] info = connectivity.getAllNetworkInfo();
            if (info != null && info.length > 0) {
                for (int i = 0; i < info.length; i++) {
                    if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
}
