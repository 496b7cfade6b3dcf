/*
 * Holds one row of a department's contact page and is filled only through setters. The person flag
 * tells which group of fields applies: the department fields (id, name, child departments, both
 * staff counts, info and the admin flag) for a sub-department row, or the user fields (id, name,
 * account number, gender id and avatar) for a person row.
 */
package com.zennomex.hrms.bean;

/**
 * A row of a department's contact list: a sub-department (person false) or a person.
 */
public class ContactBean {
    /**
     * Decides which group of fields a reader should use; nothing here clears the other group, so
     * any field never set keeps its Java default of null, 0 or false.
     */
    private boolean person;
    private int departmentId;
    private String departmentName;
    private String childrenDept;
    private int totalStaffNumber;
    private int staffNumber;
    private String deptInfo;
    private boolean hasAdmin;
    private String userId;
    private String userName;
    private String accountNumber;
    private String genderId;
    private String avatar;

    public void setPerson(boolean person) {
        this.person = person;
    }

    public void setDepartmentId(int departmentId) {
        this.departmentId = departmentId;
    }

    public void setDepartmentName(String departmentName) {
        this.departmentName = departmentName;
    }

    public void setChildrenDept(String childrenDept) {
        this.childrenDept = childrenDept;
    }

    public void setTotalStaffNumber(int totalStaffNumber) {
        this.totalStaffNumber = totalStaffNumber;
    }

    public void setStaffNumber(int staffNumber) {
        this.staffNumber = staffNumber;
    }

    public void setDeptInfo(String deptInfo) {
        this.deptInfo = deptInfo;
    }

    public void setHasAdmin(boolean hasAdmin) {
        this.hasAdmin = hasAdmin;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setAccountNumber(String accountNumber) {
        this.accountNumber = accountNumber;
    }

    public void setGenderId(String genderId) {
        this.genderId = genderId;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }
}
