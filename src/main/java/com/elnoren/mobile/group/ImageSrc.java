/*
 * Offers three ways to give an image: a Bitmap, resouceId or url. Nothing here chooses between
 * them, and image has no setter, so it stays null unless set through reflection.
 */
package com.elnoren.mobile.group;

import android.graphics.Bitmap;

public class ImageSrc {

    private Bitmap image;
    private int resouceId;
    private String url;

    public Bitmap getImage() {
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
