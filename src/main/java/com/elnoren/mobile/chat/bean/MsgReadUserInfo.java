/*
 * Records one member who has to read a group message, by uid and puid, and the time it was read.
 * MsgReadUsers counts a time above 0 as read and 0 or less as unread.
 */
package com.elnoren.mobile.chat.bean;

/**
 * One reader of a group message and when it was read.
 */
public class MsgReadUserInfo {
    private String fromUid;
    private String fromPuid;
    private long time;

    public String getFromUid() {
        return fromUid;
    }

    public void setFromUid(String fromUid) {
        this.fromUid = fromUid;
    }

    public String getFromPuid() {
        return fromPuid;
    }

    public void setFromPuid(String fromPuid) {
        this.fromPuid = fromPuid;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
