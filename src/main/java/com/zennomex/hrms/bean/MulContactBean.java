/*
 * One group of the contact home list, told apart by the type fixed in the constructor:
 * TYPE_COMPANY rows carry a CompanyDepts set through setCompany, TYPE_OFTEN_CONTACT rows an
 * OftenContacts set through setOftenContacts, and TYPE_DIVIDER rows neither. Nothing checks that
 * the payload matches the type, so a reader should pick the getter by getType; the getter that
 * does not match returns null unless it was set as well.
 */
package com.zennomex.hrms.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * A group of the contact home list: an organisation with its departments (type 1), the frequent
 * contacts (type 2) or a divider (type 3).
 */
public class MulContactBean {
    public static final int TYPE_COMPANY = 1;
    public static final int TYPE_OFTEN_CONTACT = 2;
    public static final int TYPE_DIVIDER = 3;

    private int type;
    private CompanyDepts company;
    private OftenContacts oftenContacts;

    /** An organisation and the rows under it. */
    public static class CompanyDepts {
        private String organizationId;
        private String name;
        private String logo;
        /**
         * The empty list initialiser is replaced by the constructor's argument, which may be null;
         * the list is stored as given, not copied, so the caller's later changes show through
         * getDepts.
         */
        private List<AdDeptInfoBean> depts = new ArrayList<>();

        public CompanyDepts(String organizationId, String name, String logo, List<AdDeptInfoBean> depts) {
            this.organizationId = organizationId;
            this.name = name;
            this.logo = logo;
            this.depts = depts;
        }

        public String getOrganizationId() {
            return organizationId;
        }

        public String getName() {
            return name;
        }

        public String getLogo() {
            return logo;
        }

        public List<AdDeptInfoBean> getDepts() {
            return depts;
        }
    }

    /** The user's frequent contacts. */
    public static class OftenContacts {
        /**
         * As with depts, the constructor stores the caller's list itself, which may be null.
         */
        private List<TopContactBean> mOftenContact = new ArrayList<>();

        public OftenContacts(List<TopContactBean> oftenContact) {
            this.mOftenContact = oftenContact;
        }

        public List<TopContactBean> getmOftenContact() {
            return mOftenContact;
        }
    }

    public MulContactBean(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public CompanyDepts getCompany() {
        return company;
    }

    public void setCompany(CompanyDepts company) {
        this.company = company;
    }

    public OftenContacts getOftenContacts() {
        return oftenContacts;
    }

    public void setOftenContacts(OftenContacts oftenContacts) {
        this.oftenContacts = oftenContacts;
    }
}
