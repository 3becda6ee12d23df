package app.download.dao;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The saved progress of downloads, by the id of what is downloaded (an attachment's object id,
 * a video id). Removing it makes the next download start from the beginning.
 */
public class ProgressDao {

    private static final String PREFS = "download_progress";

    private static ProgressDao instance;

    private final SharedPreferences prefs;

    private ProgressDao(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static synchronized ProgressDao getInstance(Context context) {
        if (instance == null) {
            instance = new ProgressDao(context);
        }
        return instance;
    }

    public void delete(String id) {
        prefs.edit().remove(id).apply();
    }

    public void removeProgress(String id) {
        delete(id);
    }

    /** The bytes of id already saved, 0 when nothing was saved. */
    public long getProgress(String id) {
        return prefs.getLong(id, 0L);
    }

    public void saveProgress(String id, long bytes) {
        prefs.edit().putLong(id, bytes).apply();
    }
}
