/*
 * Converts dp and sp to whole pixels and reads screen sizes, all from the context's display
 * metrics. Each conversion goes through TypedValue.applyDimension and then rounds. The alias
 * methods all delegate to dp2px, sp2px, getScreenWidth or getScreenHeight, so changing one of
 * those changes its aliases too.
 */
package app.net.http2;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;

/**
 * Unit conversion and screen sizes.
 */
public class DisplayUtils {

    /**
     * Height in dp of one standard list row, used only by getRowCount.
     */
    private static final int ROW_HEIGHT_DP = 60;

    private static DisplayMetrics metrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }

    public static int dp2px(Context context, float dp) {
        // Adding 0.5 before the cast rounds positive values to the nearest pixel: at density
        // 2.625, 3 dp gives 7.875, which becomes 8 rather than 7.
        return (int) (dpToPxF(context, dp) + 0.5f);
    }

    public static float dpToPxF(Context context, float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics(context));
    }

    public static int dpToPx(Context context, float dp) {
        return dp2px(context, dp);
    }

    public static int dipToPx(Context context, float dp) {
        return dp2px(context, dp);
    }

    public static int dip2px(Context context, float dp) {
        return dp2px(context, dp);
    }

    public static int dpToPixel(Context context, float dp) {
        return dp2px(context, dp);
    }

    public static int sp2px(Context context, float sp) {
        // The SP unit also applies the user's font scale, so the same sp can give more pixels than
        // the same dp.
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, metrics(context)) + 0.5f);
    }

    public static int spToPx(Context context, float sp) {
        return sp2px(context, sp);
    }

    public static int getScreenWidth(Context context) {
        return metrics(context).widthPixels;
    }

    public static int getScreenWidthPixels(Context context) {
        return getScreenWidth(context);
    }

    public static int getScreenHeight(Context context) {
        return metrics(context).heightPixels;
    }

    public static int getScreenHeightPixels(Context context) {
        return getScreenHeight(context);
    }

    public static int screenHeight(Context context) {
        return getScreenHeight(context);
    }

    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // Uses the platform's own dimension when the resource is found, otherwise 24 dp as a
        // fallback.
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : dp2px(context, 24);
    }

    /** How many list rows of the standard height fit on the screen (at least one). */
    public static int getRowCount(Context context) {
        // Integer division drops a partial row: at density 3 a row is 180 px, so 1920 px gives 10.
        // Math.max keeps the result at one or more.
        return Math.max(1, getScreenHeight(context) / dp2px(context, ROW_HEIGHT_DP));
    }

    public static float getDensity(Context context) {
        return metrics(context).density;
    }
}
