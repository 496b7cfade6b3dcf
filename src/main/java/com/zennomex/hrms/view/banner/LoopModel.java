/*
 * A plain serializable holder for one slide's fields, each a string with a getter and a setter
 * that do no checks, so any field may be null. Serializable lets an instance be put into an Intent
 * or a Bundle.
 */
package com.zennomex.hrms.view.banner;

import java.io.Serializable;

/**
 * One banner slide: its picture and where a tap leads. materialType "2" opens redirectUrl,
 * "1" opens contentRedirectUrl.
 */
public class LoopModel implements Serializable {
    private String picUrl;
    /**
     * A string rather than a number, so it must be compared as text, for example with equals.
     */
    private String materialType;
    private String redirectUrl;
    private String contentRedirectUrl;
    private String materialTitle;

    public String getPicUrl() {
        return picUrl;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public String getMaterialType() {
        return materialType;
    }

    public void setMaterialType(String materialType) {
        this.materialType = materialType;
    }

    public String getRedirectUrl() {
        return redirectUrl;
    }

    public void setRedirectUrl(String redirectUrl) {
        this.redirectUrl = redirectUrl;
    }

    public String getContentRedirectUrl() {
        return contentRedirectUrl;
    }

    public void setContentRedirectUrl(String contentRedirectUrl) {
        this.contentRedirectUrl = contentRedirectUrl;
    }

    public String getMaterialTitle() {
        return materialTitle;
    }

    public void setMaterialTitle(String materialTitle) {
        this.materialTitle = materialTitle;
    }
}
