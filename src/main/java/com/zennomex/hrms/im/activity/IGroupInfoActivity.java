package com.zennomex.hrms.im.activity;

import com.zennomex.hrms.http.NetErrorType;
import com.zennomex.hrms.im.model.GroupInfo;
import com.zennomex.hrms.im.model.StaffInfo;

import java.util.ArrayList;

/**
 * What GroupInfoPresenter tells the group info screen.
 */
public interface IGroupInfoActivity {
    void setErrorType(NetErrorType type);

    /** The member list request finished (true) or failed (false). */
    void setProgress(boolean loaded);

    void finishBasicData(GroupInfo groupInfo);

    /** Grid cells (members, then the "delete"/"create" tiles); all is false when members were left out. */
    void updateGroupMembers(ArrayList<StaffInfo> staffInfos, boolean all);

    void setView();

    void onQuitGroupFinished(boolean isDismiss, boolean success);

    void setNotificationSwitch(boolean notification);

    void setBulletShortContent(String content);

    void onClearMessageHistory(boolean success);

    void toast(String msg);

    void setSwitchToContact(boolean success, String msg);

    void setSwitchOpenInvite(boolean success, String msg);

    void onUploadAvatarFinished(String url, boolean success);

    void onGroupTransferFinished(boolean success);

    void getTopStatus(boolean top, String msg);
}
