/*
 * Sets the brightness of this activity's window alone through its layout params' screenBrightness.
 */
package app.base.reader.bookpage.util;

import android.app.Activity;
import android.view.Window;
import android.view.WindowManager;

/**
 * Brightness of the reader's window (0..1), independent of the system setting.
 */
public class BrightnessUtils {

    public static void setBrightness(Activity activity, float brightness) {
        Window window = activity.getWindow();
        if (window == null) {
            return;
        }
        WindowManager.LayoutParams params = window.getAttributes();
        // The value is clamped to 0.01..1, so 0 gives 0.01 and 1.5 gives 1.
        params.screenBrightness = Math.max(0.01f, Math.min(1f, brightness));
        window.setAttributes(params);
    }
}
