package com.zennomex.hrms.im.model;

/**
 * One row of an organisation list: a department or a staff member (one of the two is set).
 */
public class OrgStruct {
    private DeptInfo deptInfo;
    private StaffInfo staffInfo;

    public DeptInfo getDeptInfo() {
        return deptInfo;
    }

    public void setDeptInfo(DeptInfo deptInfo) {
        this.deptInfo = deptInfo;
    }

    public StaffInfo getStaffInfo() {
        return staffInfo;
    }

    public void setStaffInfo(StaffInfo staffInfo) {
        this.staffInfo = staffInfo;
    }
}
