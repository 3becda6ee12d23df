/*
 * Holds a paging position within a reply thread and passes it between components as a Parcelable.
 * writeToParcel and the Parcel constructor handle the six fields in the same order, and CREATOR
 * links them for the framework.
 */
package com.elnoren.mobile.group;

import android.os.Parcel;
import android.os.Parcelable;

public class ReplyPosition implements Parcelable {
    public int allCount;
    public int record;
    public long root_id;
    public String lastValue;
    public String uuid;
    public int hasPreviousReply;

    /**
     * Fields start at Java defaults: counts are 0, root_id is 0L and the strings are null.
     */
    public ReplyPosition() {
    }

    /**
     * Reads in the order writeToParcel writes: two ints, a long, two strings, then an int.
     * Reordering either side misaligns every later value.
     */
    public ReplyPosition(Parcel in) {
        allCount = in.readInt();
        record = in.readInt();
        root_id = in.readLong();
        lastValue = in.readString();
        uuid = in.readString();
        hasPreviousReply = in.readInt();
    }

    public int getAllCount() {
        return allCount;
    }

    public int getHasPreviousReply() {
        return hasPreviousReply;
    }

    public String getLastValue() {
        return lastValue;
    }

    public int getRecord() {
        return record;
    }

    public long getRoot_id() {
        return root_id;
    }

    public String getUuid() {
        return uuid;
    }

    public void setAllCount(int allCount) {
        this.allCount = allCount;
    }

    public void setHasPreviousReply(int hasPreviousReply) {
        this.hasPreviousReply = hasPreviousReply;
    }

    public void setLastValue(String lastValue) {
        this.lastValue = lastValue;
    }

    public void setRecord(int record) {
        this.record = record;
    }

    public void setRoot_id(long root_id) {
        this.root_id = root_id;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null lastValue or uuid is written as a null string and read back as null.
        dest.writeInt(allCount);
        dest.writeInt(record);
        dest.writeLong(root_id);
        dest.writeString(lastValue);
        dest.writeString(uuid);
        dest.writeInt(hasPreviousReply);
    }

    /**
     * The framework finds this field by the name CREATOR and uses it to rebuild instances from a
     * Parcel.
     */
    public static final Creator<ReplyPosition> CREATOR = new Creator<ReplyPosition>() {
        @Override
        public ReplyPosition createFromParcel(Parcel in) {
            return new ReplyPosition(in);
        }

        @Override
        public ReplyPosition[] newArray(int size) {
            return new ReplyPosition[size];
        }
    };
}
