/*
 * Extends the base reply with course-management fields: two integer flags (clone allowed, current
 * user is creator), the clone settings and a nested Data holding the teacher and assistant team
 * lists. Nothing here has a setter, so data and both lists start null until they are filled in.
 */
package com.elnoren.mobile.misavio.model;

import com.elnoren.mobile.attachment.bean.CourseCloneJson;
import com.elnoren.mobile.misavio.CourseTeacher;

import java.util.List;

/**
 * 课程管理页的数据：教师团队、是否可克隆、是否为创建者
 */
public class TeacherCourseManageResponse extends CourseBaseResponse {
    private int clonecourse; // 1: 可以克隆课程
    private int isCreater; // 1: 当前用户是课程创建者
    private CourseCloneJson cloneJson;
    private Data data;

    public int getClonecourse() {
        return clonecourse;
    }

    public int getIsCreater() {
        return isCreater;
    }

    public CourseCloneJson getCloneJson() {
        return cloneJson;
    }

    public Data getData() {
        return data;
    }

    public static class Data {
        private List<CourseTeacher> teamTeacherList;
        private List<CourseTeacher> teamAssistantList;

        public List<CourseTeacher> getTeamTeacherList() {
            return teamTeacherList;
        }

        public List<CourseTeacher> getTeamAssistantList() {
            return teamAssistantList;
        }
    }
}
