/*
 * Reads and writes ThreadLog records in the threadlog table through one shared DAO. toValues and
 * ROW_MAPPER convert the same four columns in both directions. The update, delete, find and exist
 * calls locate a row by its text id. insertAll writes a list inside one transaction, and listAll
 * returns the whole table newest first by create_time.
 */
package app.note.store;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.text.TextUtils;

import app.base.AbstractRowMapper;
import app.base.RowMapper;
import app.cache2.BaseDao;

import com.elnoren.mobile.note.bean.ThreadLog;

import java.util.List;

public class ThreadLogDao extends BaseDao {

    public static ThreadLogDao instance;

    public ThreadLogDao(Context context) {
        super(context);
    }

    /**
     * Created once from the application context. It is synchronized so concurrent first calls
     * share one instance.
     */
    public static synchronized ThreadLogDao getInstance(Context context) {
        if (instance == null) {
            instance = new ThreadLogDao(context.getApplicationContext());
        }
        return instance;
    }


    private ContentValues toValues(ThreadLog threadLog) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(ThreadLogTable.COLUMN_ID, threadLog.getId());
        contentValues.put(ThreadLogTable.COLUMN_MSG, threadLog.getMsg());
        contentValues.put(ThreadLogTable.COLUMN_PUID, threadLog.getPuid());
        contentValues.put(ThreadLogTable.COLUMN_CREATE_TIME, threadLog.getCreateTime());
        return contentValues;
    }


    private String getTableName() {
        return ThreadLogTable.TABLE_NAME;
    }

    private String getIdClause() {
        return ThreadLogTable.COLUMN_ID + " = ?";
    }


    public boolean updateThreadLog(ThreadLog threadLog) {
        // Matches on id only and rewrites all four columns. Returns true when at least one row
        // changed, false when no row has that id.
        int i = dbHelper.getWritableDb().update(getTableName(), toValues(threadLog), getIdClause(), new String[]{threadLog.getId()});
        if (i > 0) {
            return true;
        }
        return false;
    }

    public synchronized boolean deleteById(String id) {
        int i = dbHelper.getReadableDb().delete(getTableName(), getIdClause(), new String[]{id});
        if (i > 0) {
            return true;
        }
        return false;
    }


    public synchronized boolean insertThreadLog(ThreadLog threadLog) {
        // SQLiteDatabase.insert reports failure as -1, so any positive row id counts as success.
        long i = dbHelper.getWritableDb().insert(getTableName(), null, toValues(threadLog));
        return i > 0 ? true : false;
    }

    public ThreadLog findById(String id) {
        return get(dbHelper.getReadableDb().query(getTableName(), null, getIdClause(), new String[]{id}, null, null, null)
                , ROW_MAPPER);
    }

    public boolean exist(String id) {
        // A null or empty id returns false without running a query.
        if (TextUtils.isEmpty(id)) {
            return false;
        }
        Cursor cursor = dbHelper.getReadableDb().query(getTableName(),
                null,
                getIdClause(), new String[]{id}, null, null, null);
        return exist(cursor);
    }


    public List<ThreadLog> listAll() {
        Cursor cursor = dbHelper.getReadableDb().query(getTableName(), null, null, null, null, null,
                ThreadLogTable.COLUMN_CREATE_TIME + " desc");
        return query(cursor, ROW_MAPPER);
    }


    public final static RowMapper<ThreadLog> ROW_MAPPER =
            new AbstractRowMapper<ThreadLog>() {
                @Override
                public ThreadLog mapRow(Cursor c) throws SQLiteException {
                    ThreadLog threadLog = new ThreadLog();
                    threadLog.setId(getString(c, ThreadLogTable.COLUMN_ID));
                    threadLog.setMsg(getString(c, ThreadLogTable.COLUMN_MSG));
                    threadLog.setPuid(getString(c, ThreadLogTable.COLUMN_PUID));
                    // create_time is read as a long to match its integer column, while id is read
                    // as a string because that column is text.
                    threadLog.setCreateTime(getLong(c, ThreadLogTable.COLUMN_CREATE_TIME));
                    return threadLog;
                }
            };


    public boolean deleteAll() {
        // Clears every row and returns true no matter how many rows were removed.
        dbHelper.getWritableDb().delete(getTableName(), null, null);
        return true;
    }

    public boolean insertAll(List<ThreadLog> list) {
        SQLiteDatabase db = dbHelper.getWritableDb();
        db.beginTransaction();
        boolean flag = true;
        // An empty list commits nothing and returns true.
        for (ThreadLog threadLog : list) {
            long i = db.insert(ThreadLogTable.TABLE_NAME, null, toValues(threadLog));
            // The loop stops at the first insert that returns -1, so later items are never tried.
            if (i <= 0) {
                flag = false;
                break;
            }
        }
        // Without setTransactionSuccessful, endTransaction rolls back. If the second of three
        // inserts fails, the first is undone, the third is skipped and false is returned.
        if (flag) {
            db.setTransactionSuccessful();
        }
        db.endTransaction();
        return flag;
    }
}
