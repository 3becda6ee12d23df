/*
 * Holds the fields of one topic reply as a plain mutable bean. Every field has a getter and a
 * setter that store and return the value as given, with no validation. A new instance starts with
 * null strings, a parentId of 0 and a topicId of 0 until the setters are called.
 */
package com.elnoren.mobile.group;

public class TopicReplyCache {

    private String atTo;
    private String content;
    private String groupId;
    private String images;
    private int parentId;
    private String parentName;
    /**
     * topicId is a long while parentId is an int, so the two ids cannot be swapped without a
     * narrowing cast.
     */
    private long topicId;
    private String uid;

    public String getAtTo() {
        return atTo;
    }

    public void setAtTo(String atTo) {
        this.atTo = atTo;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getImages() {
        return images;
    }

    public void setImages(String images) {
        this.images = images;
    }

    public int getParentId() {
        return parentId;
    }

    public String getParentName() {
        return parentName;
    }

    public long getTopicId() {
        return topicId;
    }

    public void setTopicId(long topicId) {
        this.topicId = topicId;
    }

    public String getUid() {
        return uid;
    }

    public void setParentId(int parentId) {
        this.parentId = parentId;
    }

    public void setParentName(String parentName) {
        this.parentName = parentName;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }
}
