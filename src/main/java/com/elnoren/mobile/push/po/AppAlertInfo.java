package com.elnoren.mobile.push.po;

/**
 * The texts of an alert dialog pushed to the app.
 */
public class AppAlertInfo {
    private String title;
    private String msg;
    private String okTitle;
    private String cancelTitle;

    public String getTitle() {
        return title;
    }

    public String getMsg() {
        return msg;
    }

    public String getOkTitle() {
        return okTitle;
    }

    public String getCancelTitle() {
        return cancelTitle;
    }
}
