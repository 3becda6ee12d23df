/*
 * Reads the system brightness setting and sets the current window's brightness; the two use
 * different scales, 0..255 for the system and 0..1 for the window.
 */
package app.core.base.util;

import android.app.Activity;
import android.content.Context;
import android.provider.Settings;
import android.view.WindowManager;

/**
 * Sets a window's brightness and reads the system's.
 */
public class BrightnessUtil {

    private static final int SYSTEM_MAX = 255;

    private final Context context;

    public static BrightnessUtil getInstance(Context context) {
        return new BrightnessUtil(context);
    }

    private BrightnessUtil(Context context) {
        this.context = context.getApplicationContext();
    }

    /** The system brightness, 0..255. */
    public int getSystemBrightness() {
        try {
            return Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
        } catch (Settings.SettingNotFoundException e) {
            // With no saved setting, the full system value of 255 is reported.
            return SYSTEM_MAX;
        }
    }

    /** Sets the activity window's brightness, a fraction 0..1. */
    public static void setWindowBrightness(Activity activity, float brightness) {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        // Clamped to 0.01..1: 1.5 gives 1.0, while 0 or -1 gives 0.01.
        lp.screenBrightness = Math.max(0.01F, Math.min(1.0F, brightness));
        activity.getWindow().setAttributes(lp);
    }

    public static void setBrightness(Activity activity, float brightness) {
        setWindowBrightness(activity, brightness);
    }
}
