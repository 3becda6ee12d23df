package com.elnoren.mobile.group;

public class ImageSrc {

    private String image;
    private int resouceId;
    private String url;

    public String getImage() {
        return image;
    }

    public int getResouceId() {
        return resouceId;
    }

    public void setResouceId(int resouceId) {
        this.resouceId = resouceId;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
