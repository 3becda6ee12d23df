package app.screenrecord;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.Display;

/**
 * Holds the last measured values in statics; they stay zero until measure has run once.
 */
public class ScreenMetrics {
    public static int screenWidth;
    public static int screenHeight;
    public static int screenDensity;

    public static void measure(Activity ctx) {
        Display display = ctx.getWindowManager().getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        // The short side is capped at 1080 and the long side at 1920 with one common scale, so a
        // 1440x2560 display yields 1080x1920 and the aspect ratio is kept; sizes are rounded to even
        // numbers, which the video encoder needs.
        int w = metrics.widthPixels;
        int h = metrics.heightPixels;
        boolean landscape = w > h;
        double scale = Math.min(1.0, Math.min((landscape ? 1920.0 : 1080.0) / w,
                (landscape ? 1080.0 : 1920.0) / h));
        screenWidth = (int) Math.round(w * scale / 2) * 2;
        screenHeight = (int) Math.round(h * scale / 2) * 2;
        screenDensity = metrics.densityDpi;
    }


    public static int getScreenHeight() {
        return screenHeight;
    }

    public static int getScreenWidth() {
        return screenWidth;
    }

    public static int getScreenDensity() {
        return screenDensity;
    }
}
