package com.elnoren.mobile.live.voicelive;

/**
 * A web page's control of a voice live: the live it is meant for and the control.
 */
public class VoiceControl {
    private String liveId;
    private ControlConfig controlConfig;

    public String getLiveId() {
        return liveId;
    }

    public void setLiveId(String liveId) {
        this.liveId = liveId;
    }

    public ControlConfig getControlConfig() {
        return controlConfig;
    }

    public void setControlConfig(ControlConfig controlConfig) {
        this.controlConfig = controlConfig;
    }
}
