/*
 * Stores reminders in an SQLite table, one row per reminder tagged with an account, and converts
 * rows to and from RemindBean. Every query passes its cursor to readAll, which builds the beans
 * and closes the cursor. Writes go through toValues, which never sets id or account, so insert
 * adds the account itself and update leaves a row's account unchanged. All instances share one
 * DbHelper, so the database is opened once per process.
 */
package e.g.a0.f;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.elnoren.mobile.attachment.bean.RemindBean;

import lib.app.reminder.data.AppPaths;

import java.util.ArrayList;
import java.util.List;

/**
 * The reminders of the reminder box (table reminder), per account. isRead is the state: 0 still
 * to come, 1 happened (done); needNoti 1 = ring at happenTime; remindTime is the repeat interval
 * (0 = once).
 */
public class ReminderDao {

    public static final String TABLE = "reminder";

    protected final DbHelper dbHelper;

    public ReminderDao(Context context) {
        dbHelper = DbHelper.getInstance(context);
    }

    /** The reminders of an account in one state (0 to come, 1 happened). */
    public List<RemindBean> queryReminders(String account, int isRead) {
        // A null account is matched as "", so it finds only rows stored with an empty account,
        // never rows whose account is NULL; results come earliest happenTime first.
        Cursor c = dbHelper.getReadableDatabase().query(TABLE, null, "account=? and isRead=?",
                new String[]{account == null ? "" : account, String.valueOf(isRead)}, null, null, "happenTime");
        return readAll(c);
    }

    /** The reminder with this id, or null. */
    public RemindBean getRemind(int id) {
        Cursor c = dbHelper.getReadableDatabase().query(TABLE, null, "id=?", new String[]{String.valueOf(id)}, null, null, null);
        List<RemindBean> list = readAll(c);
        // id is the table's primary key, so the list holds at most one bean.
        return list.isEmpty() ? null : list.get(0);
    }

    /** The reminders of the current account (AppPaths.userAccount) whose text contains the words. */
    public ArrayList<RemindBean> searchReminds(String content) {
        // The words are wrapped in % so they match anywhere in remindContent; the latest
        // happenTime comes first.
        Cursor c = dbHelper.getReadableDatabase().query(TABLE, null, "account=? and remindContent like ?",
                new String[]{AppPaths.userAccount == null ? "" : AppPaths.userAccount, "%" + content + "%"}, null, null, "happenTime desc");
        return new ArrayList<>(readAll(c));
    }

    public int insert(RemindBean bean, String account) {
        ContentValues values = toValues(bean);
        values.put("account", account);
        // SQLiteDatabase.insert returns the new row id, or -1 when the insert fails; the long is
        // cast to int.
        return (int) dbHelper.getWritableDatabase().insert(TABLE, null, values);
    }

    public void update(RemindBean bean) {
        // Matches by the bean's id and overwrites every column that toValues fills, including
        // isRead and needNoti.
        dbHelper.getWritableDatabase().update(TABLE, toValues(bean), "id=?", new String[]{String.valueOf(bean.getId())});
    }

    public void updateValue(int id, String column, int value) {
        ContentValues values = new ContentValues();
        // column must name one of the table's columns, e.g. updateValue(id, "isRead", 1) marks a
        // reminder as happened without touching its other values.
        values.put(column, value);
        dbHelper.getWritableDatabase().update(TABLE, values, "id=?", new String[]{String.valueOf(id)});
    }

    public void delete(int id) {
        dbHelper.getWritableDatabase().delete(TABLE, "id=?", new String[]{String.valueOf(id)});
    }

    private static ContentValues toValues(RemindBean bean) {
        ContentValues values = new ContentValues();
        values.put("creatTime", bean.getCreatTime());
        // A null happenTime or remindTime is stored as 0, which for remindTime means the reminder
        // does not repeat.
        values.put("happenTime", bean.getHappenTime() == null ? 0L : bean.getHappenTime());
        values.put("remindTime", bean.getRemindTime() == null ? 0L : bean.getRemindTime());
        values.put("remindContent", bean.getRemindContent());
        values.put("isRead", bean.getIsRead());
        values.put("needNoti", bean.getNeedNoti());
        values.put("noteJson", bean.getNoteJsonString());
        return values;
    }

    /**
     * A null cursor gives an empty list; otherwise every row becomes a bean, and the cursor is
     * closed even when getColumnIndexOrThrow throws on a missing column.
     */
    private static List<RemindBean> readAll(Cursor c) {
        List<RemindBean> list = new ArrayList<>();
        if (c == null) {
            return list;
        }
        try {
            while (c.moveToNext()) {
                RemindBean bean = new RemindBean(c.getInt(c.getColumnIndexOrThrow("id")),
                        c.getLong(c.getColumnIndexOrThrow("creatTime")),
                        c.getLong(c.getColumnIndexOrThrow("happenTime")),
                        c.getLong(c.getColumnIndexOrThrow("remindTime")),
                        c.getString(c.getColumnIndexOrThrow("remindContent")),
                        c.getInt(c.getColumnIndexOrThrow("isRead")));
                // The constructor takes only six values, so needNoti and noteJson are set
                // afterwards.
                bean.setNeedNoti(c.getInt(c.getColumnIndexOrThrow("needNoti")));
                bean.setNoteJsonString(c.getString(c.getColumnIndexOrThrow("noteJson")));
                list.add(bean);
            }
        } finally {
            c.close();
        }
        return list;
    }

    /** The database of the reminder box: the reminders and their pictures (att_image). */
    public static class DbHelper extends SQLiteOpenHelper {
        private static DbHelper instance;

        public static synchronized DbHelper getInstance(Context context) {
            if (instance == null) {
                // Built on the application context, so the one helper outlives whichever activity
                // first asked for it.
                instance = new DbHelper(context.getApplicationContext());
            }
            return instance;
        }

        private DbHelper(Context context) {
            super(context, "reminder.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Runs only when reminder.db is first created; these column names must match the ones
            // toValues and readAll use. isRead and needNoti default to 0, so a new row is still to
            // come and does not ring unless set.
            db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT, account TEXT,"
                    + " creatTime INTEGER, happenTime INTEGER, remindTime INTEGER, remindContent TEXT,"
                    + " isRead INTEGER DEFAULT 0, needNoti INTEGER DEFAULT 0, noteJson TEXT)");
            db.execSQL("CREATE TABLE IF NOT EXISTS att_image (id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + " reminderId INTEGER, status INTEGER, localUrl TEXT, url TEXT)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
