package com.zennomex.hrms.bean;

import java.io.Serializable;

/**
 * A person's staff record (i/api/staff/detail rows, read with Gson): name, position and units in
 * the organisation, contact details and whether one may chat with them.
 */
public class ColleagueDetailBean implements Serializable {
    private static final long serialVersionUID = 1L;

    private String userId;
    private String empName;
    private String positionName;
    private String rootUnitName;
    private String unitName;
    private String deptInfoPath;
    private String email;
    private String mobile;
    private String telephone;
    private String avatar;
    private String chatAvailable;

    public String getUserId() {
        return userId;
    }

    public String getEmpName() {
        return empName;
    }

    public String getPositionName() {
        return positionName;
    }

    public String getRootUnitName() {
        return rootUnitName;
    }

    public String getUnitName() {
        return unitName;
    }

    /** "Organisation>Dept>Sub-dept" */
    public String getDeptInfoPath() {
        return deptInfoPath;
    }

    public String getEmail() {
        return email;
    }

    public String getMobile() {
        return mobile;
    }

    public String getTelephone() {
        return telephone;
    }

    public String getAvatar() {
        return avatar;
    }

    /** "N" when the person may not be chatted with. */
    public String getChatAvailable() {
        return chatAvailable;
    }
}
