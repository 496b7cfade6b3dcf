/*
 * Carries one channel row for the messages page between Android components as a Parcelable.
 * writeToParcel and the Parcel constructor must handle the seven fields in the same order and with
 * the same types: four strings, an int, then two strings. Reordering either side alone would make
 * every later field read the wrong value.
 */
package com.zennomex.hrms.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A channel of an organisation the user receives messages from, with its unread count and last
 * message, as the messages page lists it.
 */
public class ChannelBean implements Parcelable {
    private String channelId;
    private String channelName;
    private String channelIcon;
    private String organizationId;
    private int unReadCount;
    private String lastMessageTitle;
    /** "yyyy-MM-dd HH:mm:ss" */
    private String lastMessageDate;

    public ChannelBean(String channelId, String channelName, String channelIcon, String organizationId,
                       int unReadCount, String lastMessageTitle, String lastMessageDate) {
        this.channelId = channelId;
        this.channelName = channelName;
        this.channelIcon = channelIcon;
        this.organizationId = organizationId;
        this.unReadCount = unReadCount;
        this.lastMessageTitle = lastMessageTitle;
        this.lastMessageDate = lastMessageDate;
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them; an int read where a string
     * was written would shift every field after it.
     */
    protected ChannelBean(Parcel in) {
        channelId = in.readString();
        channelName = in.readString();
        channelIcon = in.readString();
        organizationId = in.readString();
        unReadCount = in.readInt();
        lastMessageTitle = in.readString();
        lastMessageDate = in.readString();
    }

    /**
     * Android finds this field by its name, CREATOR, when it unparcels the class; without it,
     * reading a ChannelBean from a Parcel fails.
     */
    public static final Creator<ChannelBean> CREATOR = new Creator<ChannelBean>() {
        @Override
        public ChannelBean createFromParcel(Parcel in) {
            return new ChannelBean(in);
        }

        @Override
        public ChannelBean[] newArray(int size) {
            return new ChannelBean[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 means the contents hold no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeString accepts null, so null ids or titles come back as null after the round trip.
        dest.writeString(channelId);
        dest.writeString(channelName);
        dest.writeString(channelIcon);
        dest.writeString(organizationId);
        dest.writeInt(unReadCount);
        dest.writeString(lastMessageTitle);
        dest.writeString(lastMessageDate);
    }

    public String getChannelId() {
        return channelId;
    }

    public String getChannelName() {
        return channelName;
    }

    public String getChannelIcon() {
        return channelIcon;
    }

    public String getOrganizationId() {
        return organizationId;
    }

    public int getUnReadCount() {
        return unReadCount;
    }

    public String getLastMessageTitle() {
        return lastMessageTitle;
    }

    public String getLastMessageDate() {
        return lastMessageDate;
    }
}
