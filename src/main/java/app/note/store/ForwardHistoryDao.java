/*
 * Reads and writes forward history rows in tb_note_topic_history through a ForwardHistoryDbHelper
 * that each DAO instance creates for itself. A row is identified by user id, target id and target
 * type. top_sign splits rows into pinned and unpinned sets, order_number orders rows within a set,
 * and update_time orders them by recency. insertHistory, updateHistory, deleteHistory and
 * findHistory catch exceptions and return -1 or null, and the list queries return an empty or
 * partial list on a caught failure, while getMaxOrderNumber, getMinOrderNumber and trimUnpinned
 * let exceptions propagate. trimUnpinned caps the unpinned set by recency and leaves pinned rows
 * alone.
 */
package app.note.store;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elnoren.mobile.group.ForwardHistory;

import java.util.ArrayList;
import java.util.List;

import e.g.u.v0.groupdb.ForwardHistoryContract;
import e.g.u.v0.groupdb.ForwardHistoryDbHelper;

/**
 * 转发历史记录访问离线库
 */
public class ForwardHistoryDao {

    public ForwardHistoryDbHelper dbHelper;

    public ForwardHistoryDao(Context context) {
        dbHelper = new ForwardHistoryDbHelper(context);
    }

    /**
     * Maps all seven persisted columns, and readHistory reads the same seven back, so a row
     * rebuilt in trimUnpinned is reinserted with these columns unchanged.
     */
    private ContentValues toContentValues(ForwardHistory history) {
        ContentValues values = new ContentValues();
        values.put("user_id", history.getUserId());
        values.put("id", history.getId());
        values.put("target_type", history.getTargetType());
        values.put("json", history.getJson());
        values.put("update_time", history.getUpdateTime());
        values.put("top_sign", history.getTopSign());
        values.put("order_number", history.getOrderNumber());
        return values;
    }

