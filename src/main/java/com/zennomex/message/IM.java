package com.zennomex.message;

import android.content.Context;
import android.net.Uri;

import com.zennomex.hrms.database.ContactDataBaseUtils;
import com.zennomex.hrms.http.HttpInfoBean;
import com.zennomex.hrms.http.OkHttpClientManager;
import com.zennomex.hrms.im.model.ConversationInfo;
import com.zennomex.hrms.im.model.GroupInfo;
import com.zennomex.hrms.im.mymessage.GrpActExpireMessage;
import com.zennomex.hrms.im.mymessage.GrpActExpireMsgItemProvider;
import com.zennomex.hrms.im.mymessage.GrpActMessage;
import com.zennomex.hrms.im.mymessage.GrpActModifyMessage;
import com.zennomex.hrms.im.mymessage.GrpActModifyMsgItemProvider;
import com.zennomex.hrms.im.mymessage.GrpActMsgItemProvider;
import com.zennomex.hrms.im.mymessage.GrpNtfMessage;
import com.zennomex.hrms.im.mymessage.GrpNtfMsgItemProvider;
import com.zennomex.hrms.im.mymessage.GrpQnrExpireMessage;
import com.zennomex.hrms.im.mymessage.GrpQnrExpireMsgItemProvider;
import com.zennomex.hrms.im.mymessage.GrpQnrMessage;
import com.zennomex.hrms.im.mymessage.GrpQnrMsgItemProvider;
import com.zennomex.hrms.im.mymessage.GrpVoteExpireMessage;
import com.zennomex.hrms.im.mymessage.GrpVoteExpireMsgItemProvider;
import com.zennomex.hrms.im.mymessage.GrpVoteMessage;
import com.zennomex.hrms.im.mymessage.GrpVoteMsgItemProvider;
import com.zennomex.hrms.im.mymessage.MyCipherTextMessageItemProvider;
import com.zennomex.hrms.im.receiver.ConversationBehaviorListener;
import com.zennomex.hrms.im.uimessage.UnknownMessage;
import com.zennomex.hrms.utils.LogUtils;
import com.zennomex.hrms.utils.SharedPreferenceUtils;
import com.zennomex.hrms.utils.StringUtils;
import com.zennomex.hrms.utils.Utils;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Group;
import io.rong.imlib.model.UserInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's side of the IM kit: registers the app's message types and providers, answers the
 * kit's questions about users, groups and group members from the backend (keeping names in the
 * local contact table), connects, and tells a listener when a group's name or member count on the
 * server differs from what was known. Used on the main thread.
 */
public class IM {
    private static final String TAG = "IM";
    private static final IM INSTANCE = new IM();

    /** What the conversation screen hears about the group it shows. */
    public interface IMListener {
        void onGroupNameChange(GroupInfo info);

        void onGroupMemberChange(String targetId, String count);
    }

    private IMListener imListener;
    /** The groups as last learned (from the server, or the app's own refreshes), by id. */
    private final Map<String, GroupInfo> knownGroups = new HashMap<>();
    /** Ids asked of the server and not answered yet. */
    private final Set<String> pendingUsers = new HashSet<>();
    private final Set<String> pendingGroups = new HashSet<>();

    private IM() {
    }

    public static IM getInstance() {
        return INSTANCE;
    }

    /**
     * Starts the kit and registers the group-app message types with their providers, the content
     * of unknown types, the text provider (secret homes) and the conversation tap listener.
     * Repeating it changes nothing.
     */
    public void init() {
        RongIM.init(Utils.getContext());

        RongIM.registerMessageType(GrpActMessage.class);
        RongIM.registerMessageType(GrpActModifyMessage.class);
        RongIM.registerMessageType(GrpActExpireMessage.class);
        RongIM.registerMessageType(GrpNtfMessage.class);
        RongIM.registerMessageType(GrpQnrMessage.class);
        RongIM.registerMessageType(GrpQnrExpireMessage.class);
        RongIM.registerMessageType(GrpVoteMessage.class);
        RongIM.registerMessageType(GrpVoteExpireMessage.class);
        RongIM.registerMessageType(UnknownMessage.class);

        RongIM.registerMessageTemplate(new GrpActMsgItemProvider());
        RongIM.registerMessageTemplate(new GrpActModifyMsgItemProvider());
        RongIM.registerMessageTemplate(new GrpActExpireMsgItemProvider());
        RongIM.registerMessageTemplate(new GrpNtfMsgItemProvider());
        RongIM.registerMessageTemplate(new GrpQnrMsgItemProvider());
        RongIM.registerMessageTemplate(new GrpQnrExpireMsgItemProvider());
        RongIM.registerMessageTemplate(new GrpVoteMsgItemProvider());
        RongIM.registerMessageTemplate(new GrpVoteExpireMsgItemProvider());
        RongIM.registerMessageTemplate(new MyCipherTextMessageItemProvider());

        RongIM.setConversationBehaviorListener(new ConversationBehaviorListener());
    }

