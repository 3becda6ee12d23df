/*
 * Plain mutable holder of four strings with public fields and matching accessors. duration is kept
 * as text, so this class shows it as given and never parses or adds it up.
 */
package com.elnoren.mobile.study.home.mainpage.bean;

/**
 * A recommended video of the home page: its cover and duration text.
 */
public class RecommendVideo {
    public String title;
    public String imageUrl;
    public String duration;
    public String url;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
