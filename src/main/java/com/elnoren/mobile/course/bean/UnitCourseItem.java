/*
 * One row of a teacher's course list, tagged by type so a list can draw units, unit rows with an
 * add button, and classes differently.
 */
package com.elnoren.mobile.course.bean;

import com.elnoren.misavio.common.model.Clazz;

/**
 * 教师课程目录的一行：单元(153)、带添加按钮的单元(257)或班级(256)
 */
public class UnitCourseItem {
    public static final int TYPE_UNIT = 153;
    public static final int TYPE_CLAZZ = 256;
    public static final int TYPE_UNIT_ADD = 257;

    private int type;
    private CourseUnit unit;
    private Clazz clazz;

    /**
     * Which of unit and clazz matters depends on type; the constructor does not check them.
     */
    public UnitCourseItem(int type, CourseUnit unit, Clazz clazz) {
        this.type = type;
        this.unit = unit;
        this.clazz = clazz;
    }

    public int getType() {
        return type;
    }

    public CourseUnit getUnit() {
        return unit;
    }

    public Clazz getClazz() {
        return clazz;
    }
}