    /**
     * Users by IM id: from the local contact table, else null while i/api/staff/detail is asked;
     * its answer goes into the table and the kit's cache.
     */
    public void setUserInfoProvider() {
        RongIM.setUserInfoProvider(new RongIM.UserInfoProvider() {
            @Override
            public UserInfo getUserInfo(String userId) {
                ConversationInfo local = ContactDataBaseUtils.getUserInfoByIdFromIM(userId);
                if (local != null && !StringUtils.isEmpty(local.getTargetName())) {
                    return new UserInfo(userId, local.getTargetName(), toUri(local.getTargetUrl()));
                }
                fetchUserInfo(userId);
                return null;
            }
        }, true);
    }

    /**
     * Groups by id: from the local contact table (or null), and in either case asked of the
     * server once, so a change there reaches the cache and the IMListener.
     */
    public void setGroupInfoProvider() {
        RongIM.setGroupInfoProvider(new RongIM.GroupInfoProvider() {
            @Override
            public Group getGroupInfo(String groupId) {
                if (!pendingGroups.contains(groupId)) {
                    findGroupById(groupId, null, null);
                }
                ConversationInfo local = ContactDataBaseUtils.getUserInfoByIdFromIM(groupId);
                if (local != null && !StringUtils.isEmpty(local.getTargetName())) {
                    return new Group(groupId, local.getTargetName(), toUri(local.getTargetUrl()));
                }
                return null;
            }
        }, true);
    }

    /** A group's members, from i/api/rongCloudGroup/queryGroupMemberListByGroupID (none on failure). */
    public void setGroupMembersProvider() {
        RongIM.getInstance().setGroupMembersProvider(new RongIM.IGroupMembersProvider() {
            @Override
            public void getGroupMembers(String groupId, final RongIM.IGroupMemberCallback callback) {
                String url = String.format("i/api/rongCloudGroup/queryGroupMemberListByGroupID?groupId=%s", Uri.encode(groupId));
                HttpInfoBean bean = new HttpInfoBean(url, "GET", SharedPreferenceUtils.getToken(), "");
                OkHttpClientManager.getAsyn(bean, new OkHttpClientManager.ResultCallback<String>() {
                    @Override
                    public void onError(Call call, Exception e) {
                        LogUtils.e(TAG, "group members: " + e);
                        callback.onGetGroupMembersResult(new ArrayList<UserInfo>());
                    }

                    @Override
                    public void onResponse(String response) {
                        List<UserInfo> members = new ArrayList<>();
                        try {
                            JSONArray rows = new JSONObject(response).optJSONArray("rows");
                            for (int i = 0; rows != null && i < rows.length(); i++) {
                                JSONObject row = rows.getJSONObject(i);
                                String userId = str(row, "userId");
                                if (StringUtils.isEmpty(userId)) {
                                    continue;
                                }
                                UserInfo user = new UserInfo(userId, str(row, "userName"), toUri(str(row, "avatar")));
                                keepUser(user, str(row, "avatar"));
                                members.add(user);
                            }
                        } catch (JSONException e) {
                            LogUtils.e(TAG, "group members: " + e);
                        }
                        callback.onGetGroupMembersResult(members);
                    }
                });
            }
        });
    }

    /** Needs init() first; the context is not used. */
    public void connect(Context context, String token, RongIMClient.ConnectCallback callback) {
        RongIM.connect(token, callback);
    }

    /** null to stop listening. */
    public void setIMListener(IMListener listener) {
        imListener = listener;
    }

