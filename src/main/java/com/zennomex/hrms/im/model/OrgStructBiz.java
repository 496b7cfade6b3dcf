/*
 * Wraps department and staff records into OrgStruct entries, each holding exactly one DeptInfo or
 * one StaffInfo. There are three inputs: department and staff lists, top-contact beans, and
 * external-contact beans.
 */
package com.zennomex.hrms.im.model;

import android.support.annotation.Nullable;

import com.zennomex.hrms.bean.ExternalContactBean;
import com.zennomex.hrms.bean.TopContactBean;

import java.util.ArrayList;
import java.util.List;

public class OrgStructBiz {

    public OrgStructBiz() {
    }

    /**
     * Departments come first, then staff. For example, 2 departments and 3 staff give 5 entries,
     * with the departments at indices 0 and 1. A null list is skipped.
     */
    public ArrayList<OrgStruct> getOrgStructList(ArrayList<DeptInfo> deptInfos, ArrayList<StaffInfo> staffInfos) {
        ArrayList<OrgStruct> orgStructList = new ArrayList<>();
        if(deptInfos != null) {
            for (int i = 0; i < deptInfos.size(); i++) {
                OrgStruct orgStruct = new OrgStruct();
                orgStruct.setDeptInfo(deptInfos.get(i));
                orgStructList.add(orgStruct);
            }
        }
        if(staffInfos != null) {
            for (int i = 0; i < staffInfos.size(); i++) {
                OrgStruct orgStruct = new OrgStruct();
                orgStruct.setStaffInfo(staffInfos.get(i));
                orgStructList.add(orgStruct);
            }
        }
        return orgStructList;
    }

    /**
     * Delegates to StaffInfoBiz, so each entry's userIdOrAccount comes from the account number.
     * The data must be non-null.
     */
    public ArrayList<OrgStruct> getOrgStructList(ArrayList<TopContactBean> data) {
        ArrayList<OrgStruct> orgStructList = new ArrayList<>();
        StaffInfoBiz staffInfoBiz = new StaffInfoBiz();
        ArrayList<StaffInfo> staffInfos = staffInfoBiz.getStaffInfoList(data);
        for(int i = 0; i < staffInfos.size(); i++) {
            OrgStruct orgStruct = new OrgStruct();
            orgStruct.setStaffInfo(staffInfos.get(i));
            orgStructList.add(orgStruct);
        }
        return orgStructList;
    }

    /**
     * The type argument is never read. The data must be non-null. The external userId becomes both
     * userIdOrAccount and the account number, and every entry is marked as a master position.
     */
    public ArrayList<OrgStruct> getOrgStructList(List<ExternalContactBean> data, @Nullable String type) {
        ArrayList<OrgStruct> orgStructList = new ArrayList<>();
        for(ExternalContactBean externalContactBean : data) {
            OrgStruct orgStruct = new OrgStruct();
            StaffInfo staffInfo = new StaffInfo();
            staffInfo.setUserIdOrAccount(externalContactBean.getUserId());
            staffInfo.setAccountNumber(externalContactBean.getUserId());
            staffInfo.setUserName(externalContactBean.getUserName());
            staffInfo.setAvatar(externalContactBean.getAvatar());
            staffInfo.setCropName(externalContactBean.getCorpName());
            staffInfo.setMasterPosition(true);
            orgStruct.setStaffInfo(staffInfo);
            orgStructList.add(orgStruct);
        }
        return orgStructList;
    }
}
