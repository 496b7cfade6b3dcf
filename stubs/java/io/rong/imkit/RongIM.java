// Stand-in for the RongCloud IM kit (io.rong.imkit), written from this app's calls: the kit's entry point: init, connect, registration of message types, providers and info providers, the user/group info cache, starting the conversation screen, and the store's operations (RongIMClient).
package io.rong.imkit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.IRongCallback;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Discussion;
import io.rong.imlib.model.Group;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;

public class RongIM {

    public interface OnReceiveMessageListener {
        /**
         * A message from another user arrived (on the main thread).
         *
         * @param left messages still queued after this one
         */
        boolean onReceived(Message message, int left);
    }

    /** Type only: the app never sets one. */
    public interface OnSendMessageListener {
    }

    public interface UserInfoProvider {
        /** The user's info, or null if not known yet (then call refreshUserInfoCache later). */
        UserInfo getUserInfo(String userId);
    }

    public interface GroupInfoProvider {
        /** The group's info, or null if not known yet (then call refreshGroupInfoCache later). */
        Group getGroupInfo(String groupId);
    }

    public interface IGroupMembersProvider {
        void getGroupMembers(String groupId, IGroupMemberCallback callback);
    }

    public interface IGroupMemberCallback {
        void onGetGroupMembersResult(List<UserInfo> members);
    }

    /** Taps on the conversation screen; return true when handled (the kit then does nothing). */
    public interface ConversationBehaviorListener {
        boolean onUserPortraitClick(Context context, Conversation.ConversationType conversationType, UserInfo user);

        boolean onMessageClick(Context context, View view, Message message);

        boolean onMessageLongClick(Context context, View view, Message message);
    }

    private static final RongIM INSTANCE = new RongIM();

    private static boolean defaultModuleRegistered;
    private static final Map<Class<? extends MessageContent>, IContainerItemProvider.MessageProvider> templates =
            new HashMap<Class<? extends MessageContent>, IContainerItemProvider.MessageProvider>();
    private static UserInfoProvider userInfoProvider;
    private static boolean cacheUserInfo;
    private static GroupInfoProvider groupInfoProvider;
    private static boolean cacheGroupInfo;
    private static ConversationBehaviorListener conversationBehaviorListener;

    private final Map<String, UserInfo> userInfoCache = new HashMap<String, UserInfo>();
    private final Map<String, Group> groupInfoCache = new HashMap<String, Group>();
    private IGroupMembersProvider groupMembersProvider;

    private RongIM() {
    }

    /** Registers the kit's DefaultExtensionModule (once per process, so a module the app removed stays removed). */
    public static void init(Context context) {
        // In this stub init only registers the default extension module, whereas the kit's init
        // also initializes the IM client with the app key read from the manifest.
        synchronized (RongIM.class) {
            if (!defaultModuleRegistered) {
                defaultModuleRegistered = true;
                RongExtensionManager.getInstance().registerExtensionModule(new DefaultExtensionModule());
            }
        }
    }

    public static RongIM getInstance() {
        return INSTANCE;
    }

    public static RongIMClient connect(String token, RongIMClient.ConnectCallback callback) {
        return RongIMClient.connect(token, callback);
    }

    public static void setOnReceiveMessageListener(final OnReceiveMessageListener listener) {
        if (listener == null) {
            RongIMClient.setOnReceiveMessageListener(null);
            return;
        }
        RongIMClient.setOnReceiveMessageListener(new RongIMClient.OnReceiveMessageListener() {
            @Override
            public boolean onReceived(Message message, int left) {
                return listener.onReceived(message, left);
            }
        });
    }

    public static void setConnectionStatusListener(RongIMClient.ConnectionStatusListener listener) {
        RongIMClient.setConnectionStatusListener(listener);
    }

    /** See {@link RongIMClient#registerMessageType(Class)}. */
    public static void registerMessageType(Class<? extends MessageContent> type) {
        RongIMClient.registerMessageType(type);
    }

    /**
     * Makes {@code provider} render messages of the type named by its {@link ProviderTag} on the
     * conversation screen (replacing an earlier provider for that type).
     */
    public static void registerMessageTemplate(IContainerItemProvider.MessageProvider provider) {
        ProviderTag tag = provider.getClass().getAnnotation(ProviderTag.class);
        if (tag == null) {
            throw new IllegalArgumentException(provider.getClass().getName() + " has no @ProviderTag");
        }
        synchronized (templates) {
            templates.put(tag.messageContent(), provider);
        }
    }

