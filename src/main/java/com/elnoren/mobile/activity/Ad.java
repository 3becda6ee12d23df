package com.elnoren.mobile.activity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * A splash advertisement: its images, how long it shows, until when it is valid, and what a tap
 * opens (adType 0 a web page at link, 1 a group topic, 2 a note).
 */
public class Ad implements Parcelable {

    private int adType;
    private String title;
    private String link;
    private List<String> imgs;
    private long duration;
    private long expire;
    private String groupId;
    private String topicId;
    private String noteUid;
    private String noteCid;

    public Ad() {
    }

    protected Ad(Parcel in) {
        adType = in.readInt();
        title = in.readString();
        link = in.readString();
        imgs = in.createStringArrayList();
        duration = in.readLong();
        expire = in.readLong();
        groupId = in.readString();
        topicId = in.readString();
        noteUid = in.readString();
        noteCid = in.readString();
    }

    public int getAdType() {
        return adType;
    }

    public String getTitle() {
        return title;
    }

    public String getLink() {
        return link;
    }

    public List<String> getImgs() {
        return imgs;
    }

    /** How long the ad shows, in milliseconds. */
    public long getDuration() {
        return duration;
    }

    /** When the ad stops being shown, in milliseconds since 1970. */
    public long getExpire() {
        return expire;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getTopicId() {
        return topicId;
    }

    public String getNoteUid() {
        return noteUid;
    }

    public String getNoteCid() {
        return noteCid;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(adType);
        dest.writeString(title);
        dest.writeString(link);
        dest.writeStringList(imgs);
        dest.writeLong(duration);
        dest.writeLong(expire);
        dest.writeString(groupId);
        dest.writeString(topicId);
        dest.writeString(noteUid);
        dest.writeString(noteCid);
    }

    public static final Creator<Ad> CREATOR = new Creator<Ad>() {
        @Override
        public Ad createFromParcel(Parcel source) {
            return new Ad(source);
        }

        @Override
        public Ad[] newArray(int size) {
            return new Ad[size];
        }
    };
}
