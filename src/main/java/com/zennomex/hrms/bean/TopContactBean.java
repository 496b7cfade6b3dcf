/*
 * A frequent contact kept as plain getter and setter data: an account number and the target's id,
 * name, telephone and URL, read and written through the accessors. Gender and menu id can only be
 * set, as this class gives them no getter.
 */
package com.zennomex.hrms.bean;

/**
 * A frequent contact of the logged-in user.
 */
public class TopContactBean {
    private String accountNumber;
    private String targetId;
    private String targetName;
    private String targetTel;
    private String targetUrl;
    private String gender;
    private String menuId;

    public String getAccountNumber() {
        return accountNumber;
    }

    public void setAccountNumber(String accountNumber) {
        this.accountNumber = accountNumber;
    }

    public String getTargetId() {
        return targetId;
    }

    public void setTargetId(String targetId) {
        this.targetId = targetId;
    }

    public String getTargetName() {
        return targetName;
    }

    public void setTargetName(String targetName) {
        this.targetName = targetName;
    }

    public String getTargetTel() {
        return targetTel;
    }

    public void setTargetTel(String targetTel) {
        this.targetTel = targetTel;
    }

    public String getTargetUrl() {
        return targetUrl;
    }

    public void setTargetUrl(String targetUrl) {
        this.targetUrl = targetUrl;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setMenuId(String menuId) {
        this.menuId = menuId;
    }
}
