package core.base.report;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

/**
 * Reports what was watched or heard in the content centre to the analytics SDK; each report's
 * label is the query string of its ids (and names).
 */
public class EventReporter {

    private static void report(Context context, String eventId, String query) {
        if (context != null) {
            MobclickAgent.onEvent(context, eventId, query);
        }
    }

    /** A video opened from the video list, with its and its series' names. */
    public static void sendVideoFullInfo(Context context, String query) {
        report(context, "video_module1", query);
    }

    public static void sendVideoModule3(Context context, String query) {
        report(context, "video_module3", query);
    }

    public static void sendVideoModule4(Context context, String query) {
        report(context, "video_module4", query);
    }

    public static void sendVideoModule6(Context context, String query) {
        report(context, "video_module6", query);
    }

    /** A video checked (looked at) without being played. */
    public static void sendVideoIdOnly(Context context, String query) {
        report(context, "video_check", query);
    }

    public static void sendAudioInfo(Context context, String query) {
        report(context, "audio_play", query);
    }
}
