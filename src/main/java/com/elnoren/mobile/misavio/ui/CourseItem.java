/*
 * Holds one row of a tree-shaped list as plain fields: an int type; a class, a mission group or a
 * mission attachment; a link to the parent row; and a list of child rows. The setters store values
 * as given, without copying the list. Nothing here checks that the type matches the filled field
 * or that parent and subList agree, so callers must keep the tree consistent.
 */
package com.elnoren.mobile.misavio.ui;

import com.elnoren.misavio.common.model.Clazz;
import com.elnoren.misavio.common.model.MissionGroup;
import com.elnoren.mobile.attachment.Attachment;

import java.util.List;

/**
 * 教师课程页列表的一行：班级(type 0)、任务分组(type 1)或分组下的任务(type 2)
 */
public class CourseItem {
    private int type;
    private Clazz clazz;
    private MissionGroup missionGroup;
    private Attachment mission;
    private CourseItem parent;
    private List<CourseItem> subList;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public Clazz getClazz() {
        return clazz;
    }

    public void setClazz(Clazz clazz) {
        this.clazz = clazz;
    }

    public MissionGroup getMissionGroup() {
        return missionGroup;
    }

    public void setMissionGroup(MissionGroup missionGroup) {
        this.missionGroup = missionGroup;
    }

    public Attachment getMission() {
        return mission;
    }

    public void setMission(Attachment mission) {
        this.mission = mission;
    }

    public CourseItem getParent() {
        return parent;
    }

    public void setParent(CourseItem parent) {
        this.parent = parent;
    }

    public List<CourseItem> getSubList() {
        return subList;
    }

    public void setSubList(List<CourseItem> subList) {
        this.subList = subList;
    }
}
