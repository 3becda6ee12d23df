/*
 * Carries one student's membership in a discussion group: user ids, the group's name and id, the
 * group size and a leader flag. It round-trips through a Parcel by writing eight fields in a fixed
 * order and reading them back in the same order in the Parcel constructor. CREATOR calls that
 * constructor, for instance when LessonGroupData rebuilds its member list.
 */
package com.elnoren.mobile.conferencesw.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 课堂活动 - 分组讨论的小组成员信息
 */
public class LessonGroupMember implements Parcelable {
    //用户Id
    public String uid;
    // 用户所在小组名
    public String taskGroupName;
    public String userAttendId;
    // 小组内人数
    public int stuNum;
    //是否为组长
    public int isLeader;
    // 所在组ID
    public long groupId;
    // 姓名或昵称
    public String name;
    // 用户名
    public String userName;

    /**
     * Reads five strings, two ints and a long in the exact order writeToParcel writes them.
     * Several neighbouring fields share a type, so a mismatch such as swapping name and userName
     * would not fail but would silently exchange their values.
     */
    public LessonGroupMember(Parcel in) {
        uid = in.readString();
        taskGroupName = in.readString();
        userAttendId = in.readString();
        stuNum = in.readInt();
        isLeader = in.readInt();
        groupId = in.readLong();
        name = in.readString();
        userName = in.readString();
    }

    public long getGroupId() {
        return groupId;
    }

    public int getIsLeader() {
        return isLeader;
    }

    public String getName() {
        return name;
    }

    public int getStuNum() {
        return stuNum;
    }

    public String getTaskGroupName() {
        return taskGroupName;
    }

    public String getUid() {
        return uid;
    }

    public String getUserAttendId() {
        return userAttendId;
    }

    public String getUserName() {
        return userName;
    }

    public void setGroupId(long groupId) {
        this.groupId = groupId;
    }

    public void setIsLeader(int isLeader) {
        this.isLeader = isLeader;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setStuNum(int stuNum) {
        this.stuNum = stuNum;
    }

    public void setTaskGroupName(String taskGroupName) {
        this.taskGroupName = taskGroupName;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setUserAttendId(String userAttendId) {
        this.userAttendId = userAttendId;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    @Override
    public String toString() {
        return "LessonGroupMember{" +
                "uid='" + uid + '\'' +
                ", taskGroupName='" + taskGroupName + '\'' +
                ", userAttendId='" + userAttendId + '\'' +
                ", stuNum=" + stuNum +
                ", isLeader=" + isLeader +
                ", groupId='" + groupId + '\'' +
                ", name='" + name + '\'' +
                ", userName='" + userName + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * This order is the format the Parcel constructor reads: uid, taskGroupName, userAttendId,
     * stuNum, isLeader, groupId, name, userName. Any new field must go in at the same position on
     * both sides.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(uid);
        dest.writeString(taskGroupName);
        dest.writeString(userAttendId);
        dest.writeInt(stuNum);
        dest.writeInt(isLeader);
        dest.writeLong(groupId);
        dest.writeString(name);
        dest.writeString(userName);
    }

    /**
     * LessonGroupData uses this through Parcel.createTypedArrayList to rebuild the member list,
     * with one constructor call per element.
     */
    public static final Creator<LessonGroupMember> CREATOR = new Creator<LessonGroupMember>() {
        @Override
        public LessonGroupMember createFromParcel(Parcel in) {
            return new LessonGroupMember(in);
        }

        @Override
        public LessonGroupMember[] newArray(int size) {
            return new LessonGroupMember[size];
        }
    };
}
