package com.elnoren.mobile.group;

import java.util.List;

public class AtMe {

    private int atType;
    private String circle;
    private String id;
    private int isRead;
    private String note;
    private String noteCid;
    private String notice;
    private String noticeId;
    private int replyCurNum;
    private String topic_id;
    private List<String> users;

    public int getAtType() {
        return atType;
    }

    public String getCircle() {
        return circle;
    }

    public String getId() {
        return id;
    }

    public int getIsRead() {
        return isRead;
    }

    public void setIsRead(int isRead) {
        this.isRead = isRead;
    }

    public String getNote() {
        return note;
    }

    public String getNoteCid() {
        return noteCid;
    }

    public String getNotice() {
        return notice;
    }

    public String getNoticeId() {
        return noticeId;
    }

    public int getReplyCurNum() {
        return replyCurNum;
    }

    public String getTopic_id() {
        return topic_id;
    }

    public List<String> getUsers() {
        return users;
    }
}
