/*
 * One selectable option in the task-library filter: a display name, the filter kind, a course id,
 * activity type or time type, and a checked state. Every field has a setter and is independent,
 * and nothing ties filterType to the value field that is set.
 */
package com.elnoren.mobile.misavio;

/**
 * 任务库筛选的一个选项：按课程、活动类型或时间
 */
public class FilterItemBean {
    private String name;
    private int filterType;
    private String courseId; // "-1": 全部课程
    private int activeType;
    private int timeType; // -1: 不限时间
    /**
     * Defaults to false, so a new option starts unselected.
     */
    private boolean checked;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getFilterType() {
        return filterType;
    }

    public void setFilterType(int filterType) {
        this.filterType = filterType;
    }

    public String getCourseId() {
        return courseId;
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    public int getActiveType() {
        return activeType;
    }

    public int getTimeType() {
        return timeType;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public void setActiveType(int activeType) {
        this.activeType = activeType;
    }

    public void setTimeType(int timeType) {
        this.timeType = timeType;
    }
}
