/*
 * Holds one lesson plan record (content, name, course, creator, timestamps, id, a delete flag and
 * a version) as public fields with matching accessors, and makes it Parcelable so Android can
 * marshal it between components. writeToParcel and the Parcel constructor must handle the fields
 * in exactly the same sequence and types, and CREATOR hands each incoming Parcel to that
 * constructor.
 */
package com.elnoren.mobile.note.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class LessonPlan implements Parcelable {
    public String teachPlanContent;//教案内容
    public String name;//教案名字
    public long courseId;
    public String courseName;
    public long createUid;
    public String createName;
    public long createTime;
    public long id;
    public long updateTime;
    public int isDelete;
    public String version;

    /**
     * This is the only constructor, so every instance starts from a Parcel. Its reads must mirror
     * writeToParcel in order and type; courseName is read after isDelete, not after courseId as
     * the field list would suggest.
     */
    public LessonPlan(Parcel in) {
        this.teachPlanContent = in.readString();
        this.name = in.readString();
        this.courseId = in.readLong();
        this.createUid = in.readLong();
        this.createTime = in.readLong();
        this.id = in.readLong();
        this.updateTime = in.readLong();
        this.isDelete = in.readInt();
        this.courseName = in.readString();
        this.createName = in.readString();
        this.version = in.readString();
    }

    public long getCourseId() {
        return courseId;
    }

    public String getCourseName() {
        return courseName;
    }

    public String getCreateName() {
        return createName;
    }

    public long getCreateTime() {
        return createTime;
    }

    public long getCreateUid() {
        return createUid;
    }

    public long getId() {
        return id;
    }

    public int getIsDelete() {
        return isDelete;
    }

    public String getName() {
        return name;
    }

    public String getTeachPlanContent() {
        return teachPlanContent;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public String getVersion() {
        return version;
    }

    public void setCourseId(long courseId) {
        this.courseId = courseId;
    }

    public void setCourseName(String courseName) {
        this.courseName = courseName;
    }

    public void setCreateName(String createName) {
        this.createName = createName;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setCreateUid(long createUid) {
        this.createUid = createUid;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setIsDelete(int isDelete) {
        this.isDelete = isDelete;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setTeachPlanContent(String teachPlanContent) {
        this.teachPlanContent = teachPlanContent;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    /**
     * Android finds this field by its exact name when unmarshalling, so it must stay public static
     * final and be called CREATOR.
     */
    public static final Creator<LessonPlan> CREATOR = new Creator<LessonPlan>() {
        @Override
        public LessonPlan createFromParcel(Parcel parcel) {
            return new LessonPlan(parcel);
        }

        // Returns an array of nulls of the requested size, which Parcel fills when it reads an
        // array of this type.
        @Override
        public LessonPlan[] newArray(int size) {
            return new LessonPlan[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order is the format the Parcel constructor expects: two strings, five longs, one
     * int, then three strings. The flags argument is not consulted. Changing one side alone shifts
     * every later field onto the wrong value.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(teachPlanContent);
        dest.writeString(name);
        dest.writeLong(courseId);
        dest.writeLong(createUid);
        dest.writeLong(createTime);
        dest.writeLong(id);
        dest.writeLong(updateTime);
        dest.writeInt(isDelete);
        dest.writeString(courseName);
        dest.writeString(createName);
        dest.writeString(version);
    }
}
