package com.zennomex.hrms.bean;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * The splash advertisement (a "splash" row of i/api/getBannerOrSplash), with the path of its
 * picture once saved on the device. materialType "1" opens contentRedirectUrl, "2" redirectUrl.
 */
public class AdsBean implements Serializable {
    private static final long serialVersionUID = 1L;

    private String bannerId;
    private String picUrl;
    private String materialType;
    private String materialTitle;
    private String redirectUrl;
    private String contentRedirectUrl;
    private String picturePath;

    public static AdsBean fromJson(JSONObject o) {
        AdsBean bean = new AdsBean();
        bean.bannerId = o.optString("bannerId");
        bean.picUrl = o.optString("picUrl");
        bean.materialType = o.optString("materialType");
        bean.materialTitle = o.optString("materialTitle");
        bean.redirectUrl = o.optString("redirectUrl");
        bean.contentRedirectUrl = o.optString("contentRedirectUrl");
        bean.picturePath = o.optString("picturePath");
        return bean;
    }

    public JSONObject toJson() {
        JSONObject o = new JSONObject();
        try {
            o.put("bannerId", bannerId);
            o.put("picUrl", picUrl);
            o.put("materialType", materialType);
            o.put("materialTitle", materialTitle);
            o.put("redirectUrl", redirectUrl);
            o.put("contentRedirectUrl", contentRedirectUrl);
            o.put("picturePath", picturePath);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return o;
    }

    public String getBannerId() {
        return bannerId;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public String getMaterialType() {
        return materialType;
    }

    public String getMaterialTitle() {
        return materialTitle;
    }

    public String getRedirectUrl() {
        return redirectUrl;
    }

    public String getContentRedirectUrl() {
        return contentRedirectUrl;
    }

    /** The saved picture file (absolute path). */
    public String getPicturePath() {
        return picturePath;
    }

    public void setPicturePath(String picturePath) {
        this.picturePath = picturePath;
    }
}
