package com.zennomex.hrms.bean;

import com.zennomex.hrms.utils.StringUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The app list of one organisation, parsed from the server's ORG object {organizationId, name,
 * accountNumber, isMasterOrganization, appVersion, appVersionInfo, appResource,
 * catalogues:[{catalogueName, catalogueIcon, menus:[MENU...]}], commonMenus:[menuId...]}.
 */
public class ApplicationBeanBiz {
    private String resultAppList;
    private Company company;
    private String[] versionData = {"", "", null};
    private final ArrayList<ApplicationGroupBean> catalogues = new ArrayList<>();
    private final ArrayList<ApplicationBean> allApps = new ArrayList<>();
    private JSONArray commonMenus;

    public ApplicationBeanBiz pareJson(String json) {
        resultAppList = json;
        company = null;
        versionData = new String[]{"", "", null};
        catalogues.clear();
        allApps.clear();
        commonMenus = null;
        if (StringUtils.isEmpty(json)) {
            return this;
        }
        try {
            JSONObject org = new JSONObject(json);
            company = new Company(org.optString("organizationId"), org.optString("name"),
                    org.optString("accountNumber"), org.optString("isMasterOrganization", "N"));
            versionData = new String[]{org.optString("appVersion"), org.optString("appResource"),
                    org.has("appVersionInfo") ? org.optString("appVersionInfo") : null};
            commonMenus = org.optJSONArray("commonMenus");
            JSONArray cats = org.optJSONArray("catalogues");
            for (int i = 0; cats != null && i < cats.length(); i++) {
                JSONObject cat = cats.getJSONObject(i);
                ApplicationGroupBean group = new ApplicationGroupBean();
                group.setTitle(cat.optString("catalogueName"));
                group.setIcon(cat.optString("catalogueIcon"));
                ArrayList<ApplicationBean> apps = getAppList(cat.optJSONArray("menus"));
                group.setmDataList(apps);
                catalogues.add(group);
                allApps.addAll(apps);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return this;
    }

    /** MENU rows as beans; an empty list for null. */
    public ArrayList<ApplicationBean> getAppList(JSONArray menus) {
        ArrayList<ApplicationBean> list = new ArrayList<>();
        for (int i = 0; menus != null && i < menus.length(); i++) {
            JSONObject menu = menus.optJSONObject(i);
            if (menu != null) {
                list.add(ApplicationBean.fromJson(menu));
            }
        }
        return list;
    }

    /** The text last parsed (one organisation's app list). */
    public String getResultAppList() {
        return resultAppList;
    }

    public Company getCompany() {
        return company;
    }

    /** {newest app version, its download URL, its release notes}; "", "", null before parsing. */
    public String[] getVersionData() {
        return versionData;
    }

    /** One group per catalogue, in the server's order. */
    public ArrayList<ApplicationGroupBean> getCategoryAppList() {
        return new ArrayList<>(catalogues);
    }

    /**
     * The apps flagged common (isCommon "Y") in the organisation's saved order ("commonMenus"), as
     * a new list the caller may change.
     */
    public ArrayList<ApplicationBean> getCommonAppList() {
        ArrayList<ApplicationBean> list = new ArrayList<>();
        for (int i = 0; commonMenus != null && i < commonMenus.length(); i++) {
            for (ApplicationBean app : allApps) {
                if (app.isCommon() && app.getMenuId().equals(commonMenus.optString(i)) && !list.contains(app)) {
                    list.add(app);
                }
            }
        }
        for (ApplicationBean app : allApps) {
            if (app.isCommon() && !list.contains(app)) {
                list.add(app);
            }
        }
        return list;
    }

    /** The apps of the "me" page (isMine "Y"). */
    public ArrayList<ApplicationBean> getMineMenu() {
        ArrayList<ApplicationBean> list = new ArrayList<>();
        for (ApplicationBean app : allApps) {
            if (app.isMine()) {
                list.add(app);
            }
        }
        return list;
    }

    /** Every app of the organisation, catalogue by catalogue. */
    public ArrayList<ApplicationBean> getAllAppList() {
        return new ArrayList<>(allApps);
    }

    /** The same as getAllAppList (the name the app screens use). */
    public ArrayList<ApplicationBean> getContactAppList() {
        return getAllAppList();
    }

    /**
     * The LOCAL apps that share the target's package (same menuResource), the target among them;
     * just the target when it has no package or is not in this list.
     */
    public ArrayList<ApplicationBean> getSameUrlApplications(ApplicationBean target) {
        ArrayList<ApplicationBean> list = new ArrayList<>();
        if (target == null) {
            return list;
        }
        String url = target.getMenuResource();
        if (!StringUtils.isEmpty(url)) {
            for (ApplicationBean app : allApps) {
                if (url.equals(app.getMenuResource()) && !list.contains(app)) {
                    list.add(app);
                }
            }
        }
        if (!list.contains(target)) {
            list.add(0, target);
        }
        return list;
    }

    /** As getSameUrlApplications for the app with this id; empty when no app has it. */
    public ArrayList<ApplicationBean> getSameUrlApplicationByMenuId(String menuId) {
        if (menuId != null) {
            for (ApplicationBean app : allApps) {
                if (menuId.equals(app.getMenuId())) {
                    return getSameUrlApplications(app);
                }
            }
        }
        return new ArrayList<>();
    }
}
