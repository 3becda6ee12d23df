/*
 * Describes a video attached to a note: where it lives, its size and duration, its identifiers,
 * and its display images. It is parcelled so it can move between Android components. getCoverUrl
 * picks which image to show, falling back from the cover to the thumbnail. writeToParcel and the
 * Parcel constructor share a fixed order of fifteen fields, including subObjectJsonString, which
 * is declared below the accessors.
 */
package com.elnoren.mobile.attachment.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 * @Description 视频笔记内容实体类
 */

public class AttNoteVideo implements Parcelable {
    public String fileTitle;
    public String url;// 视频url地址
    public long videoLength;// 视频长度
    public long fileLength;// 文件大小
    public long createTime;// 创建时间
    public String objectId;// 资源Id
    public String objectId2;
    public String type;
    /**
     * thumbnails_url has no getter or setter and is reached only as a public field. Both it and
     * coverUrl start as empty strings instead of null on a freshly built object.
     */
    public String thumbnails_url = "";// 缩略图url
    public String coverUrl = "";// 封面url，为空时使用缩略图url
    public int videoWidth;// 视频宽度
    public int videoHeight;// 视频高度
    public String file_path;// 文件路径
    public String resid;// 资源id

    /**
     * TextUtils.isEmpty treats both null and an empty string as missing. With coverUrl empty and
     * thumbnails_url set to "t.jpg", this returns "t.jpg". If both are empty, it returns the
     * thumbnail value, which may itself be empty or null.
     */
    public String getCoverUrl() {
        if (TextUtils.isEmpty(coverUrl)) {
            return thumbnails_url;
        }
        return coverUrl;
    }

    public long getCreateTime() {
        return createTime;
    }

    public long getFileLength() {
        return fileLength;
    }

    public String getFileTitle() {
        return fileTitle;
    }

    public String getFile_path() {
        return file_path;
    }

    public String getObjectId() {
        return objectId;
    }

    public String getObjectId2() {
        return objectId2;
    }

    public String getResid() {
        return resid;
    }

    public String getSubObjectJsonString() {
        return subObjectJsonString;
    }

    public String getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    public int getVideoHeight() {
        return videoHeight;
    }

    public long getVideoLength() {
        return videoLength;
    }

    public int getVideoWidth() {
        return videoWidth;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setFileLength(long fileLength) {
        this.fileLength = fileLength;
    }

    public void setFileTitle(String fileTitle) {
        this.fileTitle = fileTitle;
    }

    public void setFile_path(String file_path) {
        this.file_path = file_path;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public void setObjectId2(String objectId2) {
        this.objectId2 = objectId2;
    }

    public void setResid(String resid) {
        this.resid = resid;
    }

    public void setSubObjectJsonString(String subObjectJsonString) {
        this.subObjectJsonString = subObjectJsonString;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setVideoHeight(int videoHeight) {
        this.videoHeight = videoHeight;
    }

    public void setVideoLength(long videoLength) {
        this.videoLength = videoLength;
    }

    public void setVideoWidth(int videoWidth) {
        this.videoWidth = videoWidth;
    }

    /**
     * Declared after the accessors but parcelled last. Its position in the wire format comes from
     * writeToParcel, not from where it is declared.
     */
    public String subObjectJsonString;

    /**
     * @Description 实现Parcelable接口，AttNoteVideo作为Parcelable进行传输
     */

    @Override
    public int describeContents() {
        // Zero because only strings and numbers are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order runs fileTitle, url, the three longs, the two object ids, type,
        // thumbnails_url, coverUrl, width and height, file_path, resid and subObjectJsonString.
        // The constructor depends on exactly this order.
        dest.writeString(this.fileTitle);
        dest.writeString(this.url);
        dest.writeLong(this.videoLength);
        dest.writeLong(this.fileLength);
        dest.writeLong(this.createTime);
        dest.writeString(this.objectId);
        dest.writeString(this.objectId2);
        dest.writeString(this.type);
        // Both display image fields are written as stored, so the fallback in getCoverUrl still
        // applies after unparcelling.
        dest.writeString(this.thumbnails_url);
        dest.writeString(this.coverUrl);
        dest.writeInt(this.videoWidth);
        dest.writeInt(this.videoHeight);
        dest.writeString(this.file_path);
        dest.writeString(this.resid);
        dest.writeString(this.subObjectJsonString);
    }

    /**
     * Looked up by name when unparcelling. newArray only allocates the array.
     */
    public static final Parcelable.Creator<AttNoteVideo> CREATOR = new Parcelable.Creator<AttNoteVideo>() {
        public AttNoteVideo createFromParcel(Parcel source) {
            return new AttNoteVideo(source);
        }

        public AttNoteVideo[] newArray(int size) {
            return new AttNoteVideo[size];
        }
    };

    /**
     * The three longs must be read in the written order videoLength, fileLength, createTime.
     * Swapping them would not fail, but the duration and file size would exchange values.
     */
    public AttNoteVideo(Parcel source) {
        this.fileTitle = source.readString();
        this.url = source.readString();
        this.videoLength = source.readLong();
        this.fileLength = source.readLong();
        this.createTime = source.readLong();
        this.objectId = source.readString();
        this.objectId2 = source.readString();
        this.type = source.readString();
        // A null written for either image field is read back as null, replacing the empty-string
        // defaults.
        this.thumbnails_url = source.readString();
        this.coverUrl = source.readString();
        this.videoWidth = source.readInt();
        this.videoHeight = source.readInt();
        this.file_path = source.readString();
        this.resid = source.readString();
        this.subObjectJsonString = source.readString();
    }

    /**
     * Leaves thumbnails_url and coverUrl as empty strings and the other references null.
     */
    public AttNoteVideo() {
    }

}
