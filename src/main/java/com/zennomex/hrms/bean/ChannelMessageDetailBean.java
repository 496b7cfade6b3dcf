/*
 * Holds one channel message card and is Serializable, so it can travel as an intent extra such as
 * EXTRA_CHANNEL_BEAN. Values come from Gson matching the server's field names, or from the setters
 * when the card is built from a shared chat message. creationDate has only a getter.
 */
package com.zennomex.hrms.bean;

import java.io.Serializable;

/**
 * One message of a channel (a card: title, picture, content, the page it opens), also built from a
 * shared rich-content chat message. Field names are the server's (Gson).
 */
public class ChannelMessageDetailBean implements Serializable {
    /**
     * A fixed id lets serialised beans still be read after compatible changes to the fields.
     */
    private static final long serialVersionUID = 1L;

    /**
     * messageId and channelId, along with channelName and canForward, are copied into the extra
     * JSON when the online page forwards this message.
     */
    private String messageId;
    private String channelId;
    private String channelName;
    private String pushListTitle;
    private String pushListContent;
    private String pushImg;
    private String redirectUrl;
    /** "yyyy-MM-dd HH:mm:ss" */
    private String creationDate;
    /** "Y" when the message may be forwarded */
    private String canForward;

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public String getChannelName() {
        return channelName;
    }

    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }

    public String getPushListTitle() {
        return pushListTitle;
    }

    public void setPushListTitle(String pushListTitle) {
        this.pushListTitle = pushListTitle;
    }

    public String getPushListContent() {
        return pushListContent;
    }

    public void setPushListContent(String pushListContent) {
        this.pushListContent = pushListContent;
    }

    public String getPushImg() {
        return pushImg;
    }

    public void setPushImg(String pushImg) {
        this.pushImg = pushImg;
    }

    public String getRedirectUrl() {
        return redirectUrl;
    }

    public void setRedirectUrl(String redirectUrl) {
        this.redirectUrl = redirectUrl;
    }

    public String getCreationDate() {
        return creationDate;
    }

    /**
     * The online page shows its forward button only when this is exactly "Y"; null or any other
     * value hides it.
     */
    public String getCanForward() {
        return canForward;
    }

    public void setCanForward(String canForward) {
        this.canForward = canForward;
    }
}
