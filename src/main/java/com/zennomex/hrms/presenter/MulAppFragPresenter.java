/*
 * Loads the home screen's banner images and the per-organization application menus from the server
 * and pushes them into the IMulApplicationFragment view. getAppMenu can first render a menu
 * response saved in SharedPreferenceUtils and then request the network copy. Both go through
 * doAppResponse, which parses each organization into an ApplicationBeanBiz kept in orgAppMap,
 * picks currentAppBiz, writes caches and calls the view. toggleOrg later switches currentAppBiz
 * among the parsed organizations and redraws the same menus. Every view callback made from a
 * response handler is guarded by isViewDestroyed, which the fragment sets through
 * setViewDestroyed.
 */
package com.zennomex.hrms.presenter;

import android.support.annotation.Nullable;
import android.util.Log;

import com.google.gson.Gson;
import com.zennomex.hrms.constants.Constants;
import com.zennomex.hrms.R;
import com.zennomex.hrms.bean.ApplicationBean;
import com.zennomex.hrms.bean.ApplicationBeanBiz;
import com.zennomex.hrms.bean.ApplicationGroupBean;
import com.zennomex.hrms.bean.Company;
import com.zennomex.hrms.bean.LoopBiz;
import com.zennomex.hrms.fragment.IMulApplicationFragment;
import com.zennomex.hrms.http.HttpInfoBean;
import com.zennomex.hrms.http.OkHttpClientManager;
import com.zennomex.hrms.utils.SharedPreferenceUtils;
import com.zennomex.hrms.utils.StringUtils;
import com.zennomex.hrms.utils.Utils;
import com.zennomex.hrms.utils.cache.ACache;
import com.zennomex.hrms.view.banner.LoopModel;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MulAppFragPresenter {

    /**
     * Minimum gap in milliseconds between two refreshInformationView calls made from
     * doAppResponse. A cache render followed by a network render within 10 s refreshes the
     * information view only once.
     */
    public static final int MIN_REFRESH_INTERVAL = 10000;
    private static final String TAG = "MulAppFragPresenter";
    private IMulApplicationFragment iMulApplicationFragment;//P对应的view
    /**
     * Checked before each view callback in the asynchronous handlers, so responses that arrive
     * after it is set to true are dropped.
     */
    private boolean isViewDestroyed = false;
    /**
     * Parsed menu data keyed by organization id. Entries are overwritten and never removed, so
     * toggleOrg can look up any organization from any earlier response.
     */
    private HashMap<String, ApplicationBeanBiz> orgAppMap = new HashMap<>();
    /**
     * Organization whose menus are shown. It persists across responses, so a later response keeps
     * the same organization selected by matching its id instead of falling back to the master one.
     */
    private ApplicationBeanBiz currentAppBiz;
    /**
     * Cleared and rebuilt in response order on each doAppResponse, then sent to the view and to
     * the ORG_LIST cache.
     */
    private ArrayList<Company> companyList = new ArrayList<Company>();
    /**
     * Time in ms of the last information-view refresh done by doAppResponse. toggleOrg refreshes
     * without reading or updating it.
     */
    private long lastRefreshTime = 0;
    private LoopBiz loopBiz = new LoopBiz();
    private ACache aCache;
    public MulAppFragPresenter(IMulApplicationFragment iMulApplicationFragment) {
        this.iMulApplicationFragment = iMulApplicationFragment;
        isViewDestroyed = false;
        aCache = ACache.get(Utils.getContext());
    }

    public void setViewDestroyed(boolean viewDestroyed) {
        isViewDestroyed = viewDestroyed;
    }

    /**
     * Requests the banner images, optionally filtered by organization. A null or empty id adds
     * nothing; otherwise "&organizationId=<id>" is appended to the URL constant before the
     * combined string is formatted with "banner" as its argument.
     */
    public void updateLoop(@Nullable String organizationId) {
        String organizationIdPara = "";
        if (!StringUtils.isEmpty(organizationId)) {
            organizationIdPara = "&organizationId=" + organizationId;
        }
        String url = String.format(Constants.URL_HOME_IMG_MULTI + organizationIdPara, "banner");
        JSONObject params = new JSONObject();
        HttpInfoBean httpInfoBean = new HttpInfoBean(url, "GET",
                SharedPreferenceUtils.getToken(),
                params.toString());
        OkHttpClientManager.getAsyn(httpInfoBean,new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Call request, Exception e) {
                e.printStackTrace();
                if (!isViewDestroyed) {
                    iMulApplicationFragment.updateLoopError();
                }
            }

            @Override
            public void onResponse(String response) {
                doLoopResponse(response);
            }
        });
    }

    /**
     * Converts the rows array to LoopModel items via loopBiz. A null or empty result is reported
     * like a parse failure, so a live view gets exactly one of updateLoop or updateLoopError.
     */
    private void doLoopResponse(String response) {
        try {
            // A response without "rows" throws here and is reported to the view as an error.
            JSONArray orgArray = new JSONObject(response).getJSONArray("rows");

            ArrayList<LoopModel> loopModels = loopBiz.getLoopImgList(orgArray);
            if (!isViewDestroyed) {
                if (loopModels != null && loopModels.size() > 0) {
                    iMulApplicationFragment.updateLoop(loopModels);
                } else {
                    iMulApplicationFragment.updateLoopError();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            if (!isViewDestroyed) {
                iMulApplicationFragment.updateLoopError();
            }
        }
    }

    /**
     * With isCacheFirst true, a saved response is rendered at once, before the network request is
     * sent. The cached render always passes false, and the network result keeps isCacheFirst, so
     * version info reaches the view only from network data. A network error sends null common
     * apps.
     */
    public void getAppMenu(final boolean isCacheFirst) {
        if (isCacheFirst) {
            //从缓存里面读取应用菜单
            String orgAppCache = SharedPreferenceUtils.getOrgAppList();
            if (!StringUtils.isEmpty(orgAppCache)) {
                doAppResponse(orgAppCache, false);
            }
        }

        JSONObject params ;
        try {
            params = new JSONObject();
            params.put("appEquipment", Utils.getString(R.string.AppEquipment));
            HttpInfoBean httpInfoBean = new HttpInfoBean(Constants.URL_POST_MUL_APP_LIST, "POST",
                    SharedPreferenceUtils.getToken(),
                    params.toString());
            OkHttpClientManager.postAsyn(httpInfoBean,new OkHttpClientManager.ResultCallback<String>() {
                @Override
                public void onError(Call request, Exception e) {
                    if (!isViewDestroyed) {
                        iMulApplicationFragment.onCommonAppUpdate(null);
                    }
                }

                @Override
                public void onResponse(String response) {
                    doAppResponse(response, isCacheFirst);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Parses one menu response, from cache or network, and updates all presenter state from it.
     * The top-level version fields are sent to the view only when isCacheFirst is true. They are
     * also copied into each non-empty menuInfo entry, so every ApplicationBeanBiz parses them
     * along with its own organization. Any JSONException, such as a missing menuInfo array, sends
     * null common apps instead.
     */
    private void doAppResponse(String response,boolean isCacheFirst) {
        try {
            String appVersion;
            String minVersion;
            String appVersionInfo;
            String appResource;
            Log.d("hello","1");
            Log.d("hello","1：：："+response);
            JSONObject orgObject = new JSONObject(response);
            Log.d("hello","2"+response);
            // optString does not throw on absent keys, so only a malformed body or a missing
            // menuInfo array ends in the catch below.
            appVersion = orgObject.optString("appVersion");
            minVersion = orgObject.optString("minVersion");
            appVersionInfo = orgObject.optString("appVersionInfo");
            appResource = orgObject.optString("appResource");
            Log.d("hello","2");
            if(isCacheFirst && !isViewDestroyed){
                iMulApplicationFragment.onAppVersion(appVersion,minVersion,appVersionInfo,appResource);
            }
            JSONArray orgArray = orgObject.getJSONArray("menuInfo");
            String orgString;
            companyList.clear();
            ApplicationBeanBiz applicationBeanBiz = null;
            Log.d("hello","3");
            for (int i = 0; i < orgArray.length(); i++) {
                // Empty organization objects are skipped. They leave applicationBeanBiz pointing
                // at the last parsed organization.
                if (orgArray.getString(i) == null || "{}".equals(orgArray.getString(i))) {
                    continue;
                }
                applicationBeanBiz = new ApplicationBeanBiz();

                // getJSONObject returns the element held inside orgArray, so these puts change the
                // array itself, and the getString below serializes the entry with the four version
                // keys added.
                orgArray.getJSONObject(i).put("appVersion",appVersion);
                orgArray.getJSONObject(i).put("minVersion",minVersion);
                orgArray.getJSONObject(i).put("appVersionInfo",appVersionInfo);
                orgArray.getJSONObject(i).put("appResource",appResource);
                orgString = orgArray.getString(i);

                applicationBeanBiz.pareJson(orgString);
                orgAppMap.put(applicationBeanBiz.getCompany().getOrganizationId(), applicationBeanBiz);
                companyList.add(applicationBeanBiz.getCompany());
                SharedPreferenceUtils.setAccountNumberByOrgId(applicationBeanBiz.getCompany().getOrganizationId(),
                        applicationBeanBiz.getCompany().getAccountNumber());
                // When nothing is selected, the first master organization ("Y") is chosen. Once
                // one is selected, the entry with the same id replaces it so its data is fresh.
                // Example: with A current, a response of [B master, A] keeps A. Each choice also
                // writes its result list to APPLIST_CACHE.
                if (currentAppBiz == null && "Y".equals(applicationBeanBiz.getCompany().getIsMasterOrganization())) {
                    currentAppBiz = applicationBeanBiz;
                    aCache.put("APPLIST_CACHE", currentAppBiz.getResultAppList());
                } else if (currentAppBiz != null && currentAppBiz.getCompany().getOrganizationId().equals(applicationBeanBiz.getCompany().getOrganizationId())) {
                    currentAppBiz = applicationBeanBiz;
                    aCache.put("APPLIST_CACHE", currentAppBiz.getResultAppList());
                }
            }
            // With no master organization and no earlier selection, the last non-empty entry
            // parsed is used. currentAppBiz stays null if menuInfo had none.
            if (currentAppBiz == null) {
                currentAppBiz = applicationBeanBiz;
            }

            aCache.put("ORG_LIST", new Gson().toJson(companyList));
            Log.d("hello","6");
            // The view gets the organization list first, then the category menus, then the common
            // menu. When no organization is selected, none of these run.
            if (!isViewDestroyed && currentAppBiz != null) {
                iMulApplicationFragment.onOrgList(companyList);
                onSubAppMenu();
                Log.d("hello","9");
                onCommonMenu();
                Log.d("hello","10");
            }
            // The raw text is saved for the next cache-first load only while some organization is
            // selected. A cache render writes the same text back.
            if(currentAppBiz!=null){
                SharedPreferenceUtils.setOrgAppList(response);
            }
            long nowTime = Calendar.getInstance().getTimeInMillis();
            // lastRefreshTime starts at 0, so the first response always refreshes. For example, a
            // cache render at t=0 refreshes, and a network render at t=3000 ms is skipped because
            // 3000 < 10000.
            if (!isViewDestroyed && nowTime - lastRefreshTime > MIN_REFRESH_INTERVAL) {
                lastRefreshTime = nowTime;
                iMulApplicationFragment.refreshInformationView(getOrderApplicationBean(), currentAppBiz);
            }

        } catch (JSONException e) {
            e.printStackTrace();
            if (!isViewDestroyed) {
                Log.d("hello","update commonApp null");
                iMulApplicationFragment.onCommonAppUpdate(null);
            }
        }
    }

    /**
     * Sends the current organization's category menus. currentAppBiz must be non-null here.
     */
    private void onSubAppMenu() {
        iMulApplicationFragment.onSubMenuUpdate(currentAppBiz.getCategoryAppList());
    }

    /**
     * Wraps the current organization's common apps in one group titled "常用应用" with an empty icon
     * and leaves out the first entry whose menu name is "运单". That app is looked up separately by
     * getOrderApplicationBean for refreshInformationView.
     */
    private void onCommonMenu() {
        ArrayList<ApplicationGroupBean> commonApplist = new ArrayList<>();
        ApplicationGroupBean applicationGroupBean = new ApplicationGroupBean();
        applicationGroupBean.setIcon("");
        applicationGroupBean.setTitle("常用应用");
        ArrayList<ApplicationBean> dataList = currentAppBiz.getCommonAppList();
        //屏蔽运单这个App
        if (dataList != null && dataList.size() > 0) {
            // Breaking after the first removal means at most one matching entry is removed, and
            // the loop never continues over indices shifted by the removal.
            for (int i = 0; i < dataList.size(); i++) {
                if ("运单".equals(dataList.get(i).getMenuName())) {
                    dataList.remove(i);
                    break;
                }
            }
        }

        applicationGroupBean.setmDataList(dataList);
        commonApplist.add(applicationGroupBean);
        iMulApplicationFragment.onCommonAppUpdate(commonApplist);
    }

    /**
     * Switches to an organization parsed earlier by doAppResponse, updates APPLIST_CACHE and
     * redraws the menus and the information view at once, bypassing the MIN_REFRESH_INTERVAL
     * throttle. orgId is expected to be a key in orgAppMap.
     */
    public void toggleOrg(String orgId) {
        currentAppBiz = orgAppMap.get(orgId);
        aCache.put("APPLIST_CACHE", currentAppBiz.getResultAppList());
        onSubAppMenu();
        onCommonMenu();

        iMulApplicationFragment.refreshInformationView(getOrderApplicationBean(), currentAppBiz);

    }

    //查询运单这个app是否存在
    private ApplicationBean getOrderApplicationBean() {
        // Searches all apps of the current organization for the "运单" entry. It returns null when
        // no organization is selected or no entry matches.
        ArrayList<ApplicationBean> allApplication = currentAppBiz == null ? null : currentAppBiz.getAllAppList();
        if (allApplication != null) {
            for (ApplicationBean appBean : allApplication) {
                if ("运单".equals(appBean.getMenuName())) {
                    return appBean;
                }
            }

        }
        return null;
    }

    /**
     * Requires currentAppBiz to be set, either by a parsed menu response that held at least one
     * organization or by toggleOrg.
     */
    public String getCurrentAppList() {
        return currentAppBiz.getResultAppList();
    }

    public ApplicationBeanBiz getCurrentAppBiz() {
        return currentAppBiz;
    }
}
