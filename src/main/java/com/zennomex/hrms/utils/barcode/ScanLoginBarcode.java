/*
 * Handles a scanned login code by taking the "code" field out of the scanned JSON, posting it
 * asynchronously to the scan-login URL with the stored token, and reporting the outcome in a short
 * toast. Each failure, from bad scan text to a failed request or an unreadable reply, ends in a
 * toast, except a failure to build the request body, which returns silently.
 */
package com.zennomex.hrms.utils.barcode;

import android.content.Context;
import android.widget.Toast;

import com.zennomex.hrms.constants.Constants;
import com.zennomex.hrms.http.HttpInfoBean;
import com.zennomex.hrms.http.OkHttpClientManager;
import com.zennomex.hrms.utils.SharedPreferenceUtils;
import com.zennomex.hrms.utils.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

import okhttp3.Call;

/**
 * {"action":"scanLogin","code":"..."} shown by the web portal's login page: the code is handed to
 * the server (i/api/saveScanAuthenticationCode) with this user's token, which signs the portal in.
 */
public class ScanLoginBarcode implements IBarcode {

    @Override
    public void onScanResult(final Context context, String content) {
        String code;
        // Text that is not JSON is handled like a JSON object with no "code" field, since
        // optString gives "" for a missing key; both reach the toast below.
        try {
            code = new JSONObject(content).optString("code");
        } catch (JSONException e) {
            code = "";
        }
        if (StringUtils.isEmpty(code)) {
            Toast.makeText(context, "二维码格式错误", Toast.LENGTH_SHORT).show();
            return;
        }
        // The body holds only the code, so other fields of the scanned JSON, such as "action", are
        // not sent.
        JSONObject body = new JSONObject();
        try {
            body.put("code", code);
        } catch (JSONException e) {
            return;
        }
        // The call is asynchronous: onScanResult returns before the reply arrives, and both
        // callbacks toast with the captured context.
        OkHttpClientManager.postAsyn(new HttpInfoBean(Constants.URL_POST_HMAP_SCAN_LOGIN, "POST",
                SharedPreferenceUtils.getToken(), body.toString()), new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Call call, Exception e) {
                Toast.makeText(context, "请求失败，请稍后再试", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String response) {
                String message;
                try {
                    JSONObject reply = new JSONObject(response);
                    // A reply without "success" reads as false, so the failure text is shown with
                    // the server's "message" appended, or "" if that is absent.
                    message = reply.optBoolean("success") ? "扫码登录成功" : "扫码登录失败 " + reply.optString("message");
                } catch (JSONException e) {
                    message = "扫码登录失败";
                }
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
