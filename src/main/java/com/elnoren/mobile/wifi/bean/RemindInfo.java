/*
 * Describes one punch reminder that is both a Room row in the punch_remind table and a Parcelable
 * that Android components can pass between them. Room assigns remindId on insert, and the other
 * columns hold times as longs, text fields and int codes. One of these codes, looperType, stores a
 * Looper constant by its ordinal. toString formats both times through TimeUtils. Parcel support
 * writes and reads every field in declaration order, remindId included, so a parceled copy keeps
 * the id of the stored row.
 */
package com.elnoren.mobile.wifi.bean;

import android.arch.persistence.room.Entity;
import android.arch.persistence.room.PrimaryKey;
import android.os.Parcel;
import android.os.Parcelable;

import app.welvatix.TimeUtils;

@Entity(tableName = "punch_remind")
public class RemindInfo implements Parcelable {
    /**
     * Only ordinal() is stored, so EVERY_DAY is 0, EVERY_WORKING_DAY 1 and WEEK_DAY 2. Inserting
     * or reordering constants changes what existing stored and parceled ints mean.
     */
    public enum Looper {
        EVERY_DAY,
        EVERY_WORKING_DAY,
        WEEK_DAY;
    }

    /**
     * With autoGenerate, Room treats 0 as unset and assigns a fresh id when the row is inserted,
     * so new reminders should leave this at its default.
     */
    @PrimaryKey(autoGenerate = true)
    public long remindId;
    public String puid;
    public long remindTime;
    public long happenTime;
    public int operation;
    public int remindType;
    public String title;
    public String content;
    public int read;
    public int priority;
    public String repeat;
    /**
     * The no-arg constructor leaves open at 1 and looperType at 1 (EVERY_WORKING_DAY). The Parcel
     * constructor overwrites both with the values that were written.
     */
    public int open = 1;
    public int looperType = Looper.EVERY_WORKING_DAY.ordinal();

    public RemindInfo() {
    }

    public String getContent() {
        return content;
    }

    public long getHappenTime() {
        return happenTime;
    }

    public int getLooperType() {
        return looperType;
    }

    public int getOpen() {
        return open;
    }

    public int getOperation() {
        return operation;
    }

    public int getPriority() {
        return priority;
    }

    public String getPuid() {
        return puid;
    }

    public int getRead() {
        return read;
    }

    public long getRemindId() {
        return remindId;
    }

    public long getRemindTime() {
        return remindTime;
    }

    public int getRemindType() {
        return remindType;
    }

    public String getRepeat() {
        return repeat;
    }

    public String getTitle() {
        return title;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setHappenTime(long happenTime) {
        this.happenTime = happenTime;
    }

    public void setLooperType(int looperType) {
        this.looperType = looperType;
    }

    public void setOpen(int open) {
        this.open = open;
    }

    public void setOperation(int operation) {
        this.operation = operation;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public void setPuid(String puid) {
        this.puid = puid;
    }

    public void setRead(int read) {
        this.read = read;
    }

    public void setRemindId(long remindId) {
        this.remindId = remindId;
    }

    public void setRemindTime(long remindTime) {
        this.remindTime = remindTime;
    }

    public void setRemindType(int remindType) {
        this.remindType = remindType;
    }

    public void setRepeat(String repeat) {
        this.repeat = repeat;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public String toString() {
        // Shows only the id, both times as TimeUtils formats them, and repeat, leaving the other
        // fields out.
        return "remindId= " + remindId + "\n remindTime= " + TimeUtils.format(remindTime) + " \n happenTime= " + TimeUtils.format(happenTime) + "\nrepeat= " + repeat;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The Parcel constructor reads back by position only, so this order must match it field
        // for field.
        dest.writeLong(this.remindId);
        dest.writeString(this.puid);
        dest.writeLong(this.remindTime);
        dest.writeLong(this.happenTime);
        dest.writeInt(this.operation);
        dest.writeInt(this.remindType);
        dest.writeString(this.title);
        dest.writeString(this.content);
        dest.writeInt(this.read);
        dest.writeInt(this.priority);
        dest.writeString(this.repeat);
        dest.writeInt(this.open);
        dest.writeInt(this.looperType);
    }

    /**
     * Reading in the same order as writeToParcel means a round trip restores every field, defaults
     * included.
     */
    public RemindInfo(Parcel in) {
        this.remindId = in.readLong();
        this.puid = in.readString();
        this.remindTime = in.readLong();
        this.happenTime = in.readLong();
        this.operation = in.readInt();
        this.remindType = in.readInt();
        this.title = in.readString();
        this.content = in.readString();
        this.read = in.readInt();
        this.priority = in.readInt();
        this.repeat = in.readString();
        this.open = in.readInt();
        this.looperType = in.readInt();
    }

    /**
     * The framework uses this to rebuild reminders from a Parcel, and newArray only allocates an
     * array of nulls.
     */
    public static final Creator<RemindInfo> CREATOR = new Creator<RemindInfo>() {
        @Override
        public RemindInfo createFromParcel(Parcel source) {
            return new RemindInfo(source);
        }

        @Override
        public RemindInfo[] newArray(int size) {
            return new RemindInfo[size];
        }
    };
}
