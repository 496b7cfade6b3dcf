/*
 * Parses the i/api/device/getInfo body in getGlobalSetInfos, which keeps rows[0] as the JSON
 * object every getter reads and builds UserInfo from its userInfo object. Before that call the
 * getters read an empty object, so the strings come back "" and every flag false.
 */
package com.zennomex.hrms.bean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The global settings for this user and device (i/api/device/getInfo): rows[0] holds the "Y"/"N"
 * flags forbidScreenShot, waterMark, rootForbidden, bindMobile, doubleCheck, deviceChange, and
 * mobile, accountNumber and userInfo {empName, avatar}.
 */
public class GlobalInfoBiz {
    private JSONObject info = new JSONObject();
    private UserInfo userInfo;

    public static class UserInfo {
        private final String empName;
        private final String avatar;

        UserInfo(String empName, String avatar) {
            this.empName = empName;
            this.avatar = avatar;
        }

        public String getEmpName() {
            return empName;
        }

        public String getAvatar() {
            return avatar;
        }
    }

    public void getGlobalSetInfos(String json) throws JSONException {
        // Throws JSONException when the body is not JSON or rows is missing, empty or has no
        // object first; info is assigned only after the whole chain succeeds, so on failure it
        // keeps its earlier value.
        info = new JSONObject(json).getJSONArray("rows").getJSONObject(0);
        JSONObject user = info.optJSONObject("userInfo");
        // userInfo becomes null when the row has no userInfo object, so callers of getUserInfo
        // must check for null.
        userInfo = user == null ? null : new UserInfo(user.optString("empName"), user.optString("avatar"));
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public String getAccountNumber() {
        return info.optString("accountNumber");
    }

    public String getUserMobile() {
        return info.optString("mobile");
    }

    public boolean isForbiddenShootScreen() {
        return flag("forbidScreenShot");
    }

    public boolean isWaterMark() {
        return flag("waterMark");
    }

    public boolean isRootForbiden() {
        return flag("rootForbidden");
    }

    public boolean isBindMobile() {
        return flag("bindMobile");
    }

    public boolean isDoubleCheck() {
        return flag("doubleCheck");
    }

    public boolean isDeviceChange() {
        return flag("deviceChange");
    }

    private boolean flag(String name) {
        // True only for exactly "Y"; "N", a missing key or "y" all give false.
        return "Y".equals(info.optString(name));
    }
}
