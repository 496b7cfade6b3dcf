package com.zennomex.hrms.bean;

import java.io.Serializable;

/**
 * A person's position in one organisation (i/api/staff/oneToMany/customDetail rows, read with Gson).
 */
public class DynamicStaffBean implements Serializable {
    private static final long serialVersionUID = 1L;

    private String userId;
    private String empCode;
    private String empName;
    private String gender;
    private String positionName;
    private String rootUnitName;
    private String unitName;
    private String deptInfoPath;
    private String email;
    private String mobile;
    private String telephone;
    private String avatar;
    private String accountNumber;
    private String organizationId;
    private String organizationName;
    /** "Y" for the person's main position */
    private String masterPosition;

    public String getUserId() {
        return userId;
    }

    public String getEmpName() {
        return empName;
    }

    public String getPositionName() {
        return positionName;
    }

    public String getUnitName() {
        return unitName;
    }

    public String getAvatar() {
        return avatar;
    }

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

    public String getAccountNumber() {
        return accountNumber;
    }

    public String getOrganizationId() {
        return organizationId;
    }

    public String getOrganizationName() {
        return organizationName;
    }

    public String getMasterPosition() {
        return masterPosition;
    }

    @Override
    public String toString() {
        return "DynamicStaffBean{" + empName + ", " + positionName + " @ " + organizationName + "}";
    }
}
