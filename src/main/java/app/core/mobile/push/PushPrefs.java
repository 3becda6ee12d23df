package app.core.mobile.push;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The push settings the user switches on the settings screen; a switch that was never set is on.
 */
public class PushPrefs {
    private static final String NAME = "push_prefs";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static boolean getBoolean(Context context, String key) {
        return prefs(context).getBoolean(key, true);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }
}