    public long insertHistory(ForwardHistory history) {
        long id = -1;
        try {
            ContentValues values = toContentValues(history);
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            // user_id is the null-column hack passed to insert; the returned row id comes back, or
            // -1 when Android's insert fails or an exception is caught.
            id = db.insert("tb_note_topic_history", "user_id", values);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return id;
    }

    public long updateHistory(ForwardHistory history) {
        long updateCount = -1;
        try {
            ContentValues values = toContentValues(history);
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            // Returns the number of rows changed: 0 when no row has that key, or -1 when an
            // exception is caught.
            updateCount = db.update("tb_note_topic_history", values,
                    "user_id = ? AND id = ? AND target_type = ? ",
                    new String[] {history.getUserId(), history.getId(), history.getTargetType() + ""});
        } catch (Exception e) {
            e.printStackTrace();
        }
        return updateCount;
    }

    public List<ForwardHistory> listByUser(String uid) {
        // A limit of -1 selects the unlimited branch of listByUserLimit.
        return listByUserLimit(uid, -1);
    }

    private ForwardHistory readHistory(Cursor cursor) {
        ForwardHistory history = new ForwardHistory();
        // Columns are looked up by name, so every cursor passed in must carry all seven mapped
        // columns.
        history.setUserId(cursor.getString(cursor.getColumnIndex("user_id")));
        history.setId(cursor.getString(cursor.getColumnIndex("id")));
        history.setTargetType(cursor.getInt(cursor.getColumnIndex("target_type")));
        history.setJson(cursor.getString(cursor.getColumnIndex("json")));
        history.setUpdateTime(cursor.getLong(cursor.getColumnIndex("update_time")));
        history.setTopSign(cursor.getInt(cursor.getColumnIndex("top_sign")));
        history.setOrderNumber(cursor.getInt(cursor.getColumnIndex("order_number")));
        return history;
    }

    public List<ForwardHistory> listByUserLimit(String uid, int limit) {
        List<ForwardHistory> result = new ArrayList<>();

        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            Cursor cursor;
            // Only a positive limit is appended to the SQL. Zero or a negative value takes the
            // query branch, which returns every matching row, newest update_time first.
            if (limit > 0) {
                cursor = db.rawQuery("SELECT * FROM tb_note_topic_history WHERE user_id = ? ORDER BY update_time DESC LIMIT " + limit,
                        new String[] {uid});
            } else {
                cursor = db.query("tb_note_topic_history", ForwardHistoryContract.HistoryColumns.ALL_COLUMNS, "user_id = ? ",
                        new String[] {uid}, null, null, "update_time DESC");
            }

            while (cursor.moveToNext()) {
                result.add(readHistory(cursor));
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public List<ForwardHistory> listByType(String uid, int targetType, int limit) {
        List<ForwardHistory> result = new ArrayList<>();

        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            Cursor cursor;
            // Same split as listByUserLimit: a positive limit becomes a LIMIT clause; otherwise
            // all of the user's rows of that type come back, newest first.
            if (limit > 0) {
                cursor = db.rawQuery("SELECT * FROM tb_note_topic_history WHERE user_id = ?  AND target_type = ?  ORDER BY update_time DESC LIMIT " + limit,
                        new String[]{uid, targetType + ""});
            } else {
                cursor = db.query("tb_note_topic_history", ForwardHistoryContract.HistoryColumns.ALL_COLUMNS, "user_id = ? AND target_type = ? ",
                        new String[]{uid, targetType + ""}, null, null, "update_time DESC");
            }

            while (cursor.moveToNext()) {
                result.add(readHistory(cursor));
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 按置顶标记读取记录，注意按照排序号码从小到大读取
     */
    public List<ForwardHistory> listByTopSign(String uid, int topSign, int limit) {
        List<ForwardHistory> result = new ArrayList<>();

        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            String sql;
            // The limit applies only when reading unpinned rows; pinned rows are always returned
            // in full. For the unpinned case a limit of 0 gives LIMIT 0 and so no rows, while
            // SQLite treats a negative limit as no limit. Both sets sort by order_number
            // ascending, so the smallest number comes first.
            if (topSign == 0) {
                sql = "SELECT * FROM tb_note_topic_history WHERE user_id = ? AND top_sign = ?  ORDER BY order_number ASC LIMIT " + limit;
            } else {
                sql = "SELECT * FROM tb_note_topic_history WHERE user_id = ? AND top_sign = ?  ORDER BY order_number ASC";
            }

            Cursor cursor = db.rawQuery(sql, new String[]{uid, topSign + ""});

            while (cursor.moveToNext()) {
                result.add(readHistory(cursor));
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }


    public List<ForwardHistory> listByTypes(String uid, int[] targetTypes, int limit) {
        // A one-element array is handed to listByType. A null array throws here, before the try.
        if (targetTypes.length == 1) {
            return listByType(uid, targetTypes[0], limit);
        }

        List<ForwardHistory> result = new ArrayList<>();

        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            List<String> valuesList = new ArrayList<>();
            valuesList.add(uid);

            StringBuilder sb = new StringBuilder();
            sb.append("(");
            // Builds one OR term per type, each with a matching argument after the uid. Example:
            // {1, 2} gives the clause (target_type = ?  or target_type = ? ) with arguments uid,
            // 1, 2. An empty array yields (), which SQLite rejects; the exception is caught and an
            // empty list is returned.
            for (int i = 0; i < targetTypes.length; i++) {
                sb.append("target_type = ? ");
                if (i < targetTypes.length - 1) {
                    sb.append(" or ");
                }
                valuesList.add(targetTypes[i] + "");

            }
            sb.append(")");

            Cursor cursor;
            if (limit > 0) {
                cursor = db.rawQuery("SELECT * FROM tb_note_topic_history WHERE user_id = ?  AND " + sb.toString() + " ORDER BY update_time DESC LIMIT " + limit,
                        valuesList.toArray(new String[0]));
            } else {
                cursor = db.query("tb_note_topic_history", ForwardHistoryContract.HistoryColumns.ALL_COLUMNS, "user_id = ? AND " + sb.toString(),
                        valuesList.toArray(new String[0]), null, null, "update_time DESC");
            }

            while (cursor.moveToNext()) {
                result.add(readHistory(cursor));
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;

    }

    public ForwardHistory findHistory(String uid, String id, int targetType) {
        ForwardHistory history = null;

        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            Cursor cursor = db.query("tb_note_topic_history", ForwardHistoryContract.HistoryColumns.ALL_COLUMNS, "user_id = ? AND id = ? AND target_type = ? ",
                    new String[] {uid, id, targetType + ""}, null, null, null);

            // Only the first matching row is read; null is returned when none matches or an
            // exception is caught.
            if (cursor.moveToNext()) {
                history = readHistory(cursor);
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return history;
    }


    public int getMaxOrderNumber(String uid) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // Looks only at pinned rows (top_sign 1) and returns one more than the highest
        // order_number, or 0 when the user has none. The loop below reads only the first row,
        // which under the descending sort holds the largest number. Example: pinned numbers 2 and
        // 5 give 6.
        String sql = "SELECT * FROM tb_note_topic_history WHERE user_id = ? AND top_sign = ?  ORDER BY order_number DESC";

        Cursor cursor = db.rawQuery(sql, new String[]{uid, "1"});

        ForwardHistory emptyHistory = null;
        while (cursor.moveToNext()) {
            emptyHistory = readHistory(cursor);
            break;
        }
        cursor.close();

        if (emptyHistory == null) {
            return 0;
        } else {
            return emptyHistory.getOrderNumber() + 1;
        }
    }

    public int getMinOrderNumber(String uid) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // Looks only at unpinned rows (top_sign 0) and returns one less than the lowest
        // order_number, or 0 when there are none. Example: unpinned numbers -3 and 1 give -4, so
        // each call hands out a number that sorts before every current unpinned row.
        String sql = "SELECT * FROM tb_note_topic_history WHERE user_id = ? AND top_sign = ?  ORDER BY order_number ASC";

        Cursor cursor = db.rawQuery(sql, new String[]{uid, "0"});

        ForwardHistory emptyHistory = null;
        while (cursor.moveToNext()) {
            emptyHistory = readHistory(cursor);
            break;
        }
        cursor.close();

        if (emptyHistory == null) {
            return 0;
        } else {
            return emptyHistory.getOrderNumber() - 1;
        }
    }

    public int deleteHistory(String uid, String id, int targetType) {
        // Returns the number of rows deleted: 0 when no row matched, or -1 when an exception is
        // caught.
        int deleteCount = -1;

        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            deleteCount = db.delete("tb_note_topic_history", "user_id = ? AND id = ? AND target_type = ? ",
                    new String[] {uid, id, targetType + ""});
        } catch (Exception e) {
            e.printStackTrace();
        }
        return deleteCount;
    }

    public void trimUnpinned(String uid, int maxSize) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String sql = "SELECT * FROM tb_note_topic_history WHERE user_id = ? AND top_sign = ?  ORDER BY update_time DESC";

        Cursor cursor = db.rawQuery(sql, new String[]{uid, "0"});

        // Nothing is trimmed when the user's unpinned count is at or below maxSize. The query
        // sorts by newest update_time first, so the rows read next are the ones to keep.
        if (cursor.getCount() <= maxSize) {
            cursor.close();
            return;
        }

        // 只保留最近的n条非置顶记录，但其他的置顶记录要保留
        int count = 0;
        List<ForwardHistory> reserveHistories = new ArrayList<>();
        // Example: maxSize 20 with 23 unpinned rows keeps the 20 newest; the other 3 are removed
        // by the delete below and not reinserted.
        while (cursor.moveToNext() && count < maxSize) {
            ForwardHistory history = readHistory(cursor);
            reserveHistories.add(history);
            count++;
        }
        cursor.close();

        // The delete and the reinserts run in one transaction, so either both commit or neither
        // does.
        db.beginTransaction();
        try {
            db.execSQL("DELETE FROM tb_note_topic_history WHERE user_id = ? AND top_sign = ? ", new String[]{uid, "0"});

            // 重新插入保留的记录
            for (ForwardHistory history : reserveHistories) {
                ContentValues values = toContentValues(history);
                if (db.insert("tb_note_topic_history", null, values) == -1) {
                    // Returning before setTransactionSuccessful still runs the finally block, so
                    // endTransaction rolls back the delete and every reinsert already made.
                    return;
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }
}
