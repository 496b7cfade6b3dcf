package com.zennomex.hrms.bean;

import java.io.Serializable;

/**
 * An organisation the user works in, with the user's account in it. Kept as JSON with Gson (the
 * "ORG_LIST" cache), so the field names are the server's.
 */
public class Company implements Serializable {
    private static final long serialVersionUID = 1L;

    private String organizationId;
    private String name;
    private String accountNumber;
    private String isMasterOrganization;

    public Company() {
    }

    public Company(String organizationId, String name, String accountNumber, String isMasterOrganization) {
        this.organizationId = organizationId;
        this.name = name;
        this.accountNumber = accountNumber;
        this.isMasterOrganization = isMasterOrganization;
    }

    public String getOrganizationId() {
        return organizationId;
    }

    public String getName() {
        return name;
    }

    public String getAccountNumber() {
        return accountNumber;
    }

    /** "Y" for the user's main organisation. */
    public String getIsMasterOrganization() {
        return isMasterOrganization;
    }
}
