/*
 * Creates the to-do database once, through one shared helper built on the application context,
 * with two tables whose rows carry a local autoincrement id and a server sid.
 */
package app.schedule2;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The database of the to-do list: ScheduleTable (the items) and LabelTable (their labels). A row
 * starts with doType 1 (made here, not uploaded yet) until the server has taken it.
 */
public class ScheduleDbHelper extends SQLiteOpenHelper {

    public static final String DATABASE_NAME = "schedule.db";
    public static final int DATABASE_VERSION = 1;

    private static ScheduleDbHelper instance;

    /**
     * Synchronized so two threads cannot build two helpers; the application context keeps no
     * Activity alive.
     */
    public static synchronized ScheduleDbHelper getInstance(Context context) {
        if (instance == null) {
            instance = new ScheduleDbHelper(context.getApplicationContext());
        }
        return instance;
    }

    public ScheduleDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // id is the local key (cid in the code), while sid stays 0 until the server gives the row
        // its own id; IF NOT EXISTS makes a repeat run harmless.
        db.execSQL("CREATE TABLE IF NOT EXISTS ScheduleTable (id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " sid INTEGER DEFAULT 0, account TEXT, title TEXT, content TEXT, priority INTEGER DEFAULT 0,"
                + " prioritynew INTEGER DEFAULT 0, priorityname TEXT, remindtime INTEGER DEFAULT 0,"
                + " creattime INTEGER DEFAULT 0, happentime INTEGER DEFAULT 0, remindState INTEGER DEFAULT 0,"
                + " readstate INTEGER DEFAULT 0, donestate INTEGER DEFAULT 0, orderposition INTEGER DEFAULT 0,"
                + " lable TEXT, lableId INTEGER DEFAULT 0, typefrom INTEGER DEFAULT 0, attContent TEXT,"
                + " doType INTEGER DEFAULT 1)");
        // Labels follow the same id, sid and doType scheme as the items.
        db.execSQL("CREATE TABLE IF NOT EXISTS LabelTable (id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " sid INTEGER DEFAULT 0, account TEXT, labelname TEXT, creattime INTEGER DEFAULT 0,"
                + " doType INTEGER DEFAULT 1)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
