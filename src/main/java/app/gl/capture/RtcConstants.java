/*
 * Holds constants shared by the capture code: string keys, the RTC SDK version, client role codes,
 * and default beauty and video settings.
 */
package app.gl.capture;

import io.agora.rtc.RtcEngine;
import io.agora.rtc.video.BeautyOptions;

/**
 * This file defines some constants that are used across this app.
 */
public class RtcConstants
{

    public static final String CHANNEL_KEY = "channel";
    public static final String UID_KEY = "uid";
    public static final String WIDTH_KEY = "width";
    public static final String HEIGHT_KEY = "height";
    public static final String FRAME_RATE_KEY = "frame_rate";
    public static final String BIT_RATE_KEY = "bit_rate";
    public static final String ORIENTATION_MODE_KEY = "orientation_mode";
    public static final String APP_ID_KEY = "app_id";
    public static final String ACCESS_TOKEN_KEY = "access_token";

    /**
     * Evaluated once, when the class loads.
     */
    public static final String SDK_VERSION = getSdkVersion();

    public static final String SAMPLE_MP3_PATH = "/assets/qt.mp3";

    public static final int DEFAULT_CLIENT_ROLE = 1;
    /**
     * These switches are mutable statics, so a change is visible to all code in the process that
     * reads them.
     */
    public static boolean enableVideo = true;
    public static boolean enableAudio = true;
    public static boolean  enableBeauty = true;
    public static final float LIGHTENING_LEVEL = 0.7f;
    public static final float SMOOTHNESS_LEVEL = 0.5f;
    public static final float REDNESS_LEVEL = 0.1f;

    public static final float DEFAULT_VIDEO_ZOOM = 1f;
    public static final float DEFAULT_VIDEO_ALPHA = 1f;
    public static final float DEFAULT_VIDEO_GAMMA = 1f;

    /**
     * In this package the member comparator puts larger role values first, and screen-share
     * control is limited to role value 2.
     */
    public static final int ROLE_ASSISTANT = 1;
    public static final int ROLE_TEACHER = 2;
    public static final int ROLE_STUDENT = 3;

    /**
     * A single shared instance, built from the three levels above when the class loads.
     */
    public static final BeautyOptions beautyOptions = new BeautyOptions(1,
                                                                        RtcConstants.LIGHTENING_LEVEL,
                                                                        RtcConstants.SMOOTHNESS_LEVEL,
                                                                        RtcConstants.REDNESS_LEVEL);


    /**
     * Catches Throwable, Errors included, and returns "undefined", so computing SDK_VERSION cannot
     * make class loading fail.
     */
    private static String getSdkVersion()
    {
        try
        {
            return RtcEngine.getSdkVersion();
        }
        catch (Throwable e)
        {
            return "undefined";
        }
    }
}
