/*
 * Identifies the answered message by messageId and timestamp, and carries its sender (uid, name)
 * and a ChatMsgBody copy of its content. A reply can then show the quote from this object alone.
 * Every field is a plain get/set pair, so any of them may be null or 0.
 */
package com.elnoren.mobile.chat.bean;

/**
 * A reply's reference to the message it answers (JSON in the message attribute "replyInfo").
 */
public class ChatMsgReply {
    private String uid;
    private String name;
    private String messageId;
    private long timestamp;
    private ChatMsgBody body;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public ChatMsgBody getBody() {
        return body;
    }

    public void setBody(ChatMsgBody body) {
        this.body = body;
    }
}
