/*
 * Holds one portal app parsed from a server MENU row, with setters for the fields callers change
 * later, such as local path, version and title. fromJson reads each field with optString, so a
 * missing key becomes an empty string. The four Y/N flags are the exception and fall back to "N",
 * and the title starts as the menu name. Equality and hashing use only menuId, so two beans for
 * the same menu match in contains checks and hash-based collections even when their other fields
 * differ.
 */
package com.zennomex.hrms.bean;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * One app (menu) of the portal: ONLINE (a web page at menuResource), LOCAL (a zip package at
 * menuResource, opened at menuLocalPath) or NATIVE; or a title-only grid cell. Equal by menu id.
 */
public class ApplicationBean implements Serializable {
    private static final long serialVersionUID = 1L;

    private String menuId;
    private String menuName;
    private String menuType;
    private String menuIcon;
    private String menuResource;
    private String menuLocalPath;
    private String menuVersion;
    private String menuVersionDesc;
    private String isCoverNavBar;
    private String maintenanceStatus;
    private String maintenanceDescribe;
    private String menuDesc;
    private String mIsForceUpdate;
    private String isCommon;
    private String isMine;
    private String title;
    /**
     * fromJson never sets this, so parsed rows always start with it false.
     */
    private boolean catalogue;

    /** A MENU row of the server's reply. */
    public static ApplicationBean fromJson(JSONObject o) {
        ApplicationBean bean = new ApplicationBean();
        bean.menuId = o.optString("menuId");
        bean.menuName = o.optString("menuName");
        bean.menuType = o.optString("menuType");
        bean.menuIcon = o.optString("menuIcon");
        bean.menuResource = o.optString("menuResource");
        bean.menuLocalPath = o.optString("menuLocalPath");
        bean.menuVersion = o.optString("menuVersion");
        bean.menuVersionDesc = o.optString("menuVersionDesc");
        // When the key is absent this yields "N" instead of "", so the flag reads as a definite
        // no.
        bean.isCoverNavBar = o.optString("isCoverNavBar", "N");
        bean.maintenanceStatus = o.optString("maintenanceStatus");
        bean.maintenanceDescribe = o.optString("maintenanceDescribe");
        bean.menuDesc = o.optString("menuDesc");
        // The JSON key is "isForceUpdate" even though the field and getter carry an extra m.
        bean.mIsForceUpdate = o.optString("isForceUpdate", "N");
        bean.isCommon = o.optString("isCommon", "N");
        bean.isMine = o.optString("isMine", "N");
        // title only copies the name at parse time; a later setMenuName leaves it unchanged.
        bean.title = bean.menuName;
        return bean;
    }

    public String getMenuId() {
        return menuId;
    }

    public void setMenuId(String menuId) {
        this.menuId = menuId;
    }

    public String getMenuName() {
        return menuName;
    }

    public void setMenuName(String menuName) {
        this.menuName = menuName;
    }

    public String getMenuType() {
        return menuType;
    }

    public String getMenuIcon() {
        return menuIcon;
    }

    public String getMenuResource() {
        return menuResource;
    }

    public String getMenuLocalPath() {
        return menuLocalPath;
    }

    public void setMenuLocalPath(String menuLocalPath) {
        this.menuLocalPath = menuLocalPath;
    }

    public String getMenuVersion() {
        return menuVersion;
    }

    public void setMenuVersion(String menuVersion) {
        this.menuVersion = menuVersion;
    }

    public String getMenuVersionDesc() {
        return menuVersionDesc;
    }

    public String getIsCoverNavBar() {
        return isCoverNavBar;
    }

    public void setIsCoverNavBar(String isCoverNavBar) {
        this.isCoverNavBar = isCoverNavBar;
    }

    /** "start" while the app is being maintained. */
    public String getMaintenanceStatus() {
        return maintenanceStatus;
    }

    public String getMaintenanceDescribe() {
        return maintenanceDescribe;
    }

    public String getMenuDesc() {
        return menuDesc;
    }

    /** "Y" when the package must be updated before it may be used. */
    public String getmIsForceUpdate() {
        return mIsForceUpdate;
    }

    /**
     * Any value other than exactly "Y", including the "N" default or an empty string, counts as
     * false.
     */
    public boolean isCommon() {
        return "Y".equals(isCommon);
    }

    public boolean isMine() {
        return "Y".equals(isMine);
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isCatalogue() {
        return catalogue;
    }

    public void setCatalogue(boolean catalogue) {
        this.catalogue = catalogue;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ApplicationBean)) {
            return false;
        }
        String other = ((ApplicationBean) o).menuId;
        // This compare also works when an id is null: two beans with null ids are equal, which
        // matches hashCode returning 0 for null.
        return menuId == null ? other == null : menuId.equals(other);
    }

    @Override
    public int hashCode() {
        // Derived from menuId alone, so it stays consistent with equals.
        return menuId == null ? 0 : menuId.hashCode();
    }
}
