/*
 * Reads and writes NotifyHistory rows in tb_notify_history through its own NotifyHistoryDbHelper.
 * A row is identified by user id, id, target type and notify type, and a row whose notify_type is
 * NULL matches any requested notify type. save combines these lookups: exists calls findOne, then
 * save calls update or insert. Each database method catches every exception, prints it, and
 * returns a fallback: -1 from insert, update or delete, an empty list from the queries, or null
 * from findOne.
 */
package notice.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elnoren.mobile.notify.NotifyHistory;

import java.util.ArrayList;
import java.util.List;

public class NotifyHistoryDao {
    /**
     * Each DAO instance opens the database through a helper of its own.
     */
    public NotifyHistoryDbHelper helper;

    public NotifyHistoryDao(Context context) {
        helper = new NotifyHistoryDbHelper(context);
    }

    public long insert(NotifyHistory history) {
        // Stays -1 when the insert fails or an exception is caught. Otherwise it is the new row
        // id.
        long rowIndex = -1;
        try {
            ContentValues values = new ContentValues();
            values.put(NotifyHistoryContract.Columns.USER_ID, history.getUserId());
            values.put(NotifyHistoryContract.Columns.ID, history.getId());
            values.put(NotifyHistoryContract.Columns.TARGET_TYPE, history.getTargetType());
            values.put(NotifyHistoryContract.Columns.JSON, history.getJson());
            values.put(NotifyHistoryContract.Columns.UPDATE_TIME, history.getUpdateTime());
            values.put(NotifyHistoryContract.Columns.USE_TYPE, history.getUseType());
            values.put(NotifyHistoryContract.Columns.NOTIFY_TYPE, history.getNotifyType());
            SQLiteDatabase db = helper.getWritableDatabase();
            // USER_ID is the null-column hack. SQLite only needs it when values is empty, and here
            // seven values are always put.
            rowIndex = db.insert(NotifyHistoryContract.Columns.TABLE_NAME, NotifyHistoryContract.Columns.USER_ID, values);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rowIndex;
    }

    public long update(NotifyHistory history) {
        // Despite its name, this ends up as the number of rows updated, or -1 on an exception.
        long rowIndex = -1;
        try {
            ContentValues values = new ContentValues();
            values.put(NotifyHistoryContract.Columns.USER_ID, history.getUserId());
            values.put(NotifyHistoryContract.Columns.ID, history.getId());
            values.put(NotifyHistoryContract.Columns.TARGET_TYPE, history.getTargetType());
            values.put(NotifyHistoryContract.Columns.JSON, history.getJson());
            values.put(NotifyHistoryContract.Columns.UPDATE_TIME, history.getUpdateTime());
            values.put(NotifyHistoryContract.Columns.USE_TYPE, history.getUseType());
            values.put(NotifyHistoryContract.Columns.NOTIFY_TYPE, history.getNotifyType());
            SQLiteDatabase db = helper.getWritableDatabase();
            // Because of the IS NULL branch, a stored row with a NULL notify_type is overwritten
            // with the caller's type. For example, a row (u1, n5, 2, NULL) updated with notifyType
            // 1 ends up with notify_type 1.
            rowIndex = db.update(NotifyHistoryContract.Columns.TABLE_NAME, values,
                    NotifyHistoryContract.Columns.USER_ID + " = ? AND "
                            + NotifyHistoryContract.Columns.ID + " = ? AND "
                            + NotifyHistoryContract.Columns.TARGET_TYPE + " = ? AND ("
                            + NotifyHistoryContract.Columns.NOTIFY_TYPE + " = ? OR " + NotifyHistoryContract.Columns.NOTIFY_TYPE + " IS NULL)",
                    new String[]{history.getUserId(), history.getId(), history.getTargetType() + "", history.getNotifyType() + ""});
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rowIndex;
    }

    /**
     * Returns the number of rows removed, or -1 on an exception. Rows for the same key with a NULL
     * notify_type are removed as well.
     */
    public int delete(String userId, String id, int targetType, int notifyType) {
        int count = -1;
        try {
            SQLiteDatabase db = helper.getWritableDatabase();
            count = db.delete(NotifyHistoryContract.Columns.TABLE_NAME,
                    NotifyHistoryContract.Columns.USER_ID + " = ? AND "
                            + NotifyHistoryContract.Columns.ID + " = ? AND "
                            + NotifyHistoryContract.Columns.TARGET_TYPE + " = ? AND ("
                            + NotifyHistoryContract.Columns.NOTIFY_TYPE + " = ? OR " + NotifyHistoryContract.Columns.NOTIFY_TYPE + " IS NULL)",
                    new String[]{userId, id, targetType + "", notifyType + ""});
        } catch (Exception e) {
            e.printStackTrace();
        }
        return count;
    }

    /**
     * Returns all of a user's rows for the given notify type, plus the rows with a NULL type, in
     * no set order. An error gives an empty list.
     */
    public List<NotifyHistory> queryByUser(String userId, int notifyType) {
        Cursor cursor = null;
        List<NotifyHistory> result = new ArrayList<>();
        try {
            SQLiteDatabase db = helper.getReadableDatabase();
            cursor = db.query(NotifyHistoryContract.Columns.TABLE_NAME, NotifyHistoryContract.Columns.PROJECTION,
                    NotifyHistoryContract.Columns.USER_ID + " = ? AND (" + NotifyHistoryContract.Columns.NOTIFY_TYPE + " = ? OR " + NotifyHistoryContract.Columns.NOTIFY_TYPE + " IS NULL)",
                    new String[]{userId, notifyType + ""},
                    null, null, null);

            while (cursor.moveToNext()) {
                NotifyHistory history = new NotifyHistory();
                history.setUserId(cursor.getString(cursor.getColumnIndex(NotifyHistoryContract.Columns.USER_ID)));
                history.setId(cursor.getString(cursor.getColumnIndex(NotifyHistoryContract.Columns.ID)));
                history.setTargetType(cursor.getInt(cursor.getColumnIndex(NotifyHistoryContract.Columns.TARGET_TYPE)));
                history.setJson(cursor.getString(cursor.getColumnIndex(NotifyHistoryContract.Columns.JSON)));
                history.setUpdateTime(cursor.getLong(cursor.getColumnIndex(NotifyHistoryContract.Columns.UPDATE_TIME)));
                history.setUseType(cursor.getInt(cursor.getColumnIndex(NotifyHistoryContract.Columns.USE_TYPE)));
                history.setNotifyType(cursor.getInt(cursor.getColumnIndex(NotifyHistoryContract.Columns.NOTIFY_TYPE)));
                result.add(history);
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Same filter as queryByUser, but sorted by update_time ascending, so the oldest entry comes
     * first.
     */
    public List<NotifyHistory> queryByUserOrdered(String userId, int notifyType) {
        Cursor cursor = null;
        List<NotifyHistory> result = new ArrayList<>();
        try {
            SQLiteDatabase db = helper.getReadableDatabase();
            cursor = db.query(NotifyHistoryContract.Columns.TABLE_NAME, NotifyHistoryContract.Columns.PROJECTION,
                    NotifyHistoryContract.Columns.USER_ID + " = ? AND (" + NotifyHistoryContract.Columns.NOTIFY_TYPE + " = ? OR " + NotifyHistoryContract.Columns.NOTIFY_TYPE + " IS NULL)",
                    new String[]{userId, notifyType + ""},
                    null, null, NotifyHistoryContract.Columns.UPDATE_TIME + " asc");

            while (cursor.moveToNext()) {
                NotifyHistory history = new NotifyHistory();
                history.setUserId(cursor.getString(cursor.getColumnIndex(NotifyHistoryContract.Columns.USER_ID)));
                history.setId(cursor.getString(cursor.getColumnIndex(NotifyHistoryContract.Columns.ID)));
                history.setTargetType(cursor.getInt(cursor.getColumnIndex(NotifyHistoryContract.Columns.TARGET_TYPE)));
                history.setJson(cursor.getString(cursor.getColumnIndex(NotifyHistoryContract.Columns.JSON)));
                history.setUpdateTime(cursor.getLong(cursor.getColumnIndex(NotifyHistoryContract.Columns.UPDATE_TIME)));
                history.setUseType(cursor.getInt(cursor.getColumnIndex(NotifyHistoryContract.Columns.USE_TYPE)));
                history.setNotifyType(cursor.getInt(cursor.getColumnIndex(NotifyHistoryContract.Columns.NOTIFY_TYPE)));
                result.add(history);
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Returns null when nothing matches or on an exception.
     */
    public NotifyHistory findOne(String userId, String id, int targetType, int notifyType) {
        Cursor cursor = null;
        NotifyHistory result = null;
        try {
            SQLiteDatabase db = helper.getReadableDatabase();
            cursor = db.query(NotifyHistoryContract.Columns.TABLE_NAME, NotifyHistoryContract.Columns.PROJECTION,
                    NotifyHistoryContract.Columns.USER_ID + " = ? AND "
                            + NotifyHistoryContract.Columns.ID + " = ? AND "
                            + NotifyHistoryContract.Columns.TARGET_TYPE + " = ? AND ("
                            + NotifyHistoryContract.Columns.NOTIFY_TYPE + " = ? OR " + NotifyHistoryContract.Columns.NOTIFY_TYPE + " IS NULL)",
                    new String[]{userId, id, targetType + "", notifyType + ""},
                    null, null, null);

            // Every matching row is read, and the last one wins. With no ORDER BY, the result is
            // not fixed when both a typed row and a NULL-typed row match.
            while (cursor.moveToNext()) {
                NotifyHistory history = new NotifyHistory();
                result = history;
                history.setUserId(cursor.getString(cursor.getColumnIndex(NotifyHistoryContract.Columns.USER_ID)));
                history.setId(cursor.getString(cursor.getColumnIndex(NotifyHistoryContract.Columns.ID)));
                history.setTargetType(cursor.getInt(cursor.getColumnIndex(NotifyHistoryContract.Columns.TARGET_TYPE)));
                history.setJson(cursor.getString(cursor.getColumnIndex(NotifyHistoryContract.Columns.JSON)));
                history.setUpdateTime(cursor.getLong(cursor.getColumnIndex(NotifyHistoryContract.Columns.UPDATE_TIME)));
                history.setUseType(cursor.getInt(cursor.getColumnIndex(NotifyHistoryContract.Columns.USE_TYPE)));
                history.setNotifyType(cursor.getInt(cursor.getColumnIndex(NotifyHistoryContract.Columns.NOTIFY_TYPE)));
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * A null input is ignored. The results of update and insert are discarded, so the caller
     * cannot tell whether the write succeeded.
     */
    public void save(NotifyHistory history) {
        if (null == history) {
            return;
        }
        if (exists(history)) {
            update(history);
        } else {
            insert(history);
        }
    }

    /**
     * Reports true for any row findOne returns, including one with a NULL notify_type, which save
     * then updates. A query that throws makes findOne return null, so this reports false.
     */
    public Boolean exists(NotifyHistory datum) {
        NotifyHistory history = findOne(datum.getUserId(), datum.getId(), datum.getTargetType(), datum.getNotifyType());
        if (null != history) {
            return true;
        }
        return false;
    }
}
