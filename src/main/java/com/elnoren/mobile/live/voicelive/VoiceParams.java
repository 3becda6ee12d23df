package com.elnoren.mobile.live.voicelive;

/**
 * Parameters of a voice live from the web page (JSON): status "1" start / "0" stop, the live's ids and
 * stream addresses, which player shows it (audioLiveType 1 float window, 2 live player) and the class-log
 * settings (funConfig as raw JSON, funConfigs parsed).
 */
public class VoiceParams implements java.io.Serializable {

    public static class FunConfig implements java.io.Serializable {
        private int funTag;
        private String iclassuid;
        private String pptName;

        public int getFunTag() {
            return funTag;
        }

        public String getIclassuid() {
            return iclassuid;
        }

        public String getPptName() {
            return pptName;
        }
    }

    private String status;
    private String liveId;
    private String streamName;
    private String vdoid;
    private String pushUrl;
    private String playUrl;
    private String mp4Url;
    private int audioLiveType;
    private int hasUnfinishedClassroomLive;
    private String funConfig;
    private FunConfig funConfigs;

    public String getStatus() {
        return status;
    }

    public String getLiveId() {
        return liveId;
    }

    public String getStreamName() {
        return streamName;
    }

    public String getVdoid() {
        return vdoid;
    }

    public String getPushUrl() {
        return pushUrl;
    }

    public String getPlayUrl() {
        return playUrl;
    }

    public String getMp4Url() {
        return mp4Url;
    }

    public int getAudioLiveType() {
        return audioLiveType;
    }

    public int getHasUnfinishedClassroomLive() {
        return hasUnfinishedClassroomLive;
    }

    public String getFunConfig() {
        return funConfig;
    }

    public FunConfig getFunConfigs() {
        return funConfigs;
    }
}
