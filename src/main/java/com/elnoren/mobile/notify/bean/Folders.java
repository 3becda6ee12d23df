/*
 * Holds one notice folder and can pass it between screens as a Parcelable. The Parcel constructor
 * and writeToParcel form a pair: they move the same eleven fields in the same order, nine ints and
 * two strings. Any field added or moved must change both at once in the same position, or every
 * field read after it gets the wrong value.
 */
package com.elnoren.mobile.notify.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A notice folder (list_noticefolder row, server folder list item). status 1 = deleted on the server; sendFolder 1 = the folder of sent notices.
 */
public class Folders implements Parcelable {

    /**
     * Local numeric id of the folder. uuid holds a separate string id next to it.
     */
    private int id;
    private String uuid;
    private String folderName;
    private int pid;
    private int createrPuid;
    private int top;
    private int order;
    private int noticeCount;
    private int noReadCount;
    private int sendFolder;
    private int status;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getFolderName() {
        return folderName;
    }

    public void setFolderName(String folderName) {
        this.folderName = folderName;
    }

    public int getPid() {
        return pid;
    }

    public void setPid(int pid) {
        this.pid = pid;
    }

    public int getCreaterPuid() {
        return createrPuid;
    }

    public void setCreaterPuid(int createrPuid) {
        this.createrPuid = createrPuid;
    }

    public int getTop() {
        return top;
    }

    public void setTop(int top) {
        this.top = top;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public int getNoticeCount() {
        return noticeCount;
    }

    public void setNoticeCount(int noticeCount) {
        this.noticeCount = noticeCount;
    }

    public int getNoReadCount() {
        return noReadCount;
    }

    public void setNoReadCount(int noReadCount) {
        this.noReadCount = noReadCount;
    }

    public int getSendFolder() {
        return sendFolder;
    }

    public void setSendFolder(int sendFolder) {
        this.sendFolder = sendFolder;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public Folders() {
    }

    /**
     * Reads id, uuid, folderName, pid, createrPuid, top, order, noticeCount, noReadCount,
     * sendFolder, status. This matches the order written below, one read per write. Strings go
     * through readString, so a folder written with a null uuid or name comes back with null.
     */
    protected Folders(Parcel in) {
        id = in.readInt();
        uuid = in.readString();
        folderName = in.readString();
        pid = in.readInt();
        createrPuid = in.readInt();
        top = in.readInt();
        order = in.readInt();
        noticeCount = in.readInt();
        noReadCount = in.readInt();
        sendFolder = in.readInt();
        status = in.readInt();
    }

    /**
     * Writes the ints with writeInt and the two strings with writeString. writeString accepts
     * null, so a Folders object with no uuid or name still parcels.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(uuid);
        dest.writeString(folderName);
        dest.writeInt(pid);
        dest.writeInt(createrPuid);
        dest.writeInt(top);
        dest.writeInt(order);
        dest.writeInt(noticeCount);
        dest.writeInt(noReadCount);
        dest.writeInt(sendFolder);
        dest.writeInt(status);
    }

    @Override
    public int describeContents() {
        // 0 because the object holds no file descriptor.
        return 0;
    }

    /**
     * Android looks up CREATOR by this name to rebuild a Folders object. newArray backs the
     * reading of Folders arrays.
     */
    public static final Creator<Folders> CREATOR = new Creator<Folders>() {
        @Override
        public Folders createFromParcel(Parcel in) {
            return new Folders(in);
        }

        @Override
        public Folders[] newArray(int size) {
            return new Folders[size];
        }
    };
}
