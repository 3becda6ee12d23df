/*
 * Carries a group's identity and creator data and copies it through a Parcel. writeToParcel and
 * the Parcel constructor share one field order: five strings, a long, an int, then the avatar
 * list. The two must change together.
 */
package com.elnoren.mobile.attachment.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * A group (circle) as carried by topic attachments: its ids, name, creator, department and avatars.
 */
public class AttGroup implements Parcelable {
    private String id;
    private String bbsId;
    private String name;
    private String creatorId;
    private String creatorName;
    /**
     * This class does not fix the unit of createTime; it copies the value unchanged.
     */
    private long createTime;
    private int deptId;
    /**
     * May be null; writeValue and readValue carry null through.
     */
    private List<String> avatars;

    public AttGroup() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getBbsId() {
        return bbsId;
    }

    public void setBbsId(String bbsId) {
        this.bbsId = bbsId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCreatorId() {
        return creatorId;
    }

    public void setCreatorId(String creatorId) {
        this.creatorId = creatorId;
    }

    public String getCreatorName() {
        return creatorName;
    }

    public void setCreatorName(String creatorName) {
        this.creatorName = creatorName;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public int getDeptId() {
        return deptId;
    }

    public void setDeptId(int deptId) {
        this.deptId = deptId;
    }

    public List<String> getAvatars() {
        return avatars;
    }

    public void setAvatars(List<String> avatars) {
        this.avatars = avatars;
    }

    protected AttGroup(Parcel in) {
        id = in.readString();
        bbsId = in.readString();
        name = in.readString();
        creatorId = in.readString();
        creatorName = in.readString();
        createTime = in.readLong();
        deptId = in.readInt();
        // writeValue tags the list and each string, so readValue rebuilds a new list of strings;
        // the cast is unchecked.
        avatars = (List<String>) in.readValue(getClass().getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(bbsId);
        dest.writeString(name);
        dest.writeString(creatorId);
        dest.writeString(creatorName);
        dest.writeLong(createTime);
        dest.writeInt(deptId);
        // Stays last to match the read order in the constructor.
        dest.writeValue(avatars);
    }

    public static final Creator<AttGroup> CREATOR = new Creator<AttGroup>() {
        @Override
        public AttGroup createFromParcel(Parcel in) {
            return new AttGroup(in);
        }

        @Override
        public AttGroup[] newArray(int size) {
            return new AttGroup[size];
        }
    };
}
