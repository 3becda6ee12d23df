/*
 * A getter-only holder for one mention item, with the circle it belongs to and a list of User4AtMe
 * users. Only isRead has a setter, so marking an item read changes it in place. The other fields
 * can be set only through reflection; otherwise they keep Java defaults of 0 or null.
 */
package com.elnoren.mobile.group;

import java.util.List;

public class AtMe {

    private int atType;
    private Group circle;
    private int id;
    private int isRead;
    private String note;
    private String noteCid;
    private String notice;
    private String noticeId;
    private int replyCurNum;
    private long topic_id;
    /**
     * Nothing here creates this list, so it can be null.
     */
    private List<User4AtMe> users;

    public int getAtType() {
        return atType;
    }

    public Group getCircle() {
        return circle;
    }

    public int getId() {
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

    public long getTopic_id() {
        return topic_id;
    }

    public List<User4AtMe> getUsers() {
        return users;
    }
}
