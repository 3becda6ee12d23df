/*
 * Holds a reminder with its times, content, flags, images and note JSON, and copies all of it
 * through a Parcel. The two nullable times and the image list go through writeValue and readValue,
 * which tag each value and allow null. The other fields use typed reads and writes. The
 * constructor must read in exactly the order writeToParcel writes.
 */
package com.elnoren.mobile.attachment.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * A reminder: its id, creation time, due time (happenTime), how long before it to notify (remindTime), content, done flag (isRead 1), whether to notify, its images and the note JSON it was shared with.
 */
public class RemindBean implements Parcelable {
    private int id;
    private long creatTime;
    /**
     * Boxed Long, so a reminder can have no due or notify time; a primitive long could not tell
     * unset apart from 0.
     */
    private Long happenTime;
    private Long remindTime;
    private String remindContent;
    /**
     * Public, unlike the other fields, so callers can change it directly as well as through
     * setIsRead.
     */
    public int isRead;
    private int needNoti;
    private ArrayList<AttImage> localImgs;
    private String noteJsonString;

    public RemindBean() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public long getCreatTime() {
        return creatTime;
    }

    public void setCreatTime(long creatTime) {
        this.creatTime = creatTime;
    }

    public Long getHappenTime() {
        return happenTime;
    }

    public void setHappenTime(Long happenTime) {
        this.happenTime = happenTime;
    }

    public Long getRemindTime() {
        return remindTime;
    }

    public void setRemindTime(Long remindTime) {
        this.remindTime = remindTime;
    }

    public String getRemindContent() {
        return remindContent;
    }

    public void setRemindContent(String remindContent) {
        this.remindContent = remindContent;
    }

    public int getIsRead() {
        return isRead;
    }

    public void setIsRead(int isRead) {
        this.isRead = isRead;
    }

    public int getNeedNoti() {
        return needNoti;
    }

    public void setNeedNoti(int needNoti) {
        this.needNoti = needNoti;
    }

    public ArrayList<AttImage> getLocalImgs() {
        return localImgs;
    }

    public void setLocalImgs(ArrayList<AttImage> localImgs) {
        this.localImgs = localImgs;
    }

    public String getNoteJsonString() {
        return noteJsonString;
    }

    public void setNoteJsonString(String noteJsonString) {
        this.noteJsonString = noteJsonString;
    }

    /**
     * Leaves needNoti at 0 and localImgs and noteJsonString null; callers set them later if
     * needed.
     */
    public RemindBean(int id, long creatTime, Long happenTime, Long remindTime, String remindContent, int isRead) {
        this.id = id;
        this.creatTime = creatTime;
        this.happenTime = happenTime;
        this.remindTime = remindTime;
        this.remindContent = remindContent;
        this.isRead = isRead;
    }

    protected RemindBean(Parcel in) {
        id = in.readInt();
        creatTime = in.readLong();
        // readValue returns null when null was written and a Long otherwise, so the cast keeps the
        // unset case.
        happenTime = (Long) in.readValue(Long.class.getClassLoader());
        remindTime = (Long) in.readValue(Long.class.getClassLoader());
        remindContent = in.readString();
        isRead = in.readInt();
        needNoti = in.readInt();
        // writeValue stores the list and each AttImage as a Parcelable with its class name, and
        // this class's loader lets AttImage be found. The result is a new list, not the one that
        // was written.
        localImgs = (ArrayList<AttImage>) in.readValue(getClass().getClassLoader());
        noteJsonString = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeLong(creatTime);
        dest.writeValue(happenTime);
        dest.writeValue(remindTime);
        dest.writeString(remindContent);
        dest.writeInt(isRead);
        dest.writeInt(needNoti);
        dest.writeValue(localImgs);
        // Copied as plain text; this class does not parse the JSON.
        dest.writeString(noteJsonString);
    }

    public static final Creator<RemindBean> CREATOR = new Creator<RemindBean>() {
        @Override
        public RemindBean createFromParcel(Parcel in) {
            return new RemindBean(in);
        }

        @Override
        public RemindBean[] newArray(int size) {
            return new RemindBean[size];
        }
    };
}
