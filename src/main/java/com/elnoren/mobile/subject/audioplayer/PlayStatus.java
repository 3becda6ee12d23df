package com.elnoren.mobile.subject.audioplayer;

import java.io.Serializable;

/**
 * The audio player's state as the page hears it: which item (source type, media id) and its play state.
 */
public class PlayStatus implements Serializable {
    private com.elnoren.mobile.live.voicelive.ControlConfig controlConfig;
    private int sourceType;
    private String mediaId;

    public com.elnoren.mobile.live.voicelive.ControlConfig getControlConfig() {
        return controlConfig;
    }

    public void setControlConfig(com.elnoren.mobile.live.voicelive.ControlConfig controlConfig) {
        this.controlConfig = controlConfig;
    }

    public int getSourceType() {
        return sourceType;
    }

    public void setSourceType(int sourceType) {
        this.sourceType = sourceType;
    }

    public String getMediaId() {
        return mediaId;
    }

    public void setMediaId(String mediaId) {
        this.mediaId = mediaId;
    }
}
