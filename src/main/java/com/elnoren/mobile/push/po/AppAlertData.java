package com.elnoren.mobile.push.po;

/**
 * What an alert opens: a web page and its toolbar type.
 */
public class AppAlertData {
    private String url;
    private int toolbarType;

    public String getUrl() {
        return url;
    }

    public int getToolbarType() {
        return toolbarType;
    }
}
