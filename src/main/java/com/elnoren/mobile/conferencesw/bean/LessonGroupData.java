/*
 * Bundles the members, groups and token entries of a group discussion into one Parcelable. Each
 * list is written with writeTypedList and read back with createTypedArrayList using its element
 * type's CREATOR. The lists must therefore be written and read in the same order: members, then
 * groups, then tokens.
 */
package com.elnoren.mobile.conferencesw.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * 课堂活动 - 分组讨论的整体信息
 */
public class LessonGroupData implements Parcelable {
    //小组讨论的小组成员
    public ArrayList<LessonGroupMember> groupMembers;
    //小组
    public ArrayList<LessonGroup> groups;
    //token信息
    public ArrayList<TokenInfo> tokenInfos;

    /**
     * Leaves all three lists null; writeTypedList stores a null list as a length of -1, and
     * createTypedArrayList returns null for it, not an empty list.
     */
    public LessonGroupData() {
    }

    public ArrayList<LessonGroupMember> getGroupMembers() {
        return groupMembers;
    }

    public ArrayList<LessonGroup> getGroups() {
        return groups;
    }

    public ArrayList<TokenInfo> getTokenInfos() {
        return tokenInfos;
    }

    public void setGroupMembers(ArrayList<LessonGroupMember> groupMembers) {
        this.groupMembers = groupMembers;
    }

    public void setGroups(ArrayList<LessonGroup> groups) {
        this.groups = groups;
    }

    public void setTokenInfos(ArrayList<TokenInfo> tokenInfos) {
        this.tokenInfos = tokenInfos;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(groupMembers);
        dest.writeTypedList(groups);
        dest.writeTypedList(tokenInfos);
    }

    /**
     * Each createTypedArrayList call consumes one length-prefixed list, so swapping two of these
     * lines would feed member data into the group creator.
     */
    public LessonGroupData(Parcel in) {
        groupMembers = in.createTypedArrayList(LessonGroupMember.CREATOR);
        groups = in.createTypedArrayList(LessonGroup.CREATOR);
        tokenInfos = in.createTypedArrayList(TokenInfo.CREATOR);
    }

    public static final Creator<LessonGroupData> CREATOR = new Creator<LessonGroupData>() {
        @Override
        public LessonGroupData createFromParcel(Parcel in) {
            return new LessonGroupData(in);
        }

        @Override
        public LessonGroupData[] newArray(int size) {
            return new LessonGroupData[size];
        }
    };
}
