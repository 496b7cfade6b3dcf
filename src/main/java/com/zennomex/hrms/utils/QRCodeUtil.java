package com.zennomex.hrms.utils;

import android.net.Uri;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Group QR codes: the code holds a link whose query names the group ("...?groupId=G001&..."); its
 * parameters are the body of i/api/rongCloudGroup/joinGroup. A join read before the messages page
 * is ready waits in addGroupData.
 */
public class QRCodeUtil {
    private static JSONObject addGroupData;

    public static JSONObject getAddGroupData() {
        return addGroupData;
    }

    public static void setAddGroupData(JSONObject data) {
        addGroupData = data;
    }

    /**
     * The query parameters of the scanned link (or of a bare "a=1&b=2" text) as a JSON object, or
     * null when they name no groupId.
     */
    public static JSONObject parseHtml(String content) {
        if (StringUtils.isEmpty(content)) {
            return null;
        }
        String text = content.trim();
        String query;
        int q = text.indexOf('?');
        if (q >= 0) {
            query = text.substring(q + 1);
        } else if (text.contains("=")) {
            query = text;
        } else {
            return null;
        }
        int hash = query.indexOf('#');
        if (hash >= 0) {
            query = query.substring(0, hash);
        }
        JSONObject params = new JSONObject();
        try {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                if (eq <= 0) {
                    continue;
                }
                params.put(Uri.decode(pair.substring(0, eq)).trim(), Uri.decode(pair.substring(eq + 1)));
            }
        } catch (JSONException e) {
            return null;
        }
        return StringUtils.isEmpty(params.optString("groupId")) ? null : params;
    }
}
