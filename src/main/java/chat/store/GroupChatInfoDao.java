/*
 * Keeps a mapping from a group chat id to its circle id and name in the GroupChatInfo table, with
 * no per-account column. Rows are found by id, or by circle_id through findByCircleId.
 * saveOrUpdate chooses between update and insert by checking for the id first. Write methods lock
 * the instance monitor, which saveOrUpdate holds across the check and the write.
 */
package chat.store;

import app.base.db.DbUtils;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.text.TextUtils;

import app.base.AbstractRowMapper;
import app.base.RowMapper;
import app.cache2.BaseDao2;

import com.elnoren.mobile.chat.bean.GroupChatInfo;

public class GroupChatInfoDao extends BaseDao2 {
    /**
     * Reads id into groupChatId, circle_id as an int, and circle_name.
     */
    public static final RowMapper<GroupChatInfo> mapper = new AbstractRowMapper<GroupChatInfo>() {
        @Override
        public GroupChatInfo mapRow(Cursor cursor) throws SQLiteException {
            GroupChatInfo info = new GroupChatInfo();
            info.setGroupChatId(getString(cursor, "id"));
            info.setCircleId(getInt(cursor, "circle_id"));
            info.setCircleName(getString(cursor, "circle_name"));
            return info;
        }
    };

    public static GroupChatInfoDao instance = null;

    /**
     * Lazily creates one shared instance under the class lock, built on the application context.
     */
    public synchronized static GroupChatInfoDao getInstance(Context context) {
        if (instance == null) {
            instance = new GroupChatInfoDao(context.getApplicationContext());
        }
        return instance;
    }

    public GroupChatInfoDao(Context context) {
        super(context);
        // The table is created in the constructor, so queries through this instance find it.
        DbUtils.createTable(getWritableDatabase(), new GroupChatInfoTable(), GroupChatInfoTable.tableName);
    }

    private ContentValues toContentValues(GroupChatInfo info) {
        ContentValues values = new ContentValues();
        // The group chat id goes into the id column that every lookup by id uses.
        values.put("id", info.getGroupChatId());
        values.put("circle_id", info.getCircleId());
        values.put("circle_name", info.getCircleName());
        return values;
    }

    public GroupChatInfo findById(String id) {
        SQLiteDatabase database = dbHelper.getReadableDatabase();
        Cursor cursor = database.query("GroupChatInfo", null, "id = ?", new String[]{id}, null, null, null);
        return get(cursor, mapper);
    }

    public boolean update(GroupChatInfo info) {
        synchronized (this) {
            SQLiteDatabase database = dbHelper.getWritableDatabase();
            ContentValues initialValues = toContentValues(info);
            // Overwrites all three columns of the row with this id; returns false when none
            // exists.
            int affectedRows = database.update("GroupChatInfo", initialValues, "id = ?", new String[]{info.getGroupChatId()});
            return affectedRows > 0;
        }
    }

    public boolean delete(String id) {
        synchronized (this) {
            SQLiteDatabase database = dbHelper.getWritableDatabase();
            // Returns true only when a row with this id was deleted.
            int affectedRows = database.delete("GroupChatInfo", "id = ?", new String[]{id});
            return affectedRows > 0;
        }
    }

    public boolean exist(String id) {
        // A null or empty id is reported as absent, with no query.
        if (TextUtils.isEmpty(id)) {
            return false;
        }

        SQLiteDatabase database = dbHelper.getReadableDatabase();
        Cursor cursor = database.query("GroupChatInfo", null, "id = ?", new String[]{id}, null, null, null);
        return exist(cursor);
    }

    public boolean insert(GroupChatInfo favorite) {
        synchronized (this) {
            SQLiteDatabase database = dbHelper.getWritableDatabase();
            ContentValues values = toContentValues(favorite);
            // A positive row id means success; insert returns -1 on error.
            long result = database.insert("GroupChatInfo", null, values);
            return result > 0;
        }
    }

    public GroupChatInfo findByCircleId(String circleId) {
        SQLiteDatabase database = dbHelper.getReadableDatabase();
        // circleId is bound as a string against the circle_id column, which is written from an
        // int; the base class's get decides which row is returned.
        Cursor cursor = database.query("GroupChatInfo", null, "circle_id = ?",
                new String[]{circleId}, null, null, null);
        return get(cursor, mapper);
    }

    public boolean clearAll() {
        synchronized (this) {
            SQLiteDatabase database = dbHelper.getWritableDatabase();
            // Empties the table and returns true whatever the count.
            database.delete("GroupChatInfo", null, null);
            return true;
        }
    }

    /**
     * The existence check runs under the same lock as the write, so concurrent saves of a new id
     * insert it only once.
     */
    public synchronized boolean saveOrUpdate(GroupChatInfo groupChatInfo) {
        boolean exist = exist(groupChatInfo.getGroupChatId());
        boolean result;
        if (exist) {
            result = update(groupChatInfo);
        } else {
            result = insert(groupChatInfo);
        }
        return result;
    }
}
