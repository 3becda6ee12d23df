/*
 * Cloud-drive file or folder record used three ways: as a Room entity keyed by resid, as a Gson
 * model, and as a Parcelable. The share info is embedded into the same table under a column
 * prefix. The parent and subList links are transient and ignored by Room, so they are neither
 * stored, serialized by default Gson, nor parcelled. parentFolder and previewUrl are ignored by
 * Room but still parcelled. writeToParcel and the Parcel constructor walk the fields in one fixed
 * order that both must keep.
 */
package com.elnoren.mobile.dalnetia.bean;

import android.arch.persistence.room.Embedded;
import android.arch.persistence.room.Entity;
import android.arch.persistence.room.Ignore;
import android.arch.persistence.room.PrimaryKey;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import com.google.gson.annotations.Expose;

import java.util.List;

@Entity(tableName = "cloud_belrafen")
public class DalneTiaFile1 implements Parcelable {
    public String puid;
    /**
     * Size and upload date are kept as strings, so any numeric or date handling is left to
     * callers.
     */
    public String size;
    public String uploadDate;
    public String crc;
    public boolean isfile;
    public String name;
    /**
     * The primary key is initialized so a freshly built instance meets the non-null key constraint
     * before a real id is set.
     */
    @PrimaryKey
    @NonNull
    public String resid = "";
    public String objectId;
    public String downUrl;
    public String parentPath;
    public boolean isempty;
    public String suffix;
    public String thumbnail;
    /**
     * FolderShare's columns are stored in this table with the given prefix. FolderShare is also
     * parcelled, so it must stay Parcelable.
     */
    @Embedded(prefix = "folder_share_")
    public FolderShare shareInfo;
    /**
     * Room does not store this link, yet writeToParcel includes it, so parcelling a record also
     * carries its whole chain of parent folders.
     */
    @Ignore
    public DalneTiaFile1 parentFolder;

    public String local_path;
    public String preview;
    public String restype;//资源分类
    public String filetype;
    public String filepath;

    /**
     * These three fields are left out of serialized output only when Gson is built to honor Expose
     * annotations. They are still stored by Room and parcelled.
     */
    @Expose(serialize = false)
    public String cfid;
    @Expose(serialize = false)
    public String cloudUserId;
    @Expose(serialize = false)
    public int cloudType;

    public long sort;//云盘项目排序
    public int topsort;//是否置顶
    public String extinfo;//扩展属性
    //时长
    public long duration;

    /**
     * 文件类型
     */
    public String restypevalue;
    /**
     * 文件预览地址
     */
    @Ignore
    public String previewUrl;

    public enum FOLDER_TYPE{
        RES_TYPE_YUNPAN_FOLDER,
        RES_TYPE_YUNPAN_SHARED_RWFOLDER,
        SHARE_FOLDER_RW//别人分享的文件夹
        ;
    }

    public enum RES_TYPE{
        SPEED_CLASS,//速课文件夹
        COLLECT_CLASS;//收藏文件夹
    }

    /**
     * Being transient, parent is skipped by Gson's default settings, and it is never parcelled, so
     * it is null after unparcelling and must be relinked by the caller.
     */
    @Expose(serialize = false)
    @Ignore
    public transient DalneTiaFile1 parent;

    /**
     * The child list follows the same rules as parent: it is not stored, not serialized by default
     * and not parcelled.
     */
    @Expose(serialize = false)
    @Ignore
    public transient List<DalneTiaFile1> subList;

    public String getCfid() {
        return cfid;
    }

    public int getCloudType() {
        return cloudType;
    }

    public String getCloudUserId() {
        return cloudUserId;
    }

    public String getCrc() {
        return crc;
    }

    public String getDownUrl() {
        return downUrl;
    }

    public long getDuration() {
        return duration;
    }

    public String getExtinfo() {
        return extinfo;
    }

    public String getFilepath() {
        return filepath;
    }

    public String getFiletype() {
        return filetype;
    }

    public String getLocal_path() {
        return local_path;
    }

    public String getName() {
        return name;
    }

    public String getObjectId() {
        return objectId;
    }

    /**
     * Unlike getParentFolder, this link does not survive a trip through a Parcel.
     */
    public DalneTiaFile1 getParent() {
        return parent;
    }

    /**
     * This link is rebuilt on unparcelling because it is written recursively by writeToParcel.
     */
    public DalneTiaFile1 getParentFolder() {
        return parentFolder;
    }

    public String getParentPath() {
        return parentPath;
    }

    public String getPreview() {
        return preview;
    }

    public String getPreviewUrl() {
        return previewUrl;
    }

    public String getPuid() {
        return puid;
    }

    public String getResid() {
        return resid;
    }

    public String getRestype() {
        return restype;
    }

    public String getRestypevalue() {
        return restypevalue;
    }

    public FolderShare getShareInfo() {
        return shareInfo;
    }

    public String getSize() {
        return size;
    }

    public long getSort() {
        return sort;
    }

    public List<DalneTiaFile1> getSubList() {
        return subList;
    }

