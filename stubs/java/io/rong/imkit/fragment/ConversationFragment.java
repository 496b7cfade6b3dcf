// Stand-in for the RongCloud IM kit (io.rong.imkit.fragment), written from this app's calls: the conversation screen: the conversation's messages (each drawn by the provider registered for its type), a text input that sends TextMessages and the extension modules' plugins; the conversation comes from the host activity's rong:// Uri.
package io.rong.imkit.fragment;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import io.rong.imkit.RongExtension;
import io.rong.imkit.RongIM;
import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;
import io.rong.message.TextMessage;

/**
 * Reads the conversation from the host activity's intent data
 * rong://&lt;package&gt;/conversation/&lt;type name&gt;?targetId=&lt;id&gt;&amp;title=&lt;title&gt;
 * (as RongIM.startConversation writes it). While resumed, the conversation's messages count as
 * read.
 */
public class ConversationFragment extends Fragment {

    private Conversation.ConversationType conversationType;
    private String targetId;
    private ListView listView;
    private RongExtension extension;
    private MessageAdapter adapter;
    private boolean resumed;

    private final RongIMClient.OnConversationChangedListener changedListener =
            new RongIMClient.OnConversationChangedListener() {
                @Override
                public void onConversationChanged(Conversation.ConversationType type, String id) {
                    if (type == conversationType && id != null && id.equals(targetId)) {
                        reload();
                        if (resumed) {
                            markRead();
                        }
                    }
                }
            };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        readConversation();
        Context context = inflater.getContext();
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);

        listView = new ListView(context);
        listView.setDivider(null);
        listView.setStackFromBottom(true);
        listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
        adapter = new MessageAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onMessageClick(view, position, false);
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                onMessageClick(view, position, true);
                return true;
            }
        });
        root.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));

        extension = new RongExtension(context);
        extension.setConversation(this, conversationType, targetId);
        root.addView(extension, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        RongIMClient.addOnConversationChangedListener(changedListener);
        reload();
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
        extension.refreshPlugins();
        adapter.notifyDataSetChanged();
        markRead();
    }

    @Override
    public void onPause() {
        super.onPause();
        resumed = false;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        RongIMClient.removeOnConversationChangedListener(changedListener);
    }

    /** The input area (text box, send button, plugins). */
    public RongExtension getRongExtension() {
        return extension;
    }

    /**
     * The send button was tapped with {@code text} (not blank; the box is already cleared). Sends
     * it as a TextMessage; override to send something else.
     */
    public void onSendToggleClick(View v, String text) {
        Message message = new Message();
        message.setConversationType(conversationType);
        message.setTargetId(targetId);
        message.setContent(TextMessage.obtain(text));
        RongIM.getInstance().sendMessage(message, null, null, null);
    }

    private void readConversation() {
        Uri data = getActivity() == null || getActivity().getIntent() == null
                ? null : getActivity().getIntent().getData();
        if (data == null) {
            return;
        }
        targetId = data.getQueryParameter("targetId");
        conversationType = Conversation.ConversationType.fromName(data.getLastPathSegment());
    }

    private void reload() {
        if (conversationType == null || targetId == null) {
            return;
        }
        // Loads every stored message of the conversation in one call, whereas the kit's fragment
        // loads history a page at a time as the user scrolls up.
        RongIM.getInstance().getLatestMessages(conversationType, targetId, Integer.MAX_VALUE,
                new RongIMClient.ResultCallback<List<Message>>() {
                    @Override
                    public void onSuccess(List<Message> messages) {
                        List<Message> oldestFirst = new ArrayList<Message>(messages);
                        Collections.reverse(oldestFirst);
                        adapter.setMessages(oldestFirst);
                    }

                    @Override
                    public void onError(RongIMClient.ErrorCode errorCode) {
                        adapter.setMessages(new ArrayList<Message>());
                    }
                });
    }

    private void markRead() {
        if (conversationType != null && targetId != null) {
            RongIM.getInstance().clearMessagesUnreadStatus(conversationType, targetId, null);
        }
    }

    @SuppressWarnings("unchecked")
    private void onMessageClick(View row, int position, boolean longClick) {
        Message message = adapter.getItem(position);
        RongIM.ConversationBehaviorListener listener = RongIM.getConversationBehaviorListener();
        if (listener != null) {
            boolean handled = longClick ? listener.onMessageLongClick(getActivity(), row, message)
                    : listener.onMessageClick(getActivity(), row, message);
            if (handled) {
                return;
            }
        }
        RowHolder holder = (RowHolder) row.getTag();
        if (holder.provider == null) {
            return;
        }
        if (longClick) {
            holder.provider.onItemLongClick(holder.contentView, position, message.getContent(), UIMessage.obtain(message));
        } else {
            holder.provider.onItemClick(holder.contentView, position, message.getContent(), UIMessage.obtain(message));
        }
    }

    private static class RowHolder {
        LinearLayout row;
        TextView sender;
        FrameLayout container;
        IContainerItemProvider.MessageProvider provider;
        View contentView;
    }

    private class MessageAdapter extends BaseAdapter {
        private List<Message> messages = new ArrayList<Message>();

        void setMessages(List<Message> messages) {
            this.messages = messages;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return messages.size();
        }

        @Override
        public Message getItem(int position) {
            return messages.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Context context = parent.getContext();
            RowHolder holder;
            if (convertView == null) {
                holder = new RowHolder();
                holder.row = new LinearLayout(context);
                holder.row.setOrientation(LinearLayout.VERTICAL);
                int padding = (int) (8 * context.getResources().getDisplayMetrics().density);
                holder.row.setPadding(padding, padding / 2, padding, padding / 2);
                holder.sender = new TextView(context);
                holder.sender.setTextSize(12);
                holder.sender.setTextColor(Color.GRAY);
                holder.row.addView(holder.sender, new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                holder.container = new FrameLayout(context);
                holder.row.addView(holder.container, new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                holder.row.setTag(holder);
                convertView = holder.row;
            } else {
                holder = (RowHolder) convertView.getTag();
            }

            final Message message = messages.get(position);
            boolean sent = message.getMessageDirection() == Message.MessageDirection.SEND;
            holder.row.setGravity(sent ? Gravity.RIGHT : Gravity.LEFT);

            IContainerItemProvider.MessageProvider provider = message.getContent() == null
                    ? null : RongIM.getMessageTemplate(message.getContent().getClass());
            if (provider == null || provider != holder.provider) {
                holder.container.removeAllViews();
                holder.provider = provider;
                if (provider != null) {
                    holder.contentView = provider.newView(context, holder.container);
                } else {
                    // A message with no registered provider gets a plain text view showing its
                    // object name in brackets, whereas the kit draws such messages with its own
                    // provider for unknown messages.
                    holder.contentView = new TextView(context);
                }
                holder.container.addView(holder.contentView);
            }
            if (provider != null) {
                provider.bindView(holder.contentView, position, UIMessage.obtain(message));
            } else {
                ((TextView) holder.contentView).setText("[" + message.getObjectName() + "]");
            }

            ProviderTag tag = provider == null ? null : provider.getClass().getAnnotation(ProviderTag.class);
            if (tag == null || tag.showPortrait()) {
                // The sender is shown as a text label with the user's name, or the sender id when
                // no name is known, where the kit shows a portrait image.
                final UserInfo user = RongIM.getInstance().getUserInfo(message.getSenderUserId());
                holder.sender.setVisibility(View.VISIBLE);
                holder.sender.setText(user != null && user.getName() != null ? user.getName()
                        : message.getSenderUserId());
                holder.sender.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        RongIM.ConversationBehaviorListener listener = RongIM.getConversationBehaviorListener();
                        if (listener != null) {
                            listener.onUserPortraitClick(getActivity(), conversationType, user != null ? user
                                    : new UserInfo(message.getSenderUserId(), message.getSenderUserId(), null));
                        }
                    }
                });
            } else {
                holder.sender.setVisibility(View.GONE);
            }
            return convertView;
        }
    }
}
