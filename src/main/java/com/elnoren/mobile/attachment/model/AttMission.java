/*
 * Holds one mission record and carries it between Android components as a Parcelable.
 * writeToParcel flattens the nine fields in a fixed order, and CREATOR rebuilds an instance
 * through the Parcel constructor, which reads them back in that same order.
 */
package com.elnoren.mobile.attachment.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * @Description 作业内容实体类
 */

public class AttMission implements Parcelable {
    public String alogo;
    public long createTime;
    public int atype;
    public int creatorId;
    public String shareUrl;
    public String title;
    public String aid;
    public int noticeId;
    public String content;

    public String getAid() {
        return aid;
    }

    public String getAlogo() {
        return alogo;
    }

    public int getAtype() {
        return atype;
    }

    public String getContent() {
        return content;
    }

    public long getCreateTime() {
        return createTime;
    }

    public int getCreatorId() {
        return creatorId;
    }

    public int getNoticeId() {
        return noticeId;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public String getTitle() {
        return title;
    }

    public void setAid(String aid) {
        this.aid = aid;
    }

    public void setAlogo(String alogo) {
        this.alogo = alogo;
    }

    public void setAtype(int atype) {
        this.atype = atype;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setCreatorId(int creatorId) {
        this.creatorId = creatorId;
    }

    public void setNoticeId(int noticeId) {
        this.noticeId = noticeId;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * @Description 实现Parcelable接口，AttMission作为Parcelable进行传输
     */

    @Override
    public int describeContents() {
        // Zero says the parcel holds no file descriptors, which fits because every field is a
        // string or a number.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This sequence is the wire format. Any field added, removed or moved here needs the same
        // change in the Parcel constructor, or every later read gets the wrong value.
        dest.writeString(alogo);
        dest.writeLong(createTime);
        dest.writeInt(atype);
        dest.writeInt(creatorId);
        dest.writeString(shareUrl);
        dest.writeString(title);
        dest.writeString(aid);
        dest.writeInt(noticeId);
        dest.writeString(content);
    }

    /**
     * Android looks this up by the exact name CREATOR when unparcelling, so it must stay public,
     * static and final.
     */
    public static final Parcelable.Creator<AttMission> CREATOR = new Parcelable.Creator<AttMission>() {
        public AttMission createFromParcel(Parcel source) {
            return new AttMission(source);
        }

        public AttMission[] newArray(int size) {
            return new AttMission[size];
        }
    };

    /**
     * Reads mirror writeToParcel one for one. For example, createTime is the second value read
     * because it was the second value written as a long.
     */
    public AttMission(Parcel source) {
        this.alogo = source.readString();
        this.createTime = source.readLong();
        this.atype = source.readInt();
        this.creatorId = source.readInt();
        this.shareUrl = source.readString();
        this.title = source.readString();
        this.aid = source.readString();
        this.noticeId = source.readInt();
        this.content = source.readString();
    }

    /**
     * Leaves strings null and numbers zero, for callers that fill the object through setters.
     */
    public AttMission() {
    }

}
