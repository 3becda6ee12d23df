package com.elnoren.mobile.group.widget;

import com.elnoren.mobile.group.Group;

import java.util.List;

/** A folder of the user's group list, as the group-list parser splits it from the groups. */
public class GroupFolder {

    private long id;
    private int isFolder;
    private String name;
    private Integer sort;
    private List<Group> list;

    public GroupFolder(long id, int isFolder, String name, Integer sort, List<Group> list) {
        this.id = id;
        this.isFolder = isFolder;
        this.name = name;
        this.sort = sort;
        this.list = list;
    }

    public long getId() {
        return id;
    }

    public int getIsFolder() {
        return isFolder;
    }

    public String getName() {
        return name;
    }

    public Integer getSort() {
        return sort;
    }

    public List<Group> getList() {
        return list;
    }
}
