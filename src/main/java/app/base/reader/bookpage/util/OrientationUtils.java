package app.base.reader.bookpage.util;

import android.app.Activity;
import android.content.pm.ActivityInfo;

/**
 * Turns the reader to landscape (orientation 0) or portrait (1); with sensor on, either way up of
 * that orientation follows the device.
 */
public class OrientationUtils {

    public static void applyOrientation(Activity activity, boolean sensor, int orientation) {
        int requested;
        if (orientation == 0) {
            requested = sensor ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        } else {
            requested = sensor ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        }
        if (activity.getRequestedOrientation() != requested) {
            activity.setRequestedOrientation(requested);
        }
    }
}
