/*
 * Holder for four integer counters (praiseCount, readCount, subCount, topicCount) tied to a String
 * key. Fields are private, so copying or mapping goes through the accessors. Unset counters read
 * as 0, and an unset key reads as null.
 */
package com.elnoren.mobile.resource.flower;

/**
 * The figures of one subscription (special topic) that its flower shows.
 */
public class SubFlowerData {
    private String key;
    private int praiseCount;
    private int readCount;
    private int subCount;
    private int topicCount;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public int getPraiseCount() {
        return praiseCount;
    }

    public void setPraiseCount(int praiseCount) {
        this.praiseCount = praiseCount;
    }

    public int getReadCount() {
        return readCount;
    }

    public void setReadCount(int readCount) {
        this.readCount = readCount;
    }

    public int getSubCount() {
        return subCount;
    }

    public void setSubCount(int subCount) {
        this.subCount = subCount;
    }

    public int getTopicCount() {
        return topicCount;
    }

    public void setTopicCount(int topicCount) {
        this.topicCount = topicCount;
    }
}
