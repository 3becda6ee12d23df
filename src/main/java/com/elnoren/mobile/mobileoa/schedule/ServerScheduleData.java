/*
 * A to-do item record of the to-do server that can travel in Android Parcels. Its seven fields,
 * mostly int flags plus the JSON content string, are written in one fixed order and read back in
 * that order by the protected constructor that CREATOR calls.
 */
package com.elnoren.mobile.mobileoa.schedule;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A to-do item as the to-do server keeps it: content is the item as JSON.
 */
public class ServerScheduleData implements Parcelable {

    /**
     * 0 until set when built with the no-argument constructor, as are all the int flags here.
     */
    private int id;
    private int cId;
    /**
     * The item itself as JSON text; it may be null, and a Parcel string carries null through
     * unchanged.
     */
    private String content;
    private int isFinished;
    private int doType;
    private int isDeleted;
    private int clientSource;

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

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getIsFinished() {
        return isFinished;
    }

    public void setIsFinished(int isFinished) {
        this.isFinished = isFinished;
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

    public int getClientSource() {
        return clientSource;
    }

    public void setClientSource(int clientSource) {
        this.clientSource = clientSource;
    }

    public ServerScheduleData() {
    }

    /**
     * Must mirror writeToParcel field for field: id, cId, content, isFinished, doType, isDeleted,
     * clientSource. A mismatch misreads every field after it.
     */
    protected ServerScheduleData(Parcel in) {
        id = in.readInt();
        cId = in.readInt();
        content = in.readString();
        isFinished = in.readInt();
        doType = in.readInt();
        isDeleted = in.readInt();
        clientSource = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(cId);
        dest.writeString(content);
        dest.writeInt(isFinished);
        dest.writeInt(doType);
        dest.writeInt(isDeleted);
        dest.writeInt(clientSource);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android uses this required static creator to rebuild items and item arrays from a Parcel.
     */
    public static final Creator<ServerScheduleData> CREATOR = new Creator<ServerScheduleData>() {
        @Override
        public ServerScheduleData createFromParcel(Parcel in) {
            return new ServerScheduleData(in);
        }

        @Override
        public ServerScheduleData[] newArray(int size) {
            return new ServerScheduleData[size];
        }
    };
}
