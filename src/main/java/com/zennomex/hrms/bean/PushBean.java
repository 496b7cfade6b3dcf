/*
 * Describes where a message leads: the menu fields name the app or page it opens and extras holds
 * the JSON for that page. With a private no-argument constructor and no setters, the fields are
 * fixed once the bean is built, either by fromJson from a message row or by CREATOR from a Parcel.
 * writeToParcel and the Parcel constructor move the eight strings in one order.
 */
package com.zennomex.hrms.bean;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * Where a message (pushed, or in a message group) leads: the app it opens (LOCAL package page or
 * ONLINE page; "" for none) and the extras JSON handed to that page as "PUSHEXTRA".
 */
public class PushBean implements Parcelable {
    private String messageLineId;
    private String menuId;
    private String menuName;
    private String menuType;
    private String menuResource;
    private String menuLocalPath;
    private String isCoverNavBar;
    private String extras;

    private PushBean() {
    }

    /** A message row: messageLineId, menuId, menuName, menuType, menuResource, menuLocalPath, isCoverNavBar, extras. */
    public static PushBean fromJson(JSONObject o) {
        PushBean bean = new PushBean();
        // optString gives "" for a missing key, so each of these fields is non-null; for example
        // {"menuId":"12"} yields menuId "12" and menuType "". InformationDetailBiz passes the same
        // message row here.
        bean.messageLineId = o.optString("messageLineId");
        bean.menuId = o.optString("menuId");
        bean.menuName = o.optString("menuName");
        bean.menuType = o.optString("menuType");
        bean.menuResource = o.optString("menuResource");
        bean.menuLocalPath = o.optString("menuLocalPath");
        // A missing isCoverNavBar becomes "N" rather than "".
        bean.isCoverNavBar = o.optString("isCoverNavBar", "N");
        bean.extras = o.optString("extras");
        return bean;
    }

    /**
     * Reads the eight strings in the order writeToParcel writes them; changing one side alone
     * shifts every later field.
     */
    protected PushBean(Parcel in) {
        messageLineId = in.readString();
        menuId = in.readString();
        menuName = in.readString();
        menuType = in.readString();
        menuResource = in.readString();
        menuLocalPath = in.readString();
        isCoverNavBar = in.readString();
        extras = in.readString();
    }

    public static final Creator<PushBean> CREATOR = new Creator<PushBean>() {
        @Override
        public PushBean createFromParcel(Parcel in) {
            return new PushBean(in);
        }

        @Override
        public PushBean[] newArray(int size) {
            return new PushBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(messageLineId);
        dest.writeString(menuId);
        dest.writeString(menuName);
        dest.writeString(menuType);
        dest.writeString(menuResource);
        dest.writeString(menuLocalPath);
        dest.writeString(isCoverNavBar);
        dest.writeString(extras);
    }

    public String getMessageLineId() {
        return messageLineId;
    }

    public String getMenuId() {
        return menuId;
    }

    public String getMenuName() {
        return menuName;
    }

    public String getMenuType() {
        return menuType;
    }

    public String getMenuResource() {
        return menuResource;
    }

    public String getMenuLocalPath() {
        return menuLocalPath;
    }

    public String getIsCoverNavBar() {
        return isCoverNavBar;
    }

    public String getExtras() {
        return extras;
    }

    /**
     * Lists all eight fields, with extras printed in full.
     */
    @Override
    public String toString() {
        return "PushBean{messageLineId=" + messageLineId + ", menuId=" + menuId + ", menuName=" + menuName
                + ", menuType=" + menuType + ", menuResource=" + menuResource + ", menuLocalPath=" + menuLocalPath
                + ", isCoverNavBar=" + isCoverNavBar + ", extras=" + extras + "}";
    }
}
