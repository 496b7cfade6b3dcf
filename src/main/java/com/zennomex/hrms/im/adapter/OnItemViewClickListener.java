package com.zennomex.hrms.im.adapter;

/**
 * Clicks inside an OrgStructAdapter list: a department row, and whether every staff row is now checked.
 */
public interface OnItemViewClickListener {

    void onNextLevelClick(String deptId);

    void checkAll();

    void unCheckAll();
}
