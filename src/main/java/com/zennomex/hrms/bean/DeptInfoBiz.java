/*
 * Turns a JSON array of department rows into DeptInfoBean objects through getDeptList and, while
 * doing so, records the organisation id and name the rows carry. Call getDeptList before
 * getCompanyId or getCompanyName, which otherwise return 0 and "".
 */
package com.zennomex.hrms.bean;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Parses the department rows {id, deptName, jointName, companyId, companyName} and keeps the
 * organisation they belong to.
 */
public class DeptInfoBiz {
    private String companyName = "";
    private int companyId;

    public ArrayList<DeptInfoBean> getDeptList(JSONArray rows) {
        ArrayList<DeptInfoBean> list = new ArrayList<>();
        // A null array gives an empty list, and items that are not JSON objects are skipped.
        for (int i = 0; rows != null && i < rows.length(); i++) {
            JSONObject row = rows.optJSONObject(i);
            if (row == null) {
                continue;
            }
            DeptInfoBean bean = new DeptInfoBean();
            bean.setId(row.optInt("id"));
            // Falls back to deptName when the row has no jointName key.
            bean.setJointName(row.optString("jointName", row.optString("deptName")));
            list.add(bean);
            // Each row that has companyId overwrites the pair, so the last such row wins.
            if (row.has("companyId")) {
                companyId = row.optInt("companyId");
                companyName = row.optString("companyName");
            }
        }
        return list;
    }

    public String getCompanyName() {
        return companyName;
    }

    public int getCompanyId() {
        return companyId;
    }
}
