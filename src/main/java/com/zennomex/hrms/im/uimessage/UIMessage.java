package com.zennomex.hrms.im.uimessage;

import com.google.gson.JsonElement;

import io.rong.imlib.model.MessageContent;

/**
 * One row of the server's chat history (i/api/rongCloud/messageRecords and friends), filled by
 * Gson in UIMessageBiz. jsonContent keeps the content as the JSON the server sent (an object), so
 * MessageFactory can hand it to the content class unchanged; messageContent and fromUser are set
 * by the app afterwards and are not part of the JSON.
 */
public class UIMessage {
    private String messageId;
    /** "yyyy-MM-dd HH:mm:ss" */
    private String dateTime;
    /** IM id of the sender */
    private String userId;
    private String userName;
    private String avatar;
    /** "RC:TxtMsg", "RC:ImgMsg" ... */
    private String objectName;
    private JsonElement jsonContent;
    /** "GROUP" or "PERSON" */
    private String channelType;

    private transient MessageContent messageContent;
    private transient boolean fromUser;

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public String getDateTime() {
        return dateTime;
    }

    public void setDateTime(String dateTime) {
        this.dateTime = dateTime;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getObjectName() {
        return objectName;
    }

    public JsonElement getJsonContent() {
        return jsonContent;
    }

    public String getChannelType() {
        return channelType;
    }

    public MessageContent getMessageContent() {
        return messageContent;
    }

    public void setMessageContent(MessageContent messageContent) {
        this.messageContent = messageContent;
    }

    /** Whether the logged-in user sent it (set when the row is shown). */
    public boolean isFromUser() {
        return fromUser;
    }

    public void setFromUser(boolean fromUser) {
        this.fromUser = fromUser;
    }
}
