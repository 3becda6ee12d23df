/*
 * Plain bean that Gson fills from the assistant reply: one entry of ResultEntity's data list, with
 * a title, a link and its rows. Fields stay null when the JSON lacks them.
 */
package com.elnoren.mobile.robot.bean;

/**
 * One item of the AI assistant answer: title, link and its rows.
 */
public class ContentEntity {
    private String contentTitle;
    private String contentUrl;
    /**
     * The rows in the order they appear in the reply; null if the item has none.
     */
    private java.util.List<RowEntity> contentSubList;

    public String getContentTitle() {
        return contentTitle;
    }

    public void setContentTitle(String contentTitle) {
        this.contentTitle = contentTitle;
    }

    public String getContentUrl() {
        return contentUrl;
    }

    public void setContentUrl(String contentUrl) {
        this.contentUrl = contentUrl;
    }

    public java.util.List<RowEntity> getContentSubList() {
        return contentSubList;
    }

    public void setContentSubList(java.util.List<RowEntity> contentSubList) {
        this.contentSubList = contentSubList;
    }
}
