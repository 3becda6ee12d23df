/*
 * Describes a notice folder as two ints and two strings, and parcels it for transfer between
 * Android components. writeToParcel and the Parcel constructor use the same order: fileId,
 * sendFolder, uuid, name.
 */
package com.elnoren.mobile.attachment.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * @Description 通告文件夹实体类
 */

public class AttNoticeFolder implements Parcelable {
    public int fileId;
    public int sendFolder;
    public String uuid;
    public String name;

    public int getFileId() {
        return fileId;
    }

    public String getName() {
        return name;
    }

    public int getSendFolder() {
        return sendFolder;
    }

    public String getUuid() {
        return uuid;
    }

    public void setFileId(int fileId) {
        this.fileId = fileId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSendFolder(int sendFolder) {
        this.sendFolder = sendFolder;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    /**
     * @Description 实现Parcelable接口，AttNoticeFolder作为Parcelable进行传输
     */

    @Override
    public int describeContents() {
        // Zero because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The two ints come before the two strings. Reordering them here without changing the
        // constructor would swap values, or read text as numbers.
        dest.writeInt(this.fileId);
        dest.writeInt(this.sendFolder);
        dest.writeString(this.uuid);
        dest.writeString(this.name);
    }

    /**
     * Found by its exact name during unparcelling.
     */
    public static final Parcelable.Creator<AttNoticeFolder> CREATOR = new Parcelable.Creator<AttNoticeFolder>() {
        public AttNoticeFolder createFromParcel(Parcel source) {
            return new AttNoticeFolder(source);
        }

        public AttNoticeFolder[] newArray(int size) {
            return new AttNoticeFolder[size];
        }
    };

    /**
     * Reads follow the write order exactly.
     */
    public AttNoticeFolder(Parcel source) {
        this.fileId = source.readInt();
        this.sendFolder = source.readInt();
        this.uuid = source.readString();
        this.name = source.readString();
    }

    /**
     * Leaves the ids at zero and the strings null until setters fill them.
     */
    public AttNoticeFolder() {
    }

}
