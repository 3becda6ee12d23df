/*
 * A plain record of a recent edit: an id, the creator, a type where 1 means notebook, and a
 * creation time.
 */
package com.elnoren.mobile.note;

/**
 * 最近编辑的记录（笔记本、笔记）：type 1 笔记本。
 */
public class EditRecord {
    private String cid;
    private String createrPuid;
    private int type;
    private long createTime;

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public String getCreaterPuid() {
        return createrPuid;
    }

    public void setCreaterPuid(String createrPuid) {
        this.createrPuid = createrPuid;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * createTime can be set but has no getter here.
     */
    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }
}
