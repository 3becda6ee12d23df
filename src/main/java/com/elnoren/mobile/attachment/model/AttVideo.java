/*
 * Carries a video attachment as a Parcelable with sixteen plain fields set through setters.
 * writeToParcel writes nine strings, then three longs, then four ints, and CREATOR hands the
 * Parcel to the protected constructor, which reads the same sixteen values in the same sequence.
 * Nothing is nested, so no class loader is involved and each value goes through its typed read or
 * write call.
 */
package com.elnoren.mobile.attachment.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A video attached to a message or note: its cloud object ids and resource id, local and compressed files, cover, size, length and upload status.
 */
public class AttVideo implements Parcelable {
    private String objectId;
    private String objectId2;
    private String resid;
    private String file_path;
    private String compressPath;
    private String coverUrl;
    private String fileTitle;
    private String type;
    private String url;
    private long fileLength;
    private long videoLength;
    private long createTime;
    /**
     * Width and height are plain ints with no unit or bound enforced here; a video whose size was
     * never set reports 0.
     */
    private int videoWidth;
    private int videoHeight;
    /**
     * status is stored and parcelled exactly as given; this class gives its values no meaning and
     * checks no range.
     */
    private int status;
    private int titleEdited;

    public AttVideo() {
    }

    public String getObjectId() {
        return objectId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public String getObjectId2() {
        return objectId2;
    }

    public void setObjectId2(String objectId2) {
        this.objectId2 = objectId2;
    }

    public String getResid() {
        return resid;
    }

    public void setResid(String resid) {
        this.resid = resid;
    }

    public String getFile_path() {
        return file_path;
    }

    public void setFile_path(String file_path) {
        this.file_path = file_path;
    }

    public String getCompressPath() {
        return compressPath;
    }

    public void setCompressPath(String compressPath) {
        this.compressPath = compressPath;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public String getFileTitle() {
        return fileTitle;
    }

    public void setFileTitle(String fileTitle) {
        this.fileTitle = fileTitle;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public long getFileLength() {
        return fileLength;
    }

    public void setFileLength(long fileLength) {
        this.fileLength = fileLength;
    }

    public long getVideoLength() {
        return videoLength;
    }

    public void setVideoLength(long videoLength) {
        this.videoLength = videoLength;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public int getVideoWidth() {
        return videoWidth;
    }

    public void setVideoWidth(int videoWidth) {
        this.videoWidth = videoWidth;
    }

    public int getVideoHeight() {
        return videoHeight;
    }

    public void setVideoHeight(int videoHeight) {
        this.videoHeight = videoHeight;
    }

    /**
     * 1 once the user gave the video its title; 0 while it has the generated one.
     */
    public int getTitleEdited() {
        return titleEdited;
    }

    public void setTitleEdited(int titleEdited) {
        this.titleEdited = titleEdited;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * Reads back in writeToParcel's order: the strings objectId through url, then fileLength,
     * videoLength, createTime, then videoWidth, videoHeight, status, titleEdited.
     */
    protected AttVideo(Parcel in) {
        objectId = in.readString();
        objectId2 = in.readString();
        resid = in.readString();
        file_path = in.readString();
        compressPath = in.readString();
        coverUrl = in.readString();
        fileTitle = in.readString();
        type = in.readString();
        url = in.readString();
        // Reading these longs with readInt instead would take 4 bytes each and misalign the four
        // ints that follow, so the read widths must match the writes.
        fileLength = in.readLong();
        videoLength = in.readLong();
        createTime = in.readLong();
        videoWidth = in.readInt();
        videoHeight = in.readInt();
        status = in.readInt();
        // titleEdited is read last because it is written last; a field appended at the end of both
        // methods keeps all existing values aligned.
        titleEdited = in.readInt();
    }

    @Override
    public int describeContents() {
        // 0 means no file descriptors are among the written values.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(objectId);
        dest.writeString(objectId2);
        dest.writeString(resid);
        dest.writeString(file_path);
        dest.writeString(compressPath);
        // Example: if coverUrl and fileTitle were swapped here but not in the constructor, a video
        // parcelled with a cover URL would come back with that URL as its title, with no error,
        // since both are strings.
        dest.writeString(coverUrl);
        dest.writeString(fileTitle);
        dest.writeString(type);
        dest.writeString(url);
        dest.writeLong(fileLength);
        dest.writeLong(videoLength);
        dest.writeLong(createTime);
        dest.writeInt(videoWidth);
        dest.writeInt(videoHeight);
        dest.writeInt(status);
        dest.writeInt(titleEdited);
    }

    /**
     * Looked up by the platform under the name CREATOR when a video is unmarshalled, including
     * inside arrays built through newArray.
     */
    public static final Creator<AttVideo> CREATOR = new Creator<AttVideo>() {
        @Override
        public AttVideo createFromParcel(Parcel in) {
            return new AttVideo(in);
        }

        @Override
        public AttVideo[] newArray(int size) {
            return new AttVideo[size];
        }
    };
}
