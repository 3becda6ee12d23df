/*
 * Stores conversation folders in the ConversationFolder table and tags each written row with the
 * current account's uid. Single-folder reads and writes match on id plus that uid. findAll and
 * replaceAll also take rows whose uid is NULL, treating them as shared by every account.
 * replaceAll swaps the account's whole folder set inside one transaction, and clearAll removes
 * every folder except the ROOT_SYSTEM_MSG row. Writes lock the instance monitor, and saveOrUpdate
 * keeps it across its check and write.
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

import com.elnoren.mobile.chat.bean.ConversationFolder;
import com.elnoren.study.account.AccountManager;

import java.util.List;

public class ConversationFolderDao extends BaseListDao {
    /**
     * Builds a ConversationFolder from one row; the uid column is not read back.
     */
    public static final RowMapper<ConversationFolder> mapper = new AbstractRowMapper<ConversationFolder>() {
        @Override
        public ConversationFolder mapRow(Cursor cursor) throws SQLiteException {
            ConversationFolder dict = new ConversationFolder();
            dict.setId(getString(cursor, "id"));
            dict.setName(getString(cursor, "name"));
            dict.setCreateTime(getLong(cursor, "create_time"));
            dict.setUpdateTime(getLong(cursor, "update_time"));
            dict.setPid(getString(cursor, "pid"));
            dict.setLevel(getInt(cursor, "level"));
            dict.setIgnored(getInt(cursor, "ignored"));
            return dict;
        }
    };

    public static ConversationFolderDao instance = null;

    /**
     * Lazily creates one shared instance under the class lock, built on the application context.
     */
    public static synchronized ConversationFolderDao getInstance(Context context) {
        if (instance == null) {
            instance = new ConversationFolderDao(context.getApplicationContext());
        }
        return instance;
    }

    public ConversationFolderDao(Context context) {
        super(context);
        // The table is created in the constructor, before any query through this instance.
        DbUtils.createTable(getWritableDatabase(), new ConversationFolderTable(), ConversationFolderTable.tableName);
    }

    private ContentValues toContentValues(ConversationFolder folder) {
        ContentValues values = new ContentValues();
        values.put("id", folder.getId());
        values.put("name", folder.getName());
        values.put("create_time", folder.getCreateTime());
        values.put("update_time", folder.getUpdateTime());
        values.put("pid", folder.getPid());
        values.put("level", folder.getLevel());
        values.put("ignored", folder.getIgnored());
        // The owner uid comes from the current account at write time, so a folder saved while
        // another account is signed in belongs to that account.
        values.put("uid", AccountManager.getInstance().getCurrentAccount().getUid());
        return values;
    }

    private String tableName() {
        return "ConversationFolder";
    }

    // Rows are kept per signed-in account (uid).
    private String whereClause() {
        // The id is bound as the only ? argument and the uid is placed in the SQL text, so callers
        // pass a one-element argument array.
        return "id = ? and uid = " + AccountManager.getInstance().getCurrentAccount().getUid();
    }

    public ConversationFolder findById(String id) {
        SQLiteDatabase database = dbHelper.getReadableDatabase();
        Cursor cursor = database.query(tableName(), null, whereClause(), new String[]{id}, null, null, null);
        return get(cursor, mapper);
    }

    public List<ConversationFolder> findAll() {
        SQLiteDatabase database = dbHelper.getReadableDatabase();
        String uid = AccountManager.getInstance().getCurrentAccount().getUid();
        // NULL-uid rows are included too, so folders not tied to any account appear in every
        // account's list; findById and exist do not see those rows.
        Cursor cursor = database.query(tableName(), null, "uid = ? or uid is NULL", new String[]{uid}, null, null, null);
        return query(cursor, mapper);
    }

    public boolean exist(String id) {
        // A null or empty id returns false without a query.
        if (TextUtils.isEmpty(id)) {
            return false;
        }

        SQLiteDatabase database = dbHelper.getReadableDatabase();
        Cursor cursor = database.query(tableName(), null, whereClause(), new String[]{id}, null, null, null);
        return exist(cursor);
    }

    public boolean insert(ConversationFolder folder) {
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
     * exist runs under the same lock as the write, so concurrent callers for the same new id
     * insert it only once.
     */
    public synchronized boolean saveOrUpdate(ConversationFolder folder) {
        boolean exist = exist(folder.getId());
        boolean result;
        if (exist) {
            result = update(folder);
        } else {
            result = insert(folder);
        }
        return result;
    }

    public boolean update(ConversationFolder folder) {
        synchronized (this) {
            SQLiteDatabase database = dbHelper.getWritableDatabase();
            ContentValues initialValues = toContentValues(folder);
            // Writes all columns, uid included, over the account's row with this id; returns false
            // when none matches.
            int affectedRows = database.update(tableName(), initialValues, whereClause(),
                    new String[]{folder.getId()});
            return affectedRows > 0;
        }
    }

    public boolean deleteById(String id) {
        SQLiteDatabase database = dbHelper.getWritableDatabase();
        int result = database.delete(tableName(), whereClause(), new String[]{id});
        return result > 0;
    }

    // Replaces the account's folders in one transaction; a failed insert rolls it all back.
    public boolean replaceAll(List<ConversationFolder> folders) {
        // A null list returns false and leaves the table untouched.
        if (null == folders) {
            return false;
        }

        synchronized (this) {
            SQLiteDatabase database = dbHelper.getWritableDatabase();
            database.beginTransaction();
            boolean success = true;
            try {
            // The NULL-uid rows are deleted too, and every new row gets the current uid from
            // toContentValues. An empty list therefore commits with the account left holding no
            // folders.
            database.delete(tableName(), "uid =? or uid is NULL", new String[]{AccountManager.getInstance().getCurrentAccount().getUid()});
            for (ConversationFolder folder : folders) {
                ContentValues values = toContentValues(folder);
                long id = database.insert(tableName(), null, values);
                // Example: with three folders, if the second insert returns -1 the loop stops and
                // the transaction is never marked successful. endTransaction then rolls back the
                // delete and the first insert, and the old folders remain.
                if (id <= 0) {
                    success = false;
                    break;
                }
            }

            if (success) {
                database.setTransactionSuccessful();
            } else {
                // Clearing the local reference is what makes the method return false below.
                folders = null;
            }

            } finally {
                database.endTransaction();
            }
            return folders != null;
        }
    }

    public boolean clearAll() {
        synchronized (this) {
            SQLiteDatabase database = dbHelper.getWritableDatabase();
            // Keeps only the ROOT_SYSTEM_MSG row; with no uid filter, this removes the folders of
            // every account.
            database.delete(tableName(), "id!=?", new String[]{"ROOT_SYSTEM_MSG"});
            return true;
        }
    }

    public boolean existsByName(String name) {
        if (TextUtils.isEmpty(name)) {
            return false;
        }

        SQLiteDatabase database = dbHelper.getReadableDatabase();
        String uid = AccountManager.getInstance().getCurrentAccount().getUid();
        // Matches only the current account's rows, so a NULL-uid folder with the same name is not
        // reported.
        Cursor cursor = database.query(tableName(), null, "name = ?" + " and uid = ?", new String[]{name, uid}, null, null, null);
        return exist(cursor);
    }
}
