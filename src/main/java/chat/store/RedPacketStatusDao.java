/*
 * Stores one integer status per id for each account, in a SQLite table whose rows are scoped by
 * the current account's puid from AccountManager. Every write, lookup and delete reads that puid
 * at call time, so results follow whichever account is signed in, while the mapped RedPacketStatus
 * carries only id and status. saveOrUpdate holds the instance lock across its existence check and
 * write, and clearAll empties the table for every account.
 */
package chat.store;

import app.base.db.DbUtils;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.text.TextUtils;

import app.attachment.model.RedPacketStatus;
import app.base.AbstractRowMapper;
import app.base.RowMapper;
import app.cache2.BaseDao2;

import com.elnoren.study.account.AccountManager;

/**
 * 红包状态保存
 */
public class RedPacketStatusDao extends BaseDao2 {
    public static RedPacketStatusDao instance;

    /**
     * Table creation runs in the constructor, before getInstance publishes the object.
     */
    public RedPacketStatusDao(Context context) {
        super(context);
        DbUtils.createTable(getWritableDatabase(), new RedPacketStatusTable(), RedPacketStatusTable.tableName);
    }

    /**
     * Synchronized so that concurrent first callers build only one instance, which keeps the
     * application context rather than the caller's.
     */
    public static synchronized RedPacketStatusDao getInstance(Context context) {
        if (instance == null) {
            instance = new RedPacketStatusDao(context.getApplicationContext());
        }
        return instance;
    }

    private String getTableName() {
        return RedPacketStatusTable.tableName;
    }

    /**
     * The puid column is filled from the current account and not from the object, so the same
     * status saved under two accounts forms two separate rows.
     */
    private ContentValues toContentValues(RedPacketStatus redPacketStatus) {
        ContentValues v = new ContentValues();
        v.put(RedPacketStatusTable.puidColumn, AccountManager.getInstance().getAccount().getPuid());
        v.put(RedPacketStatusTable.idColumn, redPacketStatus.getId());
        v.put(RedPacketStatusTable.statusColumn, redPacketStatus.getStatus());
        return v;
    }

    /**
     * Callers always bind the arguments in this order: puid first, then id.
     */
    private String getWhereClause() {
        return RedPacketStatusTable.puidColumn + " = ? "+" and "+RedPacketStatusTable.idColumn+" = ?";
    }

    /**
     * puid is not read back, because every query here already filters on the current account.
     */
    public static final RowMapper<RedPacketStatus> rowMapper = new AbstractRowMapper<RedPacketStatus>() {
        @Override
        public RedPacketStatus mapRow(Cursor rs) throws SQLiteException {
            RedPacketStatus data = new RedPacketStatus();
            data.setId(getString(rs,RedPacketStatusTable.idColumn));
            data.setStatus(getInt(rs,RedPacketStatusTable.statusColumn));
            return data;
        }
    };

    public boolean insert(RedPacketStatus redPacketStatus) {
        synchronized (this) {
            SQLiteDatabase db = dbHelper.getWritableDb();
            long id = db.insert(getTableName(), null, toContentValues(redPacketStatus));
            return id > 0;
        }
    }

    /**
     * Writes puid, id and status back into the matching row; returns false when the current
     * account has no row for this id.
     */
    public boolean update(RedPacketStatus redPacketStatus) {
        synchronized (this) {
            SQLiteDatabase db = dbHelper.getWritableDb();
            String where = getWhereClause();
            int effect = db.update(getTableName(), toContentValues(redPacketStatus), where, new String[]{AccountManager.getInstance().getAccount().getPuid(),redPacketStatus.getId()});
            return effect > 0;
        }
    }

    /**
     * The existence check and the write share the instance lock. insert and update re-enter that
     * same lock, which Java monitors allow.
     */
    public synchronized boolean saveOrUpdate(RedPacketStatus redPacketStatus) {
        boolean exist = exist(redPacketStatus.getId());
        if (exist) {
            return update(redPacketStatus);
        } else {
            return insert(redPacketStatus);
        }
    }

    public boolean deleteById(String id) {
        SQLiteDatabase db = dbHelper.getWritableDb();
        String where = getWhereClause();
        int effect = db.delete(getTableName(), where, new String[]{AccountManager.getInstance().getAccount().getPuid(), id});
        return effect > 0;
    }

    public RedPacketStatus getById(String id){
        SQLiteDatabase db = dbHelper.getReadableDb();
        String selection = getWhereClause();
        String[] selectionArgs = new String[]{AccountManager.getInstance().getAccount().getPuid(),id};
        Cursor cursor = db.query(getTableName(), null, selection, selectionArgs, null, null, null);
        return get(cursor, rowMapper);
    }

    /**
     * An empty or null id returns false without querying, so saveOrUpdate then inserts.
     */
    public boolean exist(String id) {
        if (TextUtils.isEmpty(id)){
            return false;
        }
        SQLiteDatabase db = dbHelper.getReadableDb();
        String selection = getWhereClause();
        String[] selectionArgs = new String[]{AccountManager.getInstance().getAccount().getPuid(),id};
        Cursor cursor = db.query(getTableName(), null, selection, selectionArgs, null, null, null);
        return exist(cursor);
    }

    /**
     * Deletes rows for all accounts, not only the current one, and always returns true.
     */
    public boolean clearAll(){
        synchronized (this) {
            SQLiteDatabase db = dbHelper.getWritableDb();
            db.delete(getTableName(), null, null);
            return true;
        }
    }
}
