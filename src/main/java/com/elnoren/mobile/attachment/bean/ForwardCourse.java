/*
 * Holds a course's id, name, cover address and teacher text as four strings and copies them
 * through a Parcel. CourseList uses its CREATOR to rebuild each list item.
 */
package com.elnoren.mobile.attachment.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A course as a forwarded course or knowledge card carries it.
 */
public class ForwardCourse implements Parcelable {
    private String id;
    private String name;
    private String imageurl;
    private String teacherfactor;

    public ForwardCourse() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImageurl() {
        return imageurl;
    }

    public void setImageurl(String imageurl) {
        this.imageurl = imageurl;
    }

    public String getTeacherfactor() {
        return teacherfactor;
    }

    public void setTeacherfactor(String teacherfactor) {
        this.teacherfactor = teacherfactor;
    }

    /**
     * Reads id, name, imageurl and teacherfactor in the order writeToParcel writes them. All four
     * are strings, so a swap would not fail; it would silently exchange the values.
     */
    protected ForwardCourse(Parcel in) {
        id = in.readString();
        name = in.readString();
        imageurl = in.readString();
        teacherfactor = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(imageurl);
        dest.writeString(teacherfactor);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * CourseList passes this to createTypedArrayList, so a change in read order here changes every
     * course in a parceled list.
     */
    public static final Creator<ForwardCourse> CREATOR = new Creator<ForwardCourse>() {
        @Override
        public ForwardCourse createFromParcel(Parcel in) {
            return new ForwardCourse(in);
        }

        @Override
        public ForwardCourse[] newArray(int size) {
            return new ForwardCourse[size];
        }
    };
}
