/*
 * Persists message file records in a SQLite table, looked up by message id, and keeps two integer
 * flags per row, status and sync, that the listing and sync queries filter on. One shared instance
 * comes from getInstance; writes go through toContentValues and reads come back through rowMapper.
 * saveOrUpdate, insert, update and clearAll lock on the instance, while the other writers do not.
 * markAsDeleted only sets status to 3, which the conversation listings exclude, and saveBatch
 * later deletes stored rows for records whose status is 3.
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

import com.elnoren.mobile.chat.bean.MessageFileInfo;

import java.util.List;

public class MessageFileDao extends BaseDao2 {

    /**
     * Set lazily by getInstance and null until the first call.
     */
    public static MessageFileDao instance;

    /**
     * Creates the table through DbUtils at construction, so this runs before getInstance hands the
     * object out and before any query here.
     */
    public MessageFileDao(Context context) {
        super(context);
        DbUtils.createTable(getWritableDatabase(), new MessageFileInfoTable(), MessageFileInfoTable.tableName);
    }

    /**
     * Synchronized so that concurrent first callers build only one instance. The application
     * context is kept so the singleton does not hold on to the caller's Activity or other
     * short-lived context.
     */
    public static synchronized MessageFileDao getInstance(Context context) {
        if (instance == null) {
            instance = new MessageFileDao(context.getApplicationContext());
        }
        return instance;
    }

    private String getTableName() {
        return MessageFileInfoTable.tableName;
    }

    /**
     * Writes all ten columns, including status and sync, so update replaces every stored field
     * with the object's values rather than only the changed ones; a null getter result is stored
     * as NULL.
     */
    private ContentValues toContentValues(MessageFileInfo messageFileInfo) {
        ContentValues v = new ContentValues();
        v.put(MessageFileInfoTable.conversationIdColumn, messageFileInfo.getConversationId());
        v.put(MessageFileInfoTable.msgIdColumn, messageFileInfo.getMsgId());
        v.put(MessageFileInfoTable.nameColumn, messageFileInfo.getName());
        v.put(MessageFileInfoTable.attachColumn, messageFileInfo.getAttachStr());
        v.put(MessageFileInfoTable.titleColumn, messageFileInfo.getTitle());
        v.put(MessageFileInfoTable.tuidColumn, messageFileInfo.getTuid());
        v.put(MessageFileInfoTable.sendTimeColumn, messageFileInfo.getSend_time());
        v.put(MessageFileInfoTable.topTimeColumn, messageFileInfo.getTopTime());
        v.put(MessageFileInfoTable.statusColumn, messageFileInfo.getStatus());
        v.put(MessageFileInfoTable.syncColumn, messageFileInfo.getSync());
        return v;
    }

    /**
     * Shared by update, deleteByMsgId, getByMsgId and exist, each of which passes the msg id as a
     * bound argument rather than splicing it into the SQL.
     */
    private String getMsgIdWhereClause() {
        return MessageFileInfoTable.msgIdColumn + " = ?";
    }

    /**
     * Rebuilds a MessageFileInfo from a cursor row by column name, so the projection must include
     * these columns; every query here passes a null projection, which selects all of them.
     */
    public static final RowMapper<MessageFileInfo> rowMapper = new AbstractRowMapper<MessageFileInfo>() {
        @Override
        public MessageFileInfo mapRow(Cursor rs) throws SQLiteException {
            MessageFileInfo data = new MessageFileInfo();
            data.setConversationId(getString(rs, MessageFileInfoTable.conversationIdColumn));
            data.setMsgId(getString(rs, MessageFileInfoTable.msgIdColumn));
            data.setAttachStr(getString(rs, MessageFileInfoTable.attachColumn));
            data.setName(getString(rs, MessageFileInfoTable.nameColumn));
            data.setTuid(getString(rs, MessageFileInfoTable.tuidColumn));
            data.setSend_time(getLong(rs, MessageFileInfoTable.sendTimeColumn));
            data.setTitle(getString(rs, MessageFileInfoTable.titleColumn));
            data.setStatus(getInt(rs, MessageFileInfoTable.statusColumn));
            data.setSync(getInt(rs, MessageFileInfoTable.syncColumn));
            data.setTopTime(getLong(rs, MessageFileInfoTable.topTimeColumn));
            return data;
        }
    };

    /**
     * Check and write run under one lock, so two callers saving the same msg_id at once cannot
     * both see "absent" and insert twice.
     */
    public synchronized boolean saveOrUpdate(MessageFileInfo messageFileInfo) {
        // An empty msg id makes exist return false without querying, so such a record always goes
        // to insert.
        boolean exist = exist(messageFileInfo.getMsgId());
        if (exist) {
            return update(messageFileInfo);
        } else {
            return insert(messageFileInfo);
        }
    }

    /**
     * Returns true only when SQLite reports a positive row id; SQLiteDatabase.insert yields -1 on
     * failure.
     */
    public boolean insert(MessageFileInfo messageFileInfo) {
        synchronized (this) {
            SQLiteDatabase db = dbHelper.getWritableDb();
            long id = db.insert(getTableName(), null, toContentValues(messageFileInfo));
            return id > 0;
        }
    }

    public boolean update(MessageFileInfo messageFileInfo) {
        synchronized (this) {
            SQLiteDatabase db = dbHelper.getWritableDb();
            String where = getMsgIdWhereClause();
            // Matches every row with this msg id; returns true if at least one row changed and
            // false when none exists.
            int effect = db.update(getTableName(), toContentValues(messageFileInfo), where, new String[]{messageFileInfo.getMsgId()});
            return effect > 0;
        }
    }

    /**
     * Sets sync to the given value on every row whose msg id is in the list, in a single UPDATE.
     * For three records with ids a, b and c, the loop builds "msgId=? or msgId=? or msgId=?" with
     * args [a, b, c], adding " or " after every entry but the last. A null or empty list returns
     * false with no query.
     */
    public boolean updateSyncState(List<MessageFileInfo> messageFileInfoList, int sync) {
        if (messageFileInfoList == null || messageFileInfoList.isEmpty()) {
            return false;
        }
        SQLiteDatabase db = dbHelper.getWritableDb();
        ContentValues values = new ContentValues();
        values.put(MessageFileInfoTable.syncColumn, sync);
        StringBuilder where = new StringBuilder();
        String[] args = new String[messageFileInfoList.size()];
        for (int i = 0; i < messageFileInfoList.size(); i++) {
            MessageFileInfo data = messageFileInfoList.get(i);
            args[i] = data.getMsgId();
            where.append(MessageFileInfoTable.msgIdColumn).append("=?");
            if (i < messageFileInfoList.size() - 1) {
                where.append(" or ");
            }
        }
        int ret = db.update(getTableName(), values, where.toString(), args);
        return ret > 0;
    }

    public boolean deleteByMsgId(String msgId) {
        SQLiteDatabase db = dbHelper.getWritableDb();
        String where = getMsgIdWhereClause();
        // Returns false when no row had this msg id.
        int effect = db.delete(getTableName(), where, new String[]{msgId});
        return  effect > 0;
    }

    /**
     * Builds the same or-joined clause as updateSyncState and passes the varargs array directly as
     * the bound arguments, so the placeholder count always matches the array length.
     */
    public boolean deleteByMsgIds(String... msgIds) {
        if (msgIds == null || msgIds.length == 0) {
            return false;
        }
        StringBuilder where = new StringBuilder();
        for (int i = 0; i < msgIds.length; i++) {
            where.append(MessageFileInfoTable.msgIdColumn).append("=?");
            if (i < msgIds.length - 1) {
                where.append(" or ");
            }
        }
        SQLiteDatabase db = dbHelper.getWritableDb();
        int effect = db.delete(getTableName(), where.toString(), msgIds);
        return  effect > 0;
    }


    public boolean deleteByConversation(String conversationId) {
        SQLiteDatabase db = dbHelper.getWritableDb();
        String where = MessageFileInfoTable.conversationIdColumn + "=?";
        int effect = db.delete(getTableName(), where, new String[]{conversationId});
        return effect > 0;
    }

    /**
     * Deletes only rows in the conversation whose sync and status are both 0 and leaves rows with
     * any other flag values. The deleted count is discarded, so the result is always true.
     */
    public boolean deleteUnsyncedConversation(String conversationId) {
        SQLiteDatabase db = dbHelper.getWritableDb();
        String where = MessageFileInfoTable.conversationIdColumn + "=? and " + MessageFileInfoTable.syncColumn
                + "=? and " + MessageFileInfoTable.statusColumn + "=?";
        db.delete(getTableName(), where, new String[]{conversationId, "0", "0"});
        return true;
    }

    public MessageFileInfo getByMsgId(String msgId) {
        SQLiteDatabase db = dbHelper.getReadableDb();
        String selection = getMsgIdWhereClause();
        String[] selectionArgs = new String[]{msgId};
        Cursor cursor = db.query(getTableName(), null, selection, selectionArgs, null, null, null);
        return get(cursor, rowMapper);
    }

    public List<MessageFileInfo> listByConversation(String conversationId) {
        SQLiteDatabase db = dbHelper.getReadableDb();
        // Excludes status 3, the value markAsDeleted writes. Rows with a larger top time come
        // first, and ties are broken by newer send time.
        String selection = MessageFileInfoTable.conversationIdColumn +"=? and "+MessageFileInfoTable.statusColumn+"!=?";
        String[] selectionArgs = new String[]{conversationId, "3"};
        Cursor cursor = db.query(getTableName(), null, selection, selectionArgs, null, null, MessageFileInfoTable.topTimeColumn + " desc," +MessageFileInfoTable.sendTimeColumn + " desc");
        return query(cursor, rowMapper);
    }

    //包含删除的
    public List<MessageFileInfo> listPendingSync() {
        SQLiteDatabase db = dbHelper.getReadableDb();
        // Matches rows whose status is 1 or 3 and whose sync is anything but 1, so rows marked by
        // markAsDeleted stay pending until their sync becomes 1. A row whose sync is NULL is not
        // matched, because != against NULL is never true in SQL.
        String selection = "("+MessageFileInfoTable.statusColumn+"=? or " +MessageFileInfoTable.statusColumn+"=?) and "+MessageFileInfoTable.syncColumn+"!=?";
        String[] selectionArgs = new String[]{"1","3", "1"};
        Cursor cursor = db.query(getTableName(), null, selection, selectionArgs, null, null, null);
        return query(cursor, rowMapper);
    }

    /**
     * An empty or null key falls back to the plain conversation listing. Otherwise the key is
     * wrapped in % on both sides, so "rep" matches "report.pdf" and "final_rep". Filtering and
     * ordering are otherwise the same as listByConversation.
     */
    public List<MessageFileInfo> searchByName(String conversationId, String searchKey) {
        if (TextUtils.isEmpty(searchKey)) {
            return listByConversation(conversationId);
        }
        SQLiteDatabase db = dbHelper.getReadableDb();
        String selection = MessageFileInfoTable.conversationIdColumn +"=? and "+MessageFileInfoTable.statusColumn+"!=?"+" and "+MessageFileInfoTable.nameColumn+" like ?";
        String[] selectionArgs = new String[]{conversationId, "3","%"+searchKey+"%"};
        Cursor cursor = db.query(getTableName(), null, selection, selectionArgs, null, null, MessageFileInfoTable.topTimeColumn + " desc,"+MessageFileInfoTable.sendTimeColumn + " desc");
        return query(cursor, rowMapper);
    }

    public boolean exist(String msgId) {
        if (TextUtils.isEmpty(msgId)){
            return false;
        }
        SQLiteDatabase db = dbHelper.getReadableDb();
        String selection = getMsgIdWhereClause();
        String[] selectionArgs = new String[]{msgId};
        Cursor cursor = db.query(getTableName(), null, selection, selectionArgs, null, null, null);
        return exist(cursor);
    }

    /**
     * Removes every row in every conversation and returns true whatever the deleted count is.
     */
    public boolean clearAll() {
        synchronized (this) {
            SQLiteDatabase db = dbHelper.getWritableDb();
            db.delete(getTableName(), null, null);
            return true;
        }
    }

    public void resetSync() {
        SQLiteDatabase db = dbHelper.getWritableDb();
        ContentValues values = new ContentValues();
        values.put(MessageFileInfoTable.syncColumn, 0);
        // The explicit "is null" is needed because sync=? never matches NULL. Rows with any other
        // sync value keep it: rows with sync 1, NULL and 2 end as 0, 0 and 2.
        db.update(getTableName(), values, MessageFileInfoTable.syncColumn + "=? or " + MessageFileInfoTable.syncColumn + " is null", new String[]{"1"});
    }

    /**
     * Only status changes, to 3, and sync keeps its old value, so listPendingSync picks the row up
     * unless its sync is already 1.
     */
    public boolean markAsDeleted(String msgId) {
        SQLiteDatabase db = dbHelper.getWritableDb();
        ContentValues values = new ContentValues();
        values.put(MessageFileInfoTable.statusColumn, 3);
        int effect = db.update(getTableName(), values, MessageFileInfoTable.msgIdColumn + "=?", new String[]{msgId});
        return effect > 0;
    }

    /**
     * When hasDel is false, every listed row just gets sync 0. Otherwise each record is handled by
     * its own status: status 1 resets the stored row's status and sync to 0, status 3 deletes the
     * stored row, and any other status is skipped. It returns true even when no row matched.
     */
    public boolean saveBatch(boolean hasDel, List<MessageFileInfo> messageFileInfos) {
        if (messageFileInfos == null || messageFileInfos.isEmpty()){
            return false;
        }
        if (!hasDel){
            return updateSyncState(messageFileInfos,0);
        }
        SQLiteDatabase db = dbHelper.getWritableDb();
        // One transaction so the batch applies all together; endTransaction runs in finally, so an
        // exception in the loop still ends it.
        db.beginTransaction();
        try {
        for (int i = 0; i < messageFileInfos.size(); i++) {
            MessageFileInfo fileInfo = messageFileInfos.get(i);
            if (fileInfo.getStatus() == 1){
                ContentValues values = new ContentValues();
                values.put(MessageFileInfoTable.statusColumn,0);
                values.put(MessageFileInfoTable.syncColumn,0);
                db.update(getTableName(), values, MessageFileInfoTable.msgIdColumn + "=?", new String[]{fileInfo.getMsgId()});
            }else if (fileInfo.getStatus() == 3){
                db.delete(getTableName(),MessageFileInfoTable.msgIdColumn + "=?",new String[]{fileInfo.getMsgId()});
            }
        }
        db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return true;
    }

    //先删除同msg_id的旧数据，再添加传过来的数据
    public boolean replaceAll(List<MessageFileInfo> messageFileInfoList){
        if (messageFileInfoList == null || messageFileInfoList.isEmpty()){
            return false;
        }
        SQLiteDatabase db = dbHelper.getWritableDb();
        // Runs in one transaction, so an exception from any delete or insert skips
        // setTransactionSuccessful, and endTransaction then rolls back the whole list.
        db.beginTransaction();
        try {
        for (MessageFileInfo fileInfo : messageFileInfoList) {
            db.delete(getTableName(), MessageFileInfoTable.msgIdColumn + "=?", new String[]{fileInfo.getMsgId()});
            // Changes the caller's objects in place: their status and sync become 0 before
            // insertion, and the caller sees these values afterwards.
            fileInfo.setStatus(0);
            fileInfo.setSync(0);
            db.insert(getTableName(),null,toContentValues(fileInfo));
        }
        db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return true;
    }
}