    /** The provider registered for exactly this content class, or null. */
    public static IContainerItemProvider.MessageProvider getMessageTemplate(Class<? extends MessageContent> type) {
        synchronized (templates) {
            return templates.get(type);
        }
    }

    /** @param isCacheUserInfo keep what the provider returns instead of asking it each time */
    public static void setUserInfoProvider(UserInfoProvider provider, boolean isCacheUserInfo) {
        userInfoProvider = provider;
        cacheUserInfo = isCacheUserInfo;
    }

    /** @param isCacheGroupInfo keep what the provider returns instead of asking it each time */
    public static void setGroupInfoProvider(GroupInfoProvider provider, boolean isCacheGroupInfo) {
        groupInfoProvider = provider;
        cacheGroupInfo = isCacheGroupInfo;
    }

    public static void setConversationBehaviorListener(ConversationBehaviorListener listener) {
        conversationBehaviorListener = listener;
    }

    public static ConversationBehaviorListener getConversationBehaviorListener() {
        return conversationBehaviorListener;
    }

    public void setGroupMembersProvider(IGroupMembersProvider provider) {
        groupMembersProvider = provider;
    }

    public IGroupMembersProvider getGroupMembersProvider() {
        return groupMembersProvider;
    }

    public void refreshUserInfoCache(UserInfo userInfo) {
        if (userInfo != null && userInfo.getUserId() != null) {
            synchronized (userInfoCache) {
                userInfoCache.put(userInfo.getUserId(), userInfo);
            }
        }
    }

    public void refreshGroupInfoCache(Group group) {
        if (group != null && group.getId() != null) {
            synchronized (groupInfoCache) {
                groupInfoCache.put(group.getId(), group);
            }
        }
    }

    /** From the cache, else from the user-info provider; null if neither knows the user. */
    public UserInfo getUserInfo(String userId) {
        if (userId == null) {
            return null;
        }
        synchronized (userInfoCache) {
            UserInfo cached = userInfoCache.get(userId);
            if (cached != null) {
                return cached;
            }
        }
        UserInfoProvider provider = userInfoProvider;
        UserInfo userInfo = provider == null ? null : provider.getUserInfo(userId);
        if (userInfo != null && cacheUserInfo) {
            refreshUserInfoCache(userInfo);
        }
        return userInfo;
    }

    /** From the cache, else from the group-info provider; null if neither knows the group. */
    public Group getGroupInfo(String groupId) {
        if (groupId == null) {
            return null;
        }
        synchronized (groupInfoCache) {
            Group cached = groupInfoCache.get(groupId);
            if (cached != null) {
                return cached;
            }
        }
        GroupInfoProvider provider = groupInfoProvider;
        Group group = provider == null ? null : provider.getGroupInfo(groupId);
        if (group != null && cacheGroupInfo) {
            refreshGroupInfoCache(group);
        }
        return group;
    }

    public RongIMClient getRongIMClient() {
        return RongIMClient.getInstance();
    }

    public RongIMClient.ConnectionStatusListener.ConnectionStatus getCurrentConnectionStatus() {
        return RongIMClient.getInstance().getCurrentConnectionStatus();
    }

    public void logout() {
        RongIMClient.getInstance().logout();
    }

    public void startConversation(Context context, Conversation.ConversationType conversationType,
                                  String targetId, String title) {
        startConversation(context, conversationType, targetId, title, null);
    }

