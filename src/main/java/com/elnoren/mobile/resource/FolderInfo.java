package com.elnoren.mobile.resource;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A folder of the user's collection (resource cataid of folders); shareType 0 private, 1 shared with
 * friends, 2 public. cfid -1 is the root.
 */
public class FolderInfo implements Parcelable {
    public long cfid = -1;
    public long pid;
    public String folderName;
    public String uid;
    public String unitId;
    public String cpi;
    public String isOpen;
    public String logopath;
    public String resurl;
    public int folderType;
    public int shareType;
    public int subsCount;
    public int hasSubItem;
    public int useClientTool;

    public long getCfid() {
        return cfid;
    }

    public void setCfid(long cfid) {
        this.cfid = cfid;
    }

    public long getPid() {
        return pid;
    }

    public void setPid(long pid) {
        this.pid = pid;
    }

    public String getFolderName() {
        return folderName;
    }

    public void setFolderName(String folderName) {
        this.folderName = folderName;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getUnitId() {
        return unitId;
    }

    public void setUnitId(String unitId) {
        this.unitId = unitId;
    }

    public String getCpi() {
        return cpi;
    }

    public void setCpi(String cpi) {
        this.cpi = cpi;
    }

    public String getIsOpen() {
        return isOpen;
    }

    public void setIsOpen(String isOpen) {
        this.isOpen = isOpen;
    }

    public String getLogopath() {
        return logopath;
    }

    public void setLogopath(String logopath) {
        this.logopath = logopath;
    }

    public String getResurl() {
        return resurl;
    }

    public void setResurl(String resurl) {
        this.resurl = resurl;
    }

    public int getFolderType() {
        return folderType;
    }

    public void setFolderType(int folderType) {
        this.folderType = folderType;
    }

    public int getShareType() {
        return shareType;
    }

    public void setShareType(int shareType) {
        this.shareType = shareType;
    }

    public int getSubsCount() {
        return subsCount;
    }

    public void setSubsCount(int subsCount) {
        this.subsCount = subsCount;
    }

    public int getHasSubItem() {
        return hasSubItem;
    }

    public void setHasSubItem(int hasSubItem) {
        this.hasSubItem = hasSubItem;
    }

    public int getUseClientTool() {
        return useClientTool;
    }

    public void setUseClientTool(int useClientTool) {
        this.useClientTool = useClientTool;
    }

    public FolderInfo() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.cfid);
        dest.writeLong(this.pid);
        dest.writeString(this.folderName);
        dest.writeString(this.uid);
        dest.writeString(this.unitId);
        dest.writeString(this.cpi);
        dest.writeString(this.isOpen);
        dest.writeString(this.logopath);
        dest.writeString(this.resurl);
        dest.writeInt(this.folderType);
        dest.writeInt(this.shareType);
        dest.writeInt(this.subsCount);
        dest.writeInt(this.hasSubItem);
        dest.writeInt(this.useClientTool);
    }

    protected FolderInfo(Parcel in) {
        this.cfid = in.readLong();
        this.pid = in.readLong();
        this.folderName = in.readString();
        this.uid = in.readString();
        this.unitId = in.readString();
        this.cpi = in.readString();
        this.isOpen = in.readString();
        this.logopath = in.readString();
        this.resurl = in.readString();
        this.folderType = in.readInt();
        this.shareType = in.readInt();
        this.subsCount = in.readInt();
        this.hasSubItem = in.readInt();
        this.useClientTool = in.readInt();
    }

    public static final Creator<FolderInfo> CREATOR = new Creator<FolderInfo>() {
        @Override
        public FolderInfo createFromParcel(Parcel source) {
            return new FolderInfo(source);
        }

        @Override
        public FolderInfo[] newArray(int size) {
            return new FolderInfo[size];
        }
    };
}
