/*
 * Fetches and parses contact-directory data. parseJson turns the first department of a "rows"
 * reply into a flat list, with child departments first and then staff, plus a title bean for that
 * department, and reports through CallBack. getPersonInfor posts an optional staff key to the
 * user-detail endpoint and hands the first returned colleague to SuccessCallBack on the UI thread.
 */
package com.zennomex.hrms.utils;

import android.support.annotation.Nullable;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zennomex.hrms.constants.Constants;
import com.zennomex.hrms.bean.ColleagueDetailBean;
import com.zennomex.hrms.bean.ContactBean;
import com.zennomex.hrms.bean.ContactTitleBean;
import com.zennomex.hrms.http.HttpInfoBean;
import com.zennomex.hrms.http.OkHttpClientManager;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContactUtils {

    private static final String TAG = "ContactUtils";

    /**
     * Receives parseJson results. fail gets 1 for a JSON parse error and 2 when the list comes out
     * empty.
     */
    public interface CallBack {
        void showProgressbar();

        void success(ArrayList<ContactBean> mDataList, ContactTitleBean mTitleBean);

        void fail(int failcode);
    }

    /**
     * Expects {"rows":[{departmentName, departmentId, childrenDept:[...], deptStaff:[...]}]}; rows
     * after index 0 are ignored.
     */
    private static void parseJson(String result, CallBack callback) {

        ArrayList<ContactBean> mDataList = new ArrayList<ContactBean>();
        ContactTitleBean mTitleBean = new ContactTitleBean();


        try {
            LogUtils.error("result:" + result);
            JSONObject responseJson = new JSONObject(result);
            JSONArray rows = responseJson.getJSONArray("rows");
            //解析第一个rows下面的内容
            JSONObject firstDept = rows.getJSONObject(0);
            String titleName = firstDept.getString("departmentName");
            int departmentId = firstDept.getInt("departmentId");
            // The top department's id is stored as the title bean's parentId, and its name becomes
            // the title.
            mTitleBean.setParentId(departmentId);
            mTitleBean.setTitle(titleName);
            //再次解析第一个rows子json
            JSONArray childDepts = firstDept.getJSONArray("childrenDept");
            JSONArray deptStaff = firstDept.getJSONArray("deptStaff");
            //先解析部门的数据

            if (childDepts.length() > 0) {

                for (int i = 0; i < childDepts.length(); i++) {

                    JSONObject deptJson = childDepts.getJSONObject(i);
                    ContactBean deptBean = new ContactBean();
                    deptBean.setDepartmentId(deptJson.getInt("departmentId"));
                    deptBean.setDepartmentName(deptJson.getString("departmentName"));
                    // getString returns the child array's JSON text here, so nested departments
                    // are kept unparsed.
                    deptBean.setChildrenDept(deptJson.getString("childrenDept"));
                    deptBean.setTotalStaffNumber(deptJson.getInt("totalStaffNumber"));
                    deptBean.setStaffNumber(deptJson.getInt("staffNumber"));
                    deptBean.setDeptInfo(deptJson.getString("deptInfo"));
                    deptBean.setHasAdmin(deptJson.getBoolean("hasAdmin"));
                    // isPerson false marks department entries and staff entries set it true, so
                    // one list can hold both kinds.
                    deptBean.setPerson(false);
                    mDataList.add(deptBean);
                }

            }
            //解析人员的数据
            if (deptStaff.length() > 0) {
                for (int i = 0; i < deptStaff.length(); i++) {
                    ContactBean contactBean = new ContactBean();
                    JSONObject staffJson = deptStaff.getJSONObject(i);
                    contactBean.setUserId(staffJson.getString("userId"));
                    contactBean.setUserName(staffJson.getString("userName"));
                    contactBean.setAccountNumber(staffJson.getString("accountNumber"));
                    contactBean.setGenderId(staffJson.getString("genderId"));
                    contactBean.setAvatar(staffJson.getString("avatar"));
                    contactBean.setPerson(true);
                    mDataList.add(contactBean);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            callback.fail(1);
        }
        // Checked after the try, so a department with no child departments and no staff reports
        // fail(2).
        if (mDataList.size() > 0) {
            // The same list object is attached to the title bean and passed to success.
            mTitleBean.setmDataList(mDataList);
            callback.success(mDataList, mTitleBean);
        } else {
            callback.fail(2);
        }

    }

    /**
     * A null staffnumber sends an empty JSON object {}; otherwise the body is {"key":
     * staffnumber}.
     */
    public static void getPersonInfor(@Nullable String staffnumber, final SuccessCallBack callBack) {
        JSONObject jsonObject = new JSONObject();
        if (null != staffnumber) {
            try {
                jsonObject.put("key", staffnumber);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        HttpInfoBean info = new HttpInfoBean(Constants.URL_GET_USER_DETAIL, "POST", SharedPreferenceUtils.getToken(), jsonObject.toString());
        Log.d(TAG, "getPersonInfor: " + info.toString());
        OkHttpClientManager.postAsyn(info, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Call call, Exception e) {
            }

            @Override
            public void onResponse(String result) {
                Log.d(TAG, "onResponse: " + result);
                try {
                    JSONObject obj = new JSONObject(result);
                    // Gson maps the whole rows array, but only the first element is ever
                    // delivered.
                    final List<ColleagueDetailBean> colleagueDetailBeanList = new Gson().fromJson(obj.getJSONArray("rows").toString(),
                            new TypeToken<List<ColleagueDetailBean>>() {
                            }.getType());
                    // callBack fires only if rows is non-empty and its first entry has a non-null
                    // userId. An empty array or an onError call produces no callback at all.
                    if (colleagueDetailBeanList.size() > 0 && colleagueDetailBeanList.get(0) != null && colleagueDetailBeanList.get(0).getUserId() != null) {
                        if (callBack != null) {
                            // Delivery is posted to the UI thread so the receiver can update views
                            // directly.
                            Utils.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    callBack.success(colleagueDetailBeanList.get(0));
                                }
                            });

                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public interface SuccessCallBack {
        void success(ColleagueDetailBean detail);
    }
}
