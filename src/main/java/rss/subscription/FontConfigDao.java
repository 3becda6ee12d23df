/*
 * Reads and writes one rss_config row per user through the shared DatabaseHelper. findByUid and
 * save do the work; getConfig, getFontConfig and insert only forward to them.
 */
package rss.subscription;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.core.feature.rss.FontConfig;

/**
 * Each user's reading settings of the RSS part: the article font level and offline download over
 * Wi-Fi only.
 */
public class FontConfigDao {
    /**
     * One instance per process; it holds only the helper, so sharing it carries no per-user state.
     */
    private static FontConfigDao instance;
    private final DatabaseHelper helper;

    private FontConfigDao(Context context) {
        helper = DatabaseHelper.getInstance(context);
    }

    public static synchronized FontConfigDao getInstance(Context context) {
        if (instance == null) {
            instance = new FontConfigDao(context);
        }
        return instance;
    }

    /** The user's settings, or null when none are stored. */
    public FontConfig findByUid(String uid) {
        if (uid == null) {
            return null;
        }
        // uid is the primary key, so at most one row matches.
        Cursor cursor = helper.getReadableDb().query("rss_config", null, "uid = ?", new String[]{uid}, null, null, null);
        try {
            if (!cursor.moveToFirst()) {
                return null;
            }
            FontConfig config = new FontConfig();
            config.setUid(uid);
            config.setFontLevel(cursor.getInt(cursor.getColumnIndex("fontLevel")));
            config.setWifiOnly(cursor.getInt(cursor.getColumnIndex("wifiOnly")));
            return config;
        } finally {
            cursor.close();
        }
    }

    public FontConfig getConfig(String uid) {
        return findByUid(uid);
    }

    public FontConfig getFontConfig(String uid) {
        return findByUid(uid);
    }

    /** Stores the settings of config's user, replacing earlier ones. */
    public boolean save(FontConfig config) {
        // Without a uid there is no key to store under, so nothing is written and false is
        // returned.
        if (config == null || config.getUid() == null) {
            return false;
        }
        ContentValues values = new ContentValues();
        values.put("uid", config.getUid());
        values.put("fontLevel", config.getFontLevel());
        values.put("wifiOnly", config.getWifiOnly());
        // CONFLICT_REPLACE keeps one row per uid, and insertWithOnConflict returns -1 on failure,
        // which becomes false. Both settings are always written, so this path never relies on the
        // column defaults.
        return helper.getWritableDb().insertWithOnConflict("rss_config", null, values, SQLiteDatabase.CONFLICT_REPLACE) != -1;
    }

    public boolean insert(FontConfig config) {
        return save(config);
    }
}
