/*
 * A class's management data: its name, student count, two permission flags and its groups,
 * parcelled so it can travel between screens. The group list is written with writeTypedList and
 * read back with createTypedArrayList using ClassManageGroup.CREATOR, so each element goes through
 * ClassManageGroup's own parcel code. Only getters are exposed, so values come from
 * deserialization or the Parcel constructor.
 */
package com.elnoren.mobile.misavio.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * 班级管理信息：班级名、学生数、分组和权限
 */
public class ClassManageInfo implements Parcelable {
    private String clazzName;
    private int studentCount;
    private int groupPower; // 1: 可以管理分组
    private int addStudentBycouseSet; // 1: 可以从课程添加学生
    private List<ClassManageGroup> group;

    public ClassManageInfo() {
    }

    public String getClazzName() {
        return clazzName;
    }

    public int getStudentCount() {
        return studentCount;
    }

    public int getGroupPower() {
        return groupPower;
    }

    public int getAddStudentBycouseSet() {
        return addStudentBycouseSet;
    }

    public List<ClassManageGroup> getGroup() {
        return group;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(clazzName);
        dest.writeInt(studentCount);
        dest.writeInt(groupPower);
        dest.writeInt(addStudentBycouseSet);
        dest.writeTypedList(group);
    }

    /**
     * Field order must match writeToParcel. The list comes last and is rebuilt as a new list from
     * ClassManageGroup.CREATOR.
     */
    protected ClassManageInfo(Parcel in) {
        clazzName = in.readString();
        studentCount = in.readInt();
        groupPower = in.readInt();
        addStudentBycouseSet = in.readInt();
        group = in.createTypedArrayList(ClassManageGroup.CREATOR);
    }

    public static final Creator<ClassManageInfo> CREATOR = new Creator<ClassManageInfo>() {
        @Override
        public ClassManageInfo createFromParcel(Parcel source) {
            return new ClassManageInfo(source);
        }

        @Override
        public ClassManageInfo[] newArray(int size) {
            return new ClassManageInfo[size];
        }
    };
}
