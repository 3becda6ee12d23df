/*
 * Opens the SQLite file of mission read marks and owns the single TaskRedCountDao bound to it.
 * getInstance builds the helper once per process, under a class lock, on the application context.
 * Both dao getters return that same object. The table allows one row per account and mission, and
 * a second write of the pair replaces the first.
 */
package com.elnoren.mobile.course.persistence.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The local store of mission read marks (one per account and mission). One instance per process,
 * opened on the application context.
 */
public class TaskRedCountDatabase extends SQLiteOpenHelper {
    public static final String DB_NAME = "db-task-red-count";
    private static final int VERSION = 1;

    private static volatile TaskRedCountDatabase instance;

    private final TaskRedCountDao dao;

    public static TaskRedCountDatabase getInstance(Context context) {
        if (instance == null) {
            synchronized (TaskRedCountDatabase.class) {
                if (instance == null) {
                    instance = new TaskRedCountDatabase(context.getApplicationContext(), DB_NAME);
                }
            }
        }
        return instance;
    }

    /**
     * getInstance always passes DB_NAME; the name parameter lets code in this package open another
     * file with the same schema.
     */
    TaskRedCountDatabase(Context context, String name) {
        super(context, name, null, VERSION);
        dao = new TaskRedCountDao(this);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS `" + TaskRedCountDao.TABLE + "` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "`puid` TEXT NOT NULL, `aid` TEXT NOT NULL, `courseId` TEXT, `classId` TEXT, `read` INTEGER NOT NULL DEFAULT 0, "
                + "`startTime` INTEGER NOT NULL DEFAULT 0, UNIQUE(`puid`, `aid`) ON CONFLICT REPLACE)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // A version change discards all read marks instead of migrating them.
        db.execSQL("DROP TABLE IF EXISTS `" + TaskRedCountDao.TABLE + "`");
        onCreate(db);
    }

    public TaskRedCountDao taskRedCountDao() {
        return dao;
    }

    /** Same dao as {@link #taskRedCountDao()}. */
    public TaskRedCountDao redCountDao() {
        return dao;
    }
}
