package com.zennomex.hrms.activity;

import com.zennomex.hrms.bean.DynamicStaffBean;
import com.zennomex.hrms.http.NetErrorType;

import java.util.ArrayList;

/**
 * The user info screen as UserInfoPresenter sees it.
 */
public interface IUserInfoActivity {
    void setErrorType(NetErrorType errorType);

    void setStuffInfoList(ArrayList<DynamicStaffBean> staffList);
}
