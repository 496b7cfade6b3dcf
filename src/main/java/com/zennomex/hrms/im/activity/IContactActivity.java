package com.zennomex.hrms.im.activity;

import com.zennomex.hrms.im.model.OrgStruct;
import com.zennomex.hrms.im.model.StaffInfo;

import java.util.ArrayList;

/**
 * The contact picker's selection, as the lists inside it see it. Ids are IM ids (userIdOrAccount).
 */
public interface IContactActivity {

    boolean isStaffChecked(String id);

    void setStaffCheck(StaffInfo staffInfo);

    void setStaffUnCheck(String id);

    /** Base staff (the user and people already in the conversation) stay checked. */
    boolean isBaseStaff(String id);

    void checkAll(ArrayList<OrgStruct> data);

    void unCheckAll(ArrayList<OrgStruct> data);
}
