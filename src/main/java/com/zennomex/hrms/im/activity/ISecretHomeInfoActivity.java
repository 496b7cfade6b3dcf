package com.zennomex.hrms.im.activity;

import com.zennomex.hrms.im.model.StaffInfo;

import java.util.ArrayList;

/**
 * What SecretHomeInfoPresenter tells the password-room settings screen.
 */
public interface ISecretHomeInfoActivity {
    void updateMemberList(ArrayList<StaffInfo> staffInfos, int unJoinNumber, boolean isGroupCreater);

    void setNotificationSwitch(boolean notification);

    void setTopSwitch(boolean top);

    void onQuitFinish(boolean success);

    void onDismissFinish(boolean success);

    /** The expiry as shown, e.g. "一小时". */
    void setExpireTime(String expireTime);
}
