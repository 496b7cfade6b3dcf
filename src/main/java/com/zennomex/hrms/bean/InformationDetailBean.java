/*
 * A Parcelable message of a message group, built through setters from a server row or by
 * newMessagesMark as a list separator. The separator puts its marker text in creationDate and is
 * marked read, so code that parses creationDate as a date has to recognise it first. writeToParcel
 * and the Parcel constructor share one field order; the extras travel as plain text and are
 * wrapped again in ExtrasParams on reading, and pushBean travels as a nested Parcelable.
 */
package com.zennomex.hrms.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One message of a message group, or the "以下为新消息" separator row (its creationDate holds the
 * marker text) that the message list puts before the first unread message.
 */
public class InformationDetailBean implements Parcelable {
    private String messageLineId;
    private String pushListTitle;
    private String pushListContent;
    private String creationDate;
    private boolean read;
    /**
     * Starts as an ExtrasParams over "" so a new bean's getExtrasParams is not null, though
     * setExtrasParams can still store null.
     */
    private ExtrasParams extrasParams = new ExtrasParams("");
    private PushBean pushBean;

    /** The extras of a message: a JSON text (order fields vin, date, type). */
    public static class ExtrasParams {
        /**
         * Kept as the raw JSON text; nothing in this class parses it.
         */
        private final String extras;

        public ExtrasParams(String extras) {
            this.extras = extras;
        }

        public String getExtras() {
            return extras;
        }
    }

    public InformationDetailBean() {
    }

    /** The separator row put before the message with this line id. */
    public static InformationDetailBean newMessagesMark(String nextLineId) {
        // The mark takes the line id of the message it precedes; title and content are empty
        // rather than null, and read is true.
        InformationDetailBean mark = new InformationDetailBean();
        mark.messageLineId = nextLineId;
        mark.creationDate = "以下为新消息";
        mark.pushListTitle = "";
        mark.pushListContent = "";
        mark.read = true;
        return mark;
    }

    protected InformationDetailBean(Parcel in) {
        messageLineId = in.readString();
        pushListTitle = in.readString();
        pushListContent = in.readString();
        creationDate = in.readString();
        // read travels as one byte written as 1 or 0; any nonzero byte reads back as true.
        read = in.readByte() != 0;
        // Always wraps the string, so after a Parcel round trip extrasParams is never null: a null
        // extrasParams was written as "" and comes back as ExtrasParams(""), and a null extras
        // text comes back wrapped as ExtrasParams(null).
        extrasParams = new ExtrasParams(in.readString());
        // pushBean may be null, which writeParcelable writes and readParcelable returns as null;
        // PushBean's class loader lets the Parcel find its CREATOR.
        pushBean = in.readParcelable(PushBean.class.getClassLoader());
    }

    public static final Creator<InformationDetailBean> CREATOR = new Creator<InformationDetailBean>() {
        @Override
        public InformationDetailBean createFromParcel(Parcel in) {
            return new InformationDetailBean(in);
        }

        @Override
        public InformationDetailBean[] newArray(int size) {
            return new InformationDetailBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(messageLineId);
        dest.writeString(pushListTitle);
        dest.writeString(pushListContent);
        dest.writeString(creationDate);
        dest.writeByte((byte) (read ? 1 : 0));
        dest.writeString(extrasParams == null ? "" : extrasParams.getExtras());
        dest.writeParcelable(pushBean, flags);
    }

    public String getMessageLineId() {
        return messageLineId;
    }

    public void setMessageLineId(String messageLineId) {
        this.messageLineId = messageLineId;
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

    /** "yyyy-MM-dd HH:mm:ss", or the separator's marker text. */
    public String getCreationDate() {
        return creationDate;
    }

    public void setCreationDate(String creationDate) {
        this.creationDate = creationDate;
    }

    public boolean isRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    public ExtrasParams getExtrasParams() {
        return extrasParams;
    }

    public void setExtrasParams(ExtrasParams extrasParams) {
        this.extrasParams = extrasParams;
    }

    public PushBean getPushBean() {
        return pushBean;
    }

    public void setPushBean(PushBean pushBean) {
        this.pushBean = pushBean;
    }
}
