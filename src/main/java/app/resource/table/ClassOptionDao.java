/*
 * Stores classroom operation logs in a local SQLite table until they are uploaded, one row per
 * log, keyed by user id and session id. A caller records logs with insert and lists pending
 * sessions with queryUniqueIds. It reads one user's logs of a session with queryLogs and removes
 * them with deleteLogs once they are handled. All instances share one static open helper, so the
 * database is opened once per process.
 */
package app.resource.table;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.elnoren.mobile.misavio.model.IClassOption;

import java.util.ArrayList;
import java.util.List;

/**
 * The classroom operation logs waiting for upload, grouped by the classroom session's unique id
 * (one row per log, oldest first).
 */
public class ClassOptionDao {

    private static final String DB_NAME = "class_option.db";
    private static final String TABLE = "class_option";

    /**
     * Created by the first constructor call and shared by every later instance; the lock on the
     * class keeps two threads from each creating a helper.
     */
    private static Helper helper;

    public ClassOptionDao(Context context) {
        synchronized (ClassOptionDao.class) {
            if (helper == null) {
                // The application context is kept rather than the one passed in, so the static
                // helper does not hold on to a screen.
                helper = new Helper(context.getApplicationContext());
            }
        }
    }

    public void insert(IClassOption option) {
        ContentValues values = new ContentValues();
        values.put("userId", option.getUserId());
        values.put("uniqueId", option.getUniqueId());
        values.put("logData", option.getLogData());
        values.put("insertTime", option.getInsertTime());
        helper.getWritableDatabase().insert(TABLE, null, values);
    }

    /** The sessions that still have logs, in the order they were first written. */
    public List<String> queryUniqueIds() {
        List<String> ids = new ArrayList<>();
        Cursor c = helper.getReadableDatabase().rawQuery(
                "SELECT uniqueId FROM " + TABLE + " GROUP BY uniqueId ORDER BY MIN(insertTime)", null);
        try {
            while (c.moveToNext()) {
                ids.add(c.getString(0));
            }
        } finally {
            c.close();
        }
        return ids;
    }

    public List<IClassOption> queryLogs(String userId, String uniqueId) {
        List<IClassOption> logs = new ArrayList<>();
        Cursor c = helper.getReadableDatabase().query(TABLE, new String[]{"userId", "uniqueId", "logData", "insertTime"},
                "userId = ? AND uniqueId = ?", new String[]{userId, uniqueId}, null, null, "insertTime, id");
        try {
            while (c.moveToNext()) {
                IClassOption option = new IClassOption();
                option.setUserId(c.getString(0));
                option.setUniqueId(c.getString(1));
                option.setLogData(c.getString(2));
                option.setInsertTime(c.getLong(3));
                logs.add(option);
            }
        } finally {
            c.close();
        }
        return logs;
    }

    public void deleteLogs(String userId, String uniqueId) {
        // Removes every log of that user and session in one statement; unknown ids delete nothing.
        helper.getWritableDatabase().delete(TABLE, "userId = ? AND uniqueId = ?", new String[]{userId, uniqueId});
    }

    private static class Helper extends SQLiteOpenHelper {
        Helper(Context context) {
            super(context, DB_NAME, null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT, userId TEXT, "
                    + "uniqueId TEXT, logData TEXT, insertTime INTEGER NOT NULL DEFAULT 0)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Any version change drops the table together with its unsent logs, then recreates it
            // empty.
            db.execSQL("DROP TABLE IF EXISTS " + TABLE);
            onCreate(db);
        }
    }
}
