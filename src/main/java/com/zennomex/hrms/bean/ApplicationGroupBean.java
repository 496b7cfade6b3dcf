package com.zennomex.hrms.bean;

import java.util.ArrayList;

/**
 * A group of apps shown together: a catalogue of the app list, or the "common apps" grid.
 */
public class ApplicationGroupBean {
    private String icon;
    private String title;
    private ArrayList<ApplicationBean> mDataList = new ArrayList<>();

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public ArrayList<ApplicationBean> getmDataList() {
        return mDataList;
    }

    public void setmDataList(ArrayList<ApplicationBean> mDataList) {
        this.mDataList = mDataList;
    }
}
