/*
 * Holds a chat group's id, name, invite code and picture list and passes them between components
 * as a Parcelable. Equality and hashing use groupId alone. Two instances with the same id but
 * different names or pictures therefore count as one entry in a HashSet and match each other in
 * list lookups.
 */
package com.elnoren.mobile.attachment.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class AttChatGroup implements Parcelable {

    public String groupId;
    public ArrayList<String> listPic;
    public String groupName;
    public String inviteCode;

    public AttChatGroup() {
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public ArrayList<String> getListPic() {
        return listPic;
    }

    public void setListPic(ArrayList<String> listPic) {
        this.listPic = listPic;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getInviteCode() {
        return inviteCode;
    }

    public void setInviteCode(String inviteCode) {
        this.inviteCode = inviteCode;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // Compares exact classes, so an instance of a subclass is never equal to an AttChatGroup.
        if (obj != null && AttChatGroup.class == obj.getClass()) {
            // groupId must be set on this object before it is compared, or the call throws
            // NullPointerException.
            return groupId.equals(((AttChatGroup) obj).groupId);
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Uses the same single field as equals so equal groups hash alike. groupId must be
        // non-null here too.
        return groupId.hashCode();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.groupId);
        // The list is written as a count followed by its entries. createStringArrayList rebuilds a
        // new ArrayList, and a null list comes back as null.
        dest.writeStringList(this.listPic);
        dest.writeString(this.groupName);
        dest.writeString(this.inviteCode);
    }

    public AttChatGroup(Parcel in) {
        this.groupId = in.readString();
        this.listPic = in.createStringArrayList();
        this.groupName = in.readString();
        this.inviteCode = in.readString();
    }

    public static final Creator<AttChatGroup> CREATOR = new Creator<AttChatGroup>() {
        @Override
        public AttChatGroup createFromParcel(Parcel source) {
            return new AttChatGroup(source);
        }

        @Override
        public AttChatGroup[] newArray(int size) {
            return new AttChatGroup[size];
        }
    };
}
