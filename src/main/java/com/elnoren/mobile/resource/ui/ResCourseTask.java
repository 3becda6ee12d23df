package com.elnoren.mobile.resource.ui;

/**
 * A course task shared as a resource: its title, kind (activeType) and JSON detail (extraInfo).
 */
public class ResCourseTask {
    public String title;
    public int activeType;
    public String extraInfo;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getActiveType() {
        return activeType;
    }

    public void setActiveType(int activeType) {
        this.activeType = activeType;
    }

    public String getExtraInfo() {
        return extraInfo;
    }

    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }
}
