/*
 * Describes one class with its name and student count, and lists the teachers assigned to it. Each
 * teacher is a nested TeacherDetail that exposes only a user name.
 */
package com.elnoren.mobile.course.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 班级和分配到这个班级的老师
 */
public class TeacherAssignClazz {
    private String id;
    private String name;
    private int studentCount;
    /**
     * Starts empty, so the getter returns a list until setClazzAssign replaces it with whatever it
     * is given.
     */
    private List<TeacherDetail> clazzAssign = new ArrayList<>();

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getStudentCount() {
        return studentCount;
    }

    public void setStudentCount(int studentCount) {
        this.studentCount = studentCount;
    }

    public List<TeacherDetail> getClazzAssign() {
        return clazzAssign;
    }

    public void setClazzAssign(List<TeacherDetail> clazzAssign) {
        this.clazzAssign = clazzAssign;
    }

    /**
     * One assigned teacher; only the user name can be read back.
     */
    public static class TeacherDetail {
        private String userName;

        public String getUserName() {
            return userName;
        }
    }
}
