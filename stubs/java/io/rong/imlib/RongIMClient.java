// Stand-in for the RongCloud IM kit (io.rong.imlib), written from this app's calls: the in-process store that connects with a token, keeps each user's conversations and messages, sends, receives (deliverMessage entry), is kicked offline by a login elsewhere (connectFromOtherDevice entry), counts unread and reports to the listeners.
package io.rong.imlib;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Discussion;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.FileMessage;
import io.rong.message.ImageMessage;
import io.rong.message.LocationMessage;
import io.rong.message.RichContentMessage;
import io.rong.message.TextMessage;
import io.rong.message.VoiceMessage;

/**
 * The store. State changes happen at once on the calling thread; callbacks and listeners run
 * later on the main thread, in the order of the calls.
 * <p>
 * Tokens: the user id is the part of the token before the first ':' (the whole token if it has
 * none). An empty token is refused with onTokenIncorrect.
 */
public class RongIMClient {

    private static final long TYPING_TIMEOUT_MS = 6000;

    /**
     * Only three codes, each with a text message. The real SDK's ErrorCode has many more codes,
     * each with a numeric value.
     */
    public enum ErrorCode {
        NOT_CONNECTED("not connected"),
        PARAMETER_ERROR("parameter error"),
        NOT_FOUND("not found");

        private final String message;

        ErrorCode(String message) {
            this.message = message;
        }

        public String getMessage() {
            return message;
        }
    }

    public abstract static class ResultCallback<T> {
        public abstract void onSuccess(T t);

        public abstract void onError(ErrorCode errorCode);
    }

    public abstract static class ConnectCallback extends ResultCallback<String> {
        /** The token was empty. */
        public abstract void onTokenIncorrect();
    }

    /** onSuccess gets the new discussion's id. */
    public abstract static class CreateDiscussionCallback extends ResultCallback<String> {
    }

    public abstract static class SendImageMessageCallback {
        public abstract void onAttached(Message message);

        public abstract void onError(Message message, ErrorCode errorCode);

        public abstract void onSuccess(Message message);

        public abstract void onProgress(Message message, int progress);
    }

    public interface ConnectionStatusListener {
        /**
         * Only the statuses this store reaches; the real enum lists more.
         */
        enum ConnectionStatus {
            NETWORK_UNAVAILABLE(-1),
            CONNECTED(0),
            CONNECTING(1),
            DISCONNECTED(2),
            KICKED_OFFLINE_BY_OTHER_CLIENT(3);

            private final int value;

            ConnectionStatus(int value) {
                this.value = value;
            }

            public int getValue() {
                return value;
            }
        }

        void onChanged(ConnectionStatus status);
    }

    public interface OnReceiveMessageListener {
        /** @param left messages still queued after this one (always 0 here) */
        boolean onReceived(Message message, int left);
    }

    public interface TypingStatusListener {
        /** An empty collection means nobody is typing any more. */
        void onTypingStatusChanged(Conversation.ConversationType type, String targetId,
                                   Collection<TypingMessage.TypingStatus> typingStatusSet);
    }

    /** Type only: the app keeps a field of it; this store sends no read receipts. */
    public interface ReadReceiptListener {
    }

    /** Kit hook: a conversation's messages, unread count or list entry changed. */
    public interface OnConversationChangedListener {
        void onConversationChanged(Conversation.ConversationType type, String targetId);
    }

    private static final RongIMClient INSTANCE = new RongIMClient();

    private static ConnectionStatusListener connectionStatusListener;
    private static OnReceiveMessageListener receiveMessageListener;
    private static TypingStatusListener typingStatusListener;
    private static final List<OnConversationChangedListener> conversationListeners =
            new CopyOnWriteArrayList<OnConversationChangedListener>();
    private static final Map<String, Class<? extends MessageContent>> messageTypes =
            new HashMap<String, Class<? extends MessageContent>>();

    static {
        registerMessageType(TextMessage.class);
        registerMessageType(ImageMessage.class);
        registerMessageType(VoiceMessage.class);
        registerMessageType(RichContentMessage.class);
        registerMessageType(FileMessage.class);
        registerMessageType(LocationMessage.class);
    }

