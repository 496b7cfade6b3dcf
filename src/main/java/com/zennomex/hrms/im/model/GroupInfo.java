/*
 * Holds a group's details as the server returns them and carries them between screens as a
 * Parcelable. The Parcel constructor reads the values back in the order writeToParcel writes them.
 * CREATOR rebuilds instances on the receiving side, and setters fill instances built with the
 * empty constructor.
 */
package com.zennomex.hrms.im.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 群组信息。Fields as i/api/rongCloudGroup/queryGroupInfoByGroupId returns them; the "Y"/"N"
 * flags stay strings. memberCount 0 means not known.
 */
public class GroupInfo implements Parcelable {
    private String groupId;
    private String groupName;
    private String groupPortraitUri;
    private int memberCount;
    private String organizationId;
    private String isInside;
    private String isSecret;
    private String openInvite;
    private boolean binding;

    public GroupInfo() {
    }

    /**
     * The reads must mirror writeToParcel one for one. Reading in any other order would, for
     * example, take memberCount's int where a string is expected and shift every field after it.
     */
    protected GroupInfo(Parcel in) {
        groupId = in.readString();
        groupName = in.readString();
        groupPortraitUri = in.readString();
        memberCount = in.readInt();
        isInside = in.readString();
        isSecret = in.readString();
        openInvite = in.readString();
        // The boolean travels as a byte: 1 for true and 0 for false. Any non-zero byte reads back
        // as true.
        binding = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(groupId);
        dest.writeString(groupName);
        dest.writeString(groupPortraitUri);
        dest.writeInt(memberCount);
        dest.writeString(isInside);
        dest.writeString(isSecret);
        dest.writeString(openInvite);
        // Kept last so that its position matches the readByte at the end of the Parcel
        // constructor.
        dest.writeByte((byte) (binding ? 1 : 0));
    }

    @Override
    public int describeContents() {
        // The parcel holds no file descriptors, so no content flags are set.
        return 0;
    }

    /**
     * Android looks up this static field by the name CREATOR to rebuild a GroupInfo from a parcel;
     * newArray supplies typed arrays.
     */
    public static final Creator<GroupInfo> CREATOR = new Creator<GroupInfo>() {
        @Override
        public GroupInfo createFromParcel(Parcel in) {
            return new GroupInfo(in);
        }

        @Override
        public GroupInfo[] newArray(int size) {
            return new GroupInfo[size];
        }
    };

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getGroupPortraitUri() {
        return groupPortraitUri;
    }

    public void setGroupPortraitUri(String groupPortraitUri) {
        this.groupPortraitUri = groupPortraitUri;
    }

    public int getMemberCount() {
        return memberCount;
    }

    public void setMemberCount(int memberCount) {
        this.memberCount = memberCount;
    }

    public void setOrganizationId(String organizationId) {
        this.organizationId = organizationId;
    }

    /** "Y" for an inside (company) group. */
    public String getIsInside() {
        return isInside;
    }

    public void setIsInside(String isInside) {
        this.isInside = isInside;
    }

    /** "Y" for a secret home. */
    public String getIsSecret() {
        return isSecret;
    }

    public void setIsSecret(String isSecret) {
        this.isSecret = isSecret;
    }

    /** "Y" when members other than the creator may invite. */
    public String getOpenInvite() {
        return openInvite;
    }

    public void setOpenInvite(String openInvite) {
        this.openInvite = openInvite;
    }

    /** Whether the logged-in user has added the group to the contacts. */
    public boolean isBinding() {
        return binding;
    }

    public void setBinding(boolean binding) {
        this.binding = binding;
    }
}
