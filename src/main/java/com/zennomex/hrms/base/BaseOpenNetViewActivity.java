/*
 * Opens a web address in the Cordova web view, either directly or after extra handling.
 * startActivity packs the address, title and toolbar flag into the intent that onCreate reads.
 * onCreate normalises the address, publishes it in CURRENT_URL and hands it to fetchCatlbattery,
 * which may rewrite it. fetchCatlbattery then chooses between a session client, a plain load and a
 * load with a bearer token header.
 */
package com.zennomex.hrms.base;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;

import com.zennomex.hrms.utils.LogUtils;
import com.zennomex.hrms.utils.SharedPreferenceUtils;
import com.zennomex.hrms.utils.StringUtils;
import com.zennomex.hrms.utils.Utils;

import java.util.HashMap;
import java.util.Locale;

import org.json.JSONObject;

public class BaseOpenNetViewActivity extends BaseCordovaActivity {
    private static final String TAG = BaseOpenNetViewActivity.class.getSimpleName();
    /**
     * Request code for the phone-state permission request made in fetchCatlbattery.
     */
    private static final int REQUEST_PERMISSION_READ_PHONE_STATE = 0x31;
    /**
     * Holds the address as normalised in onCreate, before any rewrite in fetchCatlbattery; reset
     * to empty on destroy.
     */
    public static String CURRENT_URL = "";
    private String title;

    public static void startActivity(Context context, String url, String title, String hideToolbar) {
        Intent intent = new Intent(context, BaseOpenNetViewActivity.class);
        intent.putExtra("target_url", url);
        intent.putExtra("title", title);
        intent.putExtra("hide_toolbar", hideToolbar);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        url = getIntent().getStringExtra("target_url");
        if (url != null && url.startsWith("www")) {
            url = "http://" + url;
        }
        super.onCreate(savedInstanceState);
        CURRENT_URL = url;
        title = getIntent().getStringExtra("title");
        String menuType = getIntent().getStringExtra("menu_type");
        baseHeaderBar.setTitle(title);
        // The query is left out of the log: an authorize address carries the client secret there.
        LogUtils.error("target url:" + (url != null ? url.split("\\?")[0] : null));
        if (!StringUtils.isEmpty(url)) {
            fetchCatlbattery(menuType, url);
            LogUtils.e(TAG, "onCreate: url" + url.split("\\?")[0]);
        }
    }

    @Override
    protected int getMode() {
        return 1;
    }

    @Override
    public void onDestroy() {
        // Every close reports RESULT_CANCELED to a caller that started this activity for a result.
        setResult(RESULT_CANCELED);
        CURRENT_URL = "";
        super.onDestroy();
    }

    /**
     * 特殊处理catl单独版的电池有关功能
     *
     * @param menuType 菜单类型
     * @param url      url
     */
    private void fetchCatlbattery(String menuType, String url) {
        // Rewriting happens only when the package name contains that string and menu_type equals
        // online in any letter case; otherwise the address passes through unchanged.
        if (getPackageName().contains("catl") && "online".equals(menuType != null ? menuType.toLowerCase() : "")) {
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                // The request is not awaited, so the rewrite below runs at once whatever the user
                // answers.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE}, REQUEST_PERMISSION_READ_PHONE_STATE);
            }
            // When getProvidersName returns 1, every mapp1 in the address becomes mapp2; otherwise
            // every mapp2 becomes mapp1.
            if (Utils.getProvidersName() == 1) {
                url = url.replace("mapp1", "mapp2");
            } else {
                url = url.replace("mapp2", "mapp1");
            }
            JSONObject batterySingleExtra = SharedPreferenceUtils.getBatterySingleExtra();
            // An address with no query gets ?username=…, while one that already has ?a=1 gets
            // &username=….
            String separator = url.contains("?") ? "&" : "?";
            if (batterySingleExtra != null) {
                String username = batterySingleExtra.optString("user_key", "");
                String pwd = batterySingleExtra.optString("pwd_key", "");
                String token = batterySingleExtra.optString("oa_token", "");
                // Each value is URL-encoded, so characters such as & or = in a password cannot
                // break the query; with no saved record the three keys are still added with empty
                // values.
                url = url + separator + String.format(Locale.getDefault(), "username=%s&pwd=%s&token=%s", Uri.encode(username), Uri.encode(pwd), Uri.encode(token));
            } else {
                url = url + separator + "username=&pwd=&token=";
            }
        }
        // 以下授权地址需要在请求头中携带token
        String authorizeUrl = Utils.getPreFromBaseUrl() + "/app-back/oauth/authorize";
        String portalAuthorizeUrl ="https://portal.example/app220/oauth/authorize";

        // Only the local url parameter is rewritten, so the loaded address can differ from
        // CURRENT_URL. A session client takes precedence; otherwise only addresses starting with
        // one of the two authorize prefixes are loaded with an Authorization header carrying the
        // saved token.
        if (webSessionClient != null) {
            webSessionClient.bindWebView(this, systemWebView);
            webSessionClient.clientReady();
        } else if (!url.startsWith(authorizeUrl)&&!url.startsWith(portalAuthorizeUrl)) {
            loadUrl(url);
        } else {
            HashMap<String, String> headers = new HashMap<>();
            headers.put("Authorization", "Bearer " + SharedPreferenceUtils.getToken());
            loadUrl(url, headers);
        }
    }
}
