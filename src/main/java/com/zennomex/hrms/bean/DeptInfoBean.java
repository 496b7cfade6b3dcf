package com.zennomex.hrms.bean;

/**
 * A department of the user's organisation (i/api/dept/getStaffDeptInfo rows); id -1 and -2 stand
 * for the organisation's customers and suppliers.
 */
public class DeptInfoBean {
    private int id;
    private String jointName;

    public void setId(int id) {
        this.id = id;
    }

    public void setJointName(String jointName) {
        this.jointName = jointName;
    }
}
