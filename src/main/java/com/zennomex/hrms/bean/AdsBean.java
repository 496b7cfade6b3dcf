package com.zennomex.hrms.bean;

import com.google.gson.Gson;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * The splash advertisement (a "splash" row of i/api/getBannerOrSplash), with the path of its
 * picture once saved on the device. materialType "1" opens contentRedirectUrl, "2" redirectUrl.
 */
public class AdsBean implements Serializable {
    private static final long serialVersionUID = 1L;

    private String picUrl;
    private String materialType;
    private String materialTitle;
    private String redirectUrl;
    private String contentRedirectUrl;
    private String picturePath;

    /** A "splash" row, or the JSON of a saved bean (Gson). */
    public static AdsBean fromJson(JSONObject o) {
        return new Gson().fromJson(o.toString(), AdsBean.class);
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