    private ConnectionStatusListener.ConnectionStatus status =
            ConnectionStatusListener.ConnectionStatus.DISCONNECTED;
    private String currentUserId;
    /**
     * Every user's conversations and discussions live only in this in-memory map, so they vanish
     * with the process. The real client keeps them in a local database.
     */
    private final Map<String, UserData> users = new HashMap<String, UserData>();
    private final Map<String, Map<String, TypingMessage.TypingStatus>> typing =
            new HashMap<String, Map<String, TypingMessage.TypingStatus>>();
    private int nextMessageId = 1;
    private int nextDiscussionId = 1;

    private static class Conv {
        final Conversation.ConversationType type;
        final String targetId;
        final List<Message> messages = new ArrayList<Message>();
        int unread;
        boolean inList;
        Conversation.ConversationNotificationStatus notificationStatus =
                Conversation.ConversationNotificationStatus.NOTIFY;

        Conv(Conversation.ConversationType type, String targetId) {
            this.type = type;
            this.targetId = targetId;
        }
    }

    private static class UserData {
        final Map<String, Conv> conversations = new LinkedHashMap<String, Conv>();
        final Map<String, Discussion> discussions = new HashMap<String, Discussion>();
    }

    private RongIMClient() {
    }

    public static RongIMClient getInstance() {
        return INSTANCE;
    }

    // ---- static registration and listeners ----

    /** Makes a message type known by its {@link MessageTag} object name; it has a public (byte[]) constructor. */
    public static void registerMessageType(Class<? extends MessageContent> type) {
        synchronized (messageTypes) {
            messageTypes.put(type.getAnnotation(MessageTag.class).value(), type);
        }
    }

    public static void setConnectionStatusListener(ConnectionStatusListener listener) {
        connectionStatusListener = listener;
    }

    public static void setOnReceiveMessageListener(OnReceiveMessageListener listener) {
        receiveMessageListener = listener;
    }

    public static void setTypingStatusListener(TypingStatusListener listener) {
        typingStatusListener = listener;
    }

    public static void addOnConversationChangedListener(OnConversationChangedListener listener) {
        conversationListeners.add(listener);
    }

    public static void removeOnConversationChangedListener(OnConversationChangedListener listener) {
        conversationListeners.remove(listener);
    }

    // ---- connection ----

    public static RongIMClient connect(final String token, final ConnectCallback callback) {
        INSTANCE.doConnect(token, callback);
        return INSTANCE;
    }

