package com.elnoren.mobile.live.voicelive;

/**
 * A control sent to a voice live (JSON): which player it targets (audioLiveType 1 float window, 2 live
 * player), the command (controlCode = a CCEnum ordinal) and, reported back, the play state.
 */
public class ControlConfig implements java.io.Serializable {
    public enum CCEnum {
        PAUSE, PLAY, RELEASE, MUTE, NOTE_MUTE
    }

    private int audioLiveType;
    private int controlCode;
    private int playState;

    public int getAudioLiveType() {
        return audioLiveType;
    }

    public void setAudioLiveType(int audioLiveType) {
        this.audioLiveType = audioLiveType;
    }

    public int getControlCode() {
        return controlCode;
    }

    public void setControlCode(int controlCode) {
        this.controlCode = controlCode;
    }

    public int getPlayState() {
        return playState;
    }

    public void setPlayState(int playState) {
        this.playState = playState;
    }
}