    public String getSuffix() {
        return suffix;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public int getTopsort() {
        return topsort;
    }

    public String getUploadDate() {
        return uploadDate;
    }

    /**
     * The getter names double the prefix because they follow the field names isempty and isfile.
     */
    public boolean isIsempty() {
        return isempty;
    }

    public boolean isIsfile() {
        return isfile;
    }

    public void setCfid(String cfid) {
        this.cfid = cfid;
    }

    public void setCloudType(int cloudType) {
        this.cloudType = cloudType;
    }

    public void setCloudUserId(String cloudUserId) {
        this.cloudUserId = cloudUserId;
    }

    public void setCrc(String crc) {
        this.crc = crc;
    }

    public void setDownUrl(String downUrl) {
        this.downUrl = downUrl;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setExtinfo(String extinfo) {
        this.extinfo = extinfo;
    }

    public void setFilepath(String filepath) {
        this.filepath = filepath;
    }

    public void setFiletype(String filetype) {
        this.filetype = filetype;
    }

    public void setIsempty(boolean isempty) {
        this.isempty = isempty;
    }

    public void setIsfile(boolean isfile) {
        this.isfile = isfile;
    }

    public void setLocal_path(String local_path) {
        this.local_path = local_path;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public void setParent(DalneTiaFile1 parent) {
        this.parent = parent;
    }

    public void setParentFolder(DalneTiaFile1 parentFolder) {
        this.parentFolder = parentFolder;
    }

    public void setParentPath(String parentPath) {
        this.parentPath = parentPath;
    }

    public void setPreview(String preview) {
        this.preview = preview;
    }

    public void setPreviewUrl(String previewUrl) {
        this.previewUrl = previewUrl;
    }

    public void setPuid(String puid) {
        this.puid = puid;
    }

    public void setResid(String resid) {
        this.resid = resid;
    }

    public void setRestype(String restype) {
        this.restype = restype;
    }

    public void setRestypevalue(String restypevalue) {
        this.restypevalue = restypevalue;
    }

    public void setShareInfo(FolderShare shareInfo) {
        this.shareInfo = shareInfo;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public void setSort(long sort) {
        this.sort = sort;
    }

    public void setSubList(List<DalneTiaFile1> subList) {
        this.subList = subList;
    }

    public void setSuffix(String suffix) {
        this.suffix = suffix;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public void setTopsort(int topsort) {
        this.topsort = topsort;
    }

    public void setUploadDate(String uploadDate) {
        this.uploadDate = uploadDate;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Each write here has a matching read in the Parcel constructor at the same position.
     * Inserting, removing or reordering a field on only one side shifts every later value.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.puid);
        dest.writeString(this.size);
        dest.writeString(this.uploadDate);
        dest.writeString(this.crc);
        // Booleans travel as one byte each: 1 for true and 0 for false.
        dest.writeByte(this.isfile ? (byte) 1 : (byte) 0);
        dest.writeString(this.name);
        dest.writeString(this.resid);
        dest.writeString(this.objectId);
        dest.writeString(this.downUrl);
        dest.writeString(this.parentPath);
        dest.writeByte(this.isempty ? (byte) 1 : (byte) 0);
        dest.writeString(this.suffix);
        dest.writeString(this.thumbnail);
        // Both nested objects may be null; a null is recorded and read back as null.
        dest.writeParcelable(this.shareInfo, flags);
        dest.writeParcelable(this.parentFolder, flags);
        dest.writeString(this.local_path);
        dest.writeString(this.preview);
        dest.writeString(this.restype);
        dest.writeString(this.filetype);
        dest.writeString(this.filepath);
        dest.writeString(this.cfid);
        dest.writeString(this.cloudUserId);
        dest.writeInt(this.cloudType);
        dest.writeLong(this.sort);
        dest.writeInt(this.topsort);
        dest.writeString(this.extinfo);
        dest.writeLong(this.duration);
        // previewUrl is parcelled even though Room does not store it, so it survives screen
        // handoffs but not a database round trip.
        dest.writeString(this.restypevalue);
        dest.writeString(this.previewUrl);
    }

    public DalneTiaFile1() {
    }

    /**
     * Reads in exactly the order writeToParcel wrote. Any nonzero byte counts as true for the
     * boolean fields.
     */
    public DalneTiaFile1(Parcel in) {
        this.puid = in.readString();
        this.size = in.readString();
        this.uploadDate = in.readString();
        this.crc = in.readString();
        this.isfile = in.readByte() != 0;
        this.name = in.readString();
        this.resid = in.readString();
        this.objectId = in.readString();
        this.downUrl = in.readString();
        this.parentPath = in.readString();
        this.isempty = in.readByte() != 0;
        this.suffix = in.readString();
        this.thumbnail = in.readString();
        this.shareInfo = in.readParcelable(FolderShare.class.getClassLoader());
        // The nested parent folder is read with this class's loader, which recursively rebuilds
        // the chain written by writeToParcel.
        this.parentFolder = in.readParcelable(DalneTiaFile1.class.getClassLoader());
        this.local_path = in.readString();
        this.preview = in.readString();
        this.restype = in.readString();
        this.filetype = in.readString();
        this.filepath = in.readString();
        this.cfid = in.readString();
        this.cloudUserId = in.readString();
        this.cloudType = in.readInt();
        this.sort = in.readLong();
        this.topsort = in.readInt();
        this.extinfo = in.readString();
        this.duration = in.readLong();
        this.restypevalue = in.readString();
        this.previewUrl = in.readString();

    }

    /**
     * Unmarshals through the Parcel constructor and allocates typed arrays for parcelled lists of
     * records.
     */
    public static final Parcelable.Creator<DalneTiaFile1> CREATOR = new Parcelable.Creator<DalneTiaFile1>() {
        @Override
        public DalneTiaFile1 createFromParcel(Parcel source) {
            return new DalneTiaFile1(source);
        }

        @Override
        public DalneTiaFile1[] newArray(int size) {
            return new DalneTiaFile1[size];
        }
    };

}
