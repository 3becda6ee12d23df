// Stand-in for MagicIndicator 1.5 (net.lucode.hackware.magicindicator), which Maven Central does not serve:
// the members this app calls, written from its callers.
package net.lucode.hackware.magicindicator.buildins;

import android.content.Context;

/**
 * Density helpers.
 */
public final class UIUtil {
    private UIUtil() {
    }

    public static int dip2px(Context context, double dpValue) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * density + 0.5);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
