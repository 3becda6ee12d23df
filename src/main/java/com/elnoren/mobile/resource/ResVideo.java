package com.elnoren.mobile.resource;

/**
 * A video (series item) shared as a resource.
 */
public class ResVideo {
    public String seriesid;
    public String title;
    public String imgUrl;
    public String creator;
    public String videoItemUrl;
    public int candownload;

    public String getSeriesid() {
        return seriesid;
    }

    public void setSeriesid(String seriesid) {
        this.seriesid = seriesid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getCreator() {
        return creator;
    }

    public void setCreator(String creator) {
        this.creator = creator;
    }

    public String getVideoItemUrl() {
        return videoItemUrl;
    }

    public void setVideoItemUrl(String videoItemUrl) {
        this.videoItemUrl = videoItemUrl;
    }

    public int getCandownload() {
        return candownload;
    }

    public void setCandownload(int candownload) {
        this.candownload = candownload;
    }
}
