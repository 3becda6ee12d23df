/*
 * Carries a group's ids, name, logo list, share link, creator details, creation time, invite code,
 * ctype and introduce text between Android components as a Parcelable. writeToParcel emits twelve
 * values in declaration order and the Parcel constructor reads them back in that order, so both
 * must be edited together. The getters and setters expose the same public fields without copying.
 */
package com.elnoren.mobile.attachment.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class AttGroupInfo implements Parcelable {

    public String groupId;
    public String bbsId;
    public String groupName;
    /**
     * The setter and getter hand over this list reference as it is, so a caller that mutates the
     * list it passed in or got back also changes this object.
     */
    public List<String> groupLogo;
    public String shareUrl;
    public String creatorId;
    public String creatorLogo;
    public String creatorName;
    public long createTime;

    public String inviteCode;
    /**
     * Objects built with the no-argument constructor get 1 here. The Parcel constructor replaces
     * it with whatever int was written, so a parceled copy keeps the sender's value, not this
     * default.
     */
    public int ctype = 1;
    public String introduce;

    public AttGroupInfo() {
    }

    public String getBbsId() {
        return bbsId;
    }

    public long getCreateTime() {
        return createTime;
    }

    public String getCreatorId() {
        return creatorId;
    }

    public String getCreatorLogo() {
        return creatorLogo;
    }

    public String getCreatorName() {
        return creatorName;
    }

    public int getCtype() {
        return ctype;
    }

    public String getGroupId() {
        return groupId;
    }

    public List<String> getGroupLogo() {
        return groupLogo;
    }

    public String getGroupName() {
        return groupName;
    }

    public String getIntroduce() {
        return introduce;
    }

    public String getInviteCode() {
        return inviteCode;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public void setBbsId(String bbsId) {
        this.bbsId = bbsId;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setCreatorId(String creatorId) {
        this.creatorId = creatorId;
    }

    public void setCreatorLogo(String creatorLogo) {
        this.creatorLogo = creatorLogo;
    }

    public void setCreatorName(String creatorName) {
        this.creatorName = creatorName;
    }

    public void setCtype(int ctype) {
        this.ctype = ctype;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public void setGroupLogo(List<String> groupLogo) {
        this.groupLogo = groupLogo;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public void setIntroduce(String introduce) {
        this.introduce = introduce;
    }

    public void setInviteCode(String inviteCode) {
        this.inviteCode = inviteCode;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.groupId);
        dest.writeString(this.bbsId);
        dest.writeString(this.groupName);
        // writeStringList writes the element count and then each string; a null list is written as
        // a count of -1.
        dest.writeStringList(this.groupLogo);
        dest.writeString(this.shareUrl);
        dest.writeString(this.creatorId);
        dest.writeString(this.creatorLogo);
        dest.writeString(this.creatorName);
        dest.writeLong(this.createTime);
        dest.writeString(this.inviteCode);
        dest.writeInt(this.ctype);
        dest.writeString(this.introduce);
    }

    public AttGroupInfo(Parcel in) {
        this.groupId = in.readString();
        this.bbsId = in.readString();
        this.groupName = in.readString();
        // createStringArrayList rebuilds a list from the count and the strings, and returns null
        // for a count of -1. A null groupLogo therefore stays null, and a non-null result is a
        // fresh ArrayList, not the sender's list.
        this.groupLogo = in.createStringArrayList();
        this.shareUrl = in.readString();
        this.creatorId = in.readString();
        this.creatorLogo = in.readString();
        this.creatorName = in.readString();
        // createTime is read with readLong to match the writeLong, and it is stored as given, with
        // no unit conversion here.
        this.createTime = in.readLong();
        this.inviteCode = in.readString();
        this.ctype = in.readInt();
        this.introduce = in.readString();
    }

    public static final Parcelable.Creator<AttGroupInfo> CREATOR = new Parcelable.Creator<AttGroupInfo>() {
        @Override
        public AttGroupInfo createFromParcel(Parcel source) {
            return new AttGroupInfo(source);
        }

        @Override
        public AttGroupInfo[] newArray(int size) {
            return new AttGroupInfo[size];
        }
    };
}
