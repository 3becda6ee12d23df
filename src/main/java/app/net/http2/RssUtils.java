package app.net.http2;

import android.app.Activity;
import android.content.Context;

import com.umeng.analytics.MobclickAgent;

/**
 * Usage statistics of the reading and content screens, reported to the analytics SDK: the time
 * a screen is shown, and events such as a subscription or a style change.
 */
public class RssUtils {

    private static Context appContext;

    /** Remembers the application for the events reported without a screen. */
    public static void init(Context context) {
        if (context != null) {
            appContext = context.getApplicationContext();
        }
    }

    /** Reports a book put on the shelf from a scan; bookInfo is the book's query string. */
    public static void sendBookInfo(Activity activity, String bookInfo) {
        Context context = activity != null ? activity : appContext;
        if (context != null) {
            MobclickAgent.onEvent(context, "scanBookAdded", bookInfo);
        }
    }

    public static void onResume(Context context) {
        MobclickAgent.onResume(context);
    }

    public static void onPause(Context context) {
        MobclickAgent.onPause(context);
    }

    public static void resumeStatistics(Context context) {
        onResume(context);
    }

    public static void pauseStatistics(Context context) {
        onPause(context);
    }

    public static void resumeMonitor(Context context) {
        onResume(context);
    }

    public static void pauseMonitor(Context context) {
        onPause(context);
    }

    public static void resumeRss(Activity activity) {
        onResume(activity);
    }

    public static void pauseRss(Activity activity) {
        onPause(activity);
    }

    public static void onPageResume(Activity activity) {
        MobclickAgent.onPageStart(activity.getClass().getSimpleName());
    }

    public static void onPagePause(Activity activity) {
        MobclickAgent.onPageEnd(activity.getClass().getSimpleName());
    }

    private static void event(Context context, String id) {
        if (context != null) {
            MobclickAgent.onEvent(context, id);
        }
    }

    public static void refresh(Context context) {
        event(context, "refresh");
    }

    public static void refreshStatistics(Context context) {
        event(context, "refresh");
    }

    public static void refreshSubscription(Context context) {
        event(context, "subscription_refresh");
    }

    public static void onSubscribe(Context context) {
        event(context, "subscribe");
    }

    public static void notifyChannelChanged(Context context) {
        event(context, "channel_changed");
    }

    public static void notifyChannelListChanged(Context context) {
        event(context, "channel_list_changed");
    }

    /** Records that a screen opened another (a channel or a market from a "my" screen). */
    public static void afterActivityStarted(Context context) {
        event(context, "open_from_" + (context == null ? "" : context.getClass().getSimpleName()));
    }

    public static void onAudioCenterOpened(Context context) {
        event(context, "audio_center_open");
    }

    public static void recordUpdateDownload(Context context) {
        event(context, "update_download");
    }

    public static void recordStyleChange(Context context) {
        event(context, "style_change");
    }

    public static void recordCacheClear(Context context) {
        event(context, "cache_clear");
    }

    public static void recordBrightnessChange(Context context) {
        event(context, "brightness_change");
    }

    /** A log line (query-string form) as the label of a "log" event. */
    public static void sendLog(Context context, String log) {
        if (context != null) {
            MobclickAgent.onEvent(context, "log", log);
        }
    }
}
