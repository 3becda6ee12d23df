/*
 * Converts between dp, sp and pixels with the context's display metrics; dp2px and sp2px round to
 * the nearest whole pixel, e.g. 10 dp at density 1.5 gives 15, while px2dp returns the unrounded
 * quotient.
 */
package app.device;

import android.content.Context;
import android.util.TypedValue;

/** Converts dp and sp to pixels. */
public final class DimenUtils {

    private DimenUtils() {}

    public static int dp2px(Context context, float dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics()));
    }

    public static int sp2px(Context context, float sp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.getResources().getDisplayMetrics()));
    }

    public static float px2dp(Context context, float px) {
        return px / context.getResources().getDisplayMetrics().density;
    }
}
