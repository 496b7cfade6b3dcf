/*
 * Carries one organisation's message group (organisation id, group code and group name) between
 * screens as a Parcelable, filled through setters. writeToParcel and the Parcel constructor handle
 * the same three strings in the same order.
 */
package com.zennomex.hrms.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A message group of an organisation, as the messages page opens it.
 */
public class InformationBean implements Parcelable {
    private String organizationId;
    private String messageGroupCode;
    private String messageGroupName;

    public InformationBean() {
    }

    /**
     * Reads the strings in the order writeToParcel wrote them; reordering one side alone silently
     * swaps the values, for example code and name.
     */
    protected InformationBean(Parcel in) {
        organizationId = in.readString();
        messageGroupCode = in.readString();
        messageGroupName = in.readString();
    }

    /**
     * Android looks up this static CREATOR field to rebuild the object from a Parcel.
     */
    public static final Creator<InformationBean> CREATOR = new Creator<InformationBean>() {
        @Override
        public InformationBean createFromParcel(Parcel in) {
            return new InformationBean(in);
        }

        @Override
        public InformationBean[] newArray(int size) {
            return new InformationBean[size];
        }
    };

    @Override
    public int describeContents() {
        // Returns 0 because the object holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(organizationId);
        dest.writeString(messageGroupCode);
        dest.writeString(messageGroupName);
    }

    public String getOrganizationId() {
        return organizationId;
    }

    public void setOrganizationId(String organizationId) {
        this.organizationId = organizationId;
    }

    public String getMessageGroupCode() {
        return messageGroupCode;
    }

    public void setMessageGroupCode(String messageGroupCode) {
        this.messageGroupCode = messageGroupCode;
    }

    public String getMessageGroupName() {
        return messageGroupName;
    }

    public void setMessageGroupName(String messageGroupName) {
        this.messageGroupName = messageGroupName;
    }
}
