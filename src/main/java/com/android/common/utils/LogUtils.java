/*
 * Wraps android.util.Log. The one-argument methods use the fixed tag LogUtils; d and debug log at
 * debug level, info and log at info level, and e at error level, optionally with the exception's
 * stack trace.
 */
package com.android.common.utils;

import android.util.Log;

/**
 * Log helpers with a default tag.
 */
public class LogUtils {

    public static final String TAG = "LogUtils";

    public static void d(String msg) {
        // String.valueOf turns a null message into the text "null", and every method here does the
        // same.
        Log.d(TAG, String.valueOf(msg));
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void info(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void log(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void log(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void e(String msg, Exception e) {
        Log.e(TAG, String.valueOf(msg), e);
    }
}
