/*
 * Drives a group-details screen. It loads the group's record, member list, latest bulletin, mute
 * state and pin state, and sends user changes to the server or the IM SDK: dismiss, quit, mute,
 * contact binding, invite setting, avatar, ownership transfer and pinning. Results go to an
 * IGroupInfoActivity view. The caller's GroupInfo object and the member list staffInfoList are
 * shared by all callbacks and are changed in place. Requests run concurrently and can finish in
 * any order. After setDestory(true), callbacks that check the destory flag make no view calls.
 */
package com.zennomex.hrms.im.presenter;

import android.graphics.Bitmap;
import android.os.Build;
import android.util.Log;

import com.zennomex.hrms.constants.Constants;
import com.zennomex.hrms.utils.LogUtils;
import com.zennomex.hrms.bean.MessageBean;
import com.zennomex.hrms.http.HttpInfoBean;
import com.zennomex.hrms.http.NetErrorType;
import com.zennomex.hrms.http.OkHttpClientManager;
import com.zennomex.hrms.im.activity.IGroupInfoActivity;
import com.zennomex.hrms.im.model.GroupInfo;
import com.zennomex.hrms.im.model.StaffInfo;
import com.zennomex.hrms.im.model.StaffInfoBiz;
import com.zennomex.hrms.utils.SharedPreferenceUtils;
import com.zennomex.hrms.utils.StringUtils;
import com.zennomex.hrms.utils.Utils;
import com.zennomex.message.IM;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Headers;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no threading of its own; every network or SDK result arrives through an anonymous callback
 * that reads and writes the fields below.
 */
public class GroupInfoPresenter {
    private static final String TAG = GroupInfoPresenter.class.getName();

    /**
     * This is the same instance the caller passed in, so edits made here, such as name, binding
     * and openInvite, are visible to the caller through getGroupInfo.
     */
    private GroupInfo groupInfo;

    private IGroupInfoActivity iGroupInfoActivity;
    private StaffInfoBiz staffInfoBiz;
    /**
     * Holds the full, untrimmed member list from the latest adjustData call, without the
     * placeholder tiles. It is empty until one member or group response has been handled, so owner
     * checks made before that find no owner.
     */
    private ArrayList<StaffInfo> staffInfoList = new ArrayList<>();
    /**
     * Set by the view through setDestory. Most callbacks check it before touching the view,
     * because responses can arrive after the screen is torn down.
     */
    private boolean destory = false;

    public GroupInfoPresenter(IGroupInfoActivity iGroupInfoActivity, GroupInfo groupInfo) {
        this.iGroupInfoActivity = iGroupInfoActivity;
        this.staffInfoBiz = new StaffInfoBiz();
        this.groupInfo = groupInfo;
        // Sets a known starting value so that loadGroupData can tell whether the server's setting
        // differs. The server value defaults to "Y" when absent, so in that case the grid is
        // rebuilt with an invite tile. A server value of "N" leaves the grid alone.
        this.groupInfo.setOpenInvite("N");
    }

    public void setDestory(boolean destory) {
        this.destory = destory;
    }

    /**
     * Starts five independent loads; only getTopStatus is synchronous. loadGroupData and the
     * member request can both call adjustData, so whichever finishes last decides the grid shown.
     * The mute switch may be set twice: once from the local SDK here, and again from the server
     * after the member list arrives.
     */
    public void initData() {
        loadGroupData();
        initGroupMembers();
        initNoDisturbStatus();
        initGroupBullet();
        getTopStatus();
    }

    //获取群成员列表
    public void initGroupMembers() {
        // The URL constant is a format pattern with a single slot for the group id.
        String reqUrl = String.format(Constants.URL_GET_GROUP_MEMBER_LIST, groupInfo.getGroupId());
        HttpInfoBean httpInfoBean = new HttpInfoBean(reqUrl, "GET", SharedPreferenceUtils.getToken(), "");
        // The progress flag is set to true before the response is parsed, and to false only on a
        // network error.
        OkHttpClientManager.getAsyn(httpInfoBean, new OkHttpClientManager.ResultCallback<String>() {

            @Override
            public void onError(Call call, Exception e) {
                if (!destory) {
                    iGroupInfoActivity.setErrorType(NetErrorType.SERVER_ERROR);
                    iGroupInfoActivity.setProgress(false);
                }
            }

            @Override
            public void onResponse(String response) {
                if (!destory) {
                    iGroupInfoActivity.setProgress(true);
                    doGroupMemberResponse(response);
                }
            }
        });
    }

