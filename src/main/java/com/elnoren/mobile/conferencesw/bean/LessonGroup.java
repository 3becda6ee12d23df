/*
 * Holds one discussion group's name, member count and id, and carries it across Android Parcels.
 * writeToParcel writes the three fields in a fixed order, and the Parcel constructor, reached
 * through CREATOR, reads them back in that same order.
 */
package com.elnoren.mobile.conferencesw.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 课堂活动 - 分组讨论的分组信息
 */
public class LessonGroup implements Parcelable {
    //组名
    public String groupName;
    //组内人数
    public int stuNum;
    //组Id
    public long groupId;

    /**
     * Reads a string, an int and a long in exactly the order writeToParcel writes them; changing
     * the order on one side only would shift every later field.
     */
    public LessonGroup(Parcel in) {
        groupName = in.readString();
        stuNum = in.readInt();
        groupId = in.readLong();
    }

    public long getGroupId() {
        return groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public int getStuNum() {
        return stuNum;
    }

    public void setGroupId(long groupId) {
        this.groupId = groupId;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public void setStuNum(int stuNum) {
        this.stuNum = stuNum;
    }

    @Override
    public String toString() {
        return "LessonGroup{" +
                "groupName='" + groupName + '\'' +
                ", stuNum=" + stuNum +
                ", groupId='" + groupId + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(groupName);
        dest.writeInt(stuNum);
        dest.writeLong(groupId);
    }

    /**
     * Required by Parcelable; LessonGroupData calls it through createTypedArrayList to rebuild
     * each group in its list.
     */
    public static final Creator<LessonGroup> CREATOR = new Creator<LessonGroup>() {
        @Override
        public LessonGroup createFromParcel(Parcel in) {
            return new LessonGroup(in);
        }

        @Override
        public LessonGroup[] newArray(int size) {
            return new LessonGroup[size];
        }
    };
}
