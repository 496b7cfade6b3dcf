/*
 * Declares a single method, loadUrl, that takes an ApplicationBean and an ApplicationBeanBiz.
 */
package com.zennomex.hrms.base;

import com.zennomex.hrms.bean.ApplicationBean;
import com.zennomex.hrms.bean.ApplicationBeanBiz;

public interface WebViewLoadUrl {
    void loadUrl(ApplicationBean mApplicationBean, ApplicationBeanBiz mApplicationBeanBiz);
}
