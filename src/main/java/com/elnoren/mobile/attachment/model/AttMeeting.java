/*
 * Holds a meeting attachment's type code, meeting id and transmitUrl, and parcels them in that
 * order. CREATOR rebuilds instances through the Parcel constructor.
 */
package com.elnoren.mobile.attachment.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 会议.
 */
public class AttMeeting implements Parcelable {
    public int attachmentType;
    public String meetingID;
    public String transmitUrl;
    public AttMeeting() {
    }

    /**
     * Sets attachmentType to 36 whenever this constructor is used, while the no-argument
     * constructor leaves it at 0. setAttachmentType can change it afterwards.
     */
    public AttMeeting(String meetingId, String transmitUrl) {
        this.meetingID = meetingId;
        attachmentType = 36;
        this.transmitUrl = transmitUrl;
    }

    public int getAttachmentType() {
        return attachmentType;
    }

    public String getMeetingID() {
        return meetingID;
    }

    public String getTransmitUrl() {
        return transmitUrl;
    }

    public void setAttachmentType(int attachmentType) {
        this.attachmentType = attachmentType;
    }

    public void setMeetingID(String meetingID) {
        this.meetingID = meetingID;
    }

    public void setTransmitUrl(String transmitUrl) {
        this.transmitUrl = transmitUrl;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.attachmentType);
        dest.writeString(this.meetingID);
        dest.writeString(this.transmitUrl);
    }

    public AttMeeting(Parcel in) {
        // attachmentType is read from the Parcel rather than reset to 36, so a parceled object
        // keeps whatever type the sender held.
        this.attachmentType = in.readInt();
        this.meetingID = in.readString();
        this.transmitUrl = in.readString();
    }

    public static final Parcelable.Creator<AttMeeting> CREATOR = new Parcelable.Creator<AttMeeting>() {
        @Override
        public AttMeeting createFromParcel(Parcel source) {
            return new AttMeeting(source);
        }

        @Override
        public AttMeeting[] newArray(int size) {
            return new AttMeeting[size];
        }
    };
}
