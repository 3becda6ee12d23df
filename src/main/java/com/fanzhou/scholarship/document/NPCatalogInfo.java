package com.fanzhou.scholarship.document;

/**
 * A catalog request of a newspaper or periodical: the URL that fetches it, and the message shown
 * to the user about it (the server's error, or a network failure).
 */
public class NPCatalogInfo {
    private String url;
    private String date;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
