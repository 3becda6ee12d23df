package com.elnoren.mobile.exam.bean;

/**
 * A proctors control of an exam live push (JSON from a chat command): which live, whether to switch the camera, and whether pushing is enabled (1).
 */
public class LiveControlConfig {
    private int liveId;
    private boolean switchCamera;
    private int enable;

    public int getLiveId() {
        return liveId;
    }

    public void setLiveId(int liveId) {
        this.liveId = liveId;
    }

    public boolean isSwitchCamera() {
        return switchCamera;
    }

    public void setSwitchCamera(boolean switchCamera) {
        this.switchCamera = switchCamera;
    }

    public int getEnable() {
        return enable;
    }

    public void setEnable(int enable) {
        this.enable = enable;
    }
}
