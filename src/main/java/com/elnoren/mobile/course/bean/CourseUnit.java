/*
 * Holds one unit of a teacher's course: its id, name, folded state, the classes in it and header
 * items built for display. It is Parcelable, so it can be passed between screens, but the parcel
 * carries only the id, name, fold flag and classes.
 */
package com.elnoren.mobile.course.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.misavio.common.model.Clazz;
import com.elnoren.mobile.misavio.model.HeaderItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 教师课程下的一个单元(班级分组)，展开后显示课件、章节等入口
 */
public class CourseUnit implements Parcelable {
    private String unitId;
    private String unitName;
    private boolean fold;
    /** 单元下的班级 */
    private List<Clazz> clazzList = new ArrayList<>();
    /**
     * Transient and not written to the parcel, so a copy read back from a parcel starts with an
     * empty list again.
     */
    private transient List<HeaderItem> childList = new ArrayList<>();

    public CourseUnit() {
    }

    public String getUnitId() {
        return unitId;
    }

    public String getUnitName() {
        return unitName;
    }

    public void setUnitName(String unitName) {
        this.unitName = unitName;
    }

    public boolean isFold() {
        return fold;
    }

    public void setFold(boolean fold) {
        this.fold = fold;
    }

    public List<HeaderItem> getChildList() {
        return childList;
    }

    public List<Clazz> getClazzList() {
        return clazzList;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the read order in the Parcel constructor; a new field must go
        // in the same place in both.
        dest.writeString(unitId);
        dest.writeString(unitName);
        // A boolean is written as one byte: 1 for true, 0 for false.
        dest.writeByte(fold ? (byte) 1 : (byte) 0);
        dest.writeTypedList(clazzList);
    }

    protected CourseUnit(Parcel in) {
        unitId = in.readString();
        unitName = in.readString();
        fold = in.readByte() != 0;
        // This replaces the empty list set by the field initializer with the classes read from the
        // parcel.
        clazzList = in.createTypedArrayList(Clazz.CREATOR);
    }

    public static final Creator<CourseUnit> CREATOR = new Creator<CourseUnit>() {
        @Override
        public CourseUnit createFromParcel(Parcel source) {
            return new CourseUnit(source);
        }

        @Override
        public CourseUnit[] newArray(int size) {
            return new CourseUnit[size];
        }
    };
}
