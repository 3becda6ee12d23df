/*
 * Carries one favourite as four plain fields with getters and setters. Nothing here checks or
 * derives a value, so the strings stay null and resourceType stays 0 until something sets them.
 */
package com.fanzhou.document;

/**
 * A page the user added to favourites: its id (newsId), title, address and resource type.
 */
public class RssFavoriteInfo {
    private String newsId;
    private String title;
    private String detailUrl;
    private int resourceType;

    public String getNewsId() {
        return newsId;
    }

    public void setNewsId(String newsId) {
        this.newsId = newsId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDetailUrl() {
        return detailUrl;
    }

    public void setDetailUrl(String detailUrl) {
        this.detailUrl = detailUrl;
    }

    public int getResourceType() {
        return resourceType;
    }

    public void setResourceType(int resourceType) {
        this.resourceType = resourceType;
    }
}
