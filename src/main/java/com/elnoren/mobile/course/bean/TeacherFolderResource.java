/*
 * Folder or resource entry with an id, name, description, parent id, an untyped payload and a
 * selection flag, passed between components as a Parcelable. getIsOpen turns the ids public, share
 * and private into the strings "0", "-1" and "-2".
 */
package com.elnoren.mobile.course.bean;

import android.os.Parcel;
import android.os.Parcelable;

import app.net.http2.QueryStrings;

public class TeacherFolderResource implements Parcelable{
    public String id;
    public String name;
    public String description;
    public String parentId;
    /**
     * data is not written to the parcel, so after a round trip it is null.
     */
    public Object data;
    public boolean isSelected;//是否选中

    public TeacherFolderResource() {

    }

    public Object getData() {
        return data;
    }

    public String getDescription() {
        return description;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        // Never returns null: a null name becomes the empty string.
        String name = this.name;
        return name == null ? "" : name;
    }

    public String getParentId() {
        return parentId;
    }

    public String getIsOpen() {
        // An id that QueryStrings.isEmpty treats as empty gives null, and so does any id other
        // than the three names. The match is case-sensitive, so "Public" also gives null.
        if (QueryStrings.isEmpty(this.id)) {
            return null;
        } else if ("public".equals(this.id)) {
            return "0";
        } else if ("share".equals(this.id)) {
            return "-1";
        } else if ("private".equals(this.id)) {
            return "-2";
        }
        return null;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.name);
        dest.writeString(this.description);
        dest.writeString(this.parentId);
        // The boolean is stored as a single byte, 1 or 0; the reader treats any nonzero byte as
        // true.
        dest.writeByte(this.isSelected ? (byte) 1 : (byte) 0);
    }

    public TeacherFolderResource(Parcel in) {
        this.id = in.readString();
        this.name = in.readString();
        this.description = in.readString();
        this.parentId = in.readString();
        this.isSelected = in.readByte() != 0;
    }

    public static final Parcelable.Creator<TeacherFolderResource> CREATOR = new Parcelable.Creator<TeacherFolderResource>() {
        public TeacherFolderResource createFromParcel(Parcel source) {
            return new TeacherFolderResource(source);
        }

        public TeacherFolderResource[] newArray(int size) {
            return new TeacherFolderResource[size];
        }
    };
}
