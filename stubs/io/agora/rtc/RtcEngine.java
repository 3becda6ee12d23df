/* Stand-in for the Agora RTC/RTM SDK (io.agora, proprietary with native media, not served): only the members the app
   calls; no media or messaging service behind it. */
package io.agora.rtc;

import android.content.Context;

/** The RTC engine: joins a channel and keeps the local audio/video switches; tells its handler as the SDK does. */
public class RtcEngine {
    private static RtcEngine instance;
    private final IRtcEngineEventHandler handler;
    private String channel;
    private int uid;
    private boolean audioMuted;
    private boolean videoMuted;
    private boolean videoEnabled;
    private boolean speakerphone;

    RtcEngine(IRtcEngineEventHandler handler) {
        this.handler = handler;
    }

    public static String getSdkVersion() {
        return "2.9.4";
    }

    public static synchronized RtcEngine create(Context context, String appId, IRtcEngineEventHandler handler) {
        if (appId == null || appId.isEmpty()) {
            throw new IllegalArgumentException("appId");
        }
        instance = new RtcEngine(handler);
        return instance;
    }

    public static synchronized void destroy() {
        instance = null;
    }

    public int joinChannel(String token, String channelName, String optionalInfo, int optionalUid) {
        if (channelName == null || channelName.isEmpty()) {
            return -2;
        }
        channel = channelName;
        uid = optionalUid;
        if (handler != null) {
            // The callback runs at once on the caller's thread with elapsed 0; the Agora SDK sends
            // it later, from its own thread, once the channel is joined.
            handler.onJoinChannelSuccess(channelName, optionalUid, 0);
        }
        return 0;
    }

    public int leaveChannel() {
        if (channel != null) {
            channel = null;
            if (handler != null) {
                handler.onLeaveChannel();
            }
        }
        return 0;
    }

    public String getChannel() {
        return channel;
    }

    public int enableVideo() {
        videoEnabled = true;
        return 0;
    }

    public int disableVideo() {
        videoEnabled = false;
        return 0;
    }

    public int muteLocalAudioStream(boolean muted) {
        audioMuted = muted;
        return 0;
    }

    public int muteLocalVideoStream(boolean muted) {
        videoMuted = muted;
        return 0;
    }

    public int setEnableSpeakerphone(boolean enabled) {
        speakerphone = enabled;
        return 0;
    }

    public boolean isLocalAudioMuted() {
        return audioMuted;
    }

    public boolean isLocalVideoMuted() {
        return videoMuted;
    }

    public int switchCamera() {
        return 0;
    }

    /**
     * Returns 0 and never calls onAudioVolumeIndication, which the SDK then reports every interval
     * ms.
     */
    public int enableAudioVolumeIndication(int interval, int smooth) {
        return 0;
    }
}
