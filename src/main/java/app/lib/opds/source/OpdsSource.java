/*
 * Stores one login row for each catalog main url in a single SQLite table. getInstance shares one
 * helper built on the application context. Every read and write method is synchronized on that
 * helper, so they run one at a time. Any schema version change drops the table, which deletes all
 * saved logins.
 */
package app.lib.opds.source;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.fanzhou.bookstore.document.OpdsLoginInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The saved logins of OPDS catalogs (catalog main url, user name, password). Book downloads from a
 * catalog's host use the login whose main url matches the host's domain.
 */
public class OpdsSource extends SQLiteOpenHelper {

    /**
     * Schema version 1 is passed to the superclass constructor below.
     */
    private static final String DB_NAME = "opds_source.db";
    private static final String TABLE = "opds_login";
    private static final String MAIN_URL = "main_url";
    private static final String USERNAME = "username";
    private static final String PASSWORD = "password";

    private static OpdsSource instance;

    public OpdsSource(Context context) {
        super(context, DB_NAME, null, 1);
    }

    public static synchronized OpdsSource getInstance(Context context) {
        if (instance == null) {
            // The application context is preferred so the shared helper holds no single activity;
            // the given context is used if it returns null.
            instance = new OpdsSource(context.getApplicationContext() != null ? context.getApplicationContext() : context);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // main_url as PRIMARY KEY allows at most one row per url, and this is what lets
        // saveLoginInfo replace an existing login.
        db.execSQL("CREATE TABLE " + TABLE + " (" + MAIN_URL + " TEXT PRIMARY KEY, " + USERNAME + " TEXT, "
                + PASSWORD + " TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The upgrade keeps no data: the table is recreated empty.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE);
        onCreate(db);
    }

    /** Every saved login (only those with a main url). */
    public synchronized List<OpdsLoginInfo> getLoginInfos() {
        List<OpdsLoginInfo> list = new ArrayList<>();
        // Reads every row and column, in no particular order.
        Cursor cursor = getReadableDatabase().query(TABLE, null, null, null, null, null, null);
        try {
            while (cursor.moveToNext()) {
                OpdsLoginInfo info = new OpdsLoginInfo();
                // Columns are found by name, so their order in the table does not matter.
                info.setMainUrl(cursor.getString(cursor.getColumnIndex(MAIN_URL)));
                info.setUsername(cursor.getString(cursor.getColumnIndex(USERNAME)));
                info.setPassword(cursor.getString(cursor.getColumnIndex(PASSWORD)));
                // SQLite allows NULL in a TEXT primary key, so rows without a main url can exist;
                // they are left out of the list.
                if (info.getMainUrl() != null) {
                    list.add(info);
                }
            }
        } finally {
            // Closing in finally releases the cursor even if reading a row throws.
            cursor.close();
        }
        return list;
    }

    /** Saves the login of a catalog; a login with the same main url is replaced. */
    public synchronized void saveLoginInfo(OpdsLoginInfo info) {
        ContentValues values = new ContentValues();
        values.put(MAIN_URL, info.getMainUrl());
        values.put(USERNAME, info.getUsername());
        values.put(PASSWORD, info.getPassword());
        // With CONFLICT_REPLACE, saving a url that is already stored deletes the old row and
        // inserts the new one. For example, saving the same url with a new password leaves one
        // row.
        getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public synchronized void deleteLoginInfo(String mainUrl) {
        // Matches the exact url; deleting a url that is not stored changes nothing.
        getWritableDatabase().delete(TABLE, MAIN_URL + "=?", new String[]{mainUrl});
    }
}
