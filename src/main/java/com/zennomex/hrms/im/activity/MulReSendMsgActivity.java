/*
 * Lists recent conversations as forwarding targets and sends the messages that came with the
 * launch intent to the one the user taps. startActivity packs the messages into the intent.
 * onCreate binds the list, then fills it from the IM client's conversation list, keeping only
 * entries not marked secret in the local contact database. forward reads the same intent extra
 * back and hands it to the chosen conversation as a bundle. The `conversations` list is shared by
 * the adapter, the click handler and the load callback, so rows and click positions always line
 * up.
 */
package com.zennomex.hrms.im.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zennomex.hrms.R;
import com.zennomex.hrms.adapter.CommonAdapter;
import com.zennomex.hrms.adapter.ViewHolder;
import com.zennomex.hrms.base.BaseSwipeActivity;
import com.zennomex.hrms.database.ContactDataBaseUtils;
import com.zennomex.hrms.im.model.ConversationInfo;
import com.zennomex.hrms.view.BaseHeaderBar;
import com.zennomex.hrms.view.EmptyView;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Group;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Forwards messages: the user picks one of the recent conversations (secret homes left out) and
 * it opens with the messages as extra "messages", which ConversationActivity sends.
 */
public class MulReSendMsgActivity extends BaseSwipeActivity {
    /**
     * The same list object is given to the adapter, so the load callback adds to it in place and
     * then calls notifyDataSetChanged; replacing the list would detach it from the adapter.
     */
    private final ArrayList<Conversation> conversations = new ArrayList<>();
    private CommonAdapter<Conversation> adapter;
    private EmptyView emptyView;

    /**
     * The messages travel as a Parcelable list under "messages"; forward later reads that key from
     * this activity's own intent.
     */
    public static void startActivity(Context context, ArrayList<MessageContent> messages) {
        Intent intent = new Intent(context, MulReSendMsgActivity.class);
        intent.putParcelableArrayListExtra("messages", messages);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_list);
        setStatusBar(true);
        ((BaseHeaderBar) findViewById(R.id.bb_bar)).setTitle(getString(R.string.chat_forward_title));
        emptyView = (EmptyView) findViewById(R.id.ev_empty);
        ListView listView = (ListView) findViewById(R.id.lsv_list);
        adapter = new CommonAdapter<Conversation>(this, conversations, R.layout.item_group_member) {
            @Override
            public void convert(ViewHolder holder, Conversation conversation, int position) {
                holder.setTextView(R.id.txt_name, title(conversation));
                // Only private and group conversations look up a portrait. Any other type keeps
                // null and falls through to the group placeholder below.
                Uri portrait = null;
                if (conversation.getConversationType() == Conversation.ConversationType.PRIVATE) {
                    // If the IM kit has no cached user or group, the lookup returns null and the
                    // row falls back to the placeholder drawable. For example, a private chat with
                    // no cached user shows man_portrait.
                    UserInfo user = RongIM.getInstance().getUserInfo(conversation.getTargetId());
                    portrait = user == null ? null : user.getPortraitUri();
                } else if (conversation.getConversationType() == Conversation.ConversationType.GROUP) {
                    Group group = RongIM.getInstance().getGroupInfo(conversation.getTargetId());
                    portrait = group == null ? null : group.getPortraitUri();
                }
                holder.setRoundImage(R.id.img_avatar, portrait == null ? null : portrait.toString(),
                        conversation.getConversationType() == Conversation.ConversationType.PRIVATE
                                ? R.drawable.man_portrait : R.drawable.rc_default_group_portrait);
            }
        };
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes the same list the adapter draws, so the tapped row and the
                // forwarded conversation match.
                forward(conversations.get(position));
            }
        });
        RongIM.getInstance().getConversationList(new RongIMClient.ResultCallback<List<Conversation>>() {
            @Override
            public void onSuccess(List<Conversation> list) {
                for (Conversation conversation : list) {
                    // A conversation with no local record (null info) is kept. Only an explicit
                    // "Y" in the secret-group flag removes it from the targets.
                    ConversationInfo info = ContactDataBaseUtils.getUserInfoByIdFromIM(conversation.getTargetId());
                    if (info == null || !"Y".equals(info.getIsSecretGroup())) {
                        conversations.add(conversation);
                    }
                }
                adapter.notifyDataSetChanged();
                emptyView.showIfEmpty(conversations.isEmpty());
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                // On error the list stays as it is, so the empty view shows if nothing has loaded
                // yet.
                emptyView.showIfEmpty(conversations.isEmpty());
            }
        });
    }

    /**
     * Picks a display title in order: the conversation's own title, then the target name from the
     * local contact database, then the raw target id as the last resort.
     */
    private static String title(Conversation conversation) {
        if (conversation.getConversationTitle() != null) {
            return conversation.getConversationTitle();
        }
        ConversationInfo info = ContactDataBaseUtils.getUserInfoByIdFromIM(conversation.getTargetId());
        return info != null && info.getTargetName() != null ? info.getTargetName() : conversation.getTargetId();
    }

    private void forward(Conversation conversation) {
        // The messages are copied from this activity's launch intent into a bundle, so the
        // conversation screen receives them under the same "messages" key.
        ArrayList<MessageContent> messages = getIntent().getParcelableArrayListExtra("messages");
        Bundle extras = new Bundle();
        extras.putParcelableArrayList("messages", messages);
        RongIM.getInstance().startConversation(this, conversation.getConversationType(),
                conversation.getTargetId(), title(conversation), extras);
        // Finishing here means going back from the opened conversation skips the picker.
        finish();
    }
}
