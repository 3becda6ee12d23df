package com.elnoren.study.screencast.controllerpanel;

/**
 * What a media lookup found beyond the list item: the playable URL.
 */
public class MediaExtField {
    private String url;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