    /**
     * Starts the app's conversation screen: ACTION_VIEW of
     * rong://&lt;package&gt;/conversation/&lt;type name&gt;?targetId=&lt;id&gt;&amp;title=&lt;title&gt; (no title when it is null)
     * within the app's package, with {@code extras} put on the intent.
     */
    public void startConversation(Context context, Conversation.ConversationType conversationType,
                                  String targetId, String title, Bundle extras) {
        if (context == null || conversationType == null || targetId == null || targetId.length() == 0) {
            throw new IllegalArgumentException("context, conversation type and targetId are required");
        }
        Uri.Builder builder = new Uri.Builder()
                .scheme("rong")
                .authority(context.getPackageName())
                .appendPath("conversation")
                .appendPath(conversationType.getName())
                .appendQueryParameter("targetId", targetId);
        if (title != null) {
            builder.appendQueryParameter("title", title);
        }
        Uri uri = builder.build();
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.setPackage(context.getPackageName());
        if (extras != null) {
            intent.putExtras(extras);
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    // ---- store operations ----

    public void getConversationList(final RongIMClient.ResultCallback<List<Conversation>> callback,
                                    Conversation.ConversationType... types) {
        RongIMClient.getInstance().getConversationList(new RongIMClient.ResultCallback<List<Conversation>>() {
            @Override
            public void onSuccess(List<Conversation> conversations) {
                for (Conversation conversation : conversations) {
                    fillTitle(conversation);
                }
                if (callback != null) {
                    callback.onSuccess(conversations);
                }
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                if (callback != null) {
                    callback.onError(errorCode);
                }
            }
        }, types);
    }

    private void fillTitle(Conversation conversation) {
        if (conversation.getConversationTitle() != null) {
            return;
        }
        if (conversation.getConversationType() == Conversation.ConversationType.GROUP) {
            Group group = getGroupInfo(conversation.getTargetId());
            if (group != null) {
                conversation.setConversationTitle(group.getName());
            }
        } else if (conversation.getConversationType() == Conversation.ConversationType.PRIVATE) {
            UserInfo user = getUserInfo(conversation.getTargetId());
            if (user != null) {
                conversation.setConversationTitle(user.getName());
            }
        }
    }

    public void removeConversation(Conversation.ConversationType type, String targetId,
                                   RongIMClient.ResultCallback<Boolean> callback) {
        RongIMClient.getInstance().removeConversation(type, targetId, callback);
    }

    public void clearMessages(Conversation.ConversationType type, String targetId,
                              RongIMClient.ResultCallback<Boolean> callback) {
        RongIMClient.getInstance().clearMessages(type, targetId, callback);
    }

    public void getLatestMessages(Conversation.ConversationType type, String targetId, int count,
                                  RongIMClient.ResultCallback<List<Message>> callback) {
        RongIMClient.getInstance().getLatestMessages(type, targetId, count, callback);
    }

    public void getUnreadCount(Conversation.ConversationType type, String targetId,
                               RongIMClient.ResultCallback<Integer> callback) {
        RongIMClient.getInstance().getUnreadCount(type, targetId, callback);
    }

    public void getTotalUnreadCount(RongIMClient.ResultCallback<Integer> callback) {
        RongIMClient.getInstance().getTotalUnreadCount(callback);
    }

    public void clearMessagesUnreadStatus(Conversation.ConversationType type, String targetId,
                                          RongIMClient.ResultCallback<Boolean> callback) {
        RongIMClient.getInstance().clearMessagesUnreadStatus(type, targetId, callback);
    }

    public void getConversationNotificationStatus(Conversation.ConversationType type, String targetId,
                                                  RongIMClient.ResultCallback<Conversation.ConversationNotificationStatus> callback) {
        RongIMClient.getInstance().getConversationNotificationStatus(type, targetId, callback);
    }

    public void setConversationNotificationStatus(Conversation.ConversationType type, String targetId,
                                                  Conversation.ConversationNotificationStatus status,
                                                  RongIMClient.ResultCallback<Conversation.ConversationNotificationStatus> callback) {
        RongIMClient.getInstance().setConversationNotificationStatus(type, targetId, status, callback);
    }

    public void createDiscussion(String name, List<String> userIds, RongIMClient.CreateDiscussionCallback callback) {
        RongIMClient.getInstance().createDiscussion(name, userIds, callback);
    }

    public void getDiscussion(String discussionId, RongIMClient.ResultCallback<Discussion> callback) {
        RongIMClient.getInstance().getDiscussion(discussionId, callback);
    }

    // ---- sending ----

    /** The app only clears it: no send listener is kept. */
    public void setSendMessageListener(OnSendMessageListener listener) {
    }

    public void sendMessage(Message message, String pushContent, String pushData,
                            IRongCallback.ISendMessageCallback callback) {
        RongIMClient.getInstance().sendMessage(message, pushContent, pushData, callback);
    }

    public void sendLocationMessage(Message message, String pushContent, String pushData,
                                    IRongCallback.ISendMessageCallback callback) {
        RongIMClient.getInstance().sendLocationMessage(message, pushContent, pushData, callback);
    }

    public void sendImageMessage(Conversation.ConversationType type, String targetId, MessageContent content,
                                 String pushContent, String pushData, RongIMClient.SendImageMessageCallback callback) {
        RongIMClient.getInstance().sendImageMessage(type, targetId, content, pushContent, pushData, callback);
    }
}