    private void loadGroupData() {
        String reqUrl = String.format(Constants.URL_GET_GROUP_INFO_BY_ID, groupInfo.getGroupId());
        HttpInfoBean httpInfoBean = new HttpInfoBean(reqUrl, "GET", SharedPreferenceUtils.getToken(), "");
        OkHttpClientManager.getAsyn(httpInfoBean, new OkHttpClientManager.ResultCallback<String>() {

            @Override
            public void onError(Call call, Exception e) {
                if (!destory) {
                    iGroupInfoActivity.setErrorType(NetErrorType.SERVER_ERROR);
                }
            }

            @Override
            public void onResponse(String response) {
                if (!destory) {
                    try {
                        // Only the first row is used. An empty rows array makes getJSONObject(0)
                        // throw, which reports NO_DATA and skips every update below.
                        JSONObject json = new JSONObject(response);
                        JSONArray rows = json.getJSONArray("rows");
                        JSONObject rowsItem = rows.getJSONObject(0);//获取群信息
                        // groupName, groupPortraitUri, isInside and isBinding are required:
                        // getString throws when any is missing. organizationId and openInvite are
                        // optional.
                        String groupName = rowsItem.getString("groupName");
                        String groupPortraitUri = rowsItem.getString("groupPortraitUri");
                        String isInside = rowsItem.getString("isInside");
                        String organizationId = rowsItem.optString("organizationId", "");
                        // Any value other than exactly "N" becomes "Y", so adjustData only ever
                        // sees the two values. For example, a server value of "n" or "" is treated
                        // as open.
                        String openInvite = rowsItem.optString("openInvite", "Y");//默认开放
                        if ("N".equals(openInvite)) openInvite = "N";
                        else openInvite = "Y";
                        groupInfo.setIsInside(isInside);
                        groupInfo.setGroupName(groupName);
                        groupInfo.setGroupPortraitUri(groupPortraitUri);
                        groupInfo.setBinding("Y".equals(rowsItem.getString("isBinding")));
                        groupInfo.setOrganizationId(organizationId);

                        // The grid is rebuilt only when the invite setting changes, because both
                        // the tile limit and the invite tile in adjustData depend on it.
                        String lastOpenInvite = groupInfo.getOpenInvite();
                        groupInfo.setOpenInvite(openInvite);
                        if (!openInvite.equals(lastOpenInvite)) {
                            // A copy is needed: adjustData clears staffInfoList before adding its
                            // argument, so passing staffInfoList itself would leave it empty.
                            // adjustData may also append placeholders to or clear the list it
                            // gets.
                            ArrayList<StaffInfo> staffInfos = new ArrayList<>();
                            staffInfos.addAll(staffInfoList);
                            adjustData(staffInfos);
                        }
                        // Called after adjustData, so the view already holds the rebuilt grid when
                        // it receives the updated group.
                        iGroupInfoActivity.finishBasicData(groupInfo);
                        // Pushes the freshly loaded name and avatar into the IM layer's cache for
                        // this group id.
                        refreshCache(groupPortraitUri);
                    } catch (JSONException e) {
                        iGroupInfoActivity.setErrorType(NetErrorType.NO_DATA);
                    }
                }
            }
        });
    }

    public GroupInfo getGroupInfo() {
        return groupInfo;
    }

