package com.elnoren.webkit;

/**
 * A web page as the app shares it: its address and title.
 */
public class Page {

    private final String url;
    private final String title;

    public Page(String url, String title) {
        this.url = url;
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public String getTitle() {
        return title;
    }
}
