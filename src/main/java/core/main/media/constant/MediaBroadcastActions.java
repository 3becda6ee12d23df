package core.main.media.constant;

/**
 * Broadcast actions the media players send about what is played, for the usage report.
 */
public class MediaBroadcastActions {
    public static final String ACTION_VIDEO_OPERATE = "com.elnoren.mobile.action.VIDEO_OPERATE";
    public static final String ACTION_VIDEO_CHECK = "com.elnoren.mobile.action.VIDEO_CHECK";
    public static final String ACTION_AUDIO_OPERATE = "com.elnoren.mobile.action.AUDIO_OPERATE";
}
