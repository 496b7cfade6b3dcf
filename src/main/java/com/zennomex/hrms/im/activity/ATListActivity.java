/*
 * Builds the list of people the user can mention in a chat and, on a tap, hands the chosen one to
 * the IM kit's mention manager. Members come either from a server request for the group or from
 * the passed ids, resolved through the IM user cache with a contacts lookup for any it lacks. Both
 * paths feed add(), which drops the current user, and showMembers() refreshes the list and the
 * empty view. The same members list backs the adapter and is indexed by the click handler, so tap
 * positions match the rows.
 */
package com.zennomex.hrms.im.activity;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zennomex.hrms.R;
import com.zennomex.hrms.adapter.CommonAdapter;
import com.zennomex.hrms.adapter.ViewHolder;
import com.zennomex.hrms.base.BaseSwipeActivity;
import com.zennomex.hrms.bean.ColleagueDetailBean;
import com.zennomex.hrms.constants.Constants;
import com.zennomex.hrms.http.HttpInfoBean;
import com.zennomex.hrms.http.OkHttpClientManager;
import com.zennomex.hrms.im.model.GroupInfo;
import com.zennomex.hrms.utils.ContactUtils;
import com.zennomex.hrms.utils.SharedPreferenceUtils;
import com.zennomex.hrms.view.BaseHeaderBar;
import com.zennomex.hrms.view.EmptyView;

import io.rong.imkit.RongIM;
import io.rong.imkit.mention.RongMentionManager;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.UserInfo;

import java.util.ArrayList;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Whom to mention: the group's members (extra groupInfo) or the discussion's (extra AT_LIST ids),
 * without the user. The chosen one is inserted into the input and RESULT_OK comes back.
 */
public class ATListActivity extends BaseSwipeActivity {
    /**
     * Filled only through add(); the adapter and the click handler both read it.
     */
    private final ArrayList<UserInfo> members = new ArrayList<>();
    private CommonAdapter<UserInfo> adapter;
    private EmptyView emptyView;
    /**
     * Current IM user id, read before any member is added so add() can exclude it.
     */
    private String me;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_list);
        setStatusBar(true);
        ((BaseHeaderBar) findViewById(R.id.bb_bar)).setTitle(getString(R.string.chat_at_title));
        emptyView = (EmptyView) findViewById(R.id.ev_empty);
        me = RongIMClient.getInstance().getCurrentUserId();
        ListView listView = (ListView) findViewById(R.id.lsv_list);
        adapter = new CommonAdapter<UserInfo>(this, members, R.layout.item_group_member) {
            @Override
            public void convert(ViewHolder holder, UserInfo user, int position) {
                // Shows the user id when the name is null.
                holder.setTextView(R.id.txt_name, user.getName() != null ? user.getName() : user.getUserId());
                holder.setRoundImage(R.id.img_avatar,
                        user.getPortraitUri() == null ? null : user.getPortraitUri().toString(), R.drawable.man_portrait);
            }
        };
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes members directly, as the list has no header rows and shows that
                // same list.
                RongMentionManager.getInstance().mentionMember(members.get(position));
                setResult(RESULT_OK);
                finish();
            }
        });
        GroupInfo groupInfo = getIntent().getParcelableExtra("groupInfo");
        ArrayList<String> ids = getIntent().getStringArrayListExtra("AT_LIST");
        // The group extra wins over the id list; with neither, nothing is loaded.
        if (groupInfo != null) {
            loadGroupMembers(groupInfo.getGroupId());
        } else if (ids != null) {
            for (final String id : ids) {
                UserInfo user = RongIM.getInstance().getUserInfo(id);
                // An unknown id gets a placeholder whose name is the id, so the row appears at
                // once and is filled in later.
                add(user != null ? user : new UserInfo(id, id, null));
                if (user == null) {
                    // The lookup runs asynchronously; its callback patches every member with that
                    // id and redraws. The placeholder is already in members because add ran first,
                    // and for the current user's id the loop matches nothing.
                    ContactUtils.getPersonInfor(id, new ContactUtils.SuccessCallBack() {
                        @Override
                        public void success(ColleagueDetailBean detail) {
                            for (UserInfo member : members) {
                                if (member.getUserId().equals(id)) {
                                    member.setName(detail.getEmpName());
                                    // A null avatar clears the portrait Uri.
                                    member.setPortraitUri(detail.getAvatar() == null ? null : Uri.parse(detail.getAvatar()));
                                }
                            }
                            adapter.notifyDataSetChanged();
                        }
                    });
                }
            }
            // Called once after the loop, before any contact lookup returns; the lookups later
            // update rows only through notifyDataSetChanged.
            showMembers();
        }
    }

    private void add(UserInfo user) {
        // Drops the current user, so nobody can mention themselves.
        if (!user.getUserId().equals(me)) {
            members.add(user);
        }
    }

    private void showMembers() {
        adapter.notifyDataSetChanged();
        emptyView.showIfEmpty(members.isEmpty());
    }

    private void loadGroupMembers(String groupId) {
        // The group id is URL-encoded before it goes into the endpoint template.
        String url = String.format(Constants.URL_GET_GROUP_MEMBER_LIST, Uri.encode(groupId));
        OkHttpClientManager.getAsyn(new HttpInfoBean(url, "GET", SharedPreferenceUtils.getToken(), ""),
                new OkHttpClientManager.ResultCallback<String>() {
                    @Override
                    public void onError(Call call, Exception e) {
                        // On failure the list is shown as it is, so the empty view appears when
                        // nothing was added.
                        showMembers();
                    }

                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONArray rows = new JSONObject(response).optJSONArray("rows");
                            // A missing "rows" array adds nobody.
                            for (int i = 0; rows != null && i < rows.length(); i++) {
                                JSONObject row = rows.getJSONObject(i);
                                String avatar = row.optString("avatar");
                                // userId is required: a row without it throws JSONException and
                                // stops the loop, keeping the rows added before it. A missing
                                // avatar comes back from optString as "" and becomes a null
                                // portrait.
                                add(new UserInfo(row.getString("userId"), row.optString("userName"),
                                        avatar.isEmpty() ? null : Uri.parse(avatar)));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Runs even after a parse error, so whatever was parsed is still shown.
                        showMembers();
                    }
                });
    }
}
