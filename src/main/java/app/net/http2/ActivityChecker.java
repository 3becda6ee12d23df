/*
 * Two checks of whether a context is still usable: isDestroyed looks only at the activity itself,
 * while isFinishing defers to ContextUtils.
 */
package app.net.http2;

import android.app.Activity;
import android.content.Context;

/**
 * Whether an activity is gone.
 */
public class ActivityChecker {

    public static boolean isDestroyed(Context context) {
        // Null counts as destroyed; a context that is not an activity never does.
        return context == null || (context instanceof Activity && ((Activity) context).isDestroyed());
    }

    public static boolean isFinishing(Context context) {
        return ContextUtils.isFinishing(context);
    }
}
