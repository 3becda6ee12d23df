/*
 * Opens the SQLite file that holds the meeting user table and keeps its schema at version 3. When
 * the file already exists, getWritableDatabase skips the usual helper flow: it opens the file
 * directly, compares the stored version and runs onCreate or onUpgrade itself. Both schema paths
 * run in a transaction and log instead of throwing. An upgrade drops and recreates the table, so
 * the stored rows are lost.
 */
package com.calvodor.multiVoice.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;

import com.calvodor.sdkbase.RKCloudLog;

import java.io.File;

public class MeetingDbHelper extends SQLiteOpenHelper {
    public static final String TAG = MeetingDbHelper.class.getSimpleName();

    /**
     * setVersion stores this value in the file after a create or an upgrade; raising it makes the
     * next open of an existing file drop and rebuild the table.
     */
    private static final int DATABASE_VERSION = 3;
    public File dbFile = null;

    public MeetingDbHelper(Context context) {
        super(context, "rkcloud_mutlimeeting_users", null, DATABASE_VERSION);
        dbFile = context.getDatabasePath("rkcloud_mutlimeeting_users");
        RKCloudLog.i(TAG, "MeetingDBHelper()--db path  " + dbFile.getPath() + "---" + dbFile.toString());
    }

    @Override
    public SQLiteDatabase getWritableDatabase() {
        // With no file yet, the standard helper path creates the file and calls onCreate.
        if (!dbFile.exists()) {
            return super.getWritableDatabase();
        }
        SQLiteDatabase db = SQLiteDatabase.openDatabase(dbFile.toString(), null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        int oldVersion = db.getVersion();
        int newVersion = DATABASE_VERSION;
        // Example: a file at version 2 goes to onUpgrade(db, 2, 3), and version 0 means a new
        // empty file, so the table is created; a version above 3 matches neither branch and is
        // returned unchanged.
        if (oldVersion != newVersion) {
            RKCloudLog.i(TAG, String.format("getWritableDatabase() -- oldVersion: %d, newVersion: %d", oldVersion, newVersion));
            if (oldVersion == 0) {
                onCreate(db);
            } else if (oldVersion <= DATABASE_VERSION) {
                onUpgrade(db, oldVersion, newVersion);
            }
        } else {
            // A file already at the current version returns here, before write-ahead logging is
            // turned on.
            return db;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            db.enableWriteAheadLogging();
        }
        return db;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.beginTransaction();
        try {
            db.execSQL(MeetingTableSql.CREATE_USERS_TABLE);
            db.setVersion(DATABASE_VERSION);// 设置版本
            RKCloudLog.i(TAG, "onCreate()--create table success.");
            db.setTransactionSuccessful();
        } catch (Exception e) {
            RKCloudLog.w(TAG, "onCreate()--create table error, info=" + e.getMessage());
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.beginTransaction();
        try {
            // 删除表
            db.execSQL(MeetingTableSql.DROP_USERS_TABLE);
            // 创建表
            db.execSQL(MeetingTableSql.CREATE_USERS_TABLE);
            db.setVersion(DATABASE_VERSION);// 设置版本
            RKCloudLog.i(TAG, "updateDB()-- success.");
            db.setTransactionSuccessful();
        } catch (Exception e) {
            RKCloudLog.w(TAG, "updateDB()-- table error, info=" + e.getMessage());
        } finally {
            db.endTransaction();
        }
    }
}
