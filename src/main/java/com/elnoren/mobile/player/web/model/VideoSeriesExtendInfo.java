package com.elnoren.mobile.player.web.model;

import com.elnoren.video.document.VideoSeriesInfo;

/**
 * A video series page's series (title, series id, summary, the position to start at) with its extra data: chapter
 * id, source and type.
 */
public class VideoSeriesExtendInfo extends VideoSeriesInfo {
    private String chapterId;
    private String from;
    private int type;

    public String getChapterId() {
        return chapterId;
    }

    public void setChapterId(String chapterId) {
        this.chapterId = chapterId;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
