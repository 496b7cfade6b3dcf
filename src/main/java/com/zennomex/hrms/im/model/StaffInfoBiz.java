/*
 * Each builder creates or parses StaffInfo objects and hands the whole list to one final pass that
 * copies fields. That pass changes the list in place and returns the same list object.
 */
package com.zennomex.hrms.im.model;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zennomex.hrms.bean.TopContactBean;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds StaffInfo lists from a JSON string, top-contact beans or a JSON array. Every path ends in
 * getMultiTenantModeList, so userIdOrAccount is always taken from the account number.
 */
public class StaffInfoBiz {

    public StaffInfoBiz() {
    }

    /**
     * Any parse failure, such as malformed JSON or a type mismatch, is caught and gives an empty
     * list instead of an exception. For example, a JSON array holding one object whose
     * accountNumber is a1 yields one StaffInfo whose userIdOrAccount is a1.
     */
    public ArrayList<StaffInfo> getStaffInfoList(String staffInfo) {
        ArrayList<StaffInfo> staffInfos;
        try {
            Type type = new TypeToken<ArrayList<StaffInfo>>() {
            }.getType();
            Gson gson = new Gson();
            staffInfos = gson.fromJson(staffInfo, type);
        } catch (Exception e) {
            staffInfos = new ArrayList<>();
        }
        // Gson yields null for null or empty input
        if (staffInfos == null) {
            staffInfos = new ArrayList<>();
        }
        return getMultiTenantModeList(staffInfos);
    }

    /**
     * The data must be non-null. The target id, name, url and tel map to userId, userName, avatar
     * and mobile. Every entry gets the same fixed gender value.
     */
    public ArrayList<StaffInfo> getStaffInfoList(ArrayList<TopContactBean> data) {
        ArrayList<StaffInfo> staffList = new ArrayList<>();
        for(int i = 0; i < data.size(); i++) {
            StaffInfo staffInfo = new StaffInfo();
            staffInfo.setUserId(data.get(i).getTargetId());
            staffInfo.setUserName(data.get(i).getTargetName());
            staffInfo.setAvatar(data.get(i).getTargetUrl());
            staffInfo.setAccountNumber(data.get(i).getAccountNumber());
            staffInfo.setMobile(data.get(i).getTargetTel());
            staffInfo.setGenderId("\u7537");
            staffList.add(staffInfo);
        }
        return getMultiTenantModeList(staffList);
    }

    /**
     * empName, empCode, gender and avatar use getString, so a missing key throws JSONException and
     * no list is returned at all. userId and mobile use optString, so their absence does not
     * throw.
     */
    public ArrayList<StaffInfo> getStaffInfoList(JSONArray array) throws JSONException {
        ArrayList<StaffInfo> staffList = new ArrayList<>();
        for(int i = 0; i < array.length(); i++) {
            StaffInfo staffInfo = new StaffInfo();
            JSONObject object = array.getJSONObject(i);
            staffInfo.setUserId(object.optString("userId"));
            staffInfo.setUserName(object.getString("empName"));
            staffInfo.setAccountNumber(object.getString("empCode"));
            staffInfo.setGenderId(object.getString("gender"));
            staffInfo.setAvatar(object.getString("avatar"));
            staffInfo.setMobile(object.optString("mobile"));
            staffList.add(staffInfo);
        }
        return getMultiTenantModeList(staffList);
    }

    /**
     * Copies accountNumber into userIdOrAccount for each entry. An entry with no account number is
     * left with a null key, and equals returns false when that entry calls it.
     */
    private ArrayList<StaffInfo> getMultiTenantModeList(ArrayList<StaffInfo> staffInfos) {
        for(int i = 0; i < staffInfos.size(); i++){
            staffInfos.get(i).setUserIdOrAccount(staffInfos.get(i).getAccountNumber());
        }
        return staffInfos;
    }
}
