package com.elnoren.mobile.group;

import android.os.Parcel;
import android.os.Parcelable;

public class GroupMember implements Parcelable {

    private int manager;
    private int memberType;
    private String name;
    private String nick;
    private String pic;
    private String puid;
    private String uid;
    private String topicCount;

    public int getManager() {
        return manager;
    }

    public void setManager(int manager) {
        this.manager = manager;
    }

    public int getMemberType() {
        return memberType;
    }

    public void setMemberType(int memberType) {
        this.memberType = memberType;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNick() {
        return nick;
    }

    public String getPic() {
        return pic;
    }

    public String getPuid() {
        return puid;
    }

    public String getUid() {
        return uid;
    }

    public void setTopicCount(String topicCount) {
        this.topicCount = topicCount;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public GroupMember() {
    }

    protected GroupMember(Parcel in) {
        manager = in.readInt();
        memberType = in.readInt();
        name = in.readString();
        nick = in.readString();
        pic = in.readString();
        puid = in.readString();
        uid = in.readString();
        topicCount = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(manager);
        dest.writeInt(memberType);
        dest.writeString(name);
        dest.writeString(nick);
        dest.writeString(pic);
        dest.writeString(puid);
        dest.writeString(uid);
        dest.writeString(topicCount);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<GroupMember> CREATOR = new Creator<GroupMember>() {
        @Override
        public GroupMember createFromParcel(Parcel in) {
            return new GroupMember(in);
        }

        @Override
        public GroupMember[] newArray(int size) {
            return new GroupMember[size];
        }
    };
}
