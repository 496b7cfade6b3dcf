package com.zennomex.hrms.fragment;

import com.zennomex.hrms.bean.MessageBean;

import java.util.ArrayList;

/**
 * The messages page as InformationFragPresenter sees it.
 */
public interface IIformationFragment {
    void updateDataList(ArrayList<MessageBean> messageBeens);
}
