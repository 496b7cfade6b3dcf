/*
 * Hands an address from JavaScript to an installed map app for directions: AMap through its
 * amapuri route-plan scheme, or Baidu Map through its baidumap direction scheme. Success only
 * means the activity started, and a failed launch surfaces as ActivityNotFoundException with an
 * install prompt. Actions other than these two get no answer.
 */
package com.zennomex.bridge;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.zennomex.hrms.bridge.HandJSBridge;
import com.zennomex.hrms.bridge.IBridge;

import org.json.JSONObject;

public class MapUtilBridge extends HandJSBridge {

    private static final String OPEN_GAODE_MAP = "openGaoDeMap";
    private static final String OPEN_BAIDU_MAP = "openBaiDuMap";

    private static final String TAG = "MapUtilBridge";

    private static final String gaodePackageName = "com.autonavi.minimap";
    private static final String baiduPackageName = "com.baidu.BaiduMap";

    @Override
    public void execute(String action, JSONObject args, IBridge iBridge) {
        super.execute(action, args, iBridge);
        if (args == null) {
            iBridge.error("error params");
        } else {
            // optString yields an empty string when ADDRESS is missing, and the URI is still built
            // and launched.
            String address = args.optString("ADDRESS");
            if (OPEN_GAODE_MAP.equals(action)) {
                try {
                    // Uri.encode percent-encodes the address so spaces and non-ASCII text survive
                    // in the query; e.g. "No 1 Rd" becomes "No%201%20Rd".
                    String uri = String.format("amapuri://route/plan/?dname=%s&dev=0&t=0", Uri.encode(address));
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    intent.setData(Uri.parse(uri));
                    // Pinning the package makes the launch fail with ActivityNotFoundException
                    // when AMap is not installed, instead of handing the intent to another app.
                    intent.setPackage(gaodePackageName);
                    getActivity().startActivity(intent);
                    iBridge.success("success");
                } catch (ActivityNotFoundException e) {
                    iBridge.error("请安装高德地图");
                }
            } else if (OPEN_BAIDU_MAP.equals(action)) {
                try {
                    String uri = String.format("baidumap://map/direction?destination=%s&mode=driving&src=com.riyou.dev", Uri.encode(address));
                    Intent intent = new Intent();
                    intent.setData(Uri.parse(uri));
                    getActivity().startActivity(intent);
                    iBridge.success("success");
                } catch (ActivityNotFoundException e) {
                    // Reached when no installed activity can handle the baidumap URI.
                    iBridge.error("请安装百度地图");
                }
            }
        }
    }
}
