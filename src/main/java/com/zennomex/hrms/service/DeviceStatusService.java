/*
 * Polls the server about this device and acts on the reply. Each start command re-arms a daemon
 * Timer whose task sends the device's brand, model, OS version, app version, IMEI and screen
 * metrics to the device-info endpoint. The deviceFlag of the first reply row then selects one of
 * three actions: log out, disable the device (also a logout), or wipe application data. Logout and
 * wipe both sign out of RongIM and, only while the app is in the foreground, restart the UI at
 * LoginActivity or SplashActivity with a cleared task. onDestroy cancels the timer, so polling
 * lasts only as long as the service.
 */
package com.zennomex.hrms.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.zennomex.hrms.constants.Constants;
import com.zennomex.hrms.activity.LoginActivity;
import com.zennomex.hrms.activity.SplashActivity;
import com.zennomex.hrms.bean.DeviceInfoBean;
import com.zennomex.hrms.http.HttpInfoBean;
import com.zennomex.hrms.http.OkHttpClientManager;
import com.zennomex.hrms.utils.DataCleanManager;
import com.zennomex.hrms.utils.DeviceUtil;
import com.zennomex.hrms.utils.LogUtils;
import com.zennomex.hrms.utils.SharedPreferenceUtils;
import com.zennomex.hrms.utils.StringUtils;
import com.zennomex.hrms.utils.Utils;

import io.rong.imkit.RongIM;

import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceStatusService extends Service {


    /**
     * Replaced on every start command, and any previous timer is cancelled first, so repeated
     * starts never leave two polling timers running.
     */
    private Timer timer;
    private TimerTask timerTask;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        //定时请求
        if (timer != null) timer.cancel();
        // The true argument runs the timer's task on a daemon thread.
        timer = new Timer(true);

        timerTask = new TimerTask() {
            @Override
            public void run() {
                request();
            }
        };

        // First request after 10 s (1000 * 10 = 10,000 ms), then every 10 min (1000 * 60 * 10 =
        // 600,000 ms); Timer.schedule measures each delay from the end of the previous run.
        timer.schedule(timerTask, 1000 * 10, 1000 * 60 * 10);

        return super.onStartCommand(intent, flags, startId);
    }

    //请求接口获取当前用户的设备状态
    private void request() {
        // Device details are collected again on every tick. Width, height, client version and
        // pixel ratio are sent as strings by concatenating them with "".
        String deviceBrand = DeviceUtil.getDeviceBrand();
        String deviceType = DeviceUtil.getDeviceType();
        String operationSystem = "android";
        String operationSystemVersion = DeviceUtil.getDeviceOsVersion();
        String clientVersion = DeviceUtil.getAppVersion();
        String ime = DeviceUtil.getDeviceImei();
        int height = DeviceUtil.getWindowHeight();
        int width = DeviceUtil.getDeviceWidth();
        String pixelRatio = DeviceUtil.getDeviceDpi();


        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("deviceBrand", deviceBrand);
            jsonObject.put("deviceType", deviceType);
            jsonObject.put("operationSystem", operationSystem);
            jsonObject.put("operationSystemVersion", operationSystemVersion);
            jsonObject.put("clientVersion", "" + clientVersion);
            jsonObject.put("ime", ime);
            jsonObject.put("width", "" + width);
            jsonObject.put("height", "" + height);
            jsonObject.put("pixelRatio", "" + pixelRatio);

            // The JSON text built above is the POST body, and the saved token authenticates the
            // request.
            HttpInfoBean httpInfoBean = new HttpInfoBean(Constants.URL_DEVICE_INFO_COLLECT, "POST", SharedPreferenceUtils.getToken(), jsonObject.toString());

            OkHttpClientManager.postAsyn(httpInfoBean, new OkHttpClientManager.ResultCallback<String>() {


                @Override
                public void onError(Call call, Exception e) {
                }

                @Override
                public void onResponse(String response) {
                    try {
                        // Only rows[0] is read. An empty rows array, a non-JSON reply or a missing
                        // field throws into the catch below, so no flag action runs.
                        JsonElement data = new JsonParser().parse(response).getAsJsonObject()
                                .getAsJsonArray("rows").get(0);
                        DeviceInfoBean deviceInfoBean = new Gson().fromJson(data, new TypeToken<DeviceInfoBean>() {
                        }.getType());
                        switchDeviceFlag(deviceInfoBean.getDeviceFlag());
                    } catch (Exception e) {
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //设备标记状态切换
    private void switchDeviceFlag(String deviceFlag) {
        // Flags are matched exactly and case-sensitively: "O" logs out, "N" disables the device,
        // and "E" wipes data. Any other value is only logged.
        LogUtils.e("FLAG", deviceFlag + "---");
        if (!StringUtils.isEmpty(deviceFlag) && deviceFlag.equals("O")) { //退出登录
            logOff();
        } else if (!StringUtils.isEmpty(deviceFlag) && deviceFlag.equals("N")) { //禁用设备
            forbidden();
        } else if (!StringUtils.isEmpty(deviceFlag) && deviceFlag.equals("E")) { //擦除设备信息
            erase();
        }
    }

    //退出登录
    private void logOff() {
        // logOff and forbidden differ only in their toast text; both end in logOut.
        Toast.makeText(getApplicationContext(), "请重新登录", Toast.LENGTH_SHORT).show();
        logOut();
    }

    //禁用设备
    private void forbidden() {
        Toast.makeText(getApplicationContext(), "该设备已被禁用", Toast.LENGTH_SHORT).show();
        logOut();
    }

    //擦除设备信息
    private void erase() {
        Toast.makeText(getApplicationContext(), "该设备信息已被擦除", Toast.LENGTH_SHORT).show();

        // Application data is wiped first, then RongIM is signed out. Unlike logOut, this path
        // makes no token or password call itself and restarts at SplashActivity.
        DataCleanManager.cleanApplicationData(getApplicationContext());
        Intent intent = new Intent();
        RongIM.getInstance().logout();
        // Navigation happens only in the foreground; in the background the data is still wiped but
        // no screen opens.
        if (!Utils.isApplicationBroughtToBackground(Utils.getContext())) {
            intent.setClass(Utils.getContext(), SplashActivity.class);
            // NEW_TASK is required to start an activity from a Service context, and CLEAR_TASK
            // with it drops the existing back stack so earlier screens cannot be returned to.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }

    //退出登录
    private void logOut() {
        // Credentials are cleared before navigating, so later polls and the login screen find no
        // stored token or password.
        SharedPreferenceUtils.clearToken();
        SharedPreferenceUtils.saveUserPass("");
        RongIM.getInstance().logout();
        // Uses the same foreground check and task flags as erase, but routes to LoginActivity.
        if (!Utils.isApplicationBroughtToBackground(Utils.getContext())) {
            Intent intent = new Intent();
            intent.setClass(Utils.getContext(), LoginActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops further polling; Timer.cancel also ends the timer's thread once any running task
        // finishes.
        timer.cancel();
    }
}
