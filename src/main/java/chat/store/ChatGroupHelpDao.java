/*
 * Caches group member lists in the ChatGroupInfo table, keyed by id. There is no per-account
 * column, so all accounts share these rows. Lookups, updates and deletes match on id alone through
 * idWhereClause, and clearAll empties the table. Write methods lock the instance monitor, and
 * saveOrUpdate holds it across the existence check and the insert or update it chooses.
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

import com.elnoren.mobile.chat.bean.ChatGroupHelp;

public class ChatGroupHelpDao extends BaseDao2 {
    /**
     * Reads id, members and members_size from the current row into a ChatGroupHelp.
     */
    public static final RowMapper<ChatGroupHelp> mapper = new AbstractRowMapper<ChatGroupHelp>() {
        @Override
        public ChatGroupHelp mapRow(Cursor cursor) throws SQLiteException {
            ChatGroupHelp dict = new ChatGroupHelp();
            dict.setId(getString(cursor, "id"));
            dict.setMembers(getString(cursor, "members"));
            dict.setMembersSize(getInt(cursor, "members_size"));
            return dict;
        }
    };

    public static ChatGroupHelpDao instance = null;

    /**
     * Lazily creates one shared instance under the class lock, built on the application context.
     */
    public synchronized static ChatGroupHelpDao getInstance(Context context) {
        if (instance == null) {
            instance = new ChatGroupHelpDao(context.getApplicationContext());
        }
        return instance;
    }

    public ChatGroupHelpDao(Context context) {
        super(context);
        // The table is created during construction, so queries through this instance find it in
        // place.
        DbUtils.createTable(getWritableDatabase(), new ChatGroupInfoTable(), ChatGroupInfoTable.tableName);
    }

    private ContentValues toContentValues(ChatGroupHelp info) {
        ContentValues values = new ContentValues();
        values.put("id", info.getId());
        values.put("members", info.getMembers());
        // members_size is stored exactly as the caller set it; it is not counted from members.
        values.put("members_size", info.getMembersSize());
        return values;
    }

    private String tableName() {
        return "ChatGroupInfo";
    }

    private String idWhereClause() {
        return "id = ?";
    }

    public ChatGroupHelp findById(String id) {
        SQLiteDatabase database = dbHelper.getReadableDatabase();
        Cursor cursor = database.query(tableName(), null, idWhereClause(), new String[]{id}, null, null, null);
        return get(cursor, mapper);
    }

    public boolean insert(ChatGroupHelp info) {
        synchronized (this) {
            SQLiteDatabase database = dbHelper.getWritableDatabase();
            // Only a positive row id counts as success, because SQLiteDatabase.insert returns -1
            // on error.
            long id = database.insert("ChatGroupInfo", null, toContentValues(info));
            if (id > 0) {
                return true;
            }
            return false;
        }
    }

    public boolean clearAll() {
        synchronized (this) {
            SQLiteDatabase database = dbHelper.getWritableDatabase();
            // Deletes every row and returns true whatever the count.
            database.delete("ChatGroupInfo", null, null);
            return true;
        }
    }

    public boolean exist(String id) {
        // A null or empty id returns false with no query.
        if (TextUtils.isEmpty(id)) {
            return false;
        }

        SQLiteDatabase database = dbHelper.getReadableDatabase();
        Cursor cursor = database.query(tableName(), null, idWhereClause(), new String[]{id}, null, null, null);
        return exist(cursor);
    }

    /**
     * exist runs under the same lock as the write, so concurrent callers for the same new id
     * insert it only once.
     */
    public synchronized boolean saveOrUpdate(ChatGroupHelp info) {
        boolean exist = exist(info.getId());
        boolean result;
        if (exist) {
            result = update(info);
        } else {
            result = insert(info);
        }
        return result;
    }

    public boolean update(ChatGroupHelp info) {
        synchronized (this) {
            SQLiteDatabase database = dbHelper.getWritableDatabase();
            ContentValues initialValues = toContentValues(info);
            // Overwrites id, members and members_size of the matching row; returns false if no row
            // has this id.
            int affectedRows = database.update(tableName(), initialValues, idWhereClause(), new String[]{info.getId()});
            return affectedRows > 0;
        }
    }

    public boolean deleteById(String id) {
        SQLiteDatabase database = dbHelper.getWritableDatabase();
        // Returns true only when a row with this id was removed.
        int result = database.delete(tableName(), idWhereClause(), new String[]{id});
        return result > 0;
    }

}
