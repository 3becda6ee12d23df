/*
 * A filter entry for the note list, naming a group category by id and, optionally, a specific
 * group and a person id.
 */
package com.elnoren.mobile.note;

/**
 * 笔记列表的筛选分组：id 为分组类别（1 全部 ...，3 好友分组），groupId 为具体分组。
 */
public class NoteGroup {
    private int id;
    private String name;
    private String groupId;
    private String puid;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getPuid() {
        return puid;
    }

    public void setPuid(String puid) {
        this.puid = puid;
    }

    public NoteGroup() {
    }

    /**
     * Sets only the category and name; groupId and puid stay null until they are set.
     */
    public NoteGroup(int id, String name) {
        this.id = id;
        this.name = name;
    }
}
