/*
 * Stores folder records with a status, insert time, parent id, name, top flag and order in the
 * table notice_folder_oper_info, keyed by the current account's puid and the record id. save and
 * delete hold this instance's lock, so save's check-then-write cannot interleave with a delete on
 * the same DAO. toValues stamps a missing insert time before writing. getAll leaves out rows whose
 * status is 0 and lists the newest insert_time first.
 */
package notice.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import app.base.AbstractRowMapper;
import app.base.RowMapper;
import app.base.db.DbUtils;
import app.cache2.BaseDao;

import com.elnoren.mobile.notify.bean.NoticeFolderOperInfo;
import com.elnoren.study.account.AccountManager;

import java.util.List;

/**
 * 通知文件夹操作数据本地化。
 */
public class NoticeFolderOperDao extends BaseDao {
    public static NoticeFolderOperDao instance;

    /**
     * This is the same lazy singleton as in the other DAOs, and it holds the application context.
     */
    public static synchronized NoticeFolderOperDao getInstance(Context context) {
        if(instance == null){
            instance = new NoticeFolderOperDao(context.getApplicationContext());
        }
        return instance;
    }

    public NoticeFolderOperDao(Context context) {
        super(context);
        DbUtils.createTable(dbHelper.getWritableDb(), new NoticeFolderOperInfoTable(), NoticeFolderOperInfoTable.TABLE_NAME);
    }

    private boolean insertInfo(NoticeFolderOperInfo info) {
        SQLiteDatabase db = dbHelper.getWritableDb();
        ContentValues values = toValues(info);
        return db.insert("notice_folder_oper_info", null, values) > 0;
    }

    /**
     * The local folderId holds the current puid. The row is matched on both puid and id, so
     * records from other accounts are never touched.
     */
    private boolean updateInfo(NoticeFolderOperInfo info) {
        SQLiteDatabase db = dbHelper.getWritableDb();
        ContentValues values = toValues(info);
        String folderId = AccountManager.getInstance().getCurrentAccount().getPuid();
        String whereClause = "puid=? and id =?";
        int rowAffected = db.update("notice_folder_oper_info", values, whereClause, new String[]{folderId,info.getId() + ""});
        return rowAffected > 0;
    }

    public List<NoticeFolderOperInfo> getAll() {
        Cursor cursor = dbHelper.getReadableDb()
                .query("notice_folder_oper_info", null, "puid =? and status !=?", new String[]{AccountManager.getInstance().getCurrentAccount().getPuid(),"0"}, null, null, "insert_time desc");
        return query(cursor, MAPPER);
    }

    public boolean delete(String folderId) {
        // The lock matches the one in save, so a delete cannot land between save's existence check
        // and its write. The method returns true only if at least one row was removed.
        synchronized (this) {
            SQLiteDatabase db = dbHelper.getWritableDb();
            String whereClause = "puid=? and id =?";
            boolean succ = db.delete("notice_folder_oper_info", whereClause, new String[]{AccountManager.getInstance().getCurrentAccount().getPuid(),folderId}) > 0;
            return succ;
        }
    }

    public NoticeFolderOperInfo getById(String folderId) {
        Cursor cursor = dbHelper.getReadableDb()
                .query("notice_folder_oper_info", null, "puid =? and id =?", new String[]{AccountManager.getInstance().getCurrentAccount().getPuid(),folderId+""}, null, null, null);
        return get(cursor, MAPPER);
    }

    private ContentValues toValues(NoticeFolderOperInfo info) {
        ContentValues values = new ContentValues();
        // An insert_time of zero or less is replaced with the current time in milliseconds, and it
        // is written back into info itself, so the caller sees the stamp. On update, a record
        // still carrying 0 gets a fresh time and moves to the top of getAll.
        if(info.getInsert_time() <= 0){
            info.setInsert_time(System.currentTimeMillis());
        }
        values.put("puid", AccountManager.getInstance().getCurrentAccount().getPuid());
        values.put("id", info.getId());
        values.put("status", info.getStatus());
        values.put("insert_time", info.getInsert_time());
        values.put("pid", info.getPid());
        values.put("folderName", info.getFolderName());
        values.put("top",info.getTop());
        values.put("folderOrder",info.getOrder());
        return values;
    }

    /**
     * This reports whether a row with this id exists for the current puid. save depends on it to
     * choose between update and insert.
     */
    private boolean isIdExists(int id) {
        SQLiteDatabase db = dbHelper.getReadableDb();
        Cursor cursor = db.query("notice_folder_oper_info", null, "puid =? and id =?", new String[]{AccountManager.getInstance().getCurrentAccount().getPuid(),id+""}, null, null, null);
        return exist(cursor);
    }

    public boolean save(NoticeFolderOperInfo info) {
        // The existence check and the write run under one lock, which stops two saves of a new id
        // on this instance from both choosing insert.
        synchronized (this) {
            if (isIdExists(info.getId())) {
                return updateInfo(info);
            } else {
                return insertInfo(info);
            }
        }
    }

    public static final RowMapper<NoticeFolderOperInfo> MAPPER = new AbstractRowMapper<NoticeFolderOperInfo>() {
        @Override
        public NoticeFolderOperInfo mapRow(Cursor cursor) throws SQLiteException {
            NoticeFolderOperInfo info = new NoticeFolderOperInfo();
            info.setId(getInt(cursor, "id"));
            info.setStatus(getInt(cursor, "status"));
            // insert_time holds a millisecond timestamp, so it is read as a long.
            info.setInsert_time(getLong(cursor, "insert_time"));
            info.setPid(getInt(cursor, "pid"));
            info.setFolderName(getString(cursor, "folderName"));
            info.setTop(getInt(cursor, "top"));
            info.setOrder(getInt(cursor, "folderOrder"));
            return info;
        }
    };
}
