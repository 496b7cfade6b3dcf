package com.zennomex.hrms.bean;

import com.zennomex.hrms.view.banner.LoopModel;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Turns the banner rows of i/api/getBannerOrSplash ({picUrl, materialType, materialTitle,
 * redirectUrl, contentRedirectUrl, ...}) into banner slides.
 */
public class LoopBiz {

    /** One slide per row with a picture, in the rows' order. */
    public ArrayList<LoopModel> getLoopImgList(JSONArray rows) {
        ArrayList<LoopModel> list = new ArrayList<>();
        for (int i = 0; rows != null && i < rows.length(); i++) {
            JSONObject row = rows.optJSONObject(i);
            if (row == null || row.optString("picUrl").isEmpty()) {
                continue;
            }
            LoopModel model = new LoopModel();
            model.setPicUrl(row.optString("picUrl"));
            model.setMaterialType(row.optString("materialType"));
            model.setMaterialTitle(row.optString("materialTitle"));
            model.setRedirectUrl(row.optString("redirectUrl"));
            model.setContentRedirectUrl(row.optString("contentRedirectUrl"));
            list.add(model);
        }
        return list;
    }
}
