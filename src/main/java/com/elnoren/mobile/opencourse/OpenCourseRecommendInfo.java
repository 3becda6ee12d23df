/*
 * A read-only Parcelable record of one recommended course: its fields have getters but no setters,
 * and the code here sets them only in the Parcel constructor. The public no-arg constructor leaves
 * videoid at 0 and every string null.
 */
package com.elnoren.mobile.opencourse;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 公开课推荐的一门课程(视频系列)
 */
public class OpenCourseRecommendInfo implements Parcelable {
    private int videoid;
    private String videoname;
    private String videobigcover;
    private String college;
    private String lecturer;
    private String period;
    private String summary;
    private String instructors;
    private String position;

    public OpenCourseRecommendInfo() {
    }

    public int getVideoid() {
        return videoid;
    }

    public String getVideoname() {
        return videoname;
    }

    public String getVideobigcover() {
        return videobigcover;
    }

    public String getCollege() {
        return college;
    }

    public String getLecturer() {
        return lecturer;
    }

    public String getPeriod() {
        return period;
    }

    public String getSummary() {
        return summary;
    }

    public String getInstructors() {
        return instructors;
    }

    public String getPosition() {
        return position;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes one int followed by eight strings; the Parcel constructor reads them back in
        // exactly this order, so both lists must change together.
        dest.writeInt(videoid);
        dest.writeString(videoname);
        dest.writeString(videobigcover);
        dest.writeString(college);
        dest.writeString(lecturer);
        dest.writeString(period);
        dest.writeString(summary);
        dest.writeString(instructors);
        dest.writeString(position);
    }

    protected OpenCourseRecommendInfo(Parcel in) {
        // Reads by position, so swapping two readString calls would silently put, say, the college
        // text into lecturer with no error.
        videoid = in.readInt();
        videoname = in.readString();
        videobigcover = in.readString();
        college = in.readString();
        lecturer = in.readString();
        period = in.readString();
        summary = in.readString();
        instructors = in.readString();
        position = in.readString();
    }

    public static final Creator<OpenCourseRecommendInfo> CREATOR = new Creator<OpenCourseRecommendInfo>() {
        @Override
        public OpenCourseRecommendInfo createFromParcel(Parcel source) {
            return new OpenCourseRecommendInfo(source);
        }

        @Override
        public OpenCourseRecommendInfo[] newArray(int size) {
            return new OpenCourseRecommendInfo[size];
        }
    };
}
