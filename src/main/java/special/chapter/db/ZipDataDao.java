/*
 * Records file paths in the zipdata table of the shared reszipdata database, so callers can mark a
 * path, check whether it is marked, and unmark it.
 */
package special.chapter.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * zipdata 表的读写
 */
public class ZipDataDao {
    public ZipDatabaseHelper helper;

    public ZipDataDao(Context context) {
        helper = ZipDatabaseHelper.getInstance(context);
    }

    public int deleteByPath(String path) {
        SQLiteDatabase db = helper.getReadableDatabase();
        return db.delete("zipdata", "filepath=?", new String[]{path});
    }

    /**
     * Returns the path itself when a matching row exists and null when none does. Duplicate rows
     * all carry the same string, so looping to the last row gives the same answer.
     */
    public String findPath(String path) {
        String resultPath = null;
        SQLiteDatabase db = helper.getReadableDatabase();
        String sql = "select filepath from zipdata where filepath=?";
        Cursor cursor = db.rawQuery(sql, new String[]{path});
        while (cursor.moveToNext()) {
            resultPath = cursor.getString(cursor.getColumnIndex("filepath"));
        }
        cursor.close();
        return resultPath;
    }

    /**
     * Inserts without checking for an existing row, so repeated calls add duplicates. findPath
     * still finds the path, and deleteByPath removes every copy.
     */
    public void insertPath(String path) {
        SQLiteDatabase db = helper.getReadableDatabase();
        String sql = "insert into zipdata(filepath) values(?)";
        db.execSQL(sql, new Object[]{path});
    }

    /**
     * The helper is the process-wide singleton, so closing it also affects any other ZipDataDao
     * that holds it.
     */
    public void close() {
        if (helper != null) {
            helper.close();
        }
    }
}
