package com.elnoren.mobile.chat.bean;

/**
 * A message marked in the chat history, with the keyword that found it.
 */
public class MsgMarkInfo {
    private String msgId;
    private String keyword;
    private boolean markShow;

    public String getMsgId() {
        return msgId;
    }

    public String getKeyword() {
        return keyword;
    }

    public boolean isMarkShow() {
        return markShow;
    }

    public void setMarkShow(boolean markShow) {
        this.markShow = markShow;
    }
}
