/*
 * Holds one server-sent notification shown in a species' message list. Only isRead has a setter,
 * so read state is the one value the client changes locally.
 */
package com.elnoren.mobile.chat;

/**
 * One message of a message species (notification list).
 */
public class MessageItem {
    private String title;
    private String subtitleStr;
    private String logo;
    private long time;
    private int isRead;
    private int desType;
    private String desUrl;
    private String deleteUrl;

    public String getTitle() {
        return title;
    }

    public String getSubtitleStr() {
        return subtitleStr;
    }

    public String getLogo() {
        return logo;
    }

    public long getTime() {
        return time;
    }

    public int getIsRead() {
        return isRead;
    }

    /**
     * Lets an item be marked read without reloading its page.
     */
    public void setIsRead(int isRead) {
        this.isRead = isRead;
    }

    public int getDesType() {
        return desType;
    }

    public String getDesUrl() {
        return desUrl;
    }

    public String getDeleteUrl() {
        return deleteUrl;
    }
}
