/*
 * Wraps the one course-clone address and copies it through a Parcel.
 */
package com.elnoren.mobile.attachment.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Data of a synchronised lesson preparation (course clone): the address that clones the course.
 */
public class CourseCloneJson implements Parcelable {
    /**
     * May be null; writeString and readString carry null unchanged, so a copied object can also
     * lack the address.
     */
    private String cloneCourseUrl;

    public CourseCloneJson() {
    }

    public String getCloneCourseUrl() {
        return cloneCourseUrl;
    }

    public void setCloneCourseUrl(String cloneCourseUrl) {
        this.cloneCourseUrl = cloneCourseUrl;
    }

    protected CourseCloneJson(Parcel in) {
        cloneCourseUrl = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(cloneCourseUrl);
    }

    public static final Creator<CourseCloneJson> CREATOR = new Creator<CourseCloneJson>() {
        @Override
        public CourseCloneJson createFromParcel(Parcel in) {
            return new CourseCloneJson(in);
        }

        @Override
        public CourseCloneJson[] newArray(int size) {
            return new CourseCloneJson[size];
        }
    };
}
