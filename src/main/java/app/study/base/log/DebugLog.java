package app.study.base.log;

import android.util.Log;

/**
 * Debug messages to the system log, under a tag or the default one.
 */
public class DebugLog {

    private static final String TAG = "DebugLog";

    public static void log(String tag, String message) {
        Log.d(tag, String.valueOf(message));
    }

    public static void printTag(String tag, String message) {
        log(tag, message);
    }

    public static void print(String message) {
        log(TAG, message);
    }
}
