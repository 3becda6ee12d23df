package app.common.util;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

/**
 * Reports how a code reached the collection's scanner: read by the camera, or typed in by hand.
 */
public class ScanFeedback {

    public static void onScanned(Context context) {
        MobclickAgent.onEvent(context, "scanner");
    }

    public static void onManualInput(Context context) {
        MobclickAgent.onEvent(context, "inputIsbn");
    }
}
