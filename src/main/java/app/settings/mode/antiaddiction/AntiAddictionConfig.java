/*
 * Keeps the youth-mode switch and its time limit in a private preferences file reached through the
 * application context. Any Context may be passed, and every caller sees the same values. The
 * switch is off by default.
 */
package app.settings.mode.antiaddiction;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The youth-mode time limit: whether it is on, and how long (in milliseconds) the app may be
 * used before the warning shows. The limit defaults to 40 minutes.
 */
public class AntiAddictionConfig {

    /**
     * 40 × 60 × 1000 = 2,400,000 ms. The L suffix makes the product a long.
     */
    public static final long DEFAULT_DURATION = 40 * 60 * 1000L;

    private static final String PREFS = "anti_addiction";
    private static final String KEY_ENABLED = "enabled";
    private static final String KEY_DURATION = "duration";

    private static final AntiAddictionConfig INSTANCE = new AntiAddictionConfig();

    public static AntiAddictionConfig getInstance() {
        return INSTANCE;
    }

    private SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public boolean isEnabled(Context context) {
        return prefs(context).getBoolean(KEY_ENABLED, false);
    }

    public void setEnabled(Context context, boolean enabled) {
        prefs(context).edit().putBoolean(KEY_ENABLED, enabled).apply();
    }

    public long getDuration(Context context) {
        return prefs(context).getLong(KEY_DURATION, DEFAULT_DURATION);
    }

    public void setDuration(Context context, long duration) {
        // Any value is stored as given, zero or negative included. apply() updates the in-memory
        // values at once and writes to disk in the background.
        prefs(context).edit().putLong(KEY_DURATION, duration).apply();
    }

    /**
     * Returns the same stored duration as getDuration, as getLimitMillis does too.
     */
    public long getTimeout(Context context) {
        return getDuration(context);
    }

    public long getLimitMillis(Context context) {
        return getDuration(context);
    }
}
