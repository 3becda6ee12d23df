package com.elnoren.mobile.player.web.model;

import com.elnoren.videoplayer.model.ClarityItem;

/**
 * One video of a video series: ids, name, speaker, play URLs (mp4, m3u8), clarities and subtitles.
 */
public class VideoSeriesItem {
    private String abstractInfo;
    private String m3u8Url;
    private String seriesId;
    private String series;
    private String speaker;
    private String videoId;
    private String videoName;
    private String videoUrl;
    private java.util.List<ClarityItem> clarityList;
    private String subtitleUrl;

    public String getM3u8Url() {
        return m3u8Url;
    }

    public void setM3u8Url(String m3u8Url) {
        this.m3u8Url = m3u8Url;
    }

    public String getSeriesId() {
        return seriesId;
    }

    public void setSeriesId(String seriesId) {
        this.seriesId = seriesId;
    }

    public String getSeries() {
        return series;
    }

    public void setSeries(String series) {
        this.series = series;
    }

    public String getSpeaker() {
        return speaker;
    }

    public void setSpeaker(String speaker) {
        this.speaker = speaker;
    }

    public String getVideoId() {
        return videoId;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    public String getVideoName() {
        return videoName;
    }

    public void setVideoName(String videoName) {
        this.videoName = videoName;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public java.util.List<ClarityItem> getClarityList() {
        return clarityList;
    }

    public void setClarityList(java.util.List<ClarityItem> clarityList) {
        this.clarityList = clarityList;
    }

    public String getSubtitleUrl() {
        return subtitleUrl;
    }

    public void setAbstractInfo(String abstractInfo) {
        this.abstractInfo = abstractInfo;
    }

    public void setSubtitleUrl(String subtitleUrl) {
        this.subtitleUrl = subtitleUrl;
    }
}
