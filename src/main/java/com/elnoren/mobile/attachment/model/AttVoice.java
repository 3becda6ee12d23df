/*
 * Carries a voice attachment as a Parcelable. writeToParcel writes seven strings, then
 * voiceLength, fileLength and createTime as longs, then status and titleEdited as ints. The
 * protected constructor, reached through CREATOR, reads the twelve values back in that sequence.
 * No nested objects are written, so no class loader is needed.
 */
package com.elnoren.mobile.attachment.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A voice recording attached to a message or note: its cloud object ids, local file, title, length and upload status.
 */
public class AttVoice implements Parcelable {
    private String objectId;
    private String objectId2;
    private String local_Path;
    private String fileTitle;
    private String sourceId;
    private String type;
    private String url;
    /**
     * Both lengths are longs stored as given; neither is checked for sign or range.
     */
    private long voiceLength;
    private long fileLength;
    private long createTime;
    private int status;
    /**
     * titleEdited is an int, not a boolean, so it crosses the Parcel through writeInt/readInt like
     * status.
     */
    private int titleEdited;

    public AttVoice() {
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

    public String getLocal_Path() {
        return local_Path;
    }

    public void setLocal_Path(String local_Path) {
        this.local_Path = local_Path;
    }

    public String getFileTitle() {
        return fileTitle;
    }

    public void setFileTitle(String fileTitle) {
        this.fileTitle = fileTitle;
    }

    public String getSourceId() {
        return sourceId;
    }

    public void setSourceId(String sourceId) {
        this.sourceId = sourceId;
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

    public long getVoiceLength() {
        return voiceLength;
    }

    public void setVoiceLength(long voiceLength) {
        this.voiceLength = voiceLength;
    }

    public long getFileLength() {
        return fileLength;
    }

    public void setFileLength(long fileLength) {
        this.fileLength = fileLength;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getTitleEdited() {
        return titleEdited;
    }

    public void setTitleEdited(int titleEdited) {
        this.titleEdited = titleEdited;
    }

    /**
     * The sequence must mirror writeToParcel field for field; a Parcel holds only raw values, so a
     * mismatch goes undetected and shifts or swaps the later fields.
     */
    protected AttVoice(Parcel in) {
        objectId = in.readString();
        objectId2 = in.readString();
        local_Path = in.readString();
        fileTitle = in.readString();
        sourceId = in.readString();
        type = in.readString();
        url = in.readString();
        // The three longs are read with readLong as the eighth to tenth values, matching
        // writeLong; reading one as an int would misalign status and titleEdited.
        voiceLength = in.readLong();
        fileLength = in.readLong();
        createTime = in.readLong();
        status = in.readInt();
        titleEdited = in.readInt();
    }

    @Override
    public int describeContents() {
        // 0 means none of the values is a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Example: with objectId and objectId2 swapped here only, a voice parcelled with ids A and
        // B would arrive with A and B exchanged.
        dest.writeString(objectId);
        dest.writeString(objectId2);
        dest.writeString(local_Path);
        dest.writeString(fileTitle);
        dest.writeString(sourceId);
        dest.writeString(type);
        dest.writeString(url);
        dest.writeLong(voiceLength);
        dest.writeLong(fileLength);
        dest.writeLong(createTime);
        dest.writeInt(status);
        dest.writeInt(titleEdited);
    }

    /**
     * Must stay public static final and named CREATOR, since the platform locates it by that name
     * to rebuild voices.
     */
    public static final Creator<AttVoice> CREATOR = new Creator<AttVoice>() {
        @Override
        public AttVoice createFromParcel(Parcel in) {
            return new AttVoice(in);
        }

        @Override
        public AttVoice[] newArray(int size) {
            return new AttVoice[size];
        }
    };
}
