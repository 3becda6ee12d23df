package app.net.http2;

import android.app.Activity;

/**
 * Closing a screen by a swipe: it leaves to the right.
 */
public class ActivitySwipeHelper {

    public static void swipeBack(Activity activity) {
        if (activity != null && !activity.isFinishing()) {
            activity.finish();
            activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.slide_out_right);
        }
    }

    public static void handleSwipe(Activity activity) {
        swipeBack(activity);
    }

    public static void finishActivity(Activity activity) {
        swipeBack(activity);
    }
}
