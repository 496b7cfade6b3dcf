package com.zennomex.hrms.bean;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Parses message rows of the message-group paths: {messageLineId, messageGroupCode, organizationId,
 * title, content, extras (JSON text), creationDate, readFlag "Y"/"N", and the app it opens:
 * menuId, menuName, menuType, menuResource, menuLocalPath, isCoverNavBar}.
 */
public class InformationDetailBiz {

    public InformationDetailBean parse(JSONObject o) {
        InformationDetailBean bean = new InformationDetailBean();
        bean.setMessageLineId(o.optString("messageLineId"));
        bean.setOrganizationId(o.optString("organizationId"));
        bean.setMessageGroupCode(o.optString("messageGroupCode"));
        bean.setPushListTitle(o.optString("title"));
        bean.setPushListContent(o.optString("content"));
        bean.setCreationDate(o.optString("creationDate"));
        bean.setRead("Y".equals(o.optString("readFlag")));
        bean.setExtrasParams(new InformationDetailBean.ExtrasParams(o.optString("extras")));
        bean.setPushBean(PushBean.fromJson(o));
        return bean;
    }

    public ArrayList<InformationDetailBean> getDetailList(JSONArray rows) {
        ArrayList<InformationDetailBean> list = new ArrayList<>();
        for (int i = 0; rows != null && i < rows.length(); i++) {
            JSONObject o = rows.optJSONObject(i);
            if (o != null) {
                list.add(parse(o));
            }
        }
        return list;
    }
}
