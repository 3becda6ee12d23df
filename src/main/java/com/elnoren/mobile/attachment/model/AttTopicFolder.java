/*
 * Carries a group's topic folder as a Parcelable: writeToParcel writes the three strings and then
 * the AttGroup, and CREATOR passes the Parcel to the protected constructor, which reads them back
 * in that order.
 */
package com.elnoren.mobile.attachment.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.mobile.attachment.bean.AttGroup;

/**
 * A topic folder of a group shared as an attachment: its id, name, circle and group.
 */
public class AttTopicFolder implements Parcelable {
    private String folder_uuid;
    private String name;
    private String circleId;
    private AttGroup groupInfo;

    public AttTopicFolder() {
    }

    public String getFolder_uuid() {
        return folder_uuid;
    }

    public void setFolder_uuid(String folder_uuid) {
        this.folder_uuid = folder_uuid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCircleId() {
        return circleId;
    }

    public void setCircleId(String circleId) {
        this.circleId = circleId;
    }

    public AttGroup getGroupInfo() {
        return groupInfo;
    }

    public void setGroupInfo(AttGroup groupInfo) {
        this.groupInfo = groupInfo;
    }

    /**
     * The read order folder_uuid, name, circleId, groupInfo must mirror writeToParcel; since the
     * first three are all strings, swapping two of them in one method would silently exchange
     * their values rather than fail.
     */
    protected AttTopicFolder(Parcel in) {
        folder_uuid = in.readString();
        name = in.readString();
        circleId = in.readString();
        groupInfo = (AttGroup) in.readValue(getClass().getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(folder_uuid);
        dest.writeString(name);
        dest.writeString(circleId);
        // writeValue requires AttGroup to be a type the Parcel can flatten; the matching readValue
        // uses this class's loader to find it.
        dest.writeValue(groupInfo);
    }

    public static final Creator<AttTopicFolder> CREATOR = new Creator<AttTopicFolder>() {
        @Override
        public AttTopicFolder createFromParcel(Parcel in) {
            return new AttTopicFolder(in);
        }

        @Override
        public AttTopicFolder[] newArray(int size) {
            return new AttTopicFolder[size];
        }
    };
}
