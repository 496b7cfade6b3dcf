package com.zennomex.hrms.im.model;

/**
 * 部门。Field names follow the department rows of i/api/dept/getStaffDeptInfo, so Gson fills it.
 */
public class DeptInfo {
    private String id;
    private String deptName;
    private String jointName;
    private String parentId;
    private int staffCount;

    public DeptInfo() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDeptName() {
        return deptName;
    }

    public void setDeptName(String deptName) {
        this.deptName = deptName;
    }

    /** The department with its parents, e.g. "总部>研发部". */
    public String getJointName() {
        return jointName;
    }

    public void setJointName(String jointName) {
        this.jointName = jointName;
    }

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public int getStaffCount() {
        return staffCount;
    }

    public void setStaffCount(int staffCount) {
        this.staffCount = staffCount;
    }
}
