// Stand-in for the Hyphenate IM SDK (com.hyphenate), which no registry serves: only the members the app calls.
package com.hyphenate.chat;

/** A stream published into a conference: a member's voice/camera (NORMAL) or screen (DESKTOP). */
public class EMConferenceStream {
    public enum StreamType {
        NORMAL, DESKTOP
    }

    private String streamId;
    private String username;
    private StreamType streamType = StreamType.NORMAL;
    private boolean audioOff;
    private boolean videoOff;

    public String getStreamId() {
        return streamId;
    }

    public void setStreamId(String streamId) {
        this.streamId = streamId;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    /** The member who published the stream. */
    public String getMemberName() {
        return username;
    }

    public StreamType getStreamType() {
        return streamType;
    }

    void setStreamType(StreamType streamType) {
        this.streamType = streamType;
    }

    public boolean isAudioOff() {
        return audioOff;
    }

    void setAudioOff(boolean audioOff) {
        this.audioOff = audioOff;
    }

    public boolean isVideoOff() {
        return videoOff;
    }

    void setVideoOff(boolean videoOff) {
        this.videoOff = videoOff;
    }
}
