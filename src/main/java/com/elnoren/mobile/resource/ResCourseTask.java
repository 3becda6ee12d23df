package com.elnoren.mobile.resource;

/**
 * A course task shared as a resource; extraInfo is its JSON detail.
 */
public class ResCourseTask {
    public String extraInfo;

    public String getExtraInfo() {
        return extraInfo;
    }

    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }
}
