package com.zennomex.hrms.bean;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The maintenance notice: {success, rows:[{maintainStatus "Y"/"N", maintainDescribe}]}. The same
 * body comes with an HTTP 503 while the server is being maintained.
 */
public class MaintainBeanBiz {
    private boolean maintaining;
    private String maintainDescribe = "";

    public MaintainBeanBiz pareJson(String json) {
        try {
            JSONArray rows = new JSONObject(json).optJSONArray("rows");
            JSONObject row = rows == null ? null : rows.optJSONObject(0);
            if (row != null) {
                maintaining = "Y".equals(row.optString("maintainStatus"));
                maintainDescribe = row.optString("maintainDescribe", "");
            }
        } catch (Exception e) {
            maintaining = false;
        }
        return this;
    }

    public boolean isMaintaining() {
        return maintaining;
    }

    public String getMaintainDescribe() {
        return maintainDescribe;
    }
}