    private void doGroupMemberResponse(String response) {
        try {
            JSONObject json = new JSONObject(response);
            // The rows value is taken as raw text and parsed into StaffInfo objects by
            // StaffInfoBiz.
            String rows = json.getString("rows");
            ArrayList<StaffInfo> staffInfos = staffInfoBiz.getStaffInfoList(rows);
            adjustData(staffInfos);
            // The server-side mute request is chained here rather than started in initData, so it
            // runs only after the member list has parsed.
            getDisturbStatus();
        } catch (JSONException e) {
            e.printStackTrace();
            if (!destory)
                iGroupInfoActivity.setErrorType(NetErrorType.SERVER_ERROR);
        }
    }

    /**
     * Stores the full list, trims a display list and appends action tiles, capping the grid at 20
     * cells. An owner gets 18 members plus "delete" and "create". A member with open invite gets
     * 19 plus "create". A member with invite closed gets 20 and no tiles. For example, an owner
     * with 25 members sees members 1–18 plus two tiles, with all=false. The argument list itself
     * may be cleared or receive the placeholders.
     */
    public void adjustData(ArrayList<StaffInfo> staffInfos) {
        boolean all = true;
        // staffInfoList must be filled before the isGroupCreater calls below, because they scan it
        // to find the owner.
        staffInfoList.clear();
        staffInfoList.addAll(staffInfos);
        if (isGroupCreater() && staffInfos.size() > 18) {
            all = false;
            // subArrayList returns a new list of the first 18 entries and empties the argument;
            // staffInfoList is unaffected because it received its own copy above.
            staffInfos = subArrayList(staffInfos, 18);
        } else if (!isGroupCreater() && "Y".equals(groupInfo.getOpenInvite()) && staffInfos.size() > 19) {
            all = false;
            staffInfos = subArrayList(staffInfos, 19);
        } else if (!isGroupCreater() && "N".equals(groupInfo.getOpenInvite()) && staffInfos.size() > 20) {
            all = false;
            staffInfos = subArrayList(staffInfos, 20);
        }
        if (isGroupCreater()) {
            // The placeholder entries are StaffInfo objects that only carry a marker userName. The
            // view is expected to tell them apart from real members by that name.
            StaffInfo deleteStaff = new StaffInfo();
            deleteStaff.setUserName("delete");
            staffInfos.add(deleteStaff);
        }
        // The owner always gets the invite tile, whatever the openInvite setting.
        if (isGroupCreater() || "Y".equals(groupInfo.getOpenInvite())) {
            StaffInfo staff = new StaffInfo();
            staff.setUserName("create");
            staffInfos.add(staff);
        }
        // staffInfoList is updated even after destroy; only the view calls are skipped.
        if (!destory) {
            iGroupInfoActivity.updateGroupMembers(staffInfos, all);
            iGroupInfoActivity.setView();
        }
    }

    /**
     * Returns the first num entries as a new list and clears the input. When num exceeds the size,
     * it returns the input untouched. For example, with 25 entries and num 18, it returns 18
     * entries and leaves the input empty. With num equal to the size, it copies everything and
     * still clears the input.
     */
    private ArrayList<StaffInfo> subArrayList(ArrayList<StaffInfo> staffInfos, int num) {
        ArrayList<StaffInfo> result;
        if (num > staffInfos.size()) {
            result = staffInfos;
        } else {
            result = new ArrayList<>();
            for (int i = 0; i < num; i++) {
                result.add(staffInfos.get(i));
            }
            staffInfos.clear();
        }
        return result;
    }

    /**
     * Takes the first member whose role equals the owner label and compares that member's id or
     * account with the saved login account. Returns false when the saved account is null. Only the
     * first match counts.
     */
    public boolean isGroupCreater() {
        String createrId = "";
        for (StaffInfo staffInfo : staffInfoList) {
            if (staffInfo.getGroupRole() != null && staffInfo.getGroupRole().equals("群主")) {
                createrId = staffInfo.getUserIdOrAccount();
                break;
            }
        }
        String id = SharedPreferenceUtils.getSavedLoginUserAcount();
        return (id != null) && id.equals(createrId);
    }

