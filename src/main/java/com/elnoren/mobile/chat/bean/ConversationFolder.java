package com.elnoren.mobile.chat.bean;

import java.util.List;

/**
 * A folder of conversations; folders nest (pid) down to five levels.
 */
public class ConversationFolder {
    private String id;
    private String pid;
    private String name;
    private int level;
    private int ignored;
    private long createTime;
    private long updateTime;
    private List<String> listSubFolder;
    private List<ConversationItem> mlist;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getIgnored() {
        return ignored;
    }

    public void setIgnored(int ignored) {
        this.ignored = ignored;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public List<String> getListSubFolder() {
        return listSubFolder;
    }

    public void setListSubFolder(List<String> listSubFolder) {
        this.listSubFolder = listSubFolder;
    }

    public List<ConversationItem> getMlist() {
        return mlist;
    }

    public void setMlist(List<ConversationItem> mlist) {
        this.mlist = mlist;
    }

    /** A folder at the top level. */
    public boolean isLevel1() {
        return level <= 1;
    }
}
