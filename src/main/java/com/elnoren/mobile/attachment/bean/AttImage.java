/*
 * Describes one image of a reminder: its local file, its uploaded address and an integer status.
 * It copies them through a Parcel as three ints, then two strings.
 */
package com.elnoren.mobile.attachment.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An image of a reminder: its id, the reminder it belongs to, its upload status, local file and uploaded address.
 */
public class AttImage implements Parcelable {
    private int id;
    private int reminderId;
    /**
     * An int code whose values callers set; this class stores and copies it without checking.
     */
    private int status;
    private String localUrl;
    private String url;

    public AttImage() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getReminderId() {
        return reminderId;
    }

    public void setReminderId(int reminderId) {
        this.reminderId = reminderId;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getLocalUrl() {
        return localUrl;
    }

    public void setLocalUrl(String localUrl) {
        this.localUrl = localUrl;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Sets every field at once; the no-argument constructor leaves the ints at 0 and the strings
     * null.
     */
    public AttImage(int id, int reminderId, int status, String localUrl, String url) {
        this.id = id;
        this.reminderId = reminderId;
        this.status = status;
        this.localUrl = localUrl;
        this.url = url;
    }

    /**
     * Reads id, reminderId, status, localUrl and url in the order writeToParcel writes them;
     * reordering only one side would mix up the three ints.
     */
    protected AttImage(Parcel in) {
        id = in.readInt();
        reminderId = in.readInt();
        status = in.readInt();
        localUrl = in.readString();
        url = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(reminderId);
        dest.writeInt(status);
        dest.writeString(localUrl);
        dest.writeString(url);
    }

    public static final Creator<AttImage> CREATOR = new Creator<AttImage>() {
        @Override
        public AttImage createFromParcel(Parcel in) {
            return new AttImage(in);
        }

        @Override
        public AttImage[] newArray(int size) {
            return new AttImage[size];
        }
    };
}
