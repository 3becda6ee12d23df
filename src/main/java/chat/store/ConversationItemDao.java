/*
 * Stores conversation list entries in the ConversationItem table, where a row is identified by id,
 * type and the current account's uid. Each write tags the row with that uid, and the single-item
 * methods filter on all three through whereClause. Bulk deletes choose rows by folderId and read
 * status for the current account. clearAll works across accounts and keeps only the rows of the
 * two system folders. replaceAll upserts a batch in one transaction. Every write method locks the
 * instance monitor, and saveOrUpdate and replaceAll hold it across their reads and writes.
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
import app.cache2.BaseListDao;

import com.elnoren.mobile.chat.bean.ConversationItem;
import com.elnoren.study.account.AccountManager;

import java.util.List;

public class ConversationItemDao extends BaseListDao {
    /**
     * Builds a ConversationItem from one row; the uid column is not read back.
     */
    public static final RowMapper<ConversationItem> mapper = new AbstractRowMapper<ConversationItem>() {
        @Override
        public ConversationItem mapRow(Cursor cursor) throws SQLiteException {
            ConversationItem dict = new ConversationItem();
            dict.setId(getString(cursor, "id"));
            dict.setType(getInt(cursor, "type"));
            dict.setUpdateTime(getLong(cursor, "update_time"));
            dict.setInsertTime(getLong(cursor, "insert_time"));
            dict.setFolderId(getString(cursor, "folderId"));
            dict.setStatus(getInt(cursor, "status"));
            dict.setIsDelConversation(getInt(cursor, "isDelConversation"));
            return dict;
        }
    };

    public static ConversationItemDao instance = null;

    /**
     * Lazily creates one shared instance under the class lock, built on the application context.
     */
    public static synchronized ConversationItemDao getInstance(Context context) {
        if (instance == null) {
            instance = new ConversationItemDao(context.getApplicationContext());
        }
        return instance;
    }

    public ConversationItemDao(Context context) {
        super(context);
        // The table is created at construction, before any query through this instance.
        DbUtils.createTable(getWritableDatabase(), new ConversationItemTable(), ConversationItemTable.tableName);
    }

    private ContentValues toContentValues(ConversationItem item) {
        ContentValues values = new ContentValues();
        values.put("id", item.getId());
        values.put("type", item.getType());
        values.put("update_time", item.getUpdateTime());
        values.put("insert_time", item.getInsertTime());
        values.put("folderId", item.getFolderId());
        values.put("status", item.getStatus());
        values.put("isDelConversation", item.getIsDelConversation());
        // The owner uid is taken from the current account at write time.
        values.put("uid", AccountManager.getInstance().getCurrentAccount().getUid());
        return values;
    }

    private String tableName() {
        return "ConversationItem";
    }

    // Rows are kept per signed-in account (uid).
    private String whereClause() {
        // id and type are bound as the two ? arguments, in that order, and the uid is placed in
        // the SQL text.
        return "id = ? and type = ? and uid = " + AccountManager.getInstance().getCurrentAccount().getUid();
    }

    public ConversationItem findByIdAndType(String id, int type) {
        SQLiteDatabase database = dbHelper.getReadableDatabase();
        // type is bound as text; for example, 3 becomes "3".
        Cursor cursor = database.query(tableName(), null, whereClause(), new String[]{id, type + ""}, null, null, null);
        return get(cursor, mapper);
    }

    public boolean existsByIdAndType(String id, int type) {
        // A null or empty id returns false with no query.
        if (TextUtils.isEmpty(id)) {
            return false;
        }

        SQLiteDatabase database = dbHelper.getReadableDatabase();
        Cursor cursor = database.query(tableName(), null, whereClause(), new String[]{id, type + ""}, null, null, null);
        return exist(cursor);
    }

    public boolean insert(ConversationItem folder) {
        synchronized (this) {
            SQLiteDatabase database = dbHelper.getWritableDatabase();
            // A positive row id means success; insert returns -1 on error.
            long id = database.insert(tableName(), null, toContentValues(folder));
            if (id > 0) {
                return true;
            }
            return false;
        }
    }

    /**
     * The existence check and the write run under the same lock, so concurrent saves of a new item
     * insert it only once.
     */
    public boolean saveOrUpdate(ConversationItem folder) {
        synchronized (this) {
            boolean exist = existsByIdAndType(folder.getId(), folder.getType());
            if (exist) {
                return update(folder);
            } else {
                return insert(folder);
            }
        }
    }

    public boolean update(ConversationItem item) {
        synchronized (this) {
            SQLiteDatabase database = dbHelper.getWritableDatabase();
            ContentValues initialValues = toContentValues(item);
            // Replaces every column of the matched row; returns false when the account has no row
            // with this id and type.
            int affectedRows = database.update(tableName(), initialValues, whereClause(),
                    new String[]{item.getId(), item.getType() + ""});
            return affectedRows > 0;
        }
    }

    public boolean deleteByIdAndType(String id, int type) {
        synchronized (this) {
            SQLiteDatabase database = dbHelper.getWritableDatabase();
            int result = database.delete(tableName(), whereClause(), new String[]{id, type + ""});
            return result > 0;
        }
    }

    public boolean deleteUnfolderedRead() {
        synchronized (this) {
            SQLiteDatabase database = dbHelper.getWritableDatabase();
            String uid = AccountManager.getInstance().getCurrentAccount().getUid();
            // "Unfoldered" here means folderId is "0" or NULL. status 1 selects the read rows, and
            // only the current account's rows are removed.
            int result = database.delete(tableName(), "(folderId = ? or folderId is null) and status = 1 and uid = ?",
                    new String[]{"0", uid});
            return result > 0;
        }
    }

    public boolean deleteFolderedRead() {
        synchronized (this) {
            SQLiteDatabase database = dbHelper.getWritableDatabase();
            String uid = AccountManager.getInstance().getCurrentAccount().getUid();
            // This is the counterpart of deleteUnfolderedRead: it removes read rows whose folderId
            // is neither "0" nor NULL.
            int result = database.delete(tableName(), "folderId != ? and folderId is not null and status =1 and uid = ?",
                    new String[]{"0", uid});
            return result > 0;
        }
    }

    public boolean deleteByFolderId(String folderId) {
        synchronized (this) {
            SQLiteDatabase database = dbHelper.getWritableDatabase();
            String uid = AccountManager.getInstance().getCurrentAccount().getUid();
            // Removes the account's items in one folder regardless of status; a null folderId
            // matches nothing, since = never matches NULL in SQL.
            int result = database.delete(tableName(), "folderId = ? and uid = ?",
                    new String[]{folderId, uid});
            return result > 0;
        }
    }

    public boolean updateStatus(String id, int type, int status) {
        synchronized (this) {
            SQLiteDatabase database = dbHelper.getWritableDatabase();
            ContentValues values = new ContentValues();
            // Only status changes; the other columns of the row keep their values.
            values.put("status", status);
            int affectedRows = database.update(tableName(), values, whereClause(),
                    new String[]{id, type + ""});
            return affectedRows > 0;
        }
    }

    public List<ConversationItem> findAll() {
        SQLiteDatabase database = dbHelper.getReadableDatabase();
        String uid = AccountManager.getInstance().getCurrentAccount().getUid();
        // Unlike the folder DAO, rows with a NULL uid are not included.
        Cursor cursor = database.query(tableName(), null, "uid = ?", new String[]{uid}, null, null, null);
        return query(cursor, mapper);
    }

    public boolean clearAll() {
        synchronized (this) {
            SQLiteDatabase database = dbHelper.getWritableDatabase();
            // There is no uid filter, so this removes the items of every account except those in
            // ROOT_SYSTEM_MSG or SYSTEM_MSG_FOLDER. Rows with a NULL folderId make the comparison
            // unknown in SQL, so they are kept as well.
            database.delete(tableName(), "folderId!=? and folderId!=?", new String[]{"ROOT_SYSTEM_MSG", "SYSTEM_MSG_FOLDER"});
            return true;
        }
    }

    // Inserts or updates each item in one transaction; any failed write rolls it all back.
    public boolean replaceAll(List<ConversationItem> items) {
        synchronized (this) {
            SQLiteDatabase database = dbHelper.getWritableDatabase();
            database.beginTransaction();
            boolean success = true;
            try {
            for (ConversationItem item : items) {
                ContentValues values = toContentValues(item);
                // Each item is looked up first to choose insert or update. Stored items are
                // updated in place, and stored items missing from the list are left alone.
                if (findByIdAndType(item.getId(), item.getType()) == null) {
                    long id = database.insert(tableName(), null, values);
                    if (id <= 0) {
                        success = false;
                        break;
                    }
                } else {
                    int affectedRows = database.update(tableName(), values, whereClause(),
                            new String[]{item.getId(), item.getType() + ""});
                    // Example: for [A new, B stored], A is inserted first. If B's update then
                    // touches 0 rows, the loop stops, endTransaction rolls back A's insert, and
                    // the method returns false.
                    if (affectedRows <= 0) {
                        success = false;
                        break;
                    }
                }
            }

            // An empty list skips the loop, commits nothing and returns true.
            if (success) {
                database.setTransactionSuccessful();
            }
            } finally {
                database.endTransaction();
            }
            return success;
        }
    }
}
