/*
 * A label record of the to-do server that can be passed through Android Parcels. Its six fields
 * are written in one fixed order and read back in that order by the protected constructor that
 * CREATOR calls.
 */
package com.elnoren.mobile.mobileoa.schedule;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A label as the to-do server keeps it: content is the label as JSON.
 */
public class ServerLabelData implements Parcelable {

    /**
     * Server-side id; it stays 0 on an instance made with the no-argument constructor until it is
     * set, as do all the int fields here.
     */
    private int id;
    private int cId;
    private String labelName;
    private String content;
    private int doType;
    private int isDeleted;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getcId() {
        return cId;
    }

    public void setcId(int cId) {
        this.cId = cId;
    }

    public String getLabelName() {
        return labelName;
    }

    public void setLabelName(String labelName) {
        this.labelName = labelName;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getDoType() {
        return doType;
    }

    public void setDoType(int doType) {
        this.doType = doType;
    }

    public int getIsDeleted() {
        return isDeleted;
    }

    public void setIsDeleted(int isDeleted) {
        this.isDeleted = isDeleted;
    }

    public ServerLabelData() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them: id, cId, labelName, content,
     * doType, isDeleted. Adding or reordering a field on one side only shifts every later read.
     */
    protected ServerLabelData(Parcel in) {
        id = in.readInt();
        cId = in.readInt();
        labelName = in.readString();
        content = in.readString();
        doType = in.readInt();
        isDeleted = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(cId);
        dest.writeString(labelName);
        dest.writeString(content);
        dest.writeInt(doType);
        dest.writeInt(isDeleted);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no special content flags are reported.
        return 0;
    }

    /**
     * Android looks up this static field by name to recreate labels from a Parcel, including
     * arrays of them via newArray.
     */
    public static final Creator<ServerLabelData> CREATOR = new Creator<ServerLabelData>() {
        @Override
        public ServerLabelData createFromParcel(Parcel in) {
            return new ServerLabelData(in);
        }

        @Override
        public ServerLabelData[] newArray(int size) {
            return new ServerLabelData[size];
        }
    };
}
