package com.zennomex.hrms.bean;

import java.util.ArrayList;

/**
 * A department page of the contact list: its id, title and rows.
 */
public class ContactTitleBean {
    private int parmentId;
    private String tilte;
    private ArrayList<ContactBean> mDataList = new ArrayList<>();

    public int getParmentId() {
        return parmentId;
    }

    public void setParmentId(int parmentId) {
        this.parmentId = parmentId;
    }

    public String getTilte() {
        return tilte;
    }

    public void setTilte(String tilte) {
        this.tilte = tilte;
    }

    public ArrayList<ContactBean> getmDataList() {
        return mDataList;
    }

    public void setmDataList(ArrayList<ContactBean> mDataList) {
        this.mDataList = mDataList;
    }
}
