package com.zennomex.hrms.bean;

/**
 * A contact outside the organisation (a customer's or supplier's person), read with Gson.
 */
public class ExternalContactBean {
    private String userId;
    private String userName;
    private String avatar;
    private String corpName;

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getCorpName() {
        return corpName;
    }
}