    /**
     * Uses the same scan as isGroupCreater. Returns null when the list is not loaded yet or no
     * member has the owner role.
     */
    public StaffInfo getCreatorInfo() {
        StaffInfo info = null;
        for (StaffInfo staffInfo : staffInfoList) {
            if (staffInfo.getGroupRole() != null && staffInfo.getGroupRole().equals("群主")) {
                info = staffInfo;
                break;
            }
        }
        return info;
    }

    /**
     * Returns the live list, not a copy; every adjustData call clears and refills it, so holders
     * of the reference see the change.
     */
    public ArrayList<StaffInfo> getStaffInfos() {
        return staffInfoList;
    }

    /**
     * Uses the current group name with the given avatar. After updateAvatar, groupInfo's own
     * portrait field is not changed, only this cache.
     */
    private void refreshCache(String avatarUrl) {
        IM.refreshGroupInfoCache(groupInfo.getGroupId(), groupInfo.getGroupName(), avatarUrl);
    }

    /**
     * Sends the group id and the saved login account. On success the view gets (true, true) and
     * the local conversation is removed. The first argument true marks a dismiss, whereas
     * quitGroup passes false.
     */
    public void dismissGroup() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("groupId", groupInfo.getGroupId());
            obj.put("userId", SharedPreferenceUtils.getSavedLoginUserAcount());
        } catch (JSONException e) {
            if (!destory)
                iGroupInfoActivity.setErrorType(NetErrorType.NO_DATA);
            return;
        }
        HttpInfoBean bean = new HttpInfoBean(Constants.URL_POST_DISMISS_GROUP, "POST", SharedPreferenceUtils.getToken(), obj.toString());
        OkHttpClientManager.postAsyn(bean, new OkHttpClientManager.ResultCallback<String>() {

            @Override
            public void onError(Call call, Exception e) {
                if (!destory)
                    iGroupInfoActivity.setErrorType(NetErrorType.SERVER_ERROR);
            }

            @Override
            public void onResponse(String response) {
                // The if has no braces; the whole try/catch is its body.
                if (!destory)
                    try {
                        JSONObject json = new JSONObject(response);
                        boolean success = json.getBoolean("success");
                        if (success) {
                            iGroupInfoActivity.onQuitGroupFinished(true, true);
                            removeConversation();
                        } else {
                            iGroupInfoActivity.onQuitGroupFinished(true, false);
                        }
                    } catch (JSONException e) {
                        iGroupInfoActivity.setErrorType(NetErrorType.NO_DATA);
                    }
            }
        });
    }

    private void initNoDisturbStatus() {
        // Reads the notification state kept locally by the IM SDK; DO_NOT_DISTURB turns the switch
        // on and any other status turns it off. SDK errors are ignored, leaving the switch as it
        // was.
        RongIM.getInstance().getConversationNotificationStatus(Conversation.ConversationType.GROUP, groupInfo.getGroupId(), new RongIMClient.ResultCallback<Conversation.ConversationNotificationStatus>() {
            @Override
            public void onSuccess(Conversation.ConversationNotificationStatus conversationNotificationStatus) {
                if (!destory)
                    if (conversationNotificationStatus.equals(Conversation.ConversationNotificationStatus.DO_NOT_DISTURB))
                        iGroupInfoActivity.setNotificationSwitch(true);
                    else iGroupInfoActivity.setNotificationSwitch(false);
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {

            }
        });
    }

    private void initGroupBullet() {
        // Shows the first bulletin's content. An error, an empty rows array, a missing field or
        // empty content all end in an empty string, so the view is always updated unless
        // destroyed.
        String reqUrl = String.format(Constants.URL_GET_LATEST_BULLETIN, groupInfo.getGroupId());
        HttpInfoBean httpInfoBean = new HttpInfoBean(reqUrl, "GET", SharedPreferenceUtils.getToken(), "");
        OkHttpClientManager.getAsyn(httpInfoBean, new OkHttpClientManager.ResultCallback<String>() {

            @Override
            public void onError(Call call, Exception e) {
                if (!destory)
                    iGroupInfoActivity.setBulletShortContent("");
            }

            @Override
            public void onResponse(String response) {
                if (!destory)
                    try {
                        JSONObject json = new JSONObject(response);
                        JSONArray rows = json.getJSONArray("rows");
                        JSONObject rowsItem = rows.getJSONObject(0);
                        rowsItem.getString("bulletinTitle");
                        String bulletContent = rowsItem.getString("bulletinContent");
                        if (!StringUtils.isEmpty(bulletContent)) {
                            iGroupInfoActivity.setBulletShortContent(bulletContent);
                        } else {
                            iGroupInfoActivity.setBulletShortContent("");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        iGroupInfoActivity.setBulletShortContent("");
                    }
            }
        });
    }

    public void clearChatHistory() {
        // Clears stored messages for this group through the IM helper and reports only success or
        // failure.
        IM.clearChatHistory(groupInfo.getGroupId(), new RongIMClient.ResultCallback() {
            @Override
            public void onSuccess(Object o) {
                if (!destory)
                    iGroupInfoActivity.onClearMessageHistory(true);
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                if (!destory)
                    iGroupInfoActivity.onClearMessageHistory(false);
            }
        });
    }

    /**
     * Posts the requested mute state as 1 or 0. The switch is set to on only on confirmed success.
     * A network error, a false success flag or unparsable JSON resets it to !on and shows a toast,
     * so the control reverts to its previous position.
     */
    public void switchNoDisturb(final boolean on) {
        JSONObject main = new JSONObject();
        try {
            main.put("conversationType", Conversation.ConversationType.GROUP.getValue());
            main.put("targetId", groupInfo.getGroupId());
            main.put("isMuted", on ? 1 : 0);
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        HttpInfoBean infoBean = new HttpInfoBean(Constants.URL_POST_SET_DISTURB, "POST", SharedPreferenceUtils.getToken(), main.toString());
        OkHttpClientManager.postAsyn(infoBean, new OkHttpClientManager.ResultCallback<String>() {

            @Override
            public void onError(Call call, Exception e) {
                if (!destory) {
                    err("请求失败，请检查网络是否正常");
                    iGroupInfoActivity.setNotificationSwitch(!on);
                }
            }

            @Override
            public void onResponse(String response) {
                if (!destory)
                    try {
                        JSONObject object = new JSONObject(response);
                        if (object.getBoolean("success"))
                            iGroupInfoActivity.setNotificationSwitch(on);
                        else {
                            err("免打扰设置失败");
                            iGroupInfoActivity.setNotificationSwitch(!on);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        err("未能获取免打扰状态数据");
                        iGroupInfoActivity.setNotificationSwitch(!on);

                    }
            }
        });

    }

    /**
     * Reads the server-side mute state for this group. An isMuted of 1 turns the switch on and any
     * other integer turns it off. A failed request or an unusable response only shows a toast,
     * leaving the switch unchanged.
     */
    private void getDisturbStatus() {
        JSONObject main = new JSONObject();
        try {
            main.put("conversationType", Conversation.ConversationType.GROUP.getValue());
            main.put("targetId", groupInfo.getGroupId());
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        HttpInfoBean infoBean = new HttpInfoBean(Constants.URL_POST_GET_DISTURB, "POST", SharedPreferenceUtils.getToken(), main.toString());
        OkHttpClientManager.postAsyn(infoBean, new OkHttpClientManager.ResultCallback<String>() {

            @Override
            public void onError(Call call, Exception e) {
                // No destory check is needed here because err applies it itself.
                err("请求失败，请检查网络是否正常");
            }

            @Override
            public void onResponse(String response) {
                if (!destory)
                    try {
                        JSONObject object = new JSONObject(response);
                        if (object.getBoolean("success")) {
                            JSONArray rows = object.getJSONArray("rows");
                            JSONObject item = rows.getJSONObject(0);
                            int isMuted = item.getInt("isMuted");
                            if (isMuted == 1)
                                iGroupInfoActivity.setNotificationSwitch(true);
                            else
                                iGroupInfoActivity.setNotificationSwitch(false);
                        } else {
                            err("未能获取免打扰状态数据");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        err("未能获取免打扰状态数据");
                    }
            }
        });
    }

    /**
     * All toasts go through this method so that none is shown after destroy.
     */
    private void err(String message) {
        if (!destory)
            iGroupInfoActivity.toast(message);
    }

    /**
     * Acts only when the request differs from the current binding. For example, add=true while
     * already bound returns at once, with no request and no view callback.
     */
    public void switchAddToContact(boolean add) {
        String url = "";
        final String preMsg;
        // preMsg is final because the anonymous callback below reads it.
        if (add && !groupInfo.isBinding()) {
            preMsg = "群组添加至通讯录";
            url = Constants.URL_POST_BIND_GROUP;
        } else if (!add && groupInfo.isBinding()) {
            preMsg = "从通讯录移除群组";
            url = Constants.URL_POST_UNBIND_GROUP;
        } else return;
        JSONObject object = new JSONObject();
        try {
            object.put("groupId", groupInfo.getGroupId());
            HttpInfoBean httpInfoBean = new HttpInfoBean(url, "POST", SharedPreferenceUtils.getToken(), object.toString());
            OkHttpClientManager.postAsyn(httpInfoBean, new OkHttpClientManager.ResultCallback<String>() {
                @Override
                public void onError(Call call, Exception error) {
                    // On network failure, the view is told the change failed, and the binding in
                    // groupInfo stays as it was.
                    if (!destory)
                        iGroupInfoActivity.setSwitchToContact(false, "设置失败，请检查网络连接");
                }

                @Override
                public void onResponse(String response) {
                    if (!destory)
                        try {
                            JSONObject object = new JSONObject(response);
                            String message = object.optString("message");
                            boolean success = object.optBoolean("success");
                            if (success) {
                                message = preMsg + "成功";
                                // Toggles rather than setting add. This is valid because the guard
                                // above only lets through a real change. On success the server's
                                // message is replaced by a local one.
                                groupInfo.setBinding(!groupInfo.isBinding());
                                iGroupInfoActivity.setSwitchToContact(true, message);
                            } else {
                                // On failure, the server's message is ignored and a fixed text is
                                // shown instead.
                                iGroupInfoActivity.setSwitchToContact(false, "设置失败");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            iGroupInfoActivity.setSwitchToContact(false, "设置失败");
                        }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Sends the new invite setting and passes the server's success flag and message straight to
     * the view. groupInfo's openInvite is not changed here, so the grid keeps its tiles until
     * loadGroupData runs again.
     */
    public void switchOpenInvite(final String openInvite) {
        JSONObject object = new JSONObject();
        try {
            object.put("groupId", groupInfo.getGroupId());
            object.put("openInvite", openInvite);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpInfoBean bean = new HttpInfoBean(Constants.URL_POST_GROUP_INVITE_OPEN, "POST", SharedPreferenceUtils.getToken(), object.toString());
        OkHttpClientManager.postAsyn(bean, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Call call, Exception e) {
                if (!destory)
                    iGroupInfoActivity.setSwitchOpenInvite(false, "设置失败");
            }

            @Override
            public void onResponse(String response) {
                if (!destory)
                    try {
                        JSONObject object = new JSONObject(response);
                        boolean success = object.getBoolean("success");
                        String msg = object.optString("message");
                        iGroupInfoActivity.setSwitchOpenInvite(success, msg);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        iGroupInfoActivity.setSwitchOpenInvite(false, "设置失败");
                    }
            }
        });
    }

    /**
     * The server receives the current user as operator, and in userIds as a JSON array serialized
     * to a string rather than a nested array. The user id comes from Utils.getUserId, whereas
     * dismissGroup uses the saved login account.
     */
    public void quitGroup() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("groupId", groupInfo.getGroupId());
            JSONArray arr = new JSONArray();
            String id = Utils.getUserId();
            arr.put(id);
            obj.put("operatorUserId", id);
            obj.put("userIds", arr.toString());
            obj.put("operation", "QUIT");
        } catch (JSONException e) {
            iGroupInfoActivity.setErrorType(NetErrorType.NO_DATA);
            return;
        }
        HttpInfoBean bean = new HttpInfoBean(Constants.URL_POST_QUIT_GROUP, "POST", SharedPreferenceUtils.getToken(), obj.toString());
        OkHttpClientManager.postAsyn(bean, new OkHttpClientManager.ResultCallback<String>() {

            @Override
            public void onError(Call call, Exception e) {
                if (!destory)
                    iGroupInfoActivity.setErrorType(NetErrorType.SERVER_ERROR);
            }

            @Override
            public void onResponse(String response) {
                if (!destory)
                    try {
                        JSONObject json = new JSONObject(response);
                        boolean success = json.getBoolean("success");
                        if (success) {
                            // The first argument false marks a quit, so the view can tell it apart
                            // from a dismiss.
                            iGroupInfoActivity.onQuitGroupFinished(false, true);
                            removeConversation();
                        } else {
                            iGroupInfoActivity.onQuitGroupFinished(false, false);
                        }
                    } catch (JSONException e) {
                        iGroupInfoActivity.setErrorType(NetErrorType.NO_DATA);
                    }
            }
        });
    }

    /**
     * Removes the group from the local IM conversation list after a dismiss or quit; the outcome
     * is only logged.
     */
    private void removeConversation() {
        RongIM.getInstance().removeConversation(Conversation.ConversationType.GROUP, groupInfo.getGroupId(), new RongIMClient.ResultCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean aBoolean) {
                Log.d(TAG, "onSuccess: RongIM.getInstance().removeConversation() --> " + aBoolean);
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                LogUtils.e(TAG, "onError: RongIM.getInstance().removeConversation() --> " + errorCode.getMessage());
            }
        });
    }

    /**
     * Changing the avatar takes two requests. This upload sends the image with a Bearer token
     * header. On status "S" the returned objectUrl goes to updateAvatar, and the view hears of
     * success only once that second request succeeds.
     */
    public void uploadImage(Bitmap bmp) {
        Headers.Builder headers = new Headers.Builder();
        headers.add("Authorization", "Bearer " + SharedPreferenceUtils.getToken());
        OkHttpClientManager.uploadImage(Constants.URL_IM_UPLOAD_AVATAR, headers.build(), bmp, new OkHttpClientManager.ResultCallback() {
            @Override
            public void onError(Call call, Exception e) {
                if (!destory)
                    iGroupInfoActivity.onUploadAvatarFinished(null, false);
            }

            @Override
            public void onResponse(Object response) {
                if (!destory) {
                    try {
                        // The callback is raw-typed, so the response arrives as Object and is cast
                        // to String before parsing.
                        JSONObject obj = new JSONObject((String) response);
                        if ("S".equals(obj.getString("status"))) {
                            String url = obj.getJSONObject("returnData").getString("objectUrl");
                            updateAvatar(url);
                        } else iGroupInfoActivity.onUploadAvatarFinished(null, false);
                    } catch (JSONException e) {
                        iGroupInfoActivity.setErrorType(NetErrorType.NO_DATA);
                        iGroupInfoActivity.onUploadAvatarFinished(null, false);
                    }
                }
            }
        });
    }

    /**
     * Saves the new portrait URL on the server. On success the view receives the URL and the IM
     * cache is refreshed. Any failure reports null and false.
     */
    public void updateAvatar(final String avatarUrl) {
        JSONObject body = new JSONObject();
        try {
            body.put("groupId", groupInfo.getGroupId());
            body.put("groupPortraitUri", avatarUrl);
            body.put("operatorUserId", Utils.getUserId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpInfoBean bean = new HttpInfoBean(Constants.URL_POST_UPDATE_GROUP_AVATAR, "POST", SharedPreferenceUtils.getToken(), body.toString());
        OkHttpClientManager.postAsyn(bean, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Call call, Exception e) {
                if (!destory)
                    iGroupInfoActivity.onUploadAvatarFinished(null, false);
            }

            @Override
            public void onResponse(String response) {
                if (!destory)
                    try {
                        JSONObject obj = new JSONObject(response);
                        boolean success = obj.getBoolean("success");
                        if (success) {
                            iGroupInfoActivity.onUploadAvatarFinished(avatarUrl, true);
                            refreshCache(avatarUrl);
                        } else iGroupInfoActivity.onUploadAvatarFinished(null, false);
                    } catch (JSONException e) {
                        iGroupInfoActivity.onUploadAvatarFinished(null, false);
                    }
            }
        });
    }

    /**
     * Asks the server to make uid the owner. Only a boolean goes to the view; staffInfoList keeps
     * its old roles, so isGroupCreater still reflects the previous owner until members are
     * reloaded.
     */
    public void transferGroup(String uid) {
        JSONObject body = new JSONObject();
        try {
            body.put("newMasterId", uid);
            body.put("groupId", groupInfo.getGroupId());
            body.put("operatorUserId", Utils.getUserId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpInfoBean bean = new HttpInfoBean(Constants.URL_POST_CHANGE_GROUP_MASTER, "POST", SharedPreferenceUtils.getToken(), body.toString());
        OkHttpClientManager.postAsyn(bean, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Call call, Exception e) {
                if (!destory)
                    iGroupInfoActivity.onGroupTransferFinished(false);
            }

            @Override
            public void onResponse(String response) {
                if (!destory)
                    try {
                        JSONObject obj = new JSONObject(response);
                        boolean success = obj.getBoolean("success");
                        if (success) {
                            iGroupInfoActivity.onGroupTransferFinished(true);
                        } else iGroupInfoActivity.onGroupTransferFinished(false);
                    } catch (JSONException e) {
                        iGroupInfoActivity.onGroupTransferFinished(false);
                    }
            }
        });
    }

    /**
     * Reports true when any stored pinned entry's msgId equals this group id. Non-object entries
     * are skipped. An object missing msgId throws, which ends the scan and reports false. For
     * example, if entry 0 lacks msgId and entry 1 matches, the result is still false.
     */
    public void getTopStatus() {
        JSONArray array = SharedPreferenceUtils.getMessagesTop();
        try {
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.optJSONObject(i);
                if (object == null) continue;
                String id = object.getString("msgId");
                if (id.equals(groupInfo.getGroupId())) {//置顶项存在
                    iGroupInfoActivity.getTopStatus(true, null);
                    return;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        iGroupInfoActivity.getTopStatus(false, null);
    }

    /**
     * Pinning appends a new entry with type, id and current time without first checking for one
     * already present. getTopStatus needs only one match, and unpinning removes every matching
     * entry.
     */
    public void switchTop(boolean top) {
        if (top) {
            JSONArray array = SharedPreferenceUtils.getMessagesTop();
            JSONObject object = new JSONObject();
            try {
                object.put("type", MessageBean.TYPE.IM);
                object.put("msgId", groupInfo.getGroupId());
                object.put("time", System.currentTimeMillis());
                array.put(object);
                SharedPreferenceUtils.setMessagesTop(array);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            JSONArray array = SharedPreferenceUtils.getMessagesTop();
            try {
                for (int i = 0; i < array.length(); i++) {
                    JSONObject jsonObject = array.optJSONObject(i);
                    if (jsonObject == null) continue;
                    String id = jsonObject.getString("msgId");
                    if (id.equals(groupInfo.getGroupId())) {//置顶项存在
                        // JSONArray.remove exists only from KITKAT on. The i-- makes the loop
                        // check the element that shifted into slot i. On older versions the slot
                        // is overwritten instead, and later reads skip it because optJSONObject
                        // gives null there.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                            array.remove(i);
                            i--;
                        } else array.put(i, null);
                    }
                }
                // Writes the array back even when nothing matched; a missing msgId throws before
                // this line, so nothing is saved in that case.
                SharedPreferenceUtils.setMessagesTop(array);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

}
