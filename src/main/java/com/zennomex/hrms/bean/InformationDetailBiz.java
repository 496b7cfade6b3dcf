package com.zennomex.hrms.bean;

import org.json.JSONObject;

/**
 * Parses message rows of the message-group paths: {messageLineId, title, content, extras (JSON
 * text), creationDate, readFlag "Y"/"N", and the app it opens: menuId, menuName, menuType,
 * menuResource, menuLocalPath, isCoverNavBar}.
 */
public class InformationDetailBiz {

    public InformationDetailBean parse(JSONObject o) {
        InformationDetailBean bean = new InformationDetailBean();
        bean.setMessageLineId(o.optString("messageLineId"));
        bean.setPushListTitle(o.optString("title"));
        bean.setPushListContent(o.optString("content"));
        bean.setCreationDate(o.optString("creationDate"));
        bean.setRead("Y".equals(o.optString("readFlag")));
        bean.setExtrasParams(new InformationDetailBean.ExtrasParams(o.optString("extras")));
        bean.setPushBean(PushBean.fromJson(o));
        return bean;
    }
}
