package com.elnoren.videoplayer.model;

/**
 * One clarity (quality) of a video: its type, its label and its address.
 */
public class ClarityItem {
    private String type;
    private String clarityString;
    private String url;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getClarityString() {
        return clarityString;
    }

    public void setClarityString(String clarityString) {
        this.clarityString = clarityString;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
