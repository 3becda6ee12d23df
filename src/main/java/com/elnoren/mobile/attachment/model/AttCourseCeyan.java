/*
 * Parcelable holder of seven fields: six strings and the int toolbarType. writeToParcel emits them
 * in declaration order and the Parcel constructor reads them back in that order, so the two must
 * change together. CREATOR lets the framework rebuild single instances and arrays.
 */
package com.elnoren.mobile.attachment.model;

import android.os.Parcel;
import android.os.Parcelable;

public class AttCourseCeyan implements Parcelable {
    public String clazzId;
    public String workid;
    public String title;
    public String url;
    public String courseId;
    public int toolbarType;
    public String logo;

    public String getClazzId() {
        return clazzId;
    }

    public String getCourseId() {
        return courseId;
    }

    public String getLogo() {
        return logo;
    }

    public String getTitle() {
        return title;
    }

    public int getToolbarType() {
        return toolbarType;
    }

    public String getUrl() {
        return url;
    }

    public String getWorkid() {
        return workid;
    }

    public void setClazzId(String clazzId) {
        this.clazzId = clazzId;
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setToolbarType(int toolbarType) {
        this.toolbarType = toolbarType;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setWorkid(String workid) {
        this.workid = workid;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.clazzId);
        dest.writeString(this.workid);
        dest.writeString(this.title);
        dest.writeString(this.url);
        dest.writeString(this.courseId);
        // toolbarType is the only int. It sits between courseId and logo in both the write and the
        // read, and a missing or reordered read would put the wrong bytes into logo.
        dest.writeInt(this.toolbarType);
        dest.writeString(this.logo);
    }

    /**
     * This is the only declared constructor, so Java supplies no no-argument one. Every
     * AttCourseCeyan here is created from a Parcel, and the setters can then overwrite the values
     * that were read.
     */
    public AttCourseCeyan(Parcel in) {
        this.clazzId = in.readString();
        this.workid = in.readString();
        this.title = in.readString();
        this.url = in.readString();
        this.courseId = in.readString();
        this.toolbarType = in.readInt();
        this.logo = in.readString();
    }

    public static final Parcelable.Creator<AttCourseCeyan> CREATOR = new Parcelable.Creator<AttCourseCeyan>() {
        @Override
        public AttCourseCeyan createFromParcel(Parcel source) {
            return new AttCourseCeyan(source);
        }

        @Override
        public AttCourseCeyan[] newArray(int size) {
            return new AttCourseCeyan[size];
        }
    };
}
