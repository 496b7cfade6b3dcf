package com.zennomex.hrms.receiver;

import com.zennomex.hrms.bean.ApplicationBean;

/**
 * What a screen listing apps hears about their package downloads (through ProgressReveiver), each
 * call naming the app the download was started for.
 */
public interface ReceiverListener {
    void showProgressBar(String menuId);

    void updateProgress(String menuId, int progress);

    void dismissProgressBar(String menuId);

    void onSuccess(String menuId);

    void onDownloadPause(String menuId);

    void onFail(String menuId);

    /** The screen's app with this id, or null. */
    ApplicationBean getAppicationBeanByMenuId(String menuId);
}
