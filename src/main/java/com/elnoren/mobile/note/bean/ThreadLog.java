/*
 * One entry of a note's activity log: its id, message text, the puid it belongs to and its
 * creation time as a long. Every field has a getter and a setter and starts null or 0.
 */
package com.elnoren.mobile.note.bean;

/**
 * 笔记动态的一条记录（表 thread_log）。
 */
public class ThreadLog {
    private String id;
    private String msg;
    private String puid;
    private long createTime;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getPuid() {
        return puid;
    }

    public void setPuid(String puid) {
        this.puid = puid;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }
}
