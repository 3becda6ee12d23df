/*
 * Holds one named group of class activities as three lists split by state: not started, in
 * progress and ended. The lists start empty and have only getters, so callers fill them in place;
 * id, name and type are plain settable values.
 */
package com.elnoren.mobile.misavio;

import java.util.ArrayList;
import java.util.List;

/**
 * 班级活动的分组，按未开始、进行中、已结束分别存放活动
 */
public class TaskGroup {
    private long id;
    private String name;
    private int type;
    private List<ClassTaskItem> unStartList = new ArrayList<>();
    private List<ClassTaskItem> startList = new ArrayList<>();
    private List<ClassTaskItem> endList = new ArrayList<>();

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public List<ClassTaskItem> getUnStartList() {
        return unStartList;
    }

    public List<ClassTaskItem> getStartList() {
        return startList;
    }

    public List<ClassTaskItem> getEndList() {
        return endList;
    }
}
