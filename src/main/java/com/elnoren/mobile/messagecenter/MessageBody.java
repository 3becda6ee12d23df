/*
 * Plain holder of a message's body text with its message id, category id and type id; it has only
 * getters and setters, with no checks.
 */
package com.elnoren.mobile.messagecenter;

/**
 * The body of a message-centre message, stored apart from its profile.
 */
public class MessageBody {
    /**
     * Key that ties this body to its message; nothing in this class checks that the message
     * exists.
     */
    private String msgId;
    /**
     * cateId and typeId are ints and stay 0 until set.
     */
    private int cateId;
    private int typeId;
    private String body;

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public int getCateId() {
        return cateId;
    }

    public void setCateId(int cateId) {
        this.cateId = cateId;
    }

    public int getTypeId() {
        return typeId;
    }

    public void setTypeId(int typeId) {
        this.typeId = typeId;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }
}
