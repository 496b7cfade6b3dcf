/*
 * Loads a discussion from the IM kit by the "targetId" extra and shows its name, member count and
 * member list. Member rows render at once from kit data or the raw id. They are re-rendered as
 * per-member colleague details arrive asynchronously. Tapping a member opens their profile.
 * Quitting, after confirmation, clears the local messages and removes the conversation, then
 * finishes with result 4. A loaded discussion sets result 3 with "title" beforehand.
 */
package com.zennomex.hrms.im.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zennomex.hrms.R;
import com.zennomex.hrms.activity.UserInfoActivity;
import com.zennomex.hrms.adapter.CommonAdapter;
import com.zennomex.hrms.adapter.ViewHolder;
import com.zennomex.hrms.base.BaseSwipeActivity;
import com.zennomex.hrms.bean.ColleagueDetailBean;
import com.zennomex.hrms.utils.ContactUtils;
import com.zennomex.hrms.view.BaseHeaderBar;
import com.zennomex.hrms.view.TipDialog;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Discussion;
import io.rong.imlib.model.UserInfo;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * A discussion's info from the IM kit: name and members. Loading it answers result 3 with the
 * kit's name as "title"; quitting takes the discussion off this device and answers result 4.
 */
public class DiscussionInfoActivity extends BaseSwipeActivity {
    /**
     * Both quit calls use this type, so they act on the discussion entry for targetId.
     */
    private static final Conversation.ConversationType DISCUSSION = Conversation.ConversationType.DISCUSSION;

    private String targetId;
    /**
     * The adapter is built over this very list, so it is changed only in place (clear/addAll) and
     * never reassigned.
     */
    private final ArrayList<String> memberIds = new ArrayList<>();
    /**
     * Filled by asynchronous lookups keyed by member id; convert() prefers these details once
     * present.
     */
    private final HashMap<String, ColleagueDetailBean> people = new HashMap<>();
    private CommonAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_discussion_info);
        setStatusBar(true);
        targetId = getIntent().getStringExtra("targetId");
        ((BaseHeaderBar) findViewById(R.id.bb_bar)).setTitle(getString(R.string.chat_discussion_title));
        ListView lsvMembers = (ListView) findViewById(R.id.lsv_members);
        adapter = new CommonAdapter<String>(this, memberIds, R.layout.item_group_member) {
            @Override
            public void convert(ViewHolder holder, String id, int position) {
                ColleagueDetailBean person = people.get(id);
                UserInfo user = RongIM.getInstance().getUserInfo(id);
                // The name falls back in order: colleague details, then the IM kit's user info,
                // then the raw id.
                String name = person != null ? person.getEmpName() : user != null ? user.getName() : id;
                // The avatar follows the same order, but ends in null, which makes the holder show
                // the default portrait.
                String avatar = person != null ? person.getAvatar()
                        : user != null && user.getPortraitUri() != null ? user.getPortraitUri().toString() : null;
                holder.setTextView(R.id.txt_name, name);
                holder.setRoundImage(R.id.img_avatar, avatar, R.drawable.man_portrait);
            }
        };
        lsvMembers.setAdapter(adapter);
        lsvMembers.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                UserInfoActivity.startActivity(DiscussionInfoActivity.this, memberIds.get(position));
            }
        });
        findViewById(R.id.txt_quit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmQuit();
            }
        });
        RongIM.getInstance().getDiscussion(targetId, new RongIMClient.ResultCallback<Discussion>() {
            @Override
            public void onSuccess(Discussion discussion) {
                showDiscussion(discussion);
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                // On failure only a toast is shown; the list stays empty and no result is set.
                Toast.makeText(DiscussionInfoActivity.this, errorCode.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void showDiscussion(Discussion discussion) {
        ((TextView) findViewById(R.id.txt_name)).setText(discussion.getName());
        ((TextView) findViewById(R.id.txt_members)).setText(getString(R.string.chat_members_count,
                discussion.getMemberIdList().size()));
        // Set as soon as data loads, so the caller gets the title even if the user backs out.
        setResult(3, new Intent().putExtra("title", discussion.getName()));
        memberIds.clear();
        memberIds.addAll(discussion.getMemberIdList());
        adapter.notifyDataSetChanged();
        // One lookup per member; each reply re-renders the whole list, so N members cause up to N
        // refreshes.
        for (final String id : memberIds) {
            ContactUtils.getPersonInfor(id, new ContactUtils.SuccessCallBack() {
                @Override
                public void success(ColleagueDetailBean detail) {
                    people.put(id, detail);
                    adapter.notifyDataSetChanged();
                }
            });
        }
    }

    private void confirmQuit() {
        new TipDialog.Builder(this)
                .setContent(getString(R.string.chat_quit_confirm))
                .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Messages are cleared before the conversation is removed; null callbacks
                        // mean failures of either call are not reported here.
                        RongIM.getInstance().clearMessages(DISCUSSION, targetId, null);
                        RongIM.getInstance().removeConversation(DISCUSSION, targetId, null);
                        // Result 4 is set only on confirmation; cancelling leaves any earlier
                        // result 3 in place.
                        setResult(4);
                        finish();
                    }
                })
                .setNegativeButton(getString(R.string.cancel), null)
                .create().show();
    }
}
