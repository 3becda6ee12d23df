/*
 * Carries one picked picture or video, or an action cell of the picker grid, through Intents and
 * Bundles as a Parcelable. Getters and setters hold media paths and addresses, type codes, upload
 * state and size data. An optional PreviewConfig and PreviewResult travel with the item. The
 * Parcel constructor must read the fields in exactly the order writeToParcel writes them, so a new
 * field needs a matching line at the same place in both.
 */
package com.fanzhou.common;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One picture or video picked from the album or the camera (or an action cell of the picker grid: add, gallery, camera, voice), with its upload state.
 */
public class AlbumItem implements Parcelable {
    private String id;
    private String mediaPath;
    private String mediaUrl;
    private String thumbPath;
    /**
     * mediaType and selectType are stored as raw ints; this class does not map them to the enums
     * declared below.
     */
    private int mediaType;
    private int selectType;
    private boolean uploadOriginal;
    private boolean fromServer;
    /**
     * uploadStatus and progress change only through their setters; nothing in this class updates
     * them during an upload.
     */
    private int uploadStatus;
    private int progress;
    private long tokenTime;
    private long duration;
    private long size;
    private int width;
    private int height;
    private String suffix;
    private String fileTitle;
    private String otherTag;
    private PreviewConfig config;
    private PreviewResult result;

    public AlbumItem() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getMediaPath() {
        return mediaPath;
    }

    public void setMediaPath(String mediaPath) {
        this.mediaPath = mediaPath;
    }

    public String getMediaUrl() {
        return mediaUrl;
    }

    public void setMediaUrl(String mediaUrl) {
        this.mediaUrl = mediaUrl;
    }

    public String getThumbPath() {
        return thumbPath;
    }

    public void setThumbPath(String thumbPath) {
        this.thumbPath = thumbPath;
    }

    public int getMediaType() {
        return mediaType;
    }

    public void setMediaType(int mediaType) {
        this.mediaType = mediaType;
    }

    public int getSelectType() {
        return selectType;
    }

    public void setSelectType(int selectType) {
        this.selectType = selectType;
    }

    public boolean isUploadOriginal() {
        return uploadOriginal;
    }

    public void setUploadOriginal(boolean uploadOriginal) {
        this.uploadOriginal = uploadOriginal;
    }

    public boolean isFromServer() {
        return fromServer;
    }

    public void setFromServer(boolean fromServer) {
        this.fromServer = fromServer;
    }

    public int getUploadStatus() {
        return uploadStatus;
    }

    public void setUploadStatus(int uploadStatus) {
        this.uploadStatus = uploadStatus;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public long getTokenTime() {
        return tokenTime;
    }

    public void setTokenTime(long tokenTime) {
        this.tokenTime = tokenTime;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public String getSuffix() {
        return suffix;
    }

    public void setSuffix(String suffix) {
        this.suffix = suffix;
    }

    public String getFileTitle() {
        return fileTitle;
    }

    public void setFileTitle(String fileTitle) {
        this.fileTitle = fileTitle;
    }

    public String getOtherTag() {
        return otherTag;
    }

    public void setOtherTag(String otherTag) {
        this.otherTag = otherTag;
    }

    public PreviewConfig getConfig() {
        return config;
    }

    public void setConfig(PreviewConfig config) {
        this.config = config;
    }

    public PreviewResult getResult() {
        return result;
    }

    public void setResult(PreviewResult result) {
        this.result = result;
    }

    public enum MEDIATYPE {
        TYPE_PICTURE, TYPE_VIDEO, TYPE_CAMERA
    }

    public enum SELECT_TYPE {
        SELECT_TYPE_IMAGE, SELECT_TYPE_ADD, SELECT_TYPE_GALLERY, SELECT_TYPE_TAKE_PHOTO, SELECT_TYPE_VOICE, SELECT_TYPE_VOICE_INPUT
    }

    /**
     * Builds a cell with only its select type set; every other field keeps its default of null,
     * zero or false.
     */
    public AlbumItem(int selectType) {
        this.selectType = selectType;
    }

    protected AlbumItem(Parcel in) {
        id = in.readString();
        mediaPath = in.readString();
        mediaUrl = in.readString();
        thumbPath = in.readString();
        mediaType = in.readInt();
        selectType = in.readInt();
        // Each boolean travels as one byte, and any non-zero byte reads back as true.
        uploadOriginal = in.readByte() != 0;
        fromServer = in.readByte() != 0;
        uploadStatus = in.readInt();
        progress = in.readInt();
        tokenTime = in.readLong();
        duration = in.readLong();
        size = in.readLong();
        width = in.readInt();
        height = in.readInt();
        suffix = in.readString();
        fileTitle = in.readString();
        otherTag = in.readString();
        // readValue restores a null config or result as null and uses this class's loader to find
        // the Parcelable classes it names.
        config = (PreviewConfig) in.readValue(getClass().getClassLoader());
        result = (PreviewResult) in.readValue(getClass().getClassLoader());
    }

    @Override
    public int describeContents() {
        // Returns 0 because the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(mediaPath);
        dest.writeString(mediaUrl);
        dest.writeString(thumbPath);
        dest.writeInt(mediaType);
        dest.writeInt(selectType);
        // true becomes 1 and false becomes 0, matching the reads in the Parcel constructor.
        dest.writeByte((byte) (uploadOriginal ? 1 : 0));
        dest.writeByte((byte) (fromServer ? 1 : 0));
        dest.writeInt(uploadStatus);
        dest.writeInt(progress);
        dest.writeLong(tokenTime);
        dest.writeLong(duration);
        dest.writeLong(size);
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeString(suffix);
        dest.writeString(fileTitle);
        dest.writeString(otherTag);
        // writeValue tags each value with its type, which lets a null config or result survive the
        // round trip.
        dest.writeValue(config);
        dest.writeValue(result);
    }

    /**
     * Used by Parcel and by Intent extras to rebuild an item through the Parcel constructor.
     */
    public static final Creator<AlbumItem> CREATOR = new Creator<AlbumItem>() {
        @Override
        public AlbumItem createFromParcel(Parcel in) {
            return new AlbumItem(in);
        }

        @Override
        public AlbumItem[] newArray(int size) {
            return new AlbumItem[size];
        }
    };
}