    /**
     * No server is contacted. The connection succeeds unless another connect or a logout runs
     * before the posted step checks currentUserId and status. The real client gets its result from
     * the service.
     */
    private void doConnect(String token, final ConnectCallback callback) {
        if (token == null || token.length() == 0) {
            post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onTokenIncorrect();
                    }
                }
            });
            return;
        }
        int colon = token.indexOf(':');
        final String userId = colon > 0 ? token.substring(0, colon) : token;
        synchronized (this) {
            currentUserId = userId;
            if (!users.containsKey(userId)) {
                users.put(userId, new UserData());
            }
            setStatus(ConnectionStatusListener.ConnectionStatus.CONNECTING);
        }
        post(new Runnable() {
            @Override
            public void run() {
                final boolean connected;
                synchronized (RongIMClient.this) {
                    connected = userId.equals(currentUserId)
                            && status == ConnectionStatusListener.ConnectionStatus.CONNECTING;
                    if (connected) {
                        setStatus(ConnectionStatusListener.ConnectionStatus.CONNECTED);
                    }
                }
                // Posted after the status notification, so listeners hear CONNECTED first.
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            if (connected) {
                                callback.onSuccess(userId);
                            } else {
                                callback.onError(ErrorCode.NOT_CONNECTED);
                            }
                        }
                    }
                });
            }
        });
    }

    /** Disconnects and closes the user's data until the next connect. */
    public void logout() {
        synchronized (this) {
            currentUserId = null;
            typing.clear();
            if (status != ConnectionStatusListener.ConnectionStatus.DISCONNECTED) {
                setStatus(ConnectionStatusListener.ConnectionStatus.DISCONNECTED);
            }
        }
    }

    /** The connected user logged in on another device: this client is kicked offline and its data closed. */
    public synchronized void connectFromOtherDevice(String userId) {
        if (userId != null && userId.equals(currentUserId)) {
            currentUserId = null;
            typing.clear();
            setStatus(ConnectionStatusListener.ConnectionStatus.KICKED_OFFLINE_BY_OTHER_CLIENT);
        }
    }

    public synchronized ConnectionStatusListener.ConnectionStatus getCurrentConnectionStatus() {
        return status;
    }

    public synchronized String getCurrentUserId() {
        return currentUserId;
    }

    // Called with the lock held.
    private void setStatus(final ConnectionStatusListener.ConnectionStatus newStatus) {
        status = newStatus;
        post(new Runnable() {
            @Override
            public void run() {
                ConnectionStatusListener listener = connectionStatusListener;
                if (listener != null) {
                    listener.onChanged(newStatus);
                }
            }
        });
    }

    // ---- sending ----

    public void sendMessage(final Message message, String pushContent, String pushData,
                            final IRongCallback.ISendMessageCallback callback) {
        // pushContent and pushData are ignored, so no push notification is built. The real SDK
        // uses them for the remote push shown to offline receivers. Nothing reaches other users
        // either; their side exists only through deliverMessage.
        boolean stored;
        synchronized (this) {
            UserData data = currentData();
            stored = data != null;
            if (stored) {
                MessageTag tag = tagOf(message.getContent());
                stamp(message, currentUserId, Message.MessageDirection.SEND, tag);
                if ((tag.flag() & MessageTag.ISPERSISTED) != 0) {
                    Conv conv = conv(data, message.getConversationType(), message.getTargetId(), true);
                    conv.messages.add(message);
                    conv.inList = true;
                }
            }
        }
        if (stored) {
            notifyChanged(message.getConversationType(), message.getTargetId());
        }
        final boolean attached = stored;
        post(new Runnable() {
            @Override
            public void run() {
                if (callback == null) {
                    return;
                }
                if (attached) {
                    callback.onAttached(message);
                }
                boolean sent;
                synchronized (RongIMClient.this) {
                    sent = attached && status == ConnectionStatusListener.ConnectionStatus.CONNECTED;
                }
                if (sent) {
                    callback.onSuccess(message);
                } else {
                    callback.onError(message, ErrorCode.NOT_CONNECTED);
                }
            }
        });
    }

    /**
     * Sends an image: the "upload" gives the ImageMessage its local Uri as the remote one (there
     * is no server to upload to).
     */
    public void sendImageMessage(Conversation.ConversationType type, String targetId, MessageContent content,
                                 String pushContent, String pushData, final SendImageMessageCallback callback) {
        Message message = new Message();
        message.setConversationType(type);
        message.setTargetId(targetId);
        message.setContent(content);
        sendMessage(message, pushContent, pushData, new IRongCallback.ISendMessageCallback() {
            @Override
            public void onAttached(Message m) {
                callback.onAttached(m);
            }

            @Override
            public void onSuccess(Message m) {
                ImageMessage image = (ImageMessage) m.getContent();
                if (image.getLocalUri() == null) {
                    callback.onError(m, ErrorCode.PARAMETER_ERROR);
                    return;
                }
                image.setRemoteUri(image.getLocalUri());
                // Progress is reported once, at 100, just before success, rather than in steps
                // during a real upload.
                callback.onProgress(m, 100);
                callback.onSuccess(m);
            }

            @Override
            public void onError(Message m, ErrorCode code) {
                callback.onError(m, code);
            }
        });
    }

    public void sendLocationMessage(Message message, String pushContent, String pushData,
                                    IRongCallback.ISendMessageCallback callback) {
        sendMessage(message, pushContent, pushData, callback);
    }

    // ---- receiving (messages from other users) ----

    /**
     * Delivers a message sent by another user into the connected user's store, the way the
     * server would: stored (and counted unread) as its {@link MessageTag} says, then handed to the
     * receive listener on the main thread.
     *
     * @param targetId the conversation: the sender's id for PRIVATE, the group or discussion id
     *                 otherwise
     */
    public Message deliverMessage(Conversation.ConversationType type, String targetId, String senderUserId,
                                  MessageContent content) {
        // With no network, messages from others enter only through these deliverMessage calls.
        // They throw on bad input or when not CONNECTED, where the real SDK's receive path reports
        // no such errors to the caller.
        if (type == null || targetId == null || senderUserId == null || content == null) {
            throw new IllegalArgumentException("type, targetId, senderUserId and content are required");
        }
        MessageTag tag = tagOf(content);
        if (tag == null) {
            throw new IllegalArgumentException(content.getClass().getName() + " has no @MessageTag");
        }
        final Message message = new Message();
        message.setConversationType(type);
        message.setTargetId(targetId);
        message.setContent(content);
        boolean typingCleared;
        synchronized (this) {
            if (status != ConnectionStatusListener.ConnectionStatus.CONNECTED) {
                throw new IllegalStateException("not connected");
            }
            UserData data = currentData();
            stamp(message, senderUserId, Message.MessageDirection.RECEIVE, tag);
            if ((tag.flag() & MessageTag.ISPERSISTED) != 0) {
                Conv conv = conv(data, type, targetId, true);
                conv.messages.add(message);
                conv.inList = true;
                if (tag.flag() == MessageTag.ISCOUNTED) {
                    conv.unread++;
                }
            }
            Map<String, TypingMessage.TypingStatus> typers = typing.get(key(type, targetId));
            typingCleared = typers != null && typers.remove(senderUserId) != null;
        }
        if (typingCleared) {
            fireTyping(type, targetId);
        }
        notifyChanged(type, targetId);
        post(new Runnable() {
            @Override
            public void run() {
                OnReceiveMessageListener listener = receiveMessageListener;
                if (listener != null) {
                    listener.onReceived(message, 0);
                }
            }
        });
        return message;
    }

    /**
     * Same as {@link #deliverMessage(Conversation.ConversationType, String, String, MessageContent)}
     * for content given as its object name and JSON bytes (decoded by the registered type).
     */
    public Message deliverMessage(Conversation.ConversationType type, String targetId, String senderUserId,
                                  String objectName, byte[] content) {
        Class<? extends MessageContent> cls;
        synchronized (messageTypes) {
            cls = messageTypes.get(objectName);
        }
        if (cls == null) {
            throw new IllegalArgumentException("message type not registered: " + objectName);
        }
        MessageContent decoded;
        try {
            Constructor<? extends MessageContent> constructor = cls.getConstructor(byte[].class);
            decoded = constructor.newInstance(new Object[]{content});
        } catch (NoSuchMethodException | InstantiationException | IllegalAccessException e) {
            throw new IllegalArgumentException(e);
        } catch (InvocationTargetException e) {
            throw new IllegalArgumentException(e.getCause());
        }
        return deliverMessage(type, targetId, senderUserId, decoded);
    }

    /**
     * Another user started typing in a conversation: the typing listener hears it; it ends when
     * that user's message arrives or after six seconds without a new typing status.
     */
    public void deliverTypingStatus(final Conversation.ConversationType type, final String targetId,
                                    final String userId, String typingContentType) {
        final TypingMessage.TypingStatus typingStatus =
                new TypingMessage.TypingStatus(typingContentType);
        synchronized (this) {
            String key = key(type, targetId);
            Map<String, TypingMessage.TypingStatus> typers = typing.get(key);
            if (typers == null) {
                typers = new LinkedHashMap<String, TypingMessage.TypingStatus>();
                typing.put(key, typers);
            }
            typers.put(userId, typingStatus);
        }
        fireTyping(type, targetId);
        handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                boolean removed = false;
                synchronized (RongIMClient.this) {
                    Map<String, TypingMessage.TypingStatus> typers = typing.get(key(type, targetId));
                    if (typers != null && typers.get(userId) == typingStatus) {
                        typers.remove(userId);
                        removed = true;
                    }
                }
                if (removed) {
                    fireTyping(type, targetId);
                }
            }
        }, TYPING_TIMEOUT_MS);
    }

    private void fireTyping(final Conversation.ConversationType type, final String targetId) {
        final List<TypingMessage.TypingStatus> snapshot;
        synchronized (this) {
            Map<String, TypingMessage.TypingStatus> typers = typing.get(key(type, targetId));
            snapshot = typers == null ? new ArrayList<TypingMessage.TypingStatus>()
                    : new ArrayList<TypingMessage.TypingStatus>(typers.values());
        }
        post(new Runnable() {
            @Override
            public void run() {
                TypingStatusListener listener = typingStatusListener;
                if (listener != null) {
                    listener.onTypingStatusChanged(type, targetId, snapshot);
                }
            }
        });
    }

    // ---- conversations ----

    /** Conversations in the list, newest activity first; no types means all types. */
    public void getConversationList(final ResultCallback<List<Conversation>> callback,
                                    Conversation.ConversationType... types) {
        List<Conversation> result = new ArrayList<Conversation>();
        synchronized (this) {
            UserData data = connected(callback);
            if (data == null) {
                return;
            }
            List<Conversation.ConversationType> wanted =
                    types == null || types.length == 0 ? null : Arrays.asList(types);
            for (Conv conv : data.conversations.values()) {
                if (conv.inList && (wanted == null || wanted.contains(conv.type))) {
                    result.add(snapshot(data, conv));
                }
            }
        }
        Collections.sort(result, new Comparator<Conversation>() {
            @Override
            public int compare(Conversation a, Conversation b) {
                return Long.compare(b.getSentTime(), a.getSentTime());
            }
        });
        postSuccess(callback, result);
    }

    /** Takes the conversation off the list (its messages stay until clearMessages). */
    public void removeConversation(Conversation.ConversationType type, String targetId,
                                   ResultCallback<Boolean> callback) {
        boolean removed;
        synchronized (this) {
            UserData data = connected(callback);
            if (data == null) {
                return;
            }
            Conv conv = conv(data, type, targetId, false);
            removed = conv != null && conv.inList;
            if (conv != null) {
                conv.inList = false;
                conv.unread = 0;
            }
        }
        notifyChanged(type, targetId);
        postSuccess(callback, removed);
    }

    /** Deletes the conversation's messages. */
    public void clearMessages(Conversation.ConversationType type, String targetId,
                              ResultCallback<Boolean> callback) {
        synchronized (this) {
            UserData data = connected(callback);
            if (data == null) {
                return;
            }
            Conv conv = conv(data, type, targetId, false);
            if (conv != null) {
                conv.messages.clear();
                conv.unread = 0;
            }
        }
        notifyChanged(type, targetId);
        postSuccess(callback, true);
    }

    /** The newest {@code count} messages, newest first. */
    public void getLatestMessages(Conversation.ConversationType type, String targetId, int count,
                                  ResultCallback<List<Message>> callback) {
        List<Message> result = new ArrayList<Message>();
        synchronized (this) {
            UserData data = connected(callback);
            if (data == null) {
                return;
            }
            Conv conv = conv(data, type, targetId, false);
            if (conv != null) {
                for (int i = conv.messages.size() - 1; i >= 0 && result.size() < count; i--) {
                    result.add(conv.messages.get(i));
                }
            }
        }
        postSuccess(callback, result);
    }

    public void getUnreadCount(Conversation.ConversationType type, String targetId,
                               ResultCallback<Integer> callback) {
        int count;
        synchronized (this) {
            UserData data = connected(callback);
            if (data == null) {
                return;
            }
            Conv conv = conv(data, type, targetId, false);
            count = conv == null || !conv.inList ? 0 : conv.unread;
        }
        postSuccess(callback, count);
    }

    public void getTotalUnreadCount(ResultCallback<Integer> callback) {
        int count = 0;
        synchronized (this) {
            UserData data = connected(callback);
            if (data == null) {
                return;
            }
            for (Conv conv : data.conversations.values()) {
                if (conv.inList) {
                    count += conv.unread;
                }
            }
        }
        postSuccess(callback, count);
    }

    /** Marks every received message of the conversation read; its unread count becomes 0. */
    public void clearMessagesUnreadStatus(Conversation.ConversationType type, String targetId,
                                          ResultCallback<Boolean> callback) {
        boolean changed = false;
        synchronized (this) {
            UserData data = connected(callback);
            if (data == null) {
                return;
            }
            Conv conv = conv(data, type, targetId, false);
            if (conv != null && conv.unread > 0) {
                conv.unread = 0;
                changed = true;
            }
        }
        if (changed) {
            notifyChanged(type, targetId);
        }
        postSuccess(callback, true);
    }

    public void getConversationNotificationStatus(Conversation.ConversationType type, String targetId,
                                                  ResultCallback<Conversation.ConversationNotificationStatus> callback) {
        Conversation.ConversationNotificationStatus result;
        synchronized (this) {
            UserData data = connected(callback);
            if (data == null) {
                return;
            }
            Conv conv = conv(data, type, targetId, false);
            result = conv == null ? Conversation.ConversationNotificationStatus.NOTIFY : conv.notificationStatus;
        }
        postSuccess(callback, result);
    }

    public void setConversationNotificationStatus(Conversation.ConversationType type, String targetId,
                                                  Conversation.ConversationNotificationStatus notificationStatus,
                                                  ResultCallback<Conversation.ConversationNotificationStatus> callback) {
        synchronized (this) {
            UserData data = connected(callback);
            if (data == null) {
                return;
            }
            conv(data, type, targetId, true).notificationStatus = notificationStatus;
        }
        notifyChanged(type, targetId);
        postSuccess(callback, notificationStatus);
    }

    // ---- discussions ----

    /** Creates a discussion of the current user and {@code userIds}; onSuccess gets its id. */
    public void createDiscussion(String name, List<String> userIds, CreateDiscussionCallback callback) {
        String id;
        synchronized (this) {
            UserData data = connected(callback);
            if (data == null) {
                return;
            }
            List<String> members = new ArrayList<String>();
            members.add(currentUserId);
            if (userIds != null) {
                for (String userId : userIds) {
                    if (userId != null && !members.contains(userId)) {
                        members.add(userId);
                    }
                }
            }
            // Ids are made locally as discussion-1, discussion-2 and so on, and the discussion is
            // stored only for the creating user. In the real service, the server assigns the id
            // and every member sees the discussion.
            id = "discussion-" + (nextDiscussionId++);
            data.discussions.put(id, new Discussion(name, members));
        }
        postSuccess(callback, id);
    }

    public void getDiscussion(String discussionId, ResultCallback<Discussion> callback) {
        Discussion discussion;
        synchronized (this) {
            UserData data = connected(callback);
            if (data == null) {
                return;
            }
            discussion = data.discussions.get(discussionId);
        }
        if (discussion == null) {
            postError(callback, ErrorCode.NOT_FOUND);
        } else {
            postSuccess(callback, discussion);
        }
    }

    // ---- helpers ----

    private static MessageTag tagOf(MessageContent content) {
        return content.getClass().getAnnotation(MessageTag.class);
    }

    private static String key(Conversation.ConversationType type, String targetId) {
        return type.name() + "/" + targetId;
    }

    // Called with the lock held.
    private UserData currentData() {
        return currentUserId == null ? null : users.get(currentUserId);
    }

    /** Called with the lock held: the connected user's data, else null with NOT_CONNECTED posted to callback. */
    private UserData connected(ResultCallback<?> callback) {
        UserData data = currentData();
        if (data == null) {
            postError(callback, ErrorCode.NOT_CONNECTED);
        }
        return data;
    }

    // Called with the lock held.
    private Conv conv(UserData data, Conversation.ConversationType type, String targetId, boolean create) {
        if (type == null || targetId == null) {
            return null;
        }
        String key = key(type, targetId);
        Conv conv = data.conversations.get(key);
        if (conv == null && create) {
            conv = new Conv(type, targetId);
            data.conversations.put(key, conv);
        }
        return conv;
    }

    // Called with the lock held.
    private void stamp(Message message, String senderUserId, Message.MessageDirection direction, MessageTag tag) {
        message.setMessageId((tag.flag() & MessageTag.ISPERSISTED) != 0 ? nextMessageId++ : 0);
        message.setSenderUserId(senderUserId);
        message.setMessageDirection(direction);
        message.setObjectName(tag.value());
        message.setSentTime(System.currentTimeMillis());
    }

    private static Conversation snapshot(UserData data, Conv conv) {
        Conversation conversation = new Conversation();
        if (conv.type == Conversation.ConversationType.DISCUSSION) {
            Discussion discussion = data.discussions.get(conv.targetId);
            if (discussion != null) {
                conversation.setConversationTitle(discussion.getName());
            }
        }
        conversation.setConversationType(conv.type);
        conversation.setTargetId(conv.targetId);
        conversation.setUnreadMessageCount(conv.unread);
        conversation.setNotificationStatus(conv.notificationStatus);
        if (!conv.messages.isEmpty()) {
            Message latest = conv.messages.get(conv.messages.size() - 1);
            conversation.setLatestMessage(latest.getContent());
            conversation.setSentTime(latest.getSentTime());
        }
        return conversation;
    }

    private void notifyChanged(final Conversation.ConversationType type, final String targetId) {
        post(new Runnable() {
            @Override
            public void run() {
                for (OnConversationChangedListener listener : conversationListeners) {
                    listener.onConversationChanged(type, targetId);
                }
            }
        });
    }

    private <T> void postSuccess(final ResultCallback<T> callback, final T value) {
        post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onSuccess(value);
                }
            }
        });
    }

    private void postError(final ResultCallback<?> callback, final ErrorCode code) {
        post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onError(code);
                }
            }
        });
    }

    private static Handler handler() {
        return new Handler(Looper.getMainLooper());
    }

    private void post(Runnable runnable) {
        handler().post(runnable);
    }
}
