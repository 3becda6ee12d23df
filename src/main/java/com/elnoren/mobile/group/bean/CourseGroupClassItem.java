/*
 * Holds five string fields, an int rule and a bId/bName pair, and can travel through a Parcel.
 * writeToParcel and the Parcel constructor handle all eight fields in one fixed order: chatId,
 * classBbsid, classId, courseId, name, then rule, bId and bName.
 */
package com.elnoren.mobile.group.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class CourseGroupClassItem implements Parcelable {

    private String chatId;
    private String classBbsid;
    private String classId;
    private String courseId;
    private String name;
    private int rule;
    /**
     * bId and bName have setters but no getters. They are still parceled, so they survive a Parcel
     * round trip.
     */
    private int bId;
    private String bName;

    public String getChatId() {
        return chatId;
    }

    public void setChatId(String chatId) {
        this.chatId = chatId;
    }

    public String getClassBbsid() {
        return classBbsid;
    }

    public void setClassBbsid(String classBbsid) {
        this.classBbsid = classBbsid;
    }

    public String getClassId() {
        return classId;
    }

    public void setClassId(String classId) {
        this.classId = classId;
    }

    public String getCourseId() {
        return courseId;
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getRule() {
        return rule;
    }

    public void setRule(int rule) {
        this.rule = rule;
    }

    public void setbId(int bId) {
        this.bId = bId;
    }

    public void setbName(String bName) {
        this.bName = bName;
    }

    public CourseGroupClassItem() {
    }

    /**
     * Each read must mirror writeToParcel exactly, using readString for strings and readInt for
     * ints in the same order. Swapping two lines would shift every later field, so values land in
     * the wrong fields or are read as the wrong type.
     */
    protected CourseGroupClassItem(Parcel in) {
        chatId = in.readString();
        classBbsid = in.readString();
        classId = in.readString();
        courseId = in.readString();
        name = in.readString();
        rule = in.readInt();
        bId = in.readInt();
        bName = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(chatId);
        dest.writeString(classBbsid);
        dest.writeString(classId);
        dest.writeString(courseId);
        dest.writeString(name);
        dest.writeInt(rule);
        dest.writeInt(bId);
        dest.writeString(bName);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android looks up CREATOR by name to rebuild instances; newArray only allocates an array of
     * nulls of the requested size.
     */
    public static final Creator<CourseGroupClassItem> CREATOR = new Creator<CourseGroupClassItem>() {
        @Override
        public CourseGroupClassItem createFromParcel(Parcel in) {
            return new CourseGroupClassItem(in);
        }

        @Override
        public CourseGroupClassItem[] newArray(int size) {
            return new CourseGroupClassItem[size];
        }
    };
}
