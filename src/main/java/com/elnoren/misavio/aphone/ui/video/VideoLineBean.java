/*
 * Holds one play line of a video as plain mutable fields, each with a getter and setter; nothing
 * is checked or derived.
 */
package com.elnoren.misavio.aphone.ui.video;

/**
 * One play line of a course video: the line, its resolution (px), network type and URL.
 */
public class VideoLineBean {
    private int networkType;
    /**
     * The resolution is held both as this int and as the px string below; each setter changes only
     * its own field.
     */
    private int resolution;
    private String lineName;
    private String lineUrl;
    /**
     * The line is stored apart from lineName, and setting one leaves the other unchanged.
     */
    private String line;
    private String px;

    public int getNetworkType() {
        return networkType;
    }

    public void setNetworkType(int networkType) {
        this.networkType = networkType;
    }

    public int getResolution() {
        return resolution;
    }

    public void setResolution(int resolution) {
        this.resolution = resolution;
    }

    public String getLineName() {
        return lineName;
    }

    public void setLineName(String lineName) {
        this.lineName = lineName;
    }

    public String getLineUrl() {
        return lineUrl;
    }

    public void setLineUrl(String lineUrl) {
        this.lineUrl = lineUrl;
    }

    public String getLine() {
        return line;
    }

    public void setLine(String line) {
        this.line = line;
    }

    public String getPx() {
        return px;
    }

    public void setPx(String px) {
        this.px = px;
    }
}
