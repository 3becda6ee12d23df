package app.core.util;

import android.app.Activity;

/**
 * Whether an activity can still be used for UI work.
 */
public class ResourceHolder {

    /** True when the activity is gone, finishing or destroyed. */
    public static boolean isDestroyed(Activity activity) {
        return activity == null || activity.isFinishing() || activity.isDestroyed();
    }
}
