package com.elnoren.mobile.push.po;

/**
 * An alert pushed to the app through a chat command (type 1: dialog).
 */
public class AppAlert {
    private int type;
    private AppAlertInfo alert;
    private AppAlertData data;

    public int getType() {
        return type;
    }

    public AppAlertInfo getAlert() {
        return alert;
    }

    public AppAlertData getData() {
        return data;
    }
}
