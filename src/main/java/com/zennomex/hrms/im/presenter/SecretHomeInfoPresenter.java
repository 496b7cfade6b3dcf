/*
 * Drives a password room's info screen. Each load or change sends an asynchronous request through
 * the static get or post helpers, which carry the saved token, and a Reply subclass turns the
 * server's JSON into calls on the view. The member list from the server is kept in staffInfos. The
 * activated count, the pending list and the grid cells are all derived from it, so they stay empty
 * until getGroupMembers has answered. Pin state lives only in shared preferences and needs no
 * request. Quitting or dismissing also removes the local conversation on success.
 */
package com.zennomex.hrms.im.presenter;

import android.net.Uri;

import com.zennomex.hrms.constants.Constants;
import com.zennomex.hrms.http.HttpInfoBean;
import com.zennomex.hrms.http.OkHttpClientManager;
import com.zennomex.hrms.im.activity.ISecretHomeInfoActivity;
import com.zennomex.hrms.im.model.GroupInfo;
import com.zennomex.hrms.im.model.StaffInfo;
import com.zennomex.hrms.im.model.StaffInfoBiz;
import com.zennomex.hrms.utils.SharedPreferenceUtils;
import com.zennomex.hrms.utils.Utils;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;

import java.util.ArrayList;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads a password room's members, expiry, mute and pin state and sends its changes. Members are
 * activated ("Y") once they entered with the password; the others are pending.
 */
public class SecretHomeInfoPresenter {
    /**
     * These are the expiry tags as the server takes them. LABELS holds the shown text for each
     * tag, matched by index, so the two arrays must keep the same length and order.
     */
    private static final String[] TAGS = {"1H", "3H", "24H", "1M", "L"};
    private static final String[] LABELS = {"一小时", "三小时", "当天有效", "本月有效", "永久有效"};

    private final ISecretHomeInfoActivity view;
    private final GroupInfo groupInfo;
    /** Every member, pending ones included, without the grid's action tiles. */
    private final ArrayList<StaffInfo> staffInfos = new ArrayList<>();

    public SecretHomeInfoPresenter(ISecretHomeInfoActivity view, GroupInfo groupInfo) {
        this.view = view;
        this.groupInfo = groupInfo;
    }

    public void getGroupMembers() {
        get(String.format(Constants.URL_GET_GROUP_MEMBER_LIST, Uri.encode(groupInfo.getGroupId())), new Reply() {
            @Override
            protected void onReply(JSONObject json) throws JSONException {
                // The whole list is replaced by the reply's rows, and clearing it first keeps
                // repeated loads from duplicating members.
                staffInfos.clear();
                staffInfos.addAll(new StaffInfoBiz().getStaffInfoList(json.getString("rows")));
                updateGroupMemberInfo();
            }
        });
    }

    public void getGroupInfo() {
        get(String.format(Constants.URL_GET_GROUP_INFO_BY_ID, Uri.encode(groupInfo.getGroupId())), new Reply() {
            @Override
            protected void onReply(JSONObject json) throws JSONException {
                // Only the first row is read, and an empty rows array throws, which Reply reports
                // through onFail. A missing expiryType gives an empty string, which label maps to
                // the last label.
                view.setExpireTime(label(json.getJSONArray("rows").getJSONObject(0).optString("expiryType")));
            }
        });
    }

    public void getDisturbStatus() {
        post(Constants.URL_POST_GET_DISTURB, body("conversationType", Conversation.ConversationType.GROUP.getValue(),
                "targetId", groupInfo.getGroupId()), new Reply() {
            @Override
            protected void onReply(JSONObject json) throws JSONException {
                // Only an isMuted of exactly 1 counts as muted; any other value, or none, turns
                // the switch off.
                view.setNotificationSwitch(json.getJSONArray("rows").getJSONObject(0).optInt("isMuted") == 1);
            }
        });
    }

    public void getTopStatus() {
        // This reads local preferences only, so it answers at once without a request.
        view.setTopSwitch(SharedPreferenceUtils.isMessageTop(groupInfo.getGroupId()));
    }

    public void setDisturbStatus(final boolean on) {
        post(Constants.URL_POST_SET_DISTURB, body("conversationType", Conversation.ConversationType.GROUP.getValue(),
                "targetId", groupInfo.getGroupId(), "isMuted", on ? 1 : 0), new Reply() {
            @Override
            protected void onReply(JSONObject json) {
                view.setNotificationSwitch(on);
            }

            @Override
            protected void onFail(String message) {
                super.onFail(message);
                // The toast from super comes first, then the switch is set to the opposite of the
                // requested state.
                view.setNotificationSwitch(!on);
            }
        });
    }

    /** Pins or unpins the room in the local list of pinned conversations. */
    public void setTopStatus(boolean top) {
        SharedPreferenceUtils.setChannelTop(groupInfo.getGroupId(), top);
    }

    /** @param tag "1H", "3H", "24H", "1M" or "L" */
    public void setExpireTime(final String tag) {
        post(Constants.URL_POST_IM_SET_EXPIRE_TIME, body("groupId", groupInfo.getGroupId(), "expiryType", tag), new Reply() {
            @Override
            protected void onReply(JSONObject json) {
                // The label comes from the tag that was sent, not from the reply, so an unknown
                // tag shows the last label.
                view.setExpireTime(label(tag));
            }
        });
    }

