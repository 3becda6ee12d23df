/*
 * Holds one playlist entry as public fields with getters and setters. AudioPlayerService.play
 * reads only data from it, as the url or path handed to MediaPlayer, and PlaylistFloatWindow shows
 * title, or an empty row when title is null.
 */
package com.elnoren.mobile.audioplayer;

/**
 * An audio of the player: its title, where to play it from (data) and the position to resume at.
 */
public class Audio {
    public String id;
    public String title;
    public String data;
    public long duration;
    /**
     * Text form of duration, stored apart from it; nothing here keeps the two in step.
     */
    public String durationStr;
    public int recordPosition;
    public AudioExtField extField;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public String getDurationStr() {
        return durationStr;
    }

    public void setDurationStr(String durationStr) {
        this.durationStr = durationStr;
    }

    public int getRecordPosition() {
        return recordPosition;
    }

    public void setRecordPosition(int recordPosition) {
        this.recordPosition = recordPosition;
    }

    public AudioExtField getExtField() {
        return extField;
    }

    public void setExtField(AudioExtField extField) {
        this.extField = extField;
    }
}
