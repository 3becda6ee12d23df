package com.elnoren.mobile.main.branch.model;

/**
 * The state of the WeChat reminder of the account (1 on).
 */
public class WXNoticeResult {
    private int remindState;

    public int getRemindState() {
        return remindState;
    }

    public void setRemindState(int remindState) {
        this.remindState = remindState;
    }
}
