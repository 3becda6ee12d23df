package com.elnoren.mobile.wifi.apiresponse;

import com.elnoren.mobile.wifi.bean.AttendanceScheduleGroup;

import java.util.List;

/**
 * The attendance groups (with their schedules) the user belongs to.
 */
public class AttendanceRulesBean {
    public List<AttendanceScheduleGroup> attendScheduleGroup;

    public List<AttendanceScheduleGroup> getAttendScheduleGroup() {
        return attendScheduleGroup;
    }
}
