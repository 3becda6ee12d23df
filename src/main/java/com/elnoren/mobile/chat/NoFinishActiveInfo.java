package com.elnoren.mobile.chat;

import com.elnoren.mobile.live.LiveParams;

/**
 * The unfinished activities of a course chat.
 */
public class NoFinishActiveInfo {
    private int count;
    /** The single unfinished activity's live session, when it is one. */
    private LiveParams description;
    private String href;

    public int getCount() {
        return count;
    }

    public LiveParams getDescription() {
        return description;
    }

    public String getHref() {
        return href;
    }
}
