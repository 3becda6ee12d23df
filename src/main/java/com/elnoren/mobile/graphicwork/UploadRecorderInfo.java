package com.elnoren.mobile.graphicwork;

import java.io.Serializable;

/**
 * A recording the recorder hands back to the page: the audio file, its name and its length.
 */
public class UploadRecorderInfo implements Serializable {
    private String audioPath;
    private long audioLegth;
    private String audioName;

    public String getAudioPath() {
        return audioPath;
    }

    public void setAudioPath(String audioPath) {
        this.audioPath = audioPath;
    }

    public long getAudioLegth() {
        return audioLegth;
    }

    public void setAudioLegth(long audioLegth) {
        this.audioLegth = audioLegth;
    }

    public String getAudioName() {
        return audioName;
    }

    public void setAudioName(String audioName) {
        this.audioName = audioName;
    }
}
