/*
 * Holds a schedule entry's cid, title and content as mutable strings and parcels them in that
 * order so the entry can pass between Android components.
 */
package com.elnoren.mobile.attachment.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A schedule (to-do) entry shared as an attachment: its id, title and content.
 */
public class AttScheduleInfo implements Parcelable {
    private String cid;
    private String title;
    private String content;

    public AttScheduleInfo() {
    }

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /**
     * Three strings follow each other with no markers between them, so the read order cid, title,
     * content must match writeToParcel or the values land in the wrong fields.
     */
    protected AttScheduleInfo(Parcel in) {
        cid = in.readString();
        title = in.readString();
        content = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(cid);
        dest.writeString(title);
        dest.writeString(content);
    }

    /**
     * Required by the Parcelable contract; newArray supplies typed arrays when a list of entries
     * is unparcelled.
     */
    public static final Creator<AttScheduleInfo> CREATOR = new Creator<AttScheduleInfo>() {
        @Override
        public AttScheduleInfo createFromParcel(Parcel in) {
            return new AttScheduleInfo(in);
        }

        @Override
        public AttScheduleInfo[] newArray(int size) {
            return new AttScheduleInfo[size];
        }
    };
}
