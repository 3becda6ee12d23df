/*
 * Parcelable holder for a folder's id, name, type, parent id and share type, plus a nested
 * AttGroup. The Parcel constructor reads the values in the same order and widths that
 * writeToParcel writes them, and CREATOR lets the framework use that constructor.
 */
package com.elnoren.mobile.attachment.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.mobile.attachment.bean.AttGroup;

public class AttDataFolder implements Parcelable {
    public int folderId;//文件夹id
    public String folderName;//文件夹名
    public int folderType;//文件夹标示类型
    /**
     * Unlike the int folderId, this is a long, so it is written and read with writeLong and
     * readLong. Using the int calls for it would misalign the shareType and groupInfo reads that
     * follow.
     */
    public long parentFid;//父级文件夹id
    public int shareType;//文件夹权限
    public AttGroup groupInfo;

    public AttDataFolder() {
    }

    public int getFolderId() {
        return folderId;
    }

    public String getFolderName() {
        return folderName;
    }

    public int getFolderType() {
        return folderType;
    }

    public AttGroup getGroupInfo() {
        return groupInfo;
    }

    public long getParentFid() {
        return parentFid;
    }

    public int getShareType() {
        return shareType;
    }

    public void setFolderId(int folderId) {
        this.folderId = folderId;
    }

    public void setFolderName(String folderName) {
        this.folderName = folderName;
    }

    public void setFolderType(int folderType) {
        this.folderType = folderType;
    }

    public void setGroupInfo(AttGroup groupInfo) {
        this.groupInfo = groupInfo;
    }

    public void setParentFid(long parentFid) {
        this.parentFid = parentFid;
    }

    public void setShareType(int shareType) {
        this.shareType = shareType;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.folderId);
        dest.writeString(this.folderName);
        dest.writeInt(this.folderType);
        dest.writeLong(this.parentFid);
        dest.writeInt(this.shareType);
        // The nested group is written last. writeParcelable stores its class name first and writes
        // a null marker when groupInfo is null, which reads back as null.
        dest.writeParcelable(this.groupInfo, flags);
    }

    public AttDataFolder(Parcel in) {
        this.folderId = in.readInt();
        this.folderName = in.readString();
        this.folderType = in.readInt();
        this.parentFid = in.readLong();
        this.shareType = in.readInt();
        // AttGroup's class loader is passed so the class name stored for the nested object can be
        // resolved.
        this.groupInfo = in.readParcelable(AttGroup.class.getClassLoader());
    }

    public static final Parcelable.Creator<AttDataFolder> CREATOR = new Parcelable.Creator<AttDataFolder>() {
        @Override
        public AttDataFolder createFromParcel(Parcel source) {
            return new AttDataFolder(source);
        }

        @Override
        public AttDataFolder[] newArray(int size) {
            return new AttDataFolder[size];
        }
    };
}
