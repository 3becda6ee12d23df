/*
 * Parcelable record of a downloaded replay, passed between screens; its five strings are written
 * and read back in one fixed order, and CREATOR rebuilds instances through the Parcel constructor.
 */
package com.elnoren.mobile.valsazo;

import android.os.Parcel;
import android.os.Parcelable;
/** A downloaded (unzipped) replay on the device: the chapter and the folder with index.html, share.html and the mp4 (extra "local_params"). */
public class Rk46LocalParams implements Parcelable {
    private String courseId;
    private String chapterId;
    private String courseName;
    private String filePath;
    private String subRoomId;

    public Rk46LocalParams() {
    }

    /**
     * Reads in the order written: courseId, chapterId, courseName, filePath, subRoomId; changing
     * the order on one side alone swaps values between fields.
     */
    protected Rk46LocalParams(Parcel in) {
        courseId = in.readString();
        chapterId = in.readString();
        courseName = in.readString();
        filePath = in.readString();
        subRoomId = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(courseId);
        dest.writeString(chapterId);
        dest.writeString(courseName);
        dest.writeString(filePath);
        dest.writeString(subRoomId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The framework finds this static field by name and delegates each rebuild to the Parcel
     * constructor.
     */
    public static final Creator<Rk46LocalParams> CREATOR = new Creator<Rk46LocalParams>() {
        @Override
        public Rk46LocalParams createFromParcel(Parcel in) {
            return new Rk46LocalParams(in);
        }

        @Override
        public Rk46LocalParams[] newArray(int size) {
            return new Rk46LocalParams[size];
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

    public String getCourseName() {
        return courseName;
    }

    public void setCourseName(String courseName) {
        this.courseName = courseName;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        // The path is stored as given; nothing here checks that the folder or its files exist.
        this.filePath = filePath;
    }

    public String getSubRoomId() {
        return subRoomId;
    }

    public void setSubRoomId(String subRoomId) {
        this.subRoomId = subRoomId;
    }
}
