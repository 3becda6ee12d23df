/*
 * Keeps two sync timestamps as longs in a private preferences file, one for folders and one for
 * resources. Each getter and setter opens that file through the application context, so any
 * context the caller passes reaches the same file.
 */
package app.study.mobile.settings.prefs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * When the user's collection folders and resources were last synced with the server.
 */
public class ResourcePrefs {

    private static final String NAME = "resource_prefs";
    private static final String KEY_FOLDER_UPDATE_TIME = "folder_update_time";
    private static final String KEY_RESOURCE_UPDATE_TIME = "resource_update_time";

    private static SharedPreferences prefs(Context context) {
        // Any Context works, because the file is always opened from the application context.
        return context.getApplicationContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static long getFolderUpdateTime(Context context) {
        // Returns 0 until setFolderUpdateTime has stored a value.
        return prefs(context).getLong(KEY_FOLDER_UPDATE_TIME, 0L);
    }

    public static void setFolderUpdateTime(Context context, long time) {
        // apply writes to disk in the background, but a read in this process right afterwards
        // already sees the new value.
        prefs(context).edit().putLong(KEY_FOLDER_UPDATE_TIME, time).apply();
    }

    public static long getResourceUpdateTime(Context context) {
        // Returns 0 until setResourceUpdateTime has stored a value.
        return prefs(context).getLong(KEY_RESOURCE_UPDATE_TIME, 0L);
    }

    public static void setResourceUpdateTime(Context context, long time) {
        prefs(context).edit().putLong(KEY_RESOURCE_UPDATE_TIME, time).apply();
    }
}
