/*
 * Holds a shared reminder as an int id, a content string, three long timestamps and an optional
 * RemindBean, and parcels them in declaration order. Unlike the plain setters, setRemindTime
 * accepts a boxed Long and turns null into 0, so remindTime always holds a primitive value by the
 * time it is parcelled.
 */
package com.elnoren.mobile.attachment.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.mobile.attachment.bean.RemindBean;

/**
 * A reminder shared as an attachment: its id, content, creation and due times, and the reminder it was made from.
 */
public class AttRemind implements Parcelable {
    private int remindId;
    private String remindContent;
    private long creatTime;
    private long happenTime;
    private long remindTime;
    private RemindBean remindBean;

    public AttRemind() {
    }

    public int getRemindId() {
        return remindId;
    }

    public void setRemindId(int remindId) {
        this.remindId = remindId;
    }

    public String getRemindContent() {
        return remindContent;
    }

    public void setRemindContent(String remindContent) {
        this.remindContent = remindContent;
    }

    public long getCreatTime() {
        return creatTime;
    }

    public void setCreatTime(long creatTime) {
        this.creatTime = creatTime;
    }

    public long getHappenTime() {
        return happenTime;
    }

    public void setHappenTime(long happenTime) {
        this.happenTime = happenTime;
    }

    public long getRemindTime() {
        return remindTime;
    }

    /** The repeat interval (0 or null: once). */
    public void setRemindTime(Long remindTime) {
        // Unboxing a null Long would throw NullPointerException, hence the explicit check. For
        // example, setRemindTime(null) stores 0L and setRemindTime(600000L) stores 600000.
        this.remindTime = remindTime == null ? 0L : remindTime;
    }

    public RemindBean getRemindBean() {
        return remindBean;
    }

    public void setRemindBean(RemindBean remindBean) {
        this.remindBean = remindBean;
    }

    protected AttRemind(Parcel in) {
        remindId = in.readInt();
        remindContent = in.readString();
        creatTime = in.readLong();
        happenTime = in.readLong();
        remindTime = in.readLong();
        // readValue reads the type tag that writeValue stored, so a null remindBean comes back as
        // null. The cast relies on the value having been written from a RemindBean.
        remindBean = (RemindBean) in.readValue(getClass().getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(remindId);
        dest.writeString(remindContent);
        dest.writeLong(creatTime);
        dest.writeLong(happenTime);
        dest.writeLong(remindTime);
        // Unlike writeParcelable, writeValue writes a type tag before the value and throws for
        // types a Parcel cannot write, so RemindBean must stay a type Parcel supports.
        dest.writeValue(remindBean);
    }

    public static final Creator<AttRemind> CREATOR = new Creator<AttRemind>() {
        @Override
        public AttRemind createFromParcel(Parcel in) {
            return new AttRemind(in);
        }

        @Override
        public AttRemind[] newArray(int size) {
            return new AttRemind[size];
        }
    };
}
