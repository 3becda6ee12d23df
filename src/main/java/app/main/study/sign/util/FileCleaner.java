package app.main.study.sign.util;

import android.util.Log;

/**
 * Debug log of the sign-in screens.
 */
public class FileCleaner {

    private static final String TAG = "sign";

    public static void log(String message) {
        Log.d(TAG, String.valueOf(message));
    }
}
