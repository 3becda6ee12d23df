package com.elnoren.mobile.login;

/**
 * Posted when a web page reports that the account's certification changed: the new status
 * (2 when the page gave none) and what the page sent.
 */
public class RefreshDataEvent {

    public final int certifyStatus;
    public final String tag;

    public RefreshDataEvent(int certifyStatus, String tag) {
        this.certifyStatus = certifyStatus;
        this.tag = tag;
    }
}
