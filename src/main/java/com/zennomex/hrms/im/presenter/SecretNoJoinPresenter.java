/*
 * Lists a password room's pending members and sends activation requests for them, reusing
 * SecretHomeInfoPresenter's body builder, post helper and Reply handling. Search results go
 * straight to the view on each call, and nothing is cached here.
 */
package com.zennomex.hrms.im.presenter;

import com.zennomex.hrms.constants.Constants;
import com.zennomex.hrms.im.activity.ISecretNoJoinActivity;
import com.zennomex.hrms.im.model.GroupInfo;
import com.zennomex.hrms.im.model.StaffInfo;
import com.zennomex.hrms.im.model.StaffInfoBiz;
import com.zennomex.hrms.utils.AesUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Searches a password room's pending members and sends them activation invites.
 */
public class SecretNoJoinPresenter {
    private final ISecretNoJoinActivity view;
    private final GroupInfo groupInfo;

    public SecretNoJoinPresenter(ISecretNoJoinActivity view, GroupInfo groupInfo) {
        this.view = view;
        this.groupInfo = groupInfo;
    }

    /** The pending members whose name, account or mobile contains filter (all for ""). */
    public void getUserInfos(String filter) {
        // The filter is sent to the server as key rather than applied locally, and the reply's
        // rows are handed to the view as they come.
        SecretHomeInfoPresenter.post(Constants.URL_POST_IM_UN_ACTIVE,
                SecretHomeInfoPresenter.body("groupId", groupInfo.getGroupId(), "key", filter),
                new SecretHomeInfoPresenter.Reply() {
                    @Override
                    protected void onReply(JSONObject json) throws JSONException {
                        view.updateStaffList(new StaffInfoBiz().getStaffInfoList(json.getString("rows")));
                    }
                });
    }

    public void activateMember(final StaffInfo staffInfo, String password) {
        // The password is encrypted with AesUtil before it is sent; a null password is sent as the
        // encryption of an empty string.
        SecretHomeInfoPresenter.post(Constants.URL_POST_IM_ACTIVATE_MEMBER,
                SecretHomeInfoPresenter.body("groupId", groupInfo.getGroupId(), "userId", staffInfo.getUserIdOrAccount(),
                        "password", AesUtil.encrypt(password == null ? "" : password, "AES_KEY_16_BYTES")),
                new SecretHomeInfoPresenter.Reply() {
                    @Override
                    protected void onReply(JSONObject json) {
                        view.onActivateSend(true, staffInfo);
                    }

                    @Override
                    protected void onFail(String message) {
                        view.onActivateSend(false, staffInfo);
                    }
                });
    }
}
