/*
 * Shared networking helpers. They detect expired-token or maintenance (503) replies and send the
 * user to LoginActivity, check connectivity, open the wireless settings screen and build a TLS
 * socket factory. Token checks run on the UI thread through Utils.runOnUiThread and navigate
 * through goLoginPage, which acts only while the app is in the foreground.
 */
package com.zennomex.hrms.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import com.zennomex.hrms.constants.Constants;
import com.zennomex.hrms.activity.LoginActivity;
import com.zennomex.hrms.http.NoSSLv3SocketFactory;

import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.X509TrustManager;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpUtils {

    public interface RongTokenCallBack{
        void success();
        void fail();
    }

    public interface LoginCallBack{
        void success();
        void fail(int errorcode);
    }

    /**
     * response must be non-null. A body containing "error" is parsed as JSON and triggers re-login
     * only for "invalid_token" or "access_denied". The 503 branch is reached only when the body
     * lacks the substring "error": code 503 with body {"error":"maintenance"} takes the first
     * branch, and nothing happens.
     */
    public static void checkTokenStatus(final int code, final String response){

        Utils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The substring test is only a pre-filter. A non-JSON body that contains "error"
                // throws JSONException, which is just printed.
                if(response.contains("error")) {
                    try {

                        JSONObject jsonObject = new JSONObject(response);
                        String error = jsonObject.getString("error");
                        if(  error.equals("invalid_token") ||  error.equals("access_denied") ){
                            Toast.makeText(Utils.getContext(), "请重新登录", Toast.LENGTH_SHORT).show();
                            goLoginPage(code,response);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }else if (code == 503){
                    goLoginPage(code,response);
                }
            }
        });
    }

    /**
     * Same logic as checkTokenStatus; only the toast text differs, and a toast is still shown.
     */
    public static void checkTokenStatusNoTip(final int code, final String response){

        Utils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(response.contains("error")) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        String error = jsonObject.getString("error");
                        if(  error.equals("invalid_token") ||  error.equals("access_denied") ){
                            Toast.makeText(Utils.getContext(), "token已过期，请重新登录", Toast.LENGTH_SHORT).show();
                            goLoginPage(code,response);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }else if (code == 503){
                    goLoginPage(code,response);
                }
            }
        });
    }


    /**
     * Does nothing while the app is in the background. For code 503 the raw response goes to the
     * login screen as the MAINTAIN_RESPONSE extra. NEW_TASK allows starting from a context that is
     * not an Activity, and CLEAR_TASK wipes the back stack.
     */
    public static void goLoginPage(int code, String response) {
        if (!Utils.isApplicationBroughtToBackground(Utils.getContext())) {
            Intent intent = new Intent(Utils.getContext(), LoginActivity.class);
            if (code == 503){
                intent.putExtra(Constants.MAINTAIN_RESPONSE,response);//系统维护
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Utils.getContext().startActivity(intent);
        }
    }

    /**
     * Returns false only when the error field is exactly "invalid_token". A reply with
     * "access_denied", a body without "error", or unparseable JSON all give true.
     */
    public static boolean isTokenValid(String response){
        if(response.contains("error")) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                String error = jsonObject.getString("error");
                if(error.equals("invalid_token")){
                    return false;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return true;
    }


    public static boolean isNetworkConnected(Context context) {
            ConnectivityManager connectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            // No active network (null) counts as disconnected.
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            if (networkInfo != null) {
                return networkInfo.isConnected();
            }
            return false;
    }

    public static boolean isWifi(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            NetworkInfo activeNetworkInfo = cm.getActiveNetworkInfo();
            // True only when the active network's type is Wi-Fi; a missing manager or no active
            // network gives false.
            return activeNetworkInfo != null && activeNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI;
        }
        return false;
    }

    /**
     * 打开设置界面
     *
     * @param activity
     */
    public static void openSetting(Activity activity) {
        // The "/" action is overwritten by VIEW below. The explicit component targets the system
        // wireless settings screen, and request code 0 comes back in the activity's
        // onActivityResult.
        Intent intent = new Intent("/");
        ComponentName component = new ComponentName("com.android.settings", "com.android.settings.WirelessSettings");
        intent.setComponent(component);
        intent.setAction("android.intent.action.VIEW");
        activity.startActivityForResult(intent, 0);

    }


    @SuppressLint("TrulyRandom")
    public static SSLSocketFactory createSSLSocketFactory() {

        NoSSLv3SocketFactory socketFactory = null;
        try {
            SSLContext sc = SSLContext.getInstance("TLS");
            // 使用系统默认的证书校验
            sc.init(null, null, new SecureRandom());
            // init receives null key and trust managers, so the platform defaults apply; the
            // resulting factory is wrapped in NoSSLv3SocketFactory.
            socketFactory =  new NoSSLv3SocketFactory(sc.getSocketFactory());
        } catch (Exception ignored) {
        }

        // Null if the SSLContext lookup or init throws, so callers must handle a null factory.
        return socketFactory;

    }

    public static class TrustAllManager implements X509TrustManager {
        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return new X509Certificate[0];
        }

    }

    public static class TrustAllHostnameVerifier implements HostnameVerifier {
        @Override
        public boolean verify(String hostname, SSLSession session) {
            // Delegates to the platform default hostname verifier, so it accepts exactly what
            // HttpsURLConnection's default check accepts.
            return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
        }

    }


    public static void showDialog(String title,String message,String  buttonText){

        AlertDialog.Builder dialog = new AlertDialog.Builder(Utils.getContext());
        dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.setCancelable(false);
        dialog.setPositiveButton(buttonText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });

    }
}
