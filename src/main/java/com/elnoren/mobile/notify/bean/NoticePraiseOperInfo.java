/*
 * Holds one praise change waiting for upload. It is a plain getter/setter object with no parcel
 * code.
 */
package com.elnoren.mobile.notify.bean;

/**
 * A local praise operation waiting for upload; type 0 praises a notice, 1 a reply.
 */
public class NoticePraiseOperInfo {

    private int type;
    private int noticeId;
    /**
     * Together with type, tells which target is meant. noticeId is set in both cases.
     */
    private int replyId;
    /**
     * The praise state is held as a String, not a boolean or int.
     */
    private String isPraise;
    private long insert_time;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getNoticeId() {
        return noticeId;
    }

    public void setNoticeId(int noticeId) {
        this.noticeId = noticeId;
    }

    public int getReplyId() {
        return replyId;
    }

    public void setReplyId(int replyId) {
        this.replyId = replyId;
    }

    public String getIsPraise() {
        return isPraise;
    }

    public void setIsPraise(String isPraise) {
        this.isPraise = isPraise;
    }

    public long getInsert_time() {
        return insert_time;
    }

    public void setInsert_time(long insert_time) {
        this.insert_time = insert_time;
    }
}
