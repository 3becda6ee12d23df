/*
 * Stores and reads the picture rows of reminders in the att_image table, using the same database
 * helper as ReminderDao. insertAll writes a list in one transaction and gives each image its new
 * row id. queryByReminderId rebuilds AttImage objects for one reminder, and deleteByReminderId
 * removes them all.
 */
package e.g.a0.c;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elnoren.mobile.attachment.bean.AttImage;

import java.util.ArrayList;
import java.util.List;

import e.g.a0.f.ReminderDao;

/**
 * The pictures of the reminders (table att_image of the reminder box database).
 */
public class AttImageDao {

    private final ReminderDao.DbHelper dbHelper;

    public AttImageDao(Context context) {
        // The helper instance is shared with ReminderDao, so both work on one database.
        dbHelper = ReminderDao.DbHelper.getInstance(context);
    }

    public void insertAll(List<AttImage> images) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // The whole list is committed together; an exception partway through rolls back the rows
        // already inserted.
        db.beginTransaction();
        try {
            for (AttImage image : images) {
                ContentValues values = new ContentValues();
                values.put("reminderId", image.getReminderId());
                values.put("status", image.getStatus());
                values.put("localUrl", image.getLocalUrl());
                values.put("url", image.getUrl());
                // SQLiteDatabase.insert returns -1 instead of throwing when a row fails, so such
                // an image gets id -1 while the others still commit.
                image.setId((int) db.insert("att_image", null, values));
            }
            // This is reached only if every insert ran, so endTransaction then commits rather than
            // rolls back.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public void deleteByReminderId(int reminderId) {
        // It removes every picture of the reminder, and does nothing when there are none.
        dbHelper.getWritableDatabase().delete("att_image", "reminderId=?", new String[]{String.valueOf(reminderId)});
    }

    public List<AttImage> queryByReminderId(int reminderId) {
        List<AttImage> list = new ArrayList<>();
        // Rows come back ordered by their id column.
        Cursor c = dbHelper.getReadableDatabase().query("att_image", null, "reminderId=?",
                new String[]{String.valueOf(reminderId)}, null, null, "id");
        try {
            while (c.moveToNext()) {
                list.add(new AttImage(c.getInt(c.getColumnIndexOrThrow("id")), c.getInt(c.getColumnIndexOrThrow("reminderId")),
                        c.getInt(c.getColumnIndexOrThrow("status")), c.getString(c.getColumnIndexOrThrow("localUrl")),
                        c.getString(c.getColumnIndexOrThrow("url"))));
            }
        } finally {
            // The cursor is closed even when a column lookup throws.
            c.close();
        }
        return list;
    }

    /**
     * This is the same query under a second name.
     */
    public List<AttImage> queryByRemindId(int reminderId) {
        return queryByReminderId(reminderId);
    }
}
