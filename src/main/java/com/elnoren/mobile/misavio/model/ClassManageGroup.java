/*
 * A group inside a class, passed between screens as a Parcelable. writeToParcel and the Parcel
 * constructor must handle the four fields in the same order (id, name, count, type), and CREATOR
 * rebuilds instances through that constructor. The no-argument constructor leaves groupId at 0,
 * which the class comment marks as the ungrouped group.
 */
package com.elnoren.mobile.misavio.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 班级内的分组；groupId 为 0 的是"未分组"
 */
public class ClassManageGroup implements Parcelable {
    private long groupId;
    private String groupName;
    private int groupStudentCount;
    private int type;

    public ClassManageGroup() {
    }

    public long getGroupId() {
        return groupId;
    }

    public void setGroupId(long groupId) {
        this.groupId = groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public int getGroupStudentCount() {
        return groupStudentCount;
    }

    public void setGroupStudentCount(int groupStudentCount) {
        this.groupStudentCount = groupStudentCount;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(groupId);
        dest.writeString(groupName);
        dest.writeInt(groupStudentCount);
        dest.writeInt(type);
    }

    /**
     * Reads in exactly the order writeToParcel writes. Adding a field means changing both methods
     * at the same position, or later values are read from the wrong place.
     */
    protected ClassManageGroup(Parcel in) {
        groupId = in.readLong();
        groupName = in.readString();
        groupStudentCount = in.readInt();
        type = in.readInt();
    }

    public static final Creator<ClassManageGroup> CREATOR = new Creator<ClassManageGroup>() {
        @Override
        public ClassManageGroup createFromParcel(Parcel source) {
            return new ClassManageGroup(source);
        }

        @Override
        public ClassManageGroup[] newArray(int size) {
            return new ClassManageGroup[size];
        }
    };
}
