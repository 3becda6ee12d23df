package app.net.http2;

import android.content.Context;

/**
 * The drawable of the app's current theme for a given drawable; the app has one theme, so it is
 * the drawable itself.
 */
public class ThemeHelper {

    public static int getThemeResource(Context context, int resId) {
        return resId;
    }
}
