/*
 * Holds fifteen nullable values, strings plus Integer and Boolean wrappers, and passes them
 * between Android components as a Parcelable; shareInfo also carries a Gson adapter annotation.
 * The Parcel format does not follow field declaration order: writeToParcel and the Parcel
 * constructor share their own fixed sequence of fifteen values. Nullable Integer and Boolean
 * fields are encoded with a leading byte so that null survives the round trip, which a plain
 * writeInt or a boolean could not express.
 */
package com.elnoren.mobile.attachment.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.JsonAdapter;
import json.adapter.StringAdapter;

public class AttDalneTiaFolder implements Parcelable {
    public String resid;
    public String name;
    public String parentPath;
    public String filetype;
    public String cfid;
    public Integer sort;
    public Boolean isempty;
    public Boolean isfile;
    public String restype;
    public String size;
    public String suffix;
    public String uploadDate;
    public Integer topsort;
    public String puid;
    /**
     * Gson reads and writes this field through StringAdapter instead of its default String
     * handling. The Parcel path ignores the annotation and writes the field as a plain string.
     */
    @JsonAdapter(StringAdapter.class)
    public String shareInfo;

    public String getCfid() {
        return cfid;
    }

    public void setCfid(String cfid) {
        this.cfid = cfid;
    }

    public String getFiletype() {
        return filetype;
    }

    public void setFiletype(String filetype) {
        this.filetype = filetype;
    }

    public Boolean getIsempty() {
        return isempty;
    }

    public void setIsempty(Boolean isempty) {
        this.isempty = isempty;
    }

    public Boolean getIsfile() {
        return isfile;
    }

    public void setIsfile(Boolean isfile) {
        this.isfile = isfile;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getParentPath() {
        return parentPath;
    }

    public void setParentPath(String parentPath) {
        this.parentPath = parentPath;
    }

    public String getPuid() {
        return puid;
    }

    public void setPuid(String puid) {
        this.puid = puid;
    }

    public String getResid() {
        return resid;
    }

    public void setResid(String resid) {
        this.resid = resid;
    }

    public String getRestype() {
        return restype;
    }

    public void setRestype(String restype) {
        this.restype = restype;
    }

    public String getShareInfo() {
        return shareInfo;
    }

    public void setShareInfo(String shareInfo) {
        this.shareInfo = shareInfo;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public Integer getSort() {
        return sort;
    }

    public void setSort(Integer sort) {
        this.sort = sort;
    }

    public String getSuffix() {
        return suffix;
    }

    public void setSuffix(String suffix) {
        this.suffix = suffix;
    }

    public Integer getTopsort() {
        return topsort;
    }

    public void setTopsort(Integer topsort) {
        this.topsort = topsort;
    }

    public String getUploadDate() {
        return uploadDate;
    }

    public void setUploadDate(String uploadDate) {
        this.uploadDate = uploadDate;
    }

    /**
     * Every field starts null, including the Integer and Boolean wrappers. Getters such as getSort
     * or getIsfile can therefore return null, and unboxing them without a check would throw.
     */
    public AttDalneTiaFolder() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.filetype);
        dest.writeString(this.shareInfo);
        dest.writeString(this.parentPath);
        // Presence byte for a nullable Integer: 0 means null and nothing follows, and 1 means an
        // int follows. Example: sort = 5 writes 1 then 5, while sort = null writes only 0.
        if (this.sort == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(this.sort);
        }
        dest.writeString(this.suffix);
        // Tri-state encoding of a nullable Boolean in one byte: null becomes 0, true becomes 1 and
        // false becomes 2.
        dest.writeByte(this.isempty == null ? (byte) 0 : this.isempty ? (byte) 1 : (byte) 2);
        dest.writeString(this.resid);
        if (this.topsort == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(this.topsort);
        }
        dest.writeString(this.cfid);
        dest.writeString(this.restype);
        dest.writeString(this.puid);
        dest.writeString(this.size);
        dest.writeString(this.uploadDate);
        dest.writeByte(this.isfile == null ? (byte) 0 : this.isfile ? (byte) 1 : (byte) 2);
        dest.writeString(this.name);
    }

    /**
     * Must consume values in exactly the sequence writeToParcel produced, including the optional
     * int after each presence byte. Reading an int when the byte was 0 would shift every later
     * field.
     */
    public AttDalneTiaFolder(Parcel in) {
        this.filetype = in.readString();
        this.shareInfo = in.readString();
        this.parentPath = in.readString();
        if (in.readByte() == 0) {
            this.sort = null;
        } else {
            this.sort = in.readInt();
        }
        this.suffix = in.readString();
        byte tmpIsempty = in.readByte();
        // Decodes the tri-state byte. A 0 gives null, and any other value is compared against 1,
        // so a 2 yields false. Example: isempty = false was written as 2 and reads back as 2 == 1,
        // which is false.
        this.isempty = tmpIsempty == 0 ? null : tmpIsempty == 1;
        this.resid = in.readString();
        if (in.readByte() == 0) {
            this.topsort = null;
        } else {
            this.topsort = in.readInt();
        }
        this.cfid = in.readString();
        this.restype = in.readString();
        this.puid = in.readString();
        this.size = in.readString();
        this.uploadDate = in.readString();
        byte tmpIsfile = in.readByte();
        this.isfile = tmpIsfile == 0 ? null : tmpIsfile == 1;
        this.name = in.readString();
    }

    public static final Parcelable.Creator<AttDalneTiaFolder> CREATOR = new Parcelable.Creator<AttDalneTiaFolder>() {
        @Override
        public AttDalneTiaFolder createFromParcel(Parcel source) {
            return new AttDalneTiaFolder(source);
        }

        @Override
        public AttDalneTiaFolder[] newArray(int size) {
            return new AttDalneTiaFolder[size];
        }
    };
}
