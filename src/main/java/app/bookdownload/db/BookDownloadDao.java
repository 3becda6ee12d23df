/*
 * Keeps one SQLite row per dx number holding a book's title, url and type, through a single
 * app-wide instance. Every public method is synchronized on that instance, so reads and writes run
 * one at a time. get maps the row to a BookDownloadInfo, insert overwrites any row with the same
 * key, and exist is get tested for null.
 */
package app.bookdownload.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import e.g.u.z0.offline.BookDownloadInfo;

/**
 * The records of books downloaded from the content center (title, book url, type, keyed by the
 * book's dx number / ssid), so a book's detail (its download address) can be fetched again later.
 */
public class BookDownloadDao {

    private static final String DB_NAME = "book_download.db";
    private static final String TABLE = "book_download";
    private static final String DX_NUMBER = "dx_number";
    private static final String TITLE = "book_title";
    private static final String URL = "book_url";
    private static final String TYPE = "type";

    private static BookDownloadDao instance;

    private final SQLiteOpenHelper helper;

    private BookDownloadDao(Context context) {
        // Schema version 1; raising it runs onUpgrade, which drops the table and every saved
        // record with it.
        helper = new SQLiteOpenHelper(context, DB_NAME, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // The primary key on the dx number is what makes insert's CONFLICT_REPLACE
                // overwrite a row rather than add a second one.
                db.execSQL("CREATE TABLE " + TABLE + " (" + DX_NUMBER + " TEXT PRIMARY KEY, " + TITLE + " TEXT, "
                        + URL + " TEXT, " + TYPE + " TEXT)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                db.execSQL("DROP TABLE IF EXISTS " + TABLE);
                onCreate(db);
            }
        };
    }

    /**
     * Only the first caller's context is used, reduced to the application context so the instance
     * does not hold an activity.
     */
    public static synchronized BookDownloadDao getInstance(Context context) {
        if (instance == null) {
            instance = new BookDownloadDao(context.getApplicationContext() != null ? context.getApplicationContext() : context);
        }
        return instance;
    }

    public synchronized boolean exist(String dxNumber) {
        return get(dxNumber) != null;
    }

    /** The record of dxNumber, or null when there is none. */
    public synchronized BookDownloadInfo get(String dxNumber) {
        // Android throws on a null bind argument, so a null key answers null before any query is
        // made.
        if (dxNumber == null) {
            return null;
        }
        Cursor cursor = helper.getReadableDatabase().query(TABLE, null, DX_NUMBER + "=?", new String[]{dxNumber},
                null, null, null);
        try {
            // The key is unique, so there is at most one row; no row means no record.
            if (!cursor.moveToFirst()) {
                return null;
            }
            BookDownloadInfo info = new BookDownloadInfo();
            info.setDxNumber(cursor.getString(cursor.getColumnIndex(DX_NUMBER)));
            info.setBookTitle(cursor.getString(cursor.getColumnIndex(TITLE)));
            info.setBookUrl(cursor.getString(cursor.getColumnIndex(URL)));
            info.setType(cursor.getString(cursor.getColumnIndex(TYPE)));
            return info;
        } finally {
            // Closes the cursor on every path, including the early return above.
            cursor.close();
        }
    }

    /** Saves info; a record with the same dx number is replaced. */
    public synchronized boolean insert(BookDownloadInfo info) {
        if (info == null || info.getDxNumber() == null) {
            return false;
        }
        ContentValues values = new ContentValues();
        values.put(DX_NUMBER, info.getDxNumber());
        values.put(TITLE, info.getBookTitle());
        values.put(URL, info.getBookUrl());
        values.put(TYPE, info.getType());
        // insertWithOnConflict returns the new row id, or -1 on failure; REPLACE deletes the old
        // row first.
        return helper.getWritableDatabase().insertWithOnConflict(TABLE, null, values,
                SQLiteDatabase.CONFLICT_REPLACE) != -1;
    }

    public synchronized void delete(String dxNumber) {
        helper.getWritableDatabase().delete(TABLE, DX_NUMBER + "=?", new String[]{dxNumber});
    }
}
