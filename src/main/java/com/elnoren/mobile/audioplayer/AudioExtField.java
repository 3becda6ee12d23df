/*
 * Holds extra data of an audio as public fields with getters and setters; duration and durationStr
 * are stored apart, and nothing here keeps the text in step with the number.
 */
package com.elnoren.mobile.audioplayer;

/**
 * Extra data of an audio: its url and duration.
 */
public class AudioExtField {
    public String url;
    public long duration;
    public String durationStr;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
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
}
