package com.elnoren.mobile.group.bean;

public class TopicReplyItem {

    private String score;
    private int uuid;

    public String getScore() {
        return score;
    }

    public int getUuid() {
        return uuid;
    }
}
