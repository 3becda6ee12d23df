package com.elnoren.mobile.live;

/**
 * One chat message of a live room as a danmaku: its time on the stream (ms), text, id and sender. Serialised
 * to JSON for the danmaku parser.
 */
public class DanmakuModel {
    private long time;
    private String message;
    private String messageId;
    private String sendUid;

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public String getSendUid() {
        return sendUid;
    }

    public void setSendUid(String sendUid) {
        this.sendUid = sendUid;
    }
}
