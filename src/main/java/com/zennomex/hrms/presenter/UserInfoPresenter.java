/*
 * Fetches detail records for one staff member and hands them to the IUserInfoActivity view.
 * requestData posts the id, and the response callback turns the rows array into DynamicStaffBean
 * objects with getStaffList. A non-empty list goes to setStuffInfoList. A network failure reports
 * NO_INTERNET_CONECT, and every other outcome reports NO_DATA.
 */
package com.zennomex.hrms.presenter;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zennomex.hrms.constants.Constants;
import com.zennomex.hrms.activity.IUserInfoActivity;
import com.zennomex.hrms.bean.DynamicStaffBean;
import com.zennomex.hrms.http.HttpInfoBean;
import com.zennomex.hrms.http.NetErrorType;
import com.zennomex.hrms.http.OkHttpClientManager;
import com.zennomex.hrms.utils.SharedPreferenceUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoPresenter {
    private static final String TAG = "ColleagueDetailPresente";
    private IUserInfoActivity iUserInfoActivity;//P对应的view

    public UserInfoPresenter(IUserInfoActivity iUserInfoActivity) {
        this.iUserInfoActivity = iUserInfoActivity;
    }

    /**
     * Sends staffId under the JSON field named "key", together with the stored token, as a POST to
     * the detail URL.
     */
    public void requestData(String key, String staffId) {
        JSONObject params = new JSONObject();
        try {
            params.put("key", staffId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpInfoBean httpInfoBean = new HttpInfoBean(Constants.URL_ONE_TO_MANY_CUSTOM_DETAIL, "POST",
                SharedPreferenceUtils.getToken(),
                params.toString());

        Log.d(TAG, "requestData: " + httpInfoBean.toString());
        OkHttpClientManager.postAsyn(httpInfoBean,new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Call request, Exception e) {
                iUserInfoActivity.setErrorType(NetErrorType.NO_INTERNET_CONECT);
            }

            @Override
            public void onResponse(String response) {
                Log.d(TAG, "onResponse: " + response);
                try {
                    JSONObject responseJson = new JSONObject(response);
                    // Falls through to NO_DATA when success is false, when rows parses to an empty
                    // list, or when parsing throws. A missing success field also throws and ends
                    // there.
                    if (responseJson.getBoolean("success")) {
                        ArrayList<DynamicStaffBean> staffList = getStaffList(responseJson.getJSONArray("rows").toString());
                        if (staffList != null && staffList.size() > 0) {
                            //刷新界面
                            iUserInfoActivity.setStuffInfoList(staffList);
                            return;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                iUserInfoActivity.setErrorType(NetErrorType.NO_DATA);
            }
        });
    }

    /**
     * Deserializes a JSON array with Gson, using a TypeToken so the DynamicStaffBean element type
     * survives erasure. The caller checks the result for null and for an empty list.
     */
    public ArrayList<DynamicStaffBean> getStaffList(String json) {
        Type listType = new TypeToken<ArrayList<DynamicStaffBean>>() {
        }.getType();
        Gson gson = new Gson();
        return gson.fromJson(json, listType);
    }
}
