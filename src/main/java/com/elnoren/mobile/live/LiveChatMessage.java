package com.elnoren.mobile.live;

import com.ndk.cxim.CXIMMessage;

/**
 * One row of the live chat list: the chat-room message and whether a time line is shown above it
 * (and if that time is of today).
 */
public class LiveChatMessage {

    public CXIMMessage cximMessage;
    public boolean showTime;
    public boolean firstTimeToday;

    public LiveChatMessage(CXIMMessage cximMessage) {
        this.cximMessage = cximMessage;
    }

    public CXIMMessage getCximMessage() {
        return cximMessage;
    }

    public boolean isShowTime() {
        return showTime;
    }

    public void setShowTime(boolean showTime) {
        this.showTime = showTime;
    }

    public boolean isFirstTimeToday() {
        return firstTimeToday;
    }

    public void setFirstTimeToday(boolean firstTimeToday) {
        this.firstTimeToday = firstTimeToday;
    }
}
