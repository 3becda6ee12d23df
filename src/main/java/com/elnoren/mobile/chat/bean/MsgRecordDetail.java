package com.elnoren.mobile.chat.bean;

/**
 * One chat history hit in the message search.
 */
public class MsgRecordDetail {
    private String name;
    private String pic;
    private String content;
    private long lastMsgTime;

    public String getName() {
        return name;
    }

    public String getPic() {
        return pic;
    }

    public String getContent() {
        return content;
    }

    public long getLastMsgTime() {
        return lastMsgTime;
    }
}
