package com.zennomex.hrms.bean;

import java.util.ArrayList;

/**
 * A department page of the contact list: its id, title and rows.
 */
public class ContactTitleBean {
    private int parmentId;
    private String tilte;
    private ArrayList<ContactBean> mDataList = new ArrayList<>();

    public void setParmentId(int parmentId) {
        this.parmentId = parmentId;
    }

    public void setTilte(String tilte) {
        this.tilte = tilte;
    }

    public void setmDataList(ArrayList<ContactBean> mDataList) {
        this.mDataList = mDataList;
    }
}
