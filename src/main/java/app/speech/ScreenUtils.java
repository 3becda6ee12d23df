/*
 * Converts between dp, sp and pixels and reports screen size and status-bar height. Most methods
 * fetch DisplayMetrics through getDisplayMetrics2. That method stores the latest context's metrics
 * in the static field and falls back to the stored value when given a null context. The
 * conversions that check for null return their input truncated to int. All conversions round by
 * adding 0.5 before the cast.
 */
package app.speech;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.util.DisplayMetrics;

public class ScreenUtils {
    /**
     * Metrics from the most recent context passed in, refreshed on each call so that they
     * follow rotations and configuration changes.
     */
    public static DisplayMetrics displayMetrics;

    /**
     * Reads density straight from the context and bypasses the stored metrics: 10 dp at density
     * 2.75 is 27.5, plus 0.5 gives 28.0, cast to 28.
     */
    public static int dip2px(Context context, float dpValue) {
        return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int pxToDp(Context context, int pxValue) {
        if (context == null) return pxValue;

        DisplayMetrics metrics = getDisplayMetrics2(context);
        // For example, 101 px at density 2.0 gives 50.5 + 0.5 = 51 dp.
        return (int) (pxValue / metrics.density + 0.5f);
    }

    public static DisplayMetrics getDisplayMetrics2(Context context) {
        // With a null context, the metrics stored by an earlier call are returned unchanged, or
        // null if none were ever stored.
        if (context != null) {
            displayMetrics = context.getResources().getDisplayMetrics();
        }
        return displayMetrics;
    }


    public static int spToPx(Context context, float spValue) {
        if (context == null) return (int) spValue;
        DisplayMetrics metrics = getDisplayMetrics2(context);
        // scaledDensity includes the user's font scale, so sp and dp differ whenever that scale is
        // not 1.
        return (int) (spValue * metrics.scaledDensity + 0.5f);
    }

    public static int getScreenHeightDp(Context cxt) {
        DisplayMetrics metrics = getDisplayMetrics2(cxt);

        // Height in dp, truncated: 2400 px at density 3.0 gives 800.
        int screenHeight = (int) (metrics.heightPixels / metrics.density);

        return screenHeight;
    }

    public static int getScreenHeight(Context cxt) {
        DisplayMetrics metrics = getDisplayMetrics2(cxt);

        return metrics.heightPixels;
    }

    /**
     * For an Activity, the top of its window's visible frame (0 before the window has been laid
     * out); for any other context (the float windows hand the application), the system's status
     * bar height.
     */
    public static int getStatusBarHeight(Context context) {
        if (!(context instanceof Activity)) {
            // Looks up the framework dimension by name and returns 0 if it is absent.
            int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
            return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
        }
        Rect frame = new Rect();
        ((Activity)context).getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        return frame.top;
    }

    public static int getScreenWidthDpi(Context cxt) {
        DisplayMetrics metrics = getDisplayMetrics2(cxt);

        // Width in inches times 160, taken from the physical x dpi rather than density: 1080 px at
        // xdpi 480 gives 360.
        int screenWidth = (int) (metrics.widthPixels * (160f / metrics.xdpi));

        return screenWidth;
    }

    public static int getScreenWidth(Context cxt) {
        DisplayMetrics metrics = getDisplayMetrics2(cxt);

        return metrics.widthPixels;
    }

    public static int getScreenWidthPixels(Context cxt) {
        return getDisplayMetrics2(cxt).widthPixels;
    }

    public static int getScreenHeightPixels(Context cxt) {
        return getDisplayMetrics2(cxt).heightPixels;
    }

    public static int dpToPx(Context context, float dpValue) {
        if (context == null) return (int) dpValue;
        DisplayMetrics displayMetrics = getDisplayMetrics2(context);
        int px = (int) (dpValue * displayMetrics.density + 0.5f);
        return px;
    }

    public static int pxToSp(Context context, float pxValue) {
        if (context == null) return (int) pxValue;
        DisplayMetrics metrics = getDisplayMetrics2(context);
        // This is the inverse of spToPx: 42 px at scaledDensity 3.5 gives 12.0 + 0.5, cast to 12.
        return (int) (pxValue / metrics.scaledDensity + 0.5f);
    }

    public static float getDensity(Context context) {
        DisplayMetrics metrics = getDisplayMetrics2(context);
        return metrics.density;
    }
}
