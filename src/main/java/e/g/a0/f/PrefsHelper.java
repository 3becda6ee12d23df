/*
 * Opens a private preferences file by name once and reads strings from it; a missing key reads as
 * an empty string, not null.
 */
package e.g.a0.f;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads values kept in one named preferences file.
 */
public class PrefsHelper {

    private final SharedPreferences prefs;

    public PrefsHelper(Context context, String name) {
        prefs = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public String getString(String key) {
        return prefs.getString(key, "");
    }
}
