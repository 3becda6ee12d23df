/*
 * Opens the reszipdata database at version 1 and, on first open, creates its single zipdata table
 * of autoincrement ids and file paths. getInstance hands out one shared helper built from the
 * application context, checking for it under a class lock.
 */
package special.chapter.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * reszipdata 数据库帮助类
 */

public class ZipDatabaseHelper extends SQLiteOpenHelper {

    public static ZipDatabaseHelper instance = null;
    /**
     * IF NOT EXISTS keeps the statement harmless if it runs against a database that already has
     * the table.
     */
    public static final String CREATE_TABLE =
            "CREATE TABLE IF NOT EXISTS zipdata ("
                    + "id integer primary key autoincrement, "
                    + "filepath varchar(100))";

    public ZipDatabaseHelper(Context context) {
        super(context, "reszipdata.db", null, 1);
    }

    /**
     * The lock is taken on every call, not only the first, so the null check and creation can't
     * interleave between threads.
     */
    public static ZipDatabaseHelper getInstance(Context context) {
        synchronized (ZipDatabaseHelper.class) {
            if (instance == null) {
                instance = new ZipDatabaseHelper(context.getApplicationContext());
            }
        }

        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
