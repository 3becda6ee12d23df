package app.core.base.util;

import android.content.Context;

/**
 * The screen brightness that the user chose in the app, as a fraction 0..1; -1 when none is saved.
 */
public class BrightnessReader {

    private static final String PREFS = "brightness";
    private static final String KEY = "brightness";

    public static float getBrightness(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getFloat(KEY, -1.0F);
    }

    public static void saveBrightness(Context context, float brightness) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putFloat(KEY, brightness).apply();
    }
}
