/*
 * Fetches an organisation's external contacts of one type from the search endpoint, turns them
 * into organisation rows and hands them to the fragment. A paged load asks for the page after the
 * last one received. A select-all load asks for up to ALL rows at once and moves the page counter
 * to the end, so later paging stays consistent. The fragment must call setDestory(true) when it
 * goes away; any response after that is dropped without touching the view.
 */
package com.zennomex.hrms.im.presenter;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zennomex.hrms.bean.ExternalContactBean;
import com.zennomex.hrms.constants.Constants;
import com.zennomex.hrms.http.HttpInfoBean;
import com.zennomex.hrms.http.NetErrorType;
import com.zennomex.hrms.http.OkHttpClientManager;
import com.zennomex.hrms.im.fragment.ICustomerSupplierFragment;
import com.zennomex.hrms.im.model.OrgStructBiz;
import com.zennomex.hrms.utils.SharedPreferenceUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

import okhttp3.Call;

/**
 * Loads an organisation's customers or suppliers page by page, or all at once for select-all.
 */
public class CustomerSupplierPresenter {
    private static final int PAGE_SIZE = 20;
    private static final int ALL = 10000;

    private final ICustomerSupplierFragment view;
    private final String type;
    private final String organizationId;
    /**
     * Number of the last page received, 0 before any. It advances only on a successful response,
     * so a failed paged request asks for the same page again.
     */
    private int page = 0;
    private boolean isDestory = false;

    public CustomerSupplierPresenter(ICustomerSupplierFragment view, String type, String organizationId) {
        this.view = view;
        this.type = type;
        this.organizationId = organizationId;
    }

    public void loadData(final boolean isAll) {
        JSONObject body = new JSONObject();
        try {
            body.put("organizationId", organizationId);
            body.put("type", type);
            // A select-all load always starts at page 1, and a paged load asks for page + 1. For
            // example, after two pages the next request is page 3 with 20 rows.
            body.put("page", isAll ? 1 : page + 1);
            body.put("pageSize", isAll ? ALL : PAGE_SIZE);
        } catch (JSONException e) {
            // If the body cannot be built, the method returns without a request and without
            // telling the view.
            return;
        }
        if (isAll) {
            // Only a select-all load shows the progress dialog; the callbacks hide it whether or
            // not it was shown.
            view.showDialog(true);
        }
        HttpInfoBean info = new HttpInfoBean(Constants.URL_POST_SEARCH_EXTERNAL_CONTACT, "POST", SharedPreferenceUtils.getToken(), body.toString());
        OkHttpClientManager.postAsyn(info, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Call call, Exception e) {
                if (!isDestory) {
                    view.showDialog(false);
                    view.setError(NetErrorType.UNKNOW);
                }
            }

            @Override
            public void onResponse(String response) {
                if (isDestory) {
                    return;
                }
                view.showDialog(false);
                try {
                    JSONObject object = new JSONObject(response);
                    // A missing "success" reads as false and is reported as a server error. A
                    // missing "rows" array throws JSONException and ends up in the same error
                    // below.
                    if (!object.optBoolean("success")) {
                        view.setError(NetErrorType.SERVER_ERROR);
                        return;
                    }
                    List<ExternalContactBean> rows = new Gson().fromJson(object.getJSONArray("rows").toString(),
                            new TypeToken<List<ExternalContactBean>>() {
                            }.getType());
                    int total = object.optInt("total");
                    // For select-all the page becomes the rounded-up page count of total. For
                    // example, total 45 gives (45 + 19) / 20 = 3.
                    page = isAll ? (total + PAGE_SIZE - 1) / PAGE_SIZE : page + 1;
                    // Loading more stays on while fewer rows have been received than total exist.
                    // For example, page 1 of 45 gives 20 < 45, so it is enabled, and page 3 gives
                    // 60, so it is disabled.
                    view.setLoadDataEnable(page * PAGE_SIZE < total);
                    view.updateCustomerSupplierData(new OrgStructBiz().getOrgStructList(rows, type), isAll);
                } catch (JSONException e) {
                    view.setError(NetErrorType.SERVER_ERROR);
                }
            }
        });
    }

    public void setDestory(boolean destory) {
        isDestory = destory;
    }
}
