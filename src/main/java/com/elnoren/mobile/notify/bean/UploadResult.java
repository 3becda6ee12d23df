package com.elnoren.mobile.notify.bean;

/**
 * The answer to an uploaded notice or folder change: action "delete" when the server removed the item.
 */
public class UploadResult {

    private String action;

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }
}
