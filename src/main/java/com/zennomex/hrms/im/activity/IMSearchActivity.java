/*
 * Runs two lookups for each keyword: the IM library's local conversation list filtered by title,
 * and a POST to the group search endpoint. Both add into the shared rows list through add(), which
 * merges a conversation that both lookups find, and each callback refreshes the adapter. The seq
 * counter tags every search, so callbacks from an older keyword are dropped once a newer one has
 * started. Tapping a row starts that conversation through RongIM with the row's type, id and
 * title.
 */
package com.zennomex.hrms.im.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zennomex.hrms.R;
import com.zennomex.hrms.adapter.CommonAdapter;
import com.zennomex.hrms.adapter.ViewHolder;
import com.zennomex.hrms.base.BaseSwipeActivity;
import com.zennomex.hrms.constants.Constants;
import com.zennomex.hrms.database.ContactDataBaseUtils;
import com.zennomex.hrms.http.HttpInfoBean;
import com.zennomex.hrms.http.OkHttpClientManager;
import com.zennomex.hrms.im.model.ConversationInfo;
import com.zennomex.hrms.utils.SharedPreferenceUtils;
import com.zennomex.hrms.utils.Utils;
import com.zennomex.hrms.view.SearchBar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import okhttp3.Call;

/**
 * Searches the local conversations by title and the user's groups by name or member
 * (fuzzyQueryGroupAndMember); a result opens its conversation. Secret homes are left out.
 */
public class IMSearchActivity extends BaseSwipeActivity implements SearchBar.Callback {
    /**
     * Result rows for the current keyword only; cleared at the start of every search.
     */
    private final ArrayList<Row> rows = new ArrayList<>();
    private CommonAdapter<Row> adapter;
    private ListView lvResult;
    private SearchBar searchBar;
    /**
     * Bumped by each onSearch. A callback acts only if its captured value still equals this. For
     * example, searching "ab" (1) and then "abc" (2) makes late answers for "ab" do nothing.
     */
    private int seq;

