/*
 * Describes one entry in a file listing and passes it between Android components as a Parcelable.
 * The entry holds ids, name, download and preview paths, two size values, a flag for whether the
 * entry is a file, owner ids and a raw JSON copy of the item. Values are stored as received,
 * mostly strings, so no size, time or path is parsed or checked here. The only conversion happens
 * in the Parcel code, which turns the boolean flag into a byte and back.
 */
package com.elnoren.mobile.attachment.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Cloud disk file entry passed as a Parcelable; the order in writeToParcel must match
 * AttDalneTiaFile(Parcel) field for field.
 */
public class AttDalneTiaFile implements Parcelable {
    public String fileId; // 文件id
    public String name; // 文件名
    public String downPath; // 下载地址
    public String modtime; // 时间
    /**
     * Both size and fileSize are parcelled on their own, and nothing in this class keeps them in
     * agreement.
     */
    public String size; // 文件大小
    public String fileSize; // 文件大小
    /**
     * Travels through the parcel as a single byte rather than a boolean.
     */
    public boolean isfile; // 是否是文件
    public String suffix; //后缀
    public String parentPath;
    //----json—str----
    public String author; // 作者
    public String uid; // uid
    /**
     * Kept as plain text and never parsed here. Changing other fields through setters does not
     * update it, so the two can differ.
     */
    public String infoJsonStr; // 整个item
    public String puid; // puid
    public String resid; // resid
    public String crc; // crc
    public String preview; // 预览地址
    public String extinfo;
    public String objectId;
    public String thumbnail;
    /**
     * A long written with writeLong as the last value of the parcel.
     */
    public long duration;

    public AttDalneTiaFile() {
    }

    public String getObjectId() {
        return objectId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public String getFileId() {
        return fileId;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDownPath() {
        return downPath;
    }

    public void setDownPath(String downPath) {
        this.downPath = downPath;
    }

    public String getModtime() {
        return modtime;
    }

    public void setModtime(String modtime) {
        this.modtime = modtime;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getFileSize() {
        return fileSize;
    }

    public void setFileSize(String fileSize) {
        this.fileSize = fileSize;
    }

    public boolean isfile() {
        return isfile;
    }

    public void setIsfile(boolean isfile) {
        this.isfile = isfile;
    }

    public String getSuffix() {
        return suffix;
    }

    public void setSuffix(String suffix) {
        this.suffix = suffix;
    }

    public String getParentPath() {
        return parentPath;
    }

    public void setParentPath(String parentPath) {
        this.parentPath = parentPath;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getInfoJsonStr() {
        return infoJsonStr;
    }

    public void setInfoJsonStr(String infoJsonStr) {
        this.infoJsonStr = infoJsonStr;
    }

    public String getPuid() {
        return puid;
    }

    public void setPuid(String puid) {
        this.puid = puid;
    }

    public String getResid() {
        return resid;
    }

    public void setResid(String resid) {
        this.resid = resid;
    }

    public String getCrc() {
        return crc;
    }

    public void setCrc(String crc) {
        this.crc = crc;
    }

    public String getPreview() {
        return preview;
    }

    public void setPreview(String preview) {
        this.preview = preview;
    }

    public String getExtinfo() {
        return extinfo;
    }

    public void setExtinfo(String extinfo) {
        this.extinfo = extinfo;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    @Override
    public int describeContents() {
        // 0 means the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.fileId);
        dest.writeString(this.name);
        dest.writeString(this.downPath);
        dest.writeString(this.modtime);
        dest.writeString(this.size);
        dest.writeString(this.fileSize);
        // The flag is written as byte 1 for true and 0 for false.
        dest.writeByte(this.isfile ? (byte) 1 : (byte) 0);
        dest.writeString(this.suffix);
        dest.writeString(this.parentPath);
        dest.writeString(this.author);
        dest.writeString(this.uid);
        dest.writeString(this.infoJsonStr);
        dest.writeString(this.puid);
        dest.writeString(this.resid);
        dest.writeString(this.crc);
        dest.writeString(this.preview);
        dest.writeString(this.extinfo);
        // objectId and thumbnail follow extinfo in the parcel, and the constructor reads them in
        // that same place.
        dest.writeString(this.objectId);
        dest.writeString(this.thumbnail);
        // duration is written last, so the matching readLong must also come last in the
        // constructor.
        dest.writeLong(this.duration);
    }

    public AttDalneTiaFile(Parcel in) {
        this.fileId = in.readString();
        this.name = in.readString();
        this.downPath = in.readString();
        this.modtime = in.readString();
        this.size = in.readString();
        this.fileSize = in.readString();
        // Any nonzero byte reads back as true, which matches the 1-or-0 encoding used in
        // writeToParcel.
        this.isfile = in.readByte() != 0;
        this.suffix = in.readString();
        this.parentPath = in.readString();
        this.author = in.readString();
        this.uid = in.readString();
        this.infoJsonStr = in.readString();
        this.puid = in.readString();
        this.resid = in.readString();
        this.crc = in.readString();
        this.preview = in.readString();
        this.extinfo = in.readString();
        this.objectId = in.readString();
        this.thumbnail = in.readString();
        this.duration = in.readLong();
    }

    /**
     * Android uses this static CREATOR to rebuild single entries and arrays of them from a Parcel.
     */
    public static final Creator<AttDalneTiaFile> CREATOR = new Creator<AttDalneTiaFile>() {
        @Override
        public AttDalneTiaFile createFromParcel(Parcel source) {
            return new AttDalneTiaFile(source);
        }

        @Override
        public AttDalneTiaFile[] newArray(int size) {
            return new AttDalneTiaFile[size];
        }
    };
}
