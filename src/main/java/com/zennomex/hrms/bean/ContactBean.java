package com.zennomex.hrms.bean;

/**
 * A row of a department's contact list: a sub-department (person false) or a person.
 */
public class ContactBean {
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

    public boolean isPerson() {
        return person;
    }

    public void setPerson(boolean person) {
        this.person = person;
    }

    public int getDepartmentId() {
        return departmentId;
    }

    public void setDepartmentId(int departmentId) {
        this.departmentId = departmentId;
    }

    public String getDepartmentName() {
        return departmentName;
    }

    public void setDepartmentName(String departmentName) {
        this.departmentName = departmentName;
    }

    public String getChildrenDept() {
        return childrenDept;
    }

    public void setChildrenDept(String childrenDept) {
        this.childrenDept = childrenDept;
    }

    public int getTotalStaffNumber() {
        return totalStaffNumber;
    }

    public void setTotalStaffNumber(int totalStaffNumber) {
        this.totalStaffNumber = totalStaffNumber;
    }

    public int getStaffNumber() {
        return staffNumber;
    }

    public void setStaffNumber(int staffNumber) {
        this.staffNumber = staffNumber;
    }

    public String getDeptInfo() {
        return deptInfo;
    }

    public void setDeptInfo(String deptInfo) {
        this.deptInfo = deptInfo;
    }

    public boolean isHasAdmin() {
        return hasAdmin;
    }

    public void setHasAdmin(boolean hasAdmin) {
        this.hasAdmin = hasAdmin;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getAccountNumber() {
        return accountNumber;
    }

    public void setAccountNumber(String accountNumber) {
        this.accountNumber = accountNumber;
    }

    public String getGenderId() {
        return genderId;
    }

    public void setGenderId(String genderId) {
        this.genderId = genderId;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }
}