    private static class Row {
        Conversation.ConversationType type;
        String targetId;
        String title;
        String detail;
        String portrait;
        /**
         * Last message time for local rows; server rows use 0, which leaves the time cell blank.
         */
        long time;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_im_search);
        setStatusBar(true);
        findViewById(R.id.img_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        searchBar = (SearchBar) findViewById(R.id.search_bar);
        searchBar.setCallback(this);
        lvResult = (ListView) findViewById(R.id.lv_result);
        adapter = new CommonAdapter<Row>(this, rows, R.layout.item_msg_search) {
            @Override
            public void convert(ViewHolder helper, Row item, int position) {
                // Portrait URL, with a fallback drawable chosen by conversation type: group,
                // discussion, else a person.
                helper.setRoundImage(R.id.img_avatar, item.portrait, item.type == Conversation.ConversationType.GROUP
                        ? R.drawable.rc_default_group_portrait : item.type == Conversation.ConversationType.DISCUSSION
                        ? R.drawable.rc_default_discussion_portrait : R.drawable.man_portrait);
                helper.setTextView(R.id.txt_name, item.title);
                helper.setTextView(R.id.txt_msg, item.detail);
                helper.setTextView(R.id.txt_time, item.time > 0 ? Utils.getTimeDescribe(item.time) : "");
            }
        };
        lvResult.setAdapter(adapter);
        lvResult.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Row row = rows.get(position);
                RongIM.getInstance().startConversation(IMSearchActivity.this, row.type, row.targetId, row.title);
            }
        });
    }

    @Override
    public void onSearch(String keyword) {
        final int mySeq = ++seq;
        rows.clear();
        adapter.notifyDataSetChanged();
        // Local matching is case-insensitive in the device locale; the server is sent the trimmed
        // keyword as typed.
        final String key = keyword.trim().toLowerCase(Locale.getDefault());
        searchBar.showProgressBar(!key.isEmpty());
        // The empty view is attached only for a real keyword and is hidden outright for a blank
        // one, so clearing the search shows an empty list without a no-results message.
        lvResult.setEmptyView(key.isEmpty() ? null : findViewById(R.id.txt_empty));
        if (key.isEmpty()) {
            findViewById(R.id.txt_empty).setVisibility(View.GONE);
            return;
        }
        RongIM.getInstance().getConversationList(new RongIMClient.ResultCallback<List<Conversation>>() {
            @Override
            public void onSuccess(List<Conversation> conversations) {
                // An answer for an older keyword is ignored.
                if (mySeq != seq) {
                    return;
                }
                for (Conversation c : conversations) {
                    ConversationInfo info = ContactDataBaseUtils.getUserInfoByIdFromIM(c.getTargetId());
                    // Falls back from the conversation's own title to the stored target name, then
                    // to the raw target id.
                    String title = c.getConversationTitle() != null ? c.getConversationTitle()
                            : info != null && info.getTargetName() != null ? info.getTargetName() : c.getTargetId();
                    // Conversations whose stored info marks them as secret groups are skipped;
                    // those with no stored info are kept.
                    if ((info == null || !"Y".equals(info.getIsSecretGroup())) && title.toLowerCase(Locale.getDefault()).contains(key)) {
                        // Local rows carry no detail line and use the conversation's sent time.
                        add(c.getConversationType(), c.getTargetId(), title, "", info == null ? null : info.getTargetUrl(), c.getSentTime());
                    }
                }
                adapter.notifyDataSetChanged();
            }

            // A local lookup failure is ignored, which leaves only the server results to fill the
            // list.
            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
            }
        });
        JSONObject body = new JSONObject();
        try {
            body.put("key", keyword.trim());
        } catch (JSONException e) {
            return;
        }
        OkHttpClientManager.postAsyn(new HttpInfoBean(Constants.URL_POST_SEARCH_GROUP, "POST", SharedPreferenceUtils.getToken(),
                body.toString()), new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Call call, Exception e) {
                // The progress bar belongs to the newest search, so an old failure must not hide
                // it.
                if (mySeq == seq) {
                    searchBar.showProgressBar(false);
                }
            }

            @Override
            public void onResponse(String response) {
                if (mySeq != seq) {
                    return;
                }
                // Only the server answer hides the progress bar; the local lookup never does.
                searchBar.showProgressBar(false);
                JSONArray groups = null;
                try {
                    // A response that isn't JSON shows an error toast and leaves groups null, so
                    // the loop below adds nothing.
                    groups = new JSONObject(response).optJSONArray("rows");
                } catch (JSONException e) {
                    Utils.showToast(getString(R.string.update_data_error));
                }
                for (int i = 0; groups != null && i < groups.length(); i++) {
                    JSONObject g = groups.optJSONObject(i);
                    // A non-empty matchedMembers means the group matched on member names; it is
                    // shown as the row's detail.
                    String matched = g.optString("matchedMembers");
                    add(Conversation.ConversationType.GROUP, g.optString("groupId"), g.optString("groupName"),
                            matched.isEmpty() ? "" : getString(R.string.im_contact_search_members, matched),
                            g.optString("groupPortraitUri"), 0);
                }
                adapter.notifyDataSetChanged();
            }
        });
    }

    /** A conversation found twice keeps one row, with the server's detail. */
    private void add(Conversation.ConversationType type, String targetId, String title, String detail, String portrait, long time) {
        // Linear scan on type and target id. A match only takes the new detail and keeps its
        // earlier title, portrait and time.
        for (Row row : rows) {
            if (row.type == type && row.targetId.equals(targetId)) {
                row.detail = detail;
                return;
            }
        }
        Row row = new Row();
        row.type = type;
        row.targetId = targetId;
        row.title = title;
        row.detail = detail;
        row.portrait = portrait;
        row.time = time;
        rows.add(row);
    }

    @Override
    public void onCancel() {
        // Clearing goes through onSearch with an empty key, which also bumps seq so pending
        // answers for the old key are dropped.
        onSearch("");
    }

    @Override
    public void onClick() {
    }
}
