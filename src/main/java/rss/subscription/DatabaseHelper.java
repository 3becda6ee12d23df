/*
 * Creates and opens the subscription SQLite file shared by the RSS data classes, each of which
 * gets it through getInstance. onCreate makes the four tables, and onUpgrade reruns the same
 * statements, relying on IF NOT EXISTS. getDatabaseNames reads sqlite_master to find the per-unit
 * app tables that other code creates in this same file.
 */
package rss.subscription;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

import app.db.AppInfoSchema;

/**
 * The subscription database: the user's subscribed sites ("subscription"), the app lists of each
 * unit ("app" + suffix, made by AppInfoDao), cached channel articles with their readers
 * ("rss_item"), favourite articles ("rss_favorite") and the reading settings ("rss_config").
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    public static final String DB_NAME = "subscription.db";
    public static final int DB_VERSION = 1;

    private static final String CREATE_SUBSCRIPTION = "CREATE TABLE IF NOT EXISTS subscription ("
            + "_id INTEGER PRIMARY KEY AUTOINCREMENT, siteId TEXT, siteName TEXT, cateId TEXT, cateName TEXT,"
            + " logoUrl TEXT, cover TEXT, owner TEXT, unitId TEXT, siteOrder INTEGER DEFAULT 0,"
            + " lastUpdate INTEGER DEFAULT 0, abstract TEXT, readOffline INTEGER DEFAULT 0,"
            + " resourceType INTEGER DEFAULT 0, audioepisode INTEGER DEFAULT 0)";

    /**
     * The composite key (channel, id) gives one row per article per channel. position orders the
     * channel's list, and readUsers holds comma-separated user ids (see ReadRecordManager).
     */
    private static final String CREATE_RSS_ITEM = "CREATE TABLE IF NOT EXISTS rss_item ("
            + "channel TEXT NOT NULL, id TEXT NOT NULL, position INTEGER, json TEXT, article TEXT, readUsers TEXT,"
            + " PRIMARY KEY (channel, id))";

    /**
     * The composite key (uid, id) lets each user favourite an article once; time orders the list
     * newest first.
     */
    private static final String CREATE_RSS_FAVORITE = "CREATE TABLE IF NOT EXISTS rss_favorite ("
            + "uid TEXT NOT NULL, id TEXT NOT NULL, json TEXT, article TEXT, time INTEGER, PRIMARY KEY (uid, id))";

    private static final String CREATE_RSS_CONFIG = "CREATE TABLE IF NOT EXISTS rss_config ("
            + "uid TEXT PRIMARY KEY, fontLevel INTEGER DEFAULT 2, wifiOnly INTEGER DEFAULT 0)";

    private static DatabaseHelper instance;

    /**
     * The constructor is public, so callers can also build separate helpers; getInstance returns
     * the shared one.
     */
    public DatabaseHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    public static synchronized DatabaseHelper getInstance(Context context) {
        if (instance == null) {
            instance = new DatabaseHelper(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_SUBSCRIPTION);
        db.execSQL(CREATE_RSS_ITEM);
        db.execSQL(CREATE_RSS_FAVORITE);
        db.execSQL(CREATE_RSS_CONFIG);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Every CREATE uses IF NOT EXISTS, so this only adds missing tables; existing tables keep
        // their rows and columns.
        onCreate(db);
    }

    public SQLiteDatabase getReadableDb() {
        return getReadableDatabase();
    }

    public SQLiteDatabase getWritableDb() {
        return getWritableDatabase();
    }

    /** The suffixes of the app tables made so far ("app" + suffix), one per unit and user. */
    public List<String> getDatabaseNames() {
        List<String> names = new ArrayList<>();
        // The prefix is bound as a LIKE pattern ending in %, and each match is returned without
        // the prefix. For example, a table named the prefix plus "u1" gives "u1".
        Cursor cursor = getReadableDb().rawQuery("SELECT name FROM sqlite_master WHERE type = 'table' AND name LIKE ?",
                new String[]{AppInfoSchema.TABLE_NAME + "%"});
        try {
            while (cursor.moveToNext()) {
                names.add(cursor.getString(0).substring(AppInfoSchema.TABLE_NAME.length()));
            }
        } finally {
            cursor.close();
        }
        return names;
    }
}
