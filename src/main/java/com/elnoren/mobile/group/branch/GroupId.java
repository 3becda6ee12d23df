/*
 * Identifies a group or folder and moves it through a Parcel. writeToParcel sends bbsId, folderId,
 * id and isFolder in that order, and the Parcel constructor reads them back in the same order, so
 * both must change together.
 */
package com.elnoren.mobile.group.branch;

import android.os.Parcel;
import android.os.Parcelable;

public class GroupId implements Parcelable {

    private String bbsId;
    /**
     * folderId is a long and defaults to 0 when never set; bbsId has a setter but no getter.
     */
    private long folderId;
    private String id;
    /**
     * isFolder is an int flag rather than a boolean, so values other than 0 and 1 pass through
     * unchanged.
     */
    private int isFolder;

    public void setBbsId(String bbsId) {
        this.bbsId = bbsId;
    }

    public void setFolderId(long folderId) {
        this.folderId = folderId;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIsFolder(int isFolder) {
        this.isFolder = isFolder;
    }

    public String getId() {
        return id;
    }

    public long getFolderId() {
        return folderId;
    }

    public int getIsFolder() {
        return isFolder;
    }

    public GroupId() {
    }

    protected GroupId(Parcel in) {
        bbsId = in.readString();
        folderId = in.readLong();
        id = in.readString();
        isFolder = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(bbsId);
        dest.writeLong(folderId);
        dest.writeString(id);
        dest.writeInt(isFolder);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<GroupId> CREATOR = new Creator<GroupId>() {
        @Override
        public GroupId createFromParcel(Parcel in) {
            return new GroupId(in);
        }

        @Override
        public GroupId[] newArray(int size) {
            return new GroupId[size];
        }
    };
}
