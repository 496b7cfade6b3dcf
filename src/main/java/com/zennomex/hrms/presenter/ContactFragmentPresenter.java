/*
 * Loads the contact screen's department list and contact applications and pushes them into an
 * IContactFragment view. The constructor runs initData, which parses a cached department response
 * or posts a request, and then calls getMenuData in both branches. getMenuData uses the app list
 * stored in preferences or fetches it. doResponse fills deptList and appends customer and supplier
 * entries. Network callbacks check isViewDestroyed, set through setViewDestroyed, before touching
 * the view.
 */
package com.zennomex.hrms.presenter;

import com.zennomex.hrms.constants.Constants;
import com.zennomex.hrms.R;
import com.zennomex.hrms.bean.ApplicationBean;
import com.zennomex.hrms.bean.ApplicationBeanBiz;
import com.zennomex.hrms.bean.DeptInfoBean;
import com.zennomex.hrms.bean.DeptInfoBiz;
import com.zennomex.hrms.fragment.IContactFragment;
import com.zennomex.hrms.http.HttpInfoBean;
import com.zennomex.hrms.http.NetErrorType;
import com.zennomex.hrms.http.OkHttpClientManager;
import com.zennomex.hrms.utils.SharedPreferenceUtils;
import com.zennomex.hrms.utils.Utils;
import com.zennomex.hrms.utils.cache.ACache;

import java.util.ArrayList;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContactFragmentPresenter {
    /**
     * The owner sets this to true once its view is gone, so later callbacks skip their view calls.
     */
    private boolean isViewDestroyed = false;
    private IContactFragment iContactFragment;
    private ApplicationBeanBiz beanBiz;
    private DeptInfoBiz deptInfoBiz;
    /**
     * Set only by doResponse, and stays null until a response with a rows array has been parsed.
     */
    private ArrayList<DeptInfoBean> deptList;
    private String companyName;
    /**
     * Under the key contact_fragment_presenter this holds the raw department response from the
     * network.
     */
    private ACache aCache;

    public ContactFragmentPresenter(IContactFragment iContactFragment) {
        this.iContactFragment = iContactFragment;
        this.deptInfoBiz = new DeptInfoBiz();
        this.beanBiz = new ApplicationBeanBiz();
        this.aCache = ACache.get(Utils.getContext());
        isViewDestroyed = false;
        // Loading starts here, so the view must already accept callbacks when this presenter is
        // created.
        initData();
    }

    /**
     * 初始化数据
     */
    private void initData() {
        //优先从缓存读取
        if (aCache.getAsString("contact_fragment_presenter") != null) {
            // The cached string is parsed at once, so updateDeptSet can run before the constructor
            // returns.
            doResponse(aCache.getAsString("contact_fragment_presenter"));
            getMenuData();

        } else {
            JSONObject object = new JSONObject();
            // The request body is an empty JSON object, sent with the stored token.
            HttpInfoBean httpInfoBean = new HttpInfoBean(Constants.URL_DEPT_STAFF_INFO, "POST", SharedPreferenceUtils.getToken(), object.toString());
            OkHttpClientManager.postAsyn(httpInfoBean, new OkHttpClientManager.ResultCallback<String>() {
                @Override
                public void onError(Call call, Exception e) {
                    if (!isViewDestroyed) {
                        iContactFragment.setError(NetErrorType.UNKNOW);
                    }
                }

                @Override
                public void onResponse(String response) {
                    ContactFragmentPresenter.this.doResponse(response);
                    // Stored after doResponse, and only when it gave a department list, so the
                    // next presenter built reads it from the cache instead of the network.
                    if (deptList != null) {
                        aCache.put("contact_fragment_presenter", response);
                    }
                }

            });
            // Sent without waiting for the department response.
            getMenuData();
        }
    }

    /**
     * 获取网络应用
     *
     */
    public void getMenuData() {
        // A stored, non-empty app list is parsed directly; only a null or empty one triggers a
        // request.
        String appListStr = SharedPreferenceUtils.getAppList();

        if (appListStr == null||"".equals(appListStr)) {
            try {
                JSONObject object = new JSONObject();
                object.put("appEquipment", Utils.getString(R.string.AppEquipment));
                HttpInfoBean httpInfoBean = new HttpInfoBean(Constants.URL_APP_LIST, "POST", SharedPreferenceUtils.getToken(), object.toString());
                OkHttpClientManager.postAsyn(httpInfoBean, new OkHttpClientManager.ResultCallback<String>() {
                    @Override
                    public void onError(Call call, Exception e) {
                        if (!isViewDestroyed) {
                            iContactFragment.setError(NetErrorType.UNKNOW);
                        }
                    }

                    @Override
                    public void onResponse(String result) {
                        // Only the contact applications of the parsed result go to the view, and a
                        // null list sends nothing.
                        ArrayList<ApplicationBean> contactList = beanBiz.pareJson(result).getContactAppList();
                        if (contactList != null && !isViewDestroyed) {
                            iContactFragment.onWebContact(contactList, beanBiz);
                        }
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }


        } else {
            // Runs on the calling thread, so the view gets the list before getMenuData returns.
            ArrayList<ApplicationBean> contactList = beanBiz.pareJson(appListStr).getContactAppList();

            if (contactList != null) {
                iContactFragment.onWebContact(contactList, beanBiz);
            }
        }
    }

    /**
     * 解析json
     */
    private void doResponse(String response) {
        try {
            JSONObject object = new JSONObject(response);
            // optString gives an empty string, not null, for a missing code, so such a response
            // takes the else branch.
            String code = object.optString("code");
            if (code != null && code.equals(Constants.NO_PERMISSION)) {
                if (!isViewDestroyed) {
                    iContactFragment.setError(NetErrorType.NOPERMISSION);
                }
            } else {
                String existClient = object.optString("existClient");
                String existSupplier = object.optString("existSupplier");

                // getJSONArray throws when rows is missing; the catch below then reports
                // SERVER_ERROR and deptList keeps its earlier value.
                JSONArray jsonArray = object.getJSONArray("rows");
                deptList = deptInfoBiz.getDeptList(jsonArray);
                // When the view is gone, deptList is still replaced, but no entries are added and
                // nothing is sent to the view.
                if (!isViewDestroyed) {
                    if ("Y".equals(existClient)) {
                        // With existClient and existSupplier both "Y", an id -1 customer entry and
                        // then an id -2 supplier entry follow the parsed departments; any other
                        // value, or none, adds nothing.
                        DeptInfoBean deptBean = new DeptInfoBean();
                        deptBean.setId(-1);
                        deptBean.setJointName(Utils.getString(R.string.customer));
                        deptList.add(deptBean);
                    }

                    if ("Y".equals(existSupplier)) {
                        DeptInfoBean deptBean = new DeptInfoBean();
                        deptBean.setId(-2);
                        deptBean.setJointName(Utils.getString(R.string.supplier));
                        deptList.add(deptBean);
                    }

                    iContactFragment.updateDeptSet(deptList);
                    // The company name is read from deptInfoBiz after getDeptList has run on the
                    // rows.
                    iContactFragment.setCompanyName(deptInfoBiz.getCompanyName());
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            if (!isViewDestroyed) {
                iContactFragment.setError(NetErrorType.SERVER_ERROR);
            }
        }
    }

    /**
     * 设置标志位判断view是否消毁
     */
    public void setViewDestroyed(boolean viewDestroyed) {
        isViewDestroyed = viewDestroyed;
    }

    public int getCompanyId() {
        // Delegates to deptInfoBiz, the same object that parses the department rows in doResponse.
        return deptInfoBiz.getCompanyId();
    }

}
