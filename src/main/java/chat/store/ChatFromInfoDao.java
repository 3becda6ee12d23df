/*
 * Caches chat sender records in a local SQLite table, with one row per uid for each signed-in
 * account. Every write stamps the mypuid column with the current account's puid. Every uid lookup,
 * update and delete adds that same puid to its filter, so one account does not see another's rows.
 * clearAll is the exception and empties the table for all accounts. Writes share the instance
 * monitor, and saveOrUpdate holds it across its existence check and the insert or update it
 * chooses.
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

import com.elnoren.mobile.chat.bean.ChatFromInfo;
import com.elnoren.study.account.AccountManager;

public class ChatFromInfoDao extends BaseDao2 {
    /**
     * Builds a ChatFromInfo from the current cursor row; the mypuid column is written but not read
     * back here.
     */
    public static final RowMapper<ChatFromInfo> mapper = new AbstractRowMapper<ChatFromInfo>() {
        @Override
        public ChatFromInfo mapRow(Cursor cursor) throws SQLiteException {
            ChatFromInfo dict = new ChatFromInfo();
            dict.setPuid(getString(cursor, "puid"));
            dict.setUid(getString(cursor, "uid"));
            dict.setType(getInt(cursor, "type"));
            dict.setDataInfo(getString(cursor, "data_info"));
            return dict;
        }
    };

    public static ChatFromInfoDao instance = null;

    /**
     * Lazily creates one shared instance under the class lock; keeping the application context
     * avoids holding a shorter-lived context passed in by the caller.
     */
    public synchronized static ChatFromInfoDao getInstance(Context context) {
        if (instance == null) {
            instance = new ChatFromInfoDao(context.getApplicationContext());
        }
        return instance;
    }

    public ChatFromInfoDao(Context context) {
        super(context);
        // The table is created in the constructor, so it is in place before any query made through
        // this instance.
        DbUtils.createTable(getWritableDatabase(), new ChatFromInfoTable(), ChatFromInfoTable.tableName);
    }

    private ContentValues toContentValues(ChatFromInfo info) {
        ContentValues values = new ContentValues();
        // A signed-in account is required: the owner puid comes from the current account at write
        // time, not from info.
        values.put("mypuid", AccountManager.getInstance().getCurrentAccount().getPuid());
        values.put("uid", info.getUid());
        values.put("puid",info.getPuid());
        values.put("type", info.getType());
        values.put("data_info", info.getDataInfo());
        return values;
    }

    private String tableName() {
        return "ChatFromInfo";
    }

    /**
     * Matches on uid and the current account's puid; the base class's get decides what comes back
     * when no row matches.
     */
    public ChatFromInfo findByUid(String uid) {
        SQLiteDatabase database = dbHelper.getReadableDatabase();
        Cursor cursor = database.query("ChatFromInfo", null, uidWhereClause(), new String[]{uid}, null, null, null);
        return get(cursor, mapper);
    }

    public boolean insert(ChatFromInfo info) {
        synchronized (this) {
            SQLiteDatabase database = dbHelper.getWritableDatabase();
            // SQLiteDatabase.insert returns the new row id, or -1 on error, so only a positive id
            // counts as success.
            long id = database.insert("ChatFromInfo", null, toContentValues(info));
            if (id > 0) {
                return true;
            }
            return false;
        }
    }

    public boolean clearAll() {
        synchronized (this) {
            SQLiteDatabase database = dbHelper.getWritableDatabase();
            // With no where clause this removes the rows of every account, and it reports true
            // whatever the count.
            database.delete("ChatFromInfo", null, null);
            return true;
        }
    }

    public boolean exist(String uid) {
        // A null or empty uid returns false without touching the database.
        if (TextUtils.isEmpty(uid)) {
            return false;
        }

        SQLiteDatabase database = dbHelper.getReadableDatabase();
        Cursor cursor = database.query(tableName(), null, uidWhereClause(), new String[]{uid}, null, null, null);
        return exist(cursor);
    }

    // Rows are kept per signed-in account (mypuid).
    private String uidWhereClause() {
        return "uid = ? and mypuid='" + AccountManager.getInstance().getCurrentAccount().getPuid() + "'";
    }

    /**
     * Check-then-write runs under the same lock as the write, so two callers cannot both see no
     * row and both insert.
     */
    public synchronized boolean saveOrUpdate(ChatFromInfo info) {
        boolean exist = exist(info.getUid());
        boolean result;
        if (exist) {
            result = update(info);
        } else {
            result = insert(info);
        }
        return result;
    }

    public boolean update(ChatFromInfo info) {
        synchronized (this) {
            SQLiteDatabase database = dbHelper.getWritableDatabase();
            ContentValues initialValues = toContentValues(info);
            // Rewrites every column, mypuid included, of the current account's row for this uid;
            // returns false when no such row exists yet.
            int affectedRows = database.update("ChatFromInfo", initialValues, uidWhereClause(), new String[]{info.getUid()});
            return affectedRows > 0;
        }
    }

    public boolean deleteByUid(String uid) {
        SQLiteDatabase database = dbHelper.getWritableDatabase();
        // Returns true only if at least one row for this account and uid was removed.
        int result = database.delete("ChatFromInfo", uidWhereClause(), new String[]{uid});
        return result > 0;
    }
}
