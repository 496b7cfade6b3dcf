package com.zennomex.hrms.im.model;

/**
 * 部门。Field names follow the department rows of i/api/dept/getStaffDeptInfo, so Gson fills it.
 */
public class DeptInfo {
    private String id;
    private String deptName;
    private String parentId;
    private int staffCount;

    public String getId() {
        return id;
    }

    public String getDeptName() {
        return deptName;
    }

    public String getParentId() {
        return parentId;
    }

    public int getStaffCount() {
        return staffCount;
    }
}
