package base.lib.reader.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stored sync state of the EPUB reader: per book the time of the last reading-position, note and
 * bookmark sync (0 = never synced), and whether the reading guide was shown (0 = not yet).
 */
public final class SyncPreferences {

    public static final String PREFS = "lib_reader_sync";
    public static final String KEY_READING = "reading_sync_time_";
    public static final String KEY_NOTE = "note_sync_time_";
    public static final String KEY_BOOKMARK = "bookmark_sync_time_";
    public static final String KEY_GUIDE = "guide_shown";

    private SyncPreferences() {
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static long getReadingSyncTime(Context context, String bookId) {
        return prefs(context).getLong(KEY_READING + bookId, 0);
    }

    public static long getNoteSyncTime(Context context, String bookId) {
        return prefs(context).getLong(KEY_NOTE + bookId, 0);
    }

    public static long getBookmarkSyncTime(Context context, String bookId) {
        return prefs(context).getLong(KEY_BOOKMARK + bookId, 0);
    }

    public static int getGuideShown(Context context) {
        return prefs(context).getInt(KEY_GUIDE, 0);
    }

    public static void setGuideShown(Context context, int shown) {
        prefs(context).edit().putInt(KEY_GUIDE, shown).apply();
    }
}
