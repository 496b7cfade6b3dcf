/*
 * Declares the callbacks an implementing fragment receives: new banner loop data or a loop
 * failure, a refresh of the information view, updated common-app and sub-menu groups, the
 * organization list, and app version details including the minimum version.
 */
package com.zennomex.hrms.fragment;

import com.zennomex.hrms.bean.ApplicationBean;
import com.zennomex.hrms.bean.ApplicationBeanBiz;
import com.zennomex.hrms.bean.ApplicationGroupBean;
import com.zennomex.hrms.bean.Company;
import com.zennomex.hrms.view.banner.LoopModel;

import java.util.ArrayList;

public interface IMulApplicationFragment {
    void updateLoop(ArrayList<LoopModel> data);

    void updateLoopError();

    void refreshInformationView(ApplicationBean commonApp, ApplicationBeanBiz applicationBeanBiz);

    void onCommonAppUpdate(ArrayList<ApplicationGroupBean> commonAppGroupDatas);

    void onSubMenuUpdate(ArrayList<ApplicationGroupBean> subMenuApps);

    void onOrgList(ArrayList<Company> orgs);

    void onAppVersion(String appVersion, String minVersion, String appVersionInfo, String appResource);
}
