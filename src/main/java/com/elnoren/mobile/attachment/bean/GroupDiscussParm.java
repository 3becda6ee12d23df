/*
 * Holds a group discussion's group id and bbs id and copies the two strings through a Parcel in
 * that order.
 */
package com.elnoren.mobile.attachment.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The group discussion a course chat belongs to: the group id and its bbs id.
 */
public class GroupDiscussParm implements Parcelable {
    private String groupId;
    private String groupbbsid;

    public GroupDiscussParm() {
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getGroupbbsid() {
        return groupbbsid;
    }

    public void setGroupbbsid(String groupbbsid) {
        this.groupbbsid = groupbbsid;
    }

    /**
     * Reads groupId, then groupbbsid. Both are strings, so swapping only one side would exchange
     * the two ids without any error.
     */
    protected GroupDiscussParm(Parcel in) {
        groupId = in.readString();
        groupbbsid = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(groupId);
        dest.writeString(groupbbsid);
    }

    public static final Creator<GroupDiscussParm> CREATOR = new Creator<GroupDiscussParm>() {
        @Override
        public GroupDiscussParm createFromParcel(Parcel in) {
            return new GroupDiscussParm(in);
        }

        @Override
        public GroupDiscussParm[] newArray(int size) {
            return new GroupDiscussParm[size];
        }
    };
}
