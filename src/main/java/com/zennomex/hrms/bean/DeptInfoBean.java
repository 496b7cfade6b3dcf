package com.zennomex.hrms.bean;

/**
 * A department of the user's organisation (i/api/dept/getStaffDeptInfo rows); id -1 and -2 stand
 * for the organisation's customers and suppliers.
 */
public class DeptInfoBean {
    private int id;
    private String deptName;
    private String jointName;
    private int parentId;
    private String deptInfoPath;
    private int staffCount;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getDeptName() {
        return deptName;
    }

    public void setDeptName(String deptName) {
        this.deptName = deptName;
    }

    public String getJointName() {
        return jointName;
    }

    public void setJointName(String jointName) {
        this.jointName = jointName;
    }

    public int getParentId() {
        return parentId;
    }

    public void setParentId(int parentId) {
        this.parentId = parentId;
    }

    public String getDeptInfoPath() {
        return deptInfoPath;
    }

    public void setDeptInfoPath(String deptInfoPath) {
        this.deptInfoPath = deptInfoPath;
    }

    public int getStaffCount() {
        return staffCount;
    }

    public void setStaffCount(int staffCount) {
        this.staffCount = staffCount;
    }
}