    /**
     * Asks i/api/rongCloudGroup/queryGroupInfoByGroupId for a group; the answer is kept (contact
     * table with its secret/inside flags, the kit's cache) and the IMListener hears a name or
     * member count that differs from what was known. callback (may be null) gets the group, or
     * null if the server knows none. The last argument is not read (callers pass null).
     */
    public void findGroupById(final String groupId, final OkHttpClientManager.ResultCallback<GroupInfo> callback,
                              GroupInfo known) {
        pendingGroups.add(groupId);
        String url = String.format("i/api/rongCloudGroup/queryGroupInfoByGroupId?groupId=%s", Uri.encode(groupId));
        HttpInfoBean bean = new HttpInfoBean(url, "GET", SharedPreferenceUtils.getToken(), "");
        OkHttpClientManager.getAsyn(bean, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Call call, Exception e) {
                pendingGroups.remove(groupId);
                if (callback != null) {
                    callback.onError(call, e);
                }
            }

            @Override
            public void onResponse(String response) {
                pendingGroups.remove(groupId);
                GroupInfo info;
                try {
                    JSONArray rows = new JSONObject(response).optJSONArray("rows");
                    info = rows == null || rows.length() == 0 ? null : parseGroup(groupId, rows.getJSONObject(0));
                } catch (JSONException e) {
                    if (callback != null) {
                        callback.onError(null, e);
                    }
                    return;
                }
                if (info != null) {
                    GroupInfo before = knownGroup(groupId);
                    learnGroup(info);
                    notifyChanges(before, info);
                }
                if (callback != null) {
                    callback.onResponse(info);
                }
            }
        });
    }

    /** The app learned a group's name and portrait: kept in the contact table and the kit's cache. */
    public static void refreshGroupInfoCache(String groupId, String groupName, String portraitUri) {
        if (StringUtils.isEmpty(groupId)) {
            return;
        }
        ContactDataBaseUtils.replace(groupId, groupName, portraitUri);
        RongIM.getInstance().refreshGroupInfoCache(new Group(groupId, groupName, toUri(portraitUri)));
        GroupInfo before = INSTANCE.knownGroups.get(groupId);
        GroupInfo info = new GroupInfo();
        info.setGroupId(groupId);
        info.setGroupName(groupName);
        info.setGroupPortraitUri(portraitUri);
        info.setMemberCount(before == null ? 0 : before.getMemberCount());
        INSTANCE.knownGroups.put(groupId, info);
    }

    /** Deletes the group conversation's messages on this device. */
    public static void clearChatHistory(String groupId, RongIMClient.ResultCallback<Boolean> callback) {
        RongIM.getInstance().clearMessages(Conversation.ConversationType.GROUP, groupId, callback);
    }

    private void fetchUserInfo(final String userId) {
        if (StringUtils.isEmpty(userId) || !pendingUsers.add(userId)) {
            return;
        }
        JSONObject body = new JSONObject();
        try {
            body.put("key", userId);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        HttpInfoBean bean = new HttpInfoBean("i/api/staff/detail", "POST", SharedPreferenceUtils.getToken(), body.toString());
        OkHttpClientManager.postAsyn(bean, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Call call, Exception e) {
                pendingUsers.remove(userId);
            }

            @Override
            public void onResponse(String response) {
                pendingUsers.remove(userId);
                try {
                    JSONArray rows = new JSONObject(response).optJSONArray("rows");
                    if (rows == null || rows.length() == 0) {
                        return;
                    }
                    JSONObject row = rows.getJSONObject(0);
                    String name = str(row, "empName");
                    if (!StringUtils.isEmpty(name)) {
                        keepUser(new UserInfo(userId, name, toUri(str(row, "avatar"))), str(row, "avatar"));
                    }
                } catch (JSONException e) {
                    LogUtils.e(TAG, "staff detail: " + e);
                }
            }
        });
    }

    private static void keepUser(UserInfo user, String avatar) {
        ContactDataBaseUtils.replace(user.getUserId(), user.getName(), avatar);
        RongIM.getInstance().refreshUserInfoCache(user);
    }

    /** What IM knew of a group: its last answer, else the name in the contact table, else null. */
    private GroupInfo knownGroup(String groupId) {
        GroupInfo info = knownGroups.get(groupId);
        if (info != null) {
            return info;
        }
        ConversationInfo local = ContactDataBaseUtils.getUserInfoByIdFromIM(groupId);
        if (local == null || StringUtils.isEmpty(local.getTargetName())) {
            return null;
        }
        info = new GroupInfo();
        info.setGroupId(groupId);
        info.setGroupName(local.getTargetName());
        return info;
    }

    private void learnGroup(GroupInfo info) {
        knownGroups.put(info.getGroupId(), info);
        ContactDataBaseUtils.replace(info.getGroupId(), info.getGroupName(), info.getGroupPortraitUri());
        ContactDataBaseUtils.replaceGroupFlags(info.getGroupId(), info.getIsSecret(), info.getIsInside());
        RongIM.getInstance().refreshGroupInfoCache(new Group(info.getGroupId(), info.getGroupName(),
                toUri(info.getGroupPortraitUri())));
    }

    private void notifyChanges(GroupInfo before, GroupInfo now) {
        IMListener listener = imListener;
        if (listener == null || before == null) {
            return;
        }
        if (before.getGroupName() != null && !before.getGroupName().equals(now.getGroupName())) {
            listener.onGroupNameChange(now);
        }
        if (before.getMemberCount() > 0 && before.getMemberCount() != now.getMemberCount()) {
            listener.onGroupMemberChange(now.getGroupId(), String.valueOf(now.getMemberCount()));
        }
    }

    private static GroupInfo parseGroup(String groupId, JSONObject row) {
        GroupInfo info = new GroupInfo();
        String id = str(row, "groupId");
        info.setGroupId(StringUtils.isEmpty(id) ? groupId : id);
        info.setGroupName(str(row, "groupName"));
        info.setGroupPortraitUri(str(row, "groupPortraitUri"));
        info.setMemberCount(row.optInt("memberCount"));
        info.setIsInside(str(row, "isInside"));
        info.setIsSecret(str(row, "isSecret"));
        info.setOpenInvite("N".equals(str(row, "openInvite")) ? "N" : "Y");
        info.setBinding("Y".equals(str(row, "isBinding")));
        return info;
    }

    /** The string at key, or null if absent or null. */
    private static String str(JSONObject object, String key) {
        return object.isNull(key) ? null : object.optString(key);
    }

    private static Uri toUri(String uri) {
        return StringUtils.isEmpty(uri) ? null : Uri.parse(uri);
    }
}
