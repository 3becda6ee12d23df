/*
 * Carries a live lesson's course id, chapter id and nested share data between screens as a
 * Parcelable. The parcel constructor reads the fields in exactly the order writeToParcel writes
 * them, and the share data travels as its own Parcelable.
 */
package com.elnoren.mobile.valsazo;

import android.os.Parcel;
import android.os.Parcelable;
/** The course/chapter a RK live lesson belongs to, with its share data (extra "rk_params"). */
public class RkParams implements Parcelable {
    private String courseId;
    private String chapterId;
    private RkShareParams shareParams;

    public RkParams() {
    }

    /**
     * The read order must match writeToParcel: two strings, then the share parcelable. A null
     * share value written by writeParcelable reads back as null.
     */
    protected RkParams(Parcel in) {
        courseId = in.readString();
        chapterId = in.readString();
        // RkShareParams' own class loader is passed so the nested object can be found when the
        // parcel is unpacked in another component.
        shareParams = in.readParcelable(RkShareParams.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(courseId);
        dest.writeString(chapterId);
        dest.writeParcelable(shareParams, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android rebuilds instances from a parcel through the protected constructor, for example when
     * the lesson data arrives as an extra.
     */
    public static final Creator<RkParams> CREATOR = new Creator<RkParams>() {
        @Override
        public RkParams createFromParcel(Parcel in) {
            return new RkParams(in);
        }

        @Override
        public RkParams[] newArray(int size) {
            return new RkParams[size];
        }
    };

    public String getCourseId() {
        return courseId;
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    public String getChapterId() {
        return chapterId;
    }

    public void setChapterId(String chapterId) {
        this.chapterId = chapterId;
    }

    public RkShareParams getShareParams() {
        return shareParams;
    }

    public void setShareParams(RkShareParams shareParams) {
        this.shareParams = shareParams;
    }
}
