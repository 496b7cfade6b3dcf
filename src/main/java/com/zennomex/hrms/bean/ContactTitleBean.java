package com.zennomex.hrms.bean;

import java.util.ArrayList;

/**
 * A department page of the contact list: its id, title and rows.
 */
public class ContactTitleBean {
    private int parentId;
    private String title;
    private ArrayList<ContactBean> mDataList = new ArrayList<>();

    public void setParentId(int parentId) {
        this.parentId = parentId;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setmDataList(ArrayList<ContactBean> mDataList) {
        this.mDataList = mDataList;
    }
}