    public void quitGroup() {
        // The user's own id is both the operator and the single entry of userIds, which is sent as
        // a JSON array in string form rather than as a nested array.
        String me = Utils.getUserId();
        post(Constants.URL_POST_QUIT_GROUP, body("groupId", groupInfo.getGroupId(), "operatorUserId", me,
                "userIds", new JSONArray().put(me).toString(), "operation", "QUIT"), new Reply() {
            @Override
            protected void onReply(JSONObject json) {
                // The local conversation is removed only on success, and before the view is told.
                removeConversation();
                view.onQuitFinish(true);
            }

            @Override
            protected void onFail(String message) {
                super.onFail(message);
                view.onQuitFinish(false);
            }
        });
    }

    public void dismissGroup() {
        // Unlike quitGroup, this identifies the user by the saved login account rather than by
        // Utils.getUserId.
        post(Constants.URL_POST_DISMISS_GROUP, body("groupId", groupInfo.getGroupId(),
                "userId", SharedPreferenceUtils.getSavedLoginUserAcount()), new Reply() {
            @Override
            protected void onReply(JSONObject json) {
                removeConversation();
                view.onDismissFinish(true);
            }

            @Override
            protected void onFail(String message) {
                super.onFail(message);
                view.onDismissFinish(false);
            }
        });
    }

    /** The live member list: removing from it and calling updateGroupMemberInfo updates the grid. */
    public ArrayList<StaffInfo> getStaffInfos() {
        return staffInfos;
    }

    public ArrayList<StaffInfo> getUnActivatedStaffInfos() {
        // A new list is built on each call, holding the members that isActivated rejects.
        ArrayList<StaffInfo> pending = new ArrayList<>();
        for (StaffInfo staff : staffInfos) {
            if (!isActivated(staff)) {
                pending.add(staff);
            }
        }
        return pending;
    }

    public int getActivateNum() {
        // This is members minus pending ones; for example, 5 members with 2 flagged "N" gives 3.
        return staffInfos.size() - getUnActivatedStaffInfos().size();
    }

    /** Shows the activated members, with "delete" and "create" tiles for the creator. */
    public void updateGroupMemberInfo() {
        ArrayList<StaffInfo> cells = new ArrayList<>();
        boolean creator = false;
        String me = SharedPreferenceUtils.getSavedLoginUserAcount();
        for (StaffInfo staff : staffInfos) {
            if (isActivated(staff)) {
                cells.add(staff);
            }
            // The user counts as the creator when some member, pending ones included, has the role
            // 群主 and an id or account equal to the saved login account. A null saved account never
            // matches.
            creator |= "群主".equals(staff.getGroupRole()) && me != null && me.equals(staff.getUserIdOrAccount());
        }
        if (creator) {
            // The action tiles go after all member cells, delete first and then create.
            cells.add(tile("delete"));
            cells.add(tile("create"));
        }
        // The second argument is the pending count: the total size minus the activated ones.
        view.updateMemberList(cells, staffInfos.size() - getActivateNum(), creator);
    }

    private static StaffInfo tile(String name) {
        // A tile is a StaffInfo with only its user name set, to the action name.
        StaffInfo staff = new StaffInfo();
        staff.setUserName(name);
        return staff;
    }

    private static boolean isActivated(StaffInfo staff) {
        // Only an exact "N" means pending; null or any other value counts as activated.
        return !"N".equals(staff.getIsActivated());
    }

    private static String label(String tag) {
        // This is a linear search of TAGS. For example, "24H" sits at index 2 and returns
        // LABELS[2]. A null or unknown tag falls through to the last label.
        for (int i = 0; i < TAGS.length; i++) {
            if (TAGS[i].equals(tag)) {
                return LABELS[i];
            }
        }
        return LABELS[LABELS.length - 1];
    }

    private void removeConversation() {
        RongIM.getInstance().removeConversation(Conversation.ConversationType.GROUP, groupInfo.getGroupId(), null);
    }

    public static JSONObject body(Object... keyValues) {
        JSONObject json = new JSONObject();
        try {
            // Keys and values alternate, and each key must be a String or the cast throws. An odd
            // count throws ArrayIndexOutOfBoundsException at the last key. A JSONException from
            // put is rethrown unchecked, so callers need no try block.
            for (int i = 0; i < keyValues.length; i += 2) {
                json.put((String) keyValues[i], keyValues[i + 1]);
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return json;
    }

    static void get(String url, Reply reply) {
        // This is an asynchronous GET with the saved token and an empty body; reply gets the raw
        // response string.
        OkHttpClientManager.getAsyn(new HttpInfoBean(url, "GET", SharedPreferenceUtils.getToken(), ""), reply);
    }

    public static void post(String url, JSONObject body, Reply reply) {
        // The JSON body is sent as its string form, together with the saved token.
        OkHttpClientManager.postAsyn(new HttpInfoBean(url, "POST", SharedPreferenceUtils.getToken(), body.toString()), reply);
    }

    /** A {success, message, rows} reply: onReply on success, else onFail with the server's message. */
    public abstract static class Reply extends OkHttpClientManager.ResultCallback<String> {
        protected abstract void onReply(JSONObject json) throws JSONException;

        protected void onFail(String message) {
            // The default failure shows the message as a toast. Overrides that skip super show
            // nothing.
            Utils.showToast(message);
        }

        @Override
        public void onError(Call call, Exception e) {
            // Any transport error becomes a fixed network message, and the exception itself is not
            // passed on.
            onFail("网络出现错误，请您稍后再试！");
        }

        @Override
        public void onResponse(String response) {
            try {
                JSONObject json = new JSONObject(response);
                // A missing or non-boolean success counts as failure, and a missing message gets a
                // fixed default. A JSONException thrown inside onReply, such as a missing rows
                // key, lands in the same catch and is reported as a parse failure.
                if (json.optBoolean("success")) {
                    onReply(json);
                } else {
                    onFail(json.optString("message", "操作失败"));
                }
            } catch (JSONException e) {
                onFail("数据解析失败");
            }
        }
    }
}
