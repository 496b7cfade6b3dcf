package com.zennomex.hrms.im.activity;

import com.zennomex.hrms.im.model.StaffInfo;

import java.util.ArrayList;

/**
 * The pending-members screen, as SecretNoJoinPresenter and SecretNoJoinAdapter see it.
 */
public interface ISecretNoJoinActivity {
    void updateStaffList(ArrayList<StaffInfo> staffInfos);

    void onItemClick(StaffInfo staffInfo);

    void onItemActivateClick(StaffInfo staffInfo);

    void onActivateSend(boolean success, StaffInfo staffInfo);
}
