/*
 * A small bean with an int id, tagFlag, title and uuid. Only tagFlag has a setter, so the other
 * three keep their defaults unless they are assigned elsewhere.
 */
package com.elnoren.mobile.group;

public class TopicVideoTagInfo {

    private int id;
    private int tagFlag;
    private String title;
    private String uuid;

    public int getId() {
        return id;
    }

    public int getTagFlag() {
        return tagFlag;
    }

    public void setTagFlag(int tagFlag) {
        this.tagFlag = tagFlag;
    }

    public String getTitle() {
        return title;
    }

    public String getUuid() {
        return uuid;
    }
}
