package com.elnoren.mobile.chat;

/**
 * The unfinished activities of a course chat.
 */
public class NoFinishActiveInfo {
    private int count;
    private String description;
    private String href;

    public int getCount() {
        return count;
    }

    public String getDescription() {
        return description;
    }

    public String getHref() {
        return href;
    }
}
