/*
 * Keeps a per-user log of resources in SQLite: each row is keyed by user id, cataid and resource
 * key, has a top_sign that splits pinned rows (1) from unpinned rows (0), and has an order_number
 * that sets the list order. Most reads and writes get their table from getTableName, which picks
 * tb_resource_log while that table is listed in sqlite_master and tb_new_resource_log otherwise.
 * The migration helpers name the two tables directly. Rows are written by toContentValues and read
 * back by logMapper, which use the same eight columns.
 */
package app.resource.table;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.support.annotation.NonNull;

import app.base.AbstractRowMapper;
import app.base.db.DbUtils;
import app.base.RowMapper;
import app.cache2.BaseDao;

import com.elnoren.mobile.resource.ui.ResourceLog;

import java.util.ArrayList;
import java.util.List;

public class ResourceLogDao extends BaseDao {
    /**
     * Set on the first getInstance call and reused after that; the field is public, so other code
     * can read or replace it.
     */
    public static ResourceLogDao instance;

    /**
     * Building the DAO makes sure tb_new_resource_log exists, using the ResourceLogTable schema.
     */
    public ResourceLogDao(Context context) {
        super(context);
        SQLiteDatabase db = DbHelper.getWritableDatabase();
        DbUtils.createTable(db, new ResourceLogTable(), "tb_new_resource_log");
    }

    /**
     * The application context is stored rather than the caller's context, so the long-lived
     * instance does not hold on to an Activity.
     */
    public static ResourceLogDao getInstance(Context context) {
        if (instance == null) {
            instance = new ResourceLogDao(context.getApplicationContext());
        }

        return instance;
    }

    /**
     * Returns only pinned rows, top_sign 1, with no limit, because a limit of 0 leaves out the
     * LIMIT clause.
     */
    public List<ResourceLog> listByUser(String uid) {
        return listTopByUser(uid, 0);
    }

    public List<ResourceLog> listUnpinned(String uid) {
        return listUnpinnedLimit(uid, 0);
    }

    /**
     * A limit of 0 or less adds no LIMIT; a limit of 5 appends " LIMIT 5". The uid and "0" fill
     * the two placeholders of getTopWhereClause in order.
     */
    public List<ResourceLog> listUnpinnedLimit(String uid, int limit) {
        String limitStr = limit > 0 ? " LIMIT " + limit : "";
        SQLiteDatabase db = DbHelper.getReadableDatabase();
        String sql = "SELECT * FROM " + getTableName() + " WHERE " + getTopWhereClause() +
                " ORDER BY order_number ASC" + limitStr;
        Cursor cursor = db.rawQuery(sql, new String[]{uid, "0"});
        return query(cursor, logMapper);
    }

    /**
     * top is bound as text, so 1 selects pinned rows and 0 selects unpinned rows.
     */
    public List<ResourceLog> listByUserLimit(String uid, int limit, int top) {
        String limitStr = limit > 0 ? " LIMIT " + limit : "";
        SQLiteDatabase db = DbHelper.getReadableDatabase();
        String sql = "SELECT * FROM " + getTableName() + " WHERE " + getTopWhereClause() +
                " ORDER BY order_number ASC" + limitStr;
        Cursor cursor = db.rawQuery(sql, new String[]{uid, top + ""});
        return query(cursor, logMapper);
    }

    public List<ResourceLog> listTopByUser(String uid, int limit) {
        String limitStr = limit > 0 ? " LIMIT " + limit : "";
        SQLiteDatabase db = DbHelper.getReadableDatabase();
        String sql = "SELECT * FROM " + getTableName() + " WHERE " + getTopWhereClause() +
                " ORDER BY order_number ASC" + limitStr;
        Cursor cursor = db.rawQuery(sql, new String[]{uid, "1"});
        return query(cursor, logMapper);
    }

    /**
     * Names tb_resource_log directly instead of calling getTableName, so it expects that table to
     * exist.
     */
    public List<ResourceLog> listAllOld() {
        SQLiteDatabase db = DbHelper.getReadableDatabase();
        String sql = "SELECT * FROM tb_resource_log ORDER BY order_number ASC";
        Cursor cursor = db.rawQuery(sql, new String[]{});
        return query(cursor, logMapper);
    }

