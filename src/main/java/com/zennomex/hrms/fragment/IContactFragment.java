/*
 * Callbacks through which a presenter pushes results into the contacts page: an error kind, the
 * web contact apps with their ApplicationBeanBiz, a department list and the company name.
 */
package com.zennomex.hrms.fragment;

import com.zennomex.hrms.bean.ApplicationBean;
import com.zennomex.hrms.bean.ApplicationBeanBiz;
import com.zennomex.hrms.bean.DeptInfoBean;
import com.zennomex.hrms.http.NetErrorType;

import java.util.ArrayList;

/**
 * The contacts page as ContactFragmentPresenter sees it.
 */
public interface IContactFragment {
    void setError(NetErrorType errorType);

    void onWebContact(ArrayList<ApplicationBean> contactList, ApplicationBeanBiz beanBiz);

    void updateDeptSet(ArrayList<DeptInfoBean> deptList);

    void setCompanyName(String companyName);
}
