/*
 * Carries a micro course as a Parcelable: writeToParcel writes six strings and then insertTime as
 * a long, and the protected constructor, reached through CREATOR, reads them back in that same
 * order.
 */
package com.elnoren.mobile.attachment.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A micro course (short lecture video) shared as an attachment: its id, title, cover, address, creator and time.
 */
public class MicroCourse implements Parcelable {
    private String uuid;
    private String title;
    private String cover;
    private String url;
    private String puid;
    private String createrName;
    /**
     * insertTime is the only long and is written last, so it is read last with readLong.
     */
    private long insertTime;

    public MicroCourse() {
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getPuid() {
        return puid;
    }

    public void setPuid(String puid) {
        this.puid = puid;
    }

    public String getCreaterName() {
        return createrName;
    }

    public void setCreaterName(String createrName) {
        this.createrName = createrName;
    }

    public long getInsertTime() {
        return insertTime;
    }

    public void setInsertTime(long insertTime) {
        this.insertTime = insertTime;
    }

    /**
     * Reads uuid, title, cover, url, puid, createrName, insertTime, the sequence writeToParcel
     * writes; the six strings would swap silently if reordered in one method only.
     */
    protected MicroCourse(Parcel in) {
        uuid = in.readString();
        title = in.readString();
        cover = in.readString();
        // Example: reading puid before url would give a course's url field its puid value and its
        // puid field the url value.
        url = in.readString();
        puid = in.readString();
        createrName = in.readString();
        insertTime = in.readLong();
    }

    @Override
    public int describeContents() {
        // 0 means there are no file descriptors among the values.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(uuid);
        dest.writeString(title);
        dest.writeString(cover);
        dest.writeString(url);
        dest.writeString(puid);
        dest.writeString(createrName);
        dest.writeLong(insertTime);
    }

    /**
     * The platform finds this field by the name CREATOR when unmarshalling micro courses.
     */
    public static final Creator<MicroCourse> CREATOR = new Creator<MicroCourse>() {
        @Override
        public MicroCourse createFromParcel(Parcel in) {
            return new MicroCourse(in);
        }

        @Override
        public MicroCourse[] newArray(int size) {
            return new MicroCourse[size];
        }
    };
}
