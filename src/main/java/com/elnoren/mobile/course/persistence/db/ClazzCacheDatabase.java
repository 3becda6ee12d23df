/*
 * Opens the SQLite file that holds the cached class rows and hands out the one data-access object
 * bound to it. getInstance creates the helper once per process on the application context. The
 * constructor builds the dao against this helper, so every caller shares one connection source.
 * The table keeps one row per account and class id, and writing the same pair again replaces the
 * earlier row.
 */
package com.elnoren.mobile.course.persistence.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.video.upload.course.persistence.db.dao.ClazzCacheDao;

/**
 * The local store of classes last loaded (one row per account and class). One instance per
 * process, opened on the application context.
 */
public class ClazzCacheDatabase extends SQLiteOpenHelper {
    public static final String DB_NAME = "db-clazz-cache";
    private static final int VERSION = 1;

    /**
     * volatile, so the double-checked read in getInstance sees a fully built instance from any
     * thread.
     */
    private static volatile ClazzCacheDatabase instance;

    private final ClazzCacheDao dao;

    public static ClazzCacheDatabase getInstance(Context context) {
        if (instance == null) {
            synchronized (ClazzCacheDatabase.class) {
                if (instance == null) {
                    instance = new ClazzCacheDatabase(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    ClazzCacheDatabase(Context context) {
        super(context, DB_NAME, null, VERSION);
        dao = new ClazzCacheDao(this);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS `" + ClazzCacheDao.TABLE + "` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "`puid` TEXT NOT NULL, `classId` TEXT NOT NULL, `clazzName` TEXT, `chatid` TEXT, `bbsid` TEXT, "
                + "`personid` TEXT, `courseId` TEXT, `courseName` TEXT, `imgUrl` TEXT, `isMirror` INTEGER NOT NULL DEFAULT 0, "
                + "`teacherfactor` TEXT, `fid` TEXT, `role` INTEGER NOT NULL DEFAULT 0, `updateTime` INTEGER NOT NULL DEFAULT 0, "
                + "UNIQUE(`puid`, `classId`) ON CONFLICT REPLACE)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change drops the cached rows and recreates an empty table; nothing is
        // migrated.
        db.execSQL("DROP TABLE IF EXISTS `" + ClazzCacheDao.TABLE + "`");
        onCreate(db);
    }

    public ClazzCacheDao clazzCacheDao() {
        return dao;
    }
}
