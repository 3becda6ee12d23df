package com.elnoren.mobile.live.voicelive;

/**
 * What a drawn danmaku stands for: the chat message (id, text, sender), kept as the danmaku's tag so a tap
 * can find its message.
 */
public class DanmakuTagModel {
    private String messageId;
    private CharSequence message;
    private String sendUid;

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public CharSequence getMessage() {
        return message;
    }

    public void setMessage(CharSequence message) {
        this.message = message;
    }

    public String getSendUid() {
        return sendUid;
    }

    public void setSendUid(String sendUid) {
        this.sendUid = sendUid;
    }
}
