/*
 * Holds the name, picture, content and last message time of one search hit. All four are set by
 * the constructor and have no setters, so an instance does not change after it is made.
 */
package com.elnoren.mobile.chat.bean;

/**
 * One chat history hit in the message search.
 */
public class MsgRecordDetail {
    private String name;
    private String pic;
    private String content;
    private long lastMsgTime;

    public MsgRecordDetail(String name, String pic, String content, long lastMsgTime) {
        this.name = name;
        this.pic = pic;
        this.content = content;
        this.lastMsgTime = lastMsgTime;
    }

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
