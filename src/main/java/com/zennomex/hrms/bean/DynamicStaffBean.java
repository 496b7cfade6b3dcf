package com.zennomex.hrms.bean;

/**
 * A person's position in one organisation (i/api/staff/oneToMany/customDetail rows, read with
 * Gson): the staff record's fields and the organisation's.
 */
public class DynamicStaffBean extends ColleagueDetailBean {
    private static final long serialVersionUID = 1L;

    private String accountNumber;
    private String organizationName;
    /** "Y" for the person's main position */
    private String masterPosition;

    public String getAccountNumber() {
        return accountNumber;
    }

    public String getOrganizationName() {
        return organizationName;
    }

    public String getMasterPosition() {
        return masterPosition;
    }
}
