/*
 * Holds one play-history row as a bean: the series id and name, the last episode's name and cover,
 * its episode number, how far it was played and when the row was updated.
 */
package com.elnoren.video.document;

/**
 * One entry of the open-course play history: the series, the episode last played and how far.
 */
public class VideoPlayRecordInfo {
    private String seriesId;
    private String name;
    private String videoName;
    private String videoCover;
    /**
     * Episode number, play length and update time start at 0 until set; the class gives them no
     * unit or range.
     */
    private int videoEpisode;
    private int playLength;
    private long updateTime;

    public String getSeriesId() {
        return seriesId;
    }

    public void setSeriesId(String seriesId) {
        this.seriesId = seriesId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getVideoName() {
        return videoName;
    }

    public void setVideoName(String videoName) {
        this.videoName = videoName;
    }

    public String getVideoCover() {
        return videoCover;
    }

    public void setVideoCover(String videoCover) {
        this.videoCover = videoCover;
    }

    public int getVideoEpisode() {
        return videoEpisode;
    }

    public void setVideoEpisode(int videoEpisode) {
        this.videoEpisode = videoEpisode;
    }

    public int getPlayLength() {
        return playLength;
    }

    public void setPlayLength(int playLength) {
        this.playLength = playLength;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }
}