    public void createOldTable() {
        DbUtils.createTable(DbHelper.getWritableDatabase(), new ResourceLogTable(), "tb_resource_log");
    }

    /**
     * Without IF EXISTS the DROP fails when the table is already gone; the catch only prints it.
     * Once the drop succeeds, getTableName switches to tb_new_resource_log on its next call.
     */
    public void dropOldTable() {
        try {
            SQLiteDatabase db = DbHelper.getReadableDatabase();
            db.execSQL("DROP TABLE tb_resource_log");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes every row of the new table for all users, whichever table getTableName would pick.
     */
    public void clearNewTable() {
        SQLiteDatabase db = DbHelper.getReadableDatabase();
        db.execSQL("DELETE FROM tb_new_resource_log");
    }

    /**
     * The table is reported as existing when sqlite_master returns its single matching row.
     */
    public boolean isOldTableExists() {
        SQLiteDatabase db = DbHelper.getReadableDatabase();
        String sql = "SELECT name FROM sqlite_master where type='table' and name ='tb_resource_log' LIMIT 1";
        Cursor cursor = db.rawQuery(sql, new String[]{});
        int count = cursor.getCount();
        cursor.close();
        return count == 1;
    }

    /**
     * Removes rows with either of these two cataid values for all users, in the new table only.
     */
    public void deleteSystemResources() {
        SQLiteDatabase db = DbHelper.getReadableDatabase();
        db.delete("tb_new_resource_log", "cataid = ?  OR cataid = ? ", new String[]{"100000024", "100000023"});
    }

    /**
     * All inserts share one transaction, so either every log is stored or none is.
     */
    public void insertAll(List<ResourceLog> logs) {
        try {
            SQLiteDatabase db = DbHelper.getWritableDatabase();
            db.beginTransaction();
            try {
                for (ResourceLog log : logs) {
                    ContentValues cv = toContentValues(log);
                    db.insert(getTableName(), null, cv);
                }
                db.setTransactionSuccessful();
            } finally {
                // endTransaction always runs, so a failed insert rolls back. The exception is only
                // printed.
                db.endTransaction();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each log is matched on the uid argument plus its own cataid and key; the log's user id is
     * not used.
     */
    public void deleteLogsOld(String uid, List<ResourceLog> logs) {
        try {
            SQLiteDatabase db = DbHelper.getWritableDatabase();
            db.beginTransaction();
            try {
                for (ResourceLog log : logs) {
                    db.delete(getTableName(), getKeyWhereClause(), new String[]{uid, log.getCataid(), log.getKey()});
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Works the same way as deleteLogsOld, one delete per log inside a single transaction.
     */
    public void deleteLogs(String uid, List<ResourceLog> logs) {
        try {
            SQLiteDatabase db = DbHelper.getWritableDatabase();
            db.beginTransaction();
            try {
                for (ResourceLog log : logs) {
                    db.delete(getTableName(), getKeyWhereClause(), new String[]{uid, log.getCataid(), log.getKey()});
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Pinned and unpinned rows together, newest update_time first, at most 200 of them.
     */
    public List<ResourceLog> listRecent(String uid) {
        SQLiteDatabase db = DbHelper.getReadableDatabase();
        String sql = "SELECT * FROM " + getTableName() + " WHERE " + getUserWhereClause() +
                " ORDER BY update_time DESC LIMIT 200";
        Cursor cursor = db.rawQuery(sql, new String[]{uid});
        return query(cursor, logMapper);
    }

    /**
     * With no ORDER BY, if several rows share the key, the one returned is whichever SQLite yields
     * first; null when none match.
     */
    public ResourceLog findByKey(String uid, String cataId, String key) {
        SQLiteDatabase db = DbHelper.getReadableDatabase();

        Cursor cursor = db.query(getTableName(), null, getKeyWhereClause(), new String[]{uid,
                cataId, key}, null, null, null);

        ResourceLog targetLog = null;
        while (cursor.moveToNext()) {
            targetLog = logMapper.mapRow(cursor);
            break;
        }
        cursor.close();

        return targetLog;
    }

    /**
     * Reads at most three rows in ascending order_number and returns the last of those. With five
     * rows ordered 0 to 4 it returns order 2, not order 4. Returns null when there are none.
     */
    public ResourceLog findLast(String uid, int top) {
        List<ResourceLog> logs = listByUserLimit(uid, 3, top);
        if (!logs.isEmpty()) {
            return logs.get(logs.size() - 1);
        }
        return null;
    }

    /**
     * Returns one more than the highest order_number for that top_sign: a highest value of 7 gives
     * 8, and an empty set gives 0.
     */
    public int getNextOrderNumber(String uid, int top) {
        SQLiteDatabase db = DbHelper.getReadableDatabase();
        String sql = "SELECT * FROM " + getTableName() + " WHERE " + getTopWhereClause() +
                " ORDER BY order_number DESC LIMIT 1";
        Cursor cursor = db.rawQuery(sql, new String[]{uid, top + ""});
        ResourceLog targetLog = null;
        while (cursor.moveToNext()) {
            targetLog = logMapper.mapRow(cursor);
            break;
        }
        cursor.close();

        if (targetLog == null) {
            return 0;
        }
        return targetLog.getOrderNumber() + 1;
    }

    /**
     * Returns one less than the lowest unpinned order_number, so a new row sorts before all
     * others. A lowest value of 3 gives 2, repeated calls can go below zero, and no rows gives 0.
     */
    public int getUnpinnedPrevOrderNumber(String uid) {
        SQLiteDatabase db = DbHelper.getReadableDatabase();
        String sql = "SELECT * FROM " + getTableName() + " WHERE " + getTopWhereClause() +
                " ORDER BY order_number ASC LIMIT 1";
        Cursor cursor = db.rawQuery(sql, new String[]{uid, 0 + ""});
        ResourceLog targetLog = null;
        while (cursor.moveToNext()) {
            targetLog = logMapper.mapRow(cursor);
            break;
        }
        cursor.close();

        if (targetLog == null) {
            return 0;
        }
        return targetLog.getOrderNumber() - 1;
    }

    /**
     * Same as getUnpinnedPrevOrderNumber, but for pinned rows.
     */
    public int getTopPrevOrderNumber(String uid) {
        SQLiteDatabase db = DbHelper.getReadableDatabase();
        String sql = "SELECT * FROM " + getTableName() + " WHERE " + getTopWhereClause() +
                " ORDER BY order_number ASC LIMIT 1";
        Cursor cursor = db.rawQuery(sql, new String[]{uid, 1 + ""});
        ResourceLog targetLog = null;
        while (cursor.moveToNext()) {
            targetLog = logMapper.mapRow(cursor);
            break;
        }
        cursor.close();

        if (targetLog == null) {
            return 0;
        }
        return targetLog.getOrderNumber() - 1;
    }

    /**
     * Writes straight to tb_resource_log and returns the new row id, or -1 if
     * SQLiteDatabase.insert fails.
     */
    public long insertOldLog(ResourceLog log) {
        SQLiteDatabase db = DbHelper.getWritableDatabase();

        ContentValues cv = toContentValues(log);
        return db.insert("tb_resource_log", null, cv);
    }

    public long insertLog(ResourceLog log) {
        SQLiteDatabase db = DbHelper.getWritableDatabase();

        ContentValues cv = toContentValues(log);
        return db.insert(getTableName(), null, cv);
    }

    /**
     * Matches on the log's own user id, cataid and key and rewrites all eight columns; returns 0
     * when no row matches.
     */
    public int updateLog(ResourceLog log) {
        SQLiteDatabase db = DbHelper.getWritableDatabase();

        ContentValues cv = toContentValues(log);
        String uid = log.getUserId();
        String siteId = log.getCataid();
        String key = log.getKey();
        return db.update(getTableName(), cv, getKeyWhereClause(), new String[]{uid, siteId, key});
    }

    public int deleteByKey(String uid, String cataid, String key) {
        SQLiteDatabase db = DbHelper.getWritableDatabase();
        return db.delete(getTableName(), getKeyWhereClause(), new String[]{uid, cataid, key});
    }

    /**
     * Deletes only the rows of this user with this top_sign; the count of deleted rows is
     * returned.
     */
    public int deleteByUserAndTop(String uid, int top) {
        SQLiteDatabase db = DbHelper.getWritableDatabase();
        return db.delete(getTableName(), getTopWhereClause(), new String[]{uid, top + ""});
    }

    /**
     * Removes pinned and unpinned rows of the user alike.
     */
    public int deleteAllByUser(String uid) {
        SQLiteDatabase db = DbHelper.getWritableDatabase();
        return db.delete(getTableName(), getUserWhereClause(), new String[]{uid});
    }

    /**
     * 删除多余的资源 只保留最近使用的
     */
    public void trimToSize(String uid, int maxSize) {
        // Only unpinned rows are trimmed, and pinned rows do not count toward maxSize.
        String tableName = getTableName();
        SQLiteDatabase db = DbHelper.getWritableDatabase();
        String sql = "SELECT * FROM " + getTableName() + " WHERE " + getTopWhereClause() +
                " ORDER BY order_number ASC";
        Cursor cursor = db.rawQuery(sql, new String[]{uid, 0 + ""});
        // With maxSize 50 and 60 unpinned rows, the first 50 by ascending order_number are kept
        // and the other 10 are removed. At 50 rows or fewer nothing is written.
        if (cursor.getCount() <= maxSize) {
            cursor.close();
            return;
        }

        List<ResourceLog> logs = new ArrayList<>();
        int count = 0;
        // moveToNext is checked before count, so the cursor steps once past the last kept row;
        // that row is ignored.
        while (cursor.moveToNext() && count < maxSize) {
            logs.add(logMapper.mapRow(cursor));
            count++;
        }
        cursor.close();

        // Every unpinned row of the user is deleted, then the kept rows are reinserted. The delete
        // and the reinsert share one transaction, so a failure while reinserting rolls back and
        // leaves the rows as they were.
        sql = "DELETE FROM " + tableName + " WHERE " + getTopWhereClause() + "";

        db.beginTransaction();
        try {
            db.execSQL(sql, new String[]{uid, 0 + ""});
            for (ResourceLog log : logs) {
                // insert signals failure by returning -1 rather than throwing. Returning here
                // skips setTransactionSuccessful, so the delete is undone as well.
                if (db.insert(tableName, null, toContentValues(log)) == -1) {
                    return;
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * The column names must match the ones logMapper reads, so a new field has to be added in both
     * places.
     */
    private ContentValues toContentValues(ResourceLog log) {
        ContentValues cv = new ContentValues();
        cv.put("user_id", log.getUserId());
        cv.put("cataid", log.getCataid());
        cv.put("resource_key", log.getKey());
        cv.put("resource_json", log.getResourceJson());
        cv.put("update_time", log.getUpdateTime());
        cv.put("top_sign", log.getTopSign());
        cv.put("order_number", log.getOrderNumber());
        cv.put("record_count", log.getRecordCount());
        return cv;
    }

    public String getUserWhereClause() {
        return "user_id = ? ";
    }

    /**
     * Callers pass the uid first and then top_sign as a string.
     */
    public String getTopWhereClause() {
        return "user_id = ? AND top_sign = ? ";
    }

    /**
     * Arguments go in the order uid, cataid, resource key.
     */
    public String getKeyWhereClause() {
        return "user_id = ? AND cataid = ? AND resource_key = ? ";
    }

    // the old table is used for as long as it still exists
    @NonNull
    private String getTableName() {
        // The check runs on every call instead of being cached, so each DAO operation makes an
        // extra sqlite_master query.
        return isOldTableExists() ? "tb_resource_log" : "tb_new_resource_log";
    }

    /**
     * Reads each column by name, so column order in the table does not matter. The mapper keeps no
     * state and is shared by all queries.
     */
    public static final RowMapper<ResourceLog> logMapper = new AbstractRowMapper<ResourceLog>() {
        @Override
        public ResourceLog mapRow(Cursor cursor) throws SQLiteException {
            ResourceLog log = new ResourceLog();
            log.setUserId(getString(cursor, "user_id"));
            log.setCataid(getString(cursor, "cataid"));
            log.setKey(getString(cursor, "resource_key"));
            log.setResourceJson(getString(cursor, "resource_json"));
            log.setUpdateTime(getLong(cursor, "update_time"));
            log.setTopSign(getInt(cursor, "top_sign"));
            log.setOrderNumber(getInt(cursor, "order_number"));
            log.setRecordCount(getInt(cursor, "record_count"));
            return log;
        }
    };
}
