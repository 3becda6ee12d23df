package com.elnoren.mobile.study.home;

/**
 * The background image of the home page's toolbar for a unit's home page (stored as JSON per
 * invite code).
 */
public class ToolbarBackground {
    public String image;

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }
}
