/*
 * Holds the ForwardCourse items of a forwarded course and copies the list through a Parcel, each
 * item by its own writeToParcel.
 */
package com.elnoren.mobile.attachment.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * The courses of a forwarded course attachment ("course": {"data": [...]}).
 */
public class CourseList implements Parcelable {
    private List<ForwardCourse> data;

    public CourseList() {
    }

    public List<ForwardCourse> getData() {
        return data;
    }

    public void setData(List<ForwardCourse> data) {
        this.data = data;
    }

    protected CourseList(Parcel in) {
        // createTypedArrayList rebuilds each item through ForwardCourse.CREATOR and pairs with
        // writeTypedList below; a null list written there comes back as null.
        data = in.createTypedArrayList(ForwardCourse.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(data);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<CourseList> CREATOR = new Creator<CourseList>() {
        @Override
        public CourseList createFromParcel(Parcel in) {
            return new CourseList(in);
        }

        @Override
        public CourseList[] newArray(int size) {
            return new CourseList[size];
        }
    };
}
