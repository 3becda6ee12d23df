/*
 * One row of a mixed class-activity list. itemType, one of the four ITEM_TYPE constants, chooses
 * which of the other fields the row uses: a group header, a task group, a ClassTask or a ClassPPT.
 * Nothing ties itemType to the field that is filled, so callers must set both together and read
 * only the field that matches.
 */
package com.elnoren.mobile.misavio;

import java.util.List;

/**
 * 班级活动列表的一行：分组标题、活动分组、活动或课件
 */
public class ClassTaskItem {
    public static final int ITEM_TYPE_GROUP = 0;
    public static final int ITEM_TYPE_TASK_GROUP = 1;
    public static final int ITEM_TYPE_TASK = 2;
    public static final int ITEM_TYPE_PPT = 3;

    private int itemType;
    /**
     * Defaults to false.
     */
    private boolean fold;
    private TaskGroup taskGroup;
    /**
     * A list of TaskGroup kept apart from the single taskGroup field; either may be null.
     */
    private List<TaskGroup> groups;
    private ClassTask classTask;
    private ClassPPT classPPT;

    public int getItemType() {
        return itemType;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    public boolean isFold() {
        return fold;
    }

    public void setFold(boolean fold) {
        this.fold = fold;
    }

    public TaskGroup getTaskGroup() {
        return taskGroup;
    }

    public void setTaskGroup(TaskGroup taskGroup) {
        this.taskGroup = taskGroup;
    }

    public List<TaskGroup> getGroups() {
        return groups;
    }

    public void setGroups(List<TaskGroup> groups) {
        this.groups = groups;
    }

    public ClassTask getClassTask() {
        return classTask;
    }

    public void setClassTask(ClassTask classTask) {
        this.classTask = classTask;
    }

    public ClassPPT getClassPPT() {
        return classPPT;
    }

    public void setClassPPT(ClassPPT classPPT) {
        this.classPPT = classPPT;
    }
}
