/*
 * Holds one staff member's details and can be passed between Android components as a Parcelable.
 * equals and hashCode compare only userIdOrAccount, so two records with different userIds but the
 * same key count as the same person. compareTo treats all instances as equal.
 */
package com.zennomex.hrms.im.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

/**
 * 员工对象
 */

public class StaffInfo implements Parcelable, Comparable {

    /**
     * Used for grouping by initial letter, together with head.
     */
    private String letter;  //字母
    private boolean head = false; //是否是首字母
    private String userId;
    private String userName;
    private String accountNumber;
    private String genderId;
    private String avatar;
    private boolean isAdmin;
    private boolean isManager;
    /**
     * Identity key for equals and hashCode; the StaffInfoBiz builders fill it from accountNumber.
     */
    private String userIdOrAccount;
    private String groupRole;
    private String addGroupTime;
    private String memberDisplayName;
    private String deptInfo;
    private String cropName;
    /**
     * Kept as a String rather than a boolean, and parcelled as a string.
     */
    private String isActivated;
    private String mobile;
    private boolean masterPosition;

    public StaffInfo() {
    }

    public boolean isHead() {
        return head;
    }

    public void setHead(boolean head) {
        this.head = head;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; booleans come back from single
     * bytes, where any non-zero byte means true. Adding, removing or reordering a field here
     * without the same change in writeToParcel shifts every later value.
     */
    protected StaffInfo(Parcel in) {
        letter = in.readString();
        head = in.readByte() != 0;
        userId = in.readString();
        userName = in.readString();
        accountNumber = in.readString();
        genderId = in.readString();
        avatar = in.readString();
        isAdmin = in.readByte() != 0;
        isManager = in.readByte() != 0;
        userIdOrAccount = in.readString();
        deptInfo = in.readString();
        cropName = in.readString();
        groupRole = in.readString();
        addGroupTime = in.readString();
        memberDisplayName = in.readString();
        isActivated = in.readString();
        mobile = in.readString();
        masterPosition = in.readByte() != 0;
    }

    /**
     * Writes booleans as bytes 1 or 0. Note that deptInfo and cropName come before groupRole in
     * this order, not in field-declaration order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(letter);
        dest.writeByte((byte) (head ? 1 : 0));
        dest.writeString(userId);
        dest.writeString(userName);
        dest.writeString(accountNumber);
        dest.writeString(genderId);
        dest.writeString(avatar);
        dest.writeByte((byte) (isAdmin ? 1 : 0));
        dest.writeByte((byte) (isManager ? 1 : 0));
        dest.writeString(userIdOrAccount);
        dest.writeString(deptInfo);
        dest.writeString(cropName);
        dest.writeString(groupRole);
        dest.writeString(addGroupTime);
        dest.writeString(memberDisplayName);
        dest.writeString(isActivated);
        dest.writeString(mobile);
        dest.writeByte((byte) (masterPosition ? 1 : 0));
    }

    /**
     * Returns 0 because no file descriptors are written into the parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Parcelable requires this static CREATOR; unparcelling goes through the protected Parcel
     * constructor.
     */
    public static final Creator<StaffInfo> CREATOR = new Creator<StaffInfo>() {
        @Override
        public StaffInfo createFromParcel(Parcel in) {
            return new StaffInfo(in);
        }

        @Override
        public StaffInfo[] newArray(int size) {
            return new StaffInfo[size];
        }
    };

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getAccountNumber() {
        return accountNumber;
    }

    public void setAccountNumber(String accountNumber) {
        this.accountNumber = accountNumber;
    }

    public String getGenderId() {
        return genderId;
    }

    public void setGenderId(String genderId) {
        this.genderId = genderId;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public boolean isAdmin() {
        return isAdmin;
    }

    public void setAdmin(boolean admin) {
        isAdmin = admin;
    }

    public boolean isManager() {
        return isManager;
    }

    public void setManager(boolean manager) {
        isManager = manager;
    }

    public String getUserIdOrAccount() {
        return userIdOrAccount;
    }

    public void setUserIdOrAccount(String userIdOrAccount) {
        this.userIdOrAccount = userIdOrAccount;
    }

    public String getGroupRole() {
        return groupRole;
    }

    public void setGroupRole(String groupRole) {
        this.groupRole = groupRole;
    }

    public String getAddGroupTime() {
        return addGroupTime;
    }

    public void setAddGroupTime(String addGroupTime) {
        this.addGroupTime = addGroupTime;
    }

    public String getMemberDisplayName() {
        return memberDisplayName;
    }

    public void setMemberDisplayName(String memberDisplayName) {
        this.memberDisplayName = memberDisplayName;
    }

    public String getDeptInfo() {
        return deptInfo;
    }

    public void setDeptInfo(String deptInfo) {
        this.deptInfo = deptInfo;
    }

    public void setCropName(String cropName) {
        this.cropName = cropName;
    }

    public String getCropName() {
        return cropName;
    }

    public String getIsActivated() {
        return isActivated;
    }

    public void setIsActivated(String isActivated) {
        this.isActivated = isActivated;
    }

    public boolean isMasterPosition() {
        return masterPosition;
    }

    public void setMasterPosition(boolean masterPosition) {
        this.masterPosition = masterPosition;
    }

    public String getLetter() {
        return letter;
    }

    public void setLetter(String letter) {
        this.letter = letter;
    }

    /**
     * The argument must be a StaffInfo whose userIdOrAccount is non-null, since it is cast and
     * dereferenced without a check. If this object's key is null the result is false. Only the key
     * is compared, so list operations such as contains or remove match by account alone.
     */
    @Override
    public boolean equals(Object o) {
        StaffInfo sf = (StaffInfo) o;
        return sf.getUserIdOrAccount().equals(getUserIdOrAccount());
    }

    /**
     * Agrees with equals: only userIdOrAccount counts.
     */
    @Override
    public int hashCode() {
        return userIdOrAccount != null ? userIdOrAccount.hashCode() : 0;
    }

    /**
     * Every pair compares as equal, so a stable sort such as Collections.sort leaves the list in
     * its original order.
     */
    @Override
    public int compareTo(@NonNull Object o) {
        return 0;
    }

    /**
     * Lists identity and role fields only; letter, head, deptInfo, cropName, isActivated, mobile
     * and masterPosition are left out.
     */
    @Override
    public String toString() {
        return "StaffInfo{" +
                "userId='" + userId + '\'' +
                ", userName='" + userName + '\'' +
                ", accountNumber='" + accountNumber + '\'' +
                ", genderId='" + genderId + '\'' +
                ", avatar='" + avatar + '\'' +
                ", isAdmin=" + isAdmin +
                ", isManager=" + isManager +
                ", userIdOrAccount='" + userIdOrAccount + '\'' +
                ", groupRole='" + groupRole + '\'' +
                ", addGroupTime='" + addGroupTime + '\'' +
                ", memberDisplayName='" + memberDisplayName + '\'' +
                '}';
    }
}
