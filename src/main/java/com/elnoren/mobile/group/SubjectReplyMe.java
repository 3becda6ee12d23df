/*
 * Parcelable record of a subject with author, circle id, course name and cover, all Strings.
 * writeToParcel writes them in declaration order and the Parcel constructor reads them back in the
 * same order; since all four share one type, a mismatch would not fail but would silently swap
 * values.
 */
package com.elnoren.mobile.group;

import android.os.Parcel;
import android.os.Parcelable;

public class SubjectReplyMe implements Parcelable {

    private String author;
    private String circleId;
    private String courseName;
    private String cover;

    public String getAuthor() {
        return author;
    }

    public String getCircleId() {
        return circleId;
    }

    public String getCourseName() {
        return courseName;
    }

    public String getCover() {
        return cover;
    }

    public SubjectReplyMe() {
    }

    protected SubjectReplyMe(Parcel in) {
        author = in.readString();
        circleId = in.readString();
        courseName = in.readString();
        cover = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(author);
        dest.writeString(circleId);
        dest.writeString(courseName);
        dest.writeString(cover);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android finds this by name when it reads the object back, and newArray lets it build typed
     * arrays of the class.
     */
    public static final Creator<SubjectReplyMe> CREATOR = new Creator<SubjectReplyMe>() {
        @Override
        public SubjectReplyMe createFromParcel(Parcel in) {
            return new SubjectReplyMe(in);
        }

        @Override
        public SubjectReplyMe[] newArray(int size) {
            return new SubjectReplyMe[size];
        }
    };
}
