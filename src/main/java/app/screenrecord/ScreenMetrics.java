/*
 * Reads the default display's size and density into static fields for a capture that is at most
 * 1080×1920. measure must run first, or the getters return 0.
 */
package app.screenrecord;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.Display;

public class ScreenMetrics {
    public static int screenWidth;
    public static int screenHeight;
    public static int screenDensity;

    public static void measure(Activity ctx) {
        Display display = ctx.getWindowManager().getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        // Each side is capped on its own, so 1440×2960 becomes 1080×1920 and the aspect ratio is
        // not kept.
        screenWidth = Math.min(metrics.widthPixels, 1080);
        screenHeight = Math.min(metrics.heightPixels, 1920);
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
