package app.core.account.login.legacy;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The sign-in cookies that old versions of the app kept in their own preferences file (one
 * cookie string per entry), read once when the account data of those versions is cleaned up.
 */
public class LegacyCookieStore {

    public static final String PREFS = "CookiePrefsFile";

    public static List<String> getCookieDomains(Context context) {
        List<String> cookies = new ArrayList<>();
        for (Map.Entry<String, ?> entry : prefs(context).getAll().entrySet()) {
            if (entry.getValue() instanceof String) {
                cookies.add((String) entry.getValue());
            }
        }
        return cookies;
    }

    public static void clearCookies(Context context) {
        prefs(context).edit().clear().apply();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
