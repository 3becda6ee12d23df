/* Stand-in for the RongKe cloud meeting SDK (com.calvodor sdkbase / multiVoice, proprietary with native media, not served):
   only the members the app calls. */
package com.calvodor.sdkbase;

import android.util.Log;

public class RKCloudLog {
    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void e(String tag, String msg, Throwable t) {
        Log.e(tag, msg, t);
    }
}
