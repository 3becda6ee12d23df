// Stand-in for MagicIndicator 1.5 (net.lucode.hackware.magicindicator), which Maven Central does not serve:
// the members this app calls, written from its callers.
package net.lucode.hackware.magicindicator.buildins;

import android.graphics.Color;

/**
 * Blends two colours.
 */
public final class ArgbEvaluatorHolder {
    private ArgbEvaluatorHolder() {
    }

    public static int eval(float fraction, int startValue, int endValue) {
        int a = (int) (Color.alpha(startValue) + (Color.alpha(endValue) - Color.alpha(startValue)) * fraction);
        int r = (int) (Color.red(startValue) + (Color.red(endValue) - Color.red(startValue)) * fraction);
        int g = (int) (Color.green(startValue) + (Color.green(endValue) - Color.green(startValue)) * fraction);
        int b = (int) (Color.blue(startValue) + (Color.blue(endValue) - Color.blue(startValue)) * fraction);
        return Color.argb(a, r, g, b);
    }
}
