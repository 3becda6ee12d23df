/*
 * Keeps a few change stamps and settings in one private SharedPreferences file, which every method
 * opens through the application context. Several setters write the same key under different names,
 * and the getters return 0 for a stamp that was never written.
 */
package rss.subscription;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stamps in the app's preferences that tell screens their data changed elsewhere: subscriptions,
 * favourites and downloads of the RSS part, folders and resources of the collection, the course exit,
 * plus the style and the ignored update version.
 */
public class ResourceTimeStore {

    /**
     * Name of the preferences file; all the keys below live in it.
     */
    private static final String PREFS = "resource_time_store";
    private static final String KEY_RSS_UPDATE = "rss_update_time";
    private static final String KEY_FOLDER = "folder_update_time";
    private static final String KEY_RESOURCE = "resource_update_time";
    private static final String KEY_COURSE_EXIT = "course_exit_time";
    private static final String KEY_EXIT_SYNC = "exit_sync_time";
    private static final String KEY_STYLE = "style";
    private static final String KEY_IGNORE_VERSION = "ignore_version";

    /**
     * Uses the application context, so any context passed in works.
     */
    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static void putLong(Context context, String key, long value) {
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // following getLong in the same process sees the new value.
        prefs(context).edit().putLong(key, value).apply();
    }

    private static long getLong(Context context, String key) {
        // 0 stands for "never stamped".
        return prefs(context).getLong(key, 0L);
    }

    /** A subscription, favourite or collection of the RSS part changed. */
    public static void saveTime(Context context, long time) {
        // saveTime, saveUpdateTime and setLastUpdateTime all write this key, and
        // getLastUpdateTime, getCollectionsUpdateTime and getFavoritesUpdateTime all read it. Any
        // of the three writers therefore changes what all three readers return.
        putLong(context, KEY_RSS_UPDATE, time);
    }

    public static void saveUpdateTime(Context context, long time) {
        putLong(context, KEY_RSS_UPDATE, time);
    }

    public static void setLastUpdateTime(Context context, long time) {
        putLong(context, KEY_RSS_UPDATE, time);
    }

    public static long getLastUpdateTime(Context context) {
        return getLong(context, KEY_RSS_UPDATE);
    }

    public static long getCollectionsUpdateTime(Context context) {
        return getLong(context, KEY_RSS_UPDATE);
    }

    public static long getFavoritesUpdateTime(Context context) {
        return getLong(context, KEY_RSS_UPDATE);
    }

    /** The folders of the collection changed. */
    public static void saveLastTime(Context context, long time) {
        // saveLastTime and setLastFolderTime both write this key; getLastTime reads it.
        putLong(context, KEY_FOLDER, time);
    }

    public static void setLastFolderTime(Context context, long time) {
        putLong(context, KEY_FOLDER, time);
    }

    public static long getLastTime(Context context) {
        return getLong(context, KEY_FOLDER);
    }

    /** The resources changed; the home page refreshes its web app once and clears the stamp. */
    public static void saveLastRefreshTime(Context context, long time) {
        // saveLastRefreshTime, setLastResourceTime and setUpdateTime share this key with
        // getUpdateTime.
        putLong(context, KEY_RESOURCE, time);
    }

    public static void setLastResourceTime(Context context, long time) {
        putLong(context, KEY_RESOURCE, time);
    }

    public static void setUpdateTime(Context context, long time) {
        putLong(context, KEY_RESOURCE, time);
    }

    public static long getUpdateTime(Context context) {
        return getLong(context, KEY_RESOURCE);
    }

    public static void saveCourseExit(Context context, long time) {
        putLong(context, KEY_COURSE_EXIT, time);
    }

    public static void saveExitSync(Context context, long time) {
        putLong(context, KEY_EXIT_SYNC, time);
    }

    public static void saveStyle(Context context, int style) {
        prefs(context).edit().putInt(KEY_STYLE, style).apply();
    }

    public static String getIgnoreVersion(Context context) {
        // Empty when no version has been saved.
        return prefs(context).getString(KEY_IGNORE_VERSION, "");
    }

    public static void saveIgnoreVersion(Context context, String version) {
        prefs(context).edit().putString(KEY_IGNORE_VERSION, version).apply();
    }
}
