/*
 * One row of the messages page, using one shape for IM conversations, message groups and channels;
 * type says which kind it is and so how messageId is to be read. Fields are set through setters,
 * and only a CHANNEL row carries a channelBean. The two enums, type and the IM library's
 * Conversation.ConversationType, go through the Parcel as their constant names, so writeToParcel
 * and the Parcel constructor must keep one field order and a name written must still exist when
 * read back.
 */
package com.zennomex.hrms.bean;

import android.os.Parcel;
import android.os.Parcelable;

import io.rong.imlib.model.Conversation;

/**
 * One row of the messages page: an IM conversation, a message group (IMFORMATION) or a channel.
 * messageId is the conversation's target id, the group's code or the channel's id.
 */
public class MessageBean implements Parcelable {

    /**
     * Written to a Parcel by name, so reading back needs a constant with the same name to exist.
     */
    public enum TYPE {IM, IMFORMATION, CHANNEL}

    private TYPE type;
    private String messageId;
    private String title;
    private String subTitle;
    private String imgUrl;
    private String organizationId;
    private String unReadNum;
    private long time;
    private String isInsideGroup;
    private boolean top;
    private boolean noDisturb;
    private Conversation.ConversationType conversationType;
    /** The channel of a CHANNEL row, else null. */
    private ChannelBean channelBean;

    public MessageBean() {
    }

    protected MessageBean(Parcel in) {
        // Fields are read in writeToParcel's order: the type name and six strings, the time,
        // isInsideGroup, the two flag bytes, the conversation type name, then the channel.
        String typeName = in.readString();
        // A null name means no type was set; otherwise valueOf maps the name back and throws
        // IllegalArgumentException for a name with no matching constant.
        type = typeName == null ? null : TYPE.valueOf(typeName);
        messageId = in.readString();
        title = in.readString();
        subTitle = in.readString();
        imgUrl = in.readString();
        organizationId = in.readString();
        unReadNum = in.readString();
        time = in.readLong();
        isInsideGroup = in.readString();
        top = in.readByte() != 0;
        noDisturb = in.readByte() != 0;
        String conversationName = in.readString();
        // Same null handling as type: null stays null, and any other name goes through valueOf.
        conversationType = conversationName == null ? null : Conversation.ConversationType.valueOf(conversationName);
        // channelBean is null for rows other than CHANNEL, and readParcelable returns that null;
        // ChannelBean's class loader lets the Parcel find its CREATOR.
        channelBean = in.readParcelable(ChannelBean.class.getClassLoader());
    }

    public static final Creator<MessageBean> CREATOR = new Creator<MessageBean>() {
        @Override
        public MessageBean createFromParcel(Parcel in) {
            return new MessageBean(in);
        }

        @Override
        public MessageBean[] newArray(int size) {
            return new MessageBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null type is written as a null string, which the constructor reads back as null
        // instead of calling valueOf.
        dest.writeString(type == null ? null : type.name());
        dest.writeString(messageId);
        dest.writeString(title);
        dest.writeString(subTitle);
        dest.writeString(imgUrl);
        dest.writeString(organizationId);
        dest.writeString(unReadNum);
        dest.writeLong(time);
        dest.writeString(isInsideGroup);
        // Each boolean goes as one byte, 1 or 0, matching the != 0 test on reading.
        dest.writeByte((byte) (top ? 1 : 0));
        dest.writeByte((byte) (noDisturb ? 1 : 0));
        dest.writeString(conversationType == null ? null : conversationType.name());
        dest.writeParcelable(channelBean, flags);
    }

    public TYPE getType() {
        return type;
    }

    public void setType(TYPE type) {
        this.type = type;
    }

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getOrganizationId() {
        return organizationId;
    }

    public void setOrganizationId(String organizationId) {
        this.organizationId = organizationId;
    }

    public String getUnReadNum() {
        return unReadNum;
    }

    public void setUnReadNum(String unReadNum) {
        this.unReadNum = unReadNum;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getIsInsideGroup() {
        return isInsideGroup;
    }

    public void setIsInsideGroup(String isInsideGroup) {
        this.isInsideGroup = isInsideGroup;
    }

    public boolean isTop() {
        return top;
    }

    public void setTop(boolean top) {
        this.top = top;
    }

    public boolean isNoDisturb() {
        return noDisturb;
    }

    public void setNoDisturb(boolean noDisturb) {
        this.noDisturb = noDisturb;
    }

    public Conversation.ConversationType getConversationType() {
        return conversationType;
    }

    public void setConversationType(Conversation.ConversationType conversationType) {
        this.conversationType = conversationType;
    }

    public ChannelBean getChannelBean() {
        return channelBean;
    }

    public void setChannelBean(ChannelBean channelBean) {
        this.channelBean = channelBean;
    }
}
