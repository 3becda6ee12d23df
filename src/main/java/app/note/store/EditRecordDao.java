/*
 * Persists per-user edit records in the edit_record table, keyed by the pair of user puid and
 * type. saveRecord asks existsRecord first and then either updates or inserts, so saving twice for
 * the same user and type rewrites one row rather than adding a second. getRecord reads the row for
 * the signed-in account back through recordMapper. Writes synchronize on the DAO instance, usually
 * the shared one from getInstance, while existsRecord and getRecord take no lock.
 */
package app.note.store;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import app.base.AbstractRowMapper;
import app.base.RowMapper;
import app.cache2.BaseDao4;

import com.elnoren.mobile.note.EditRecord;
import com.elnoren.study.account.AccountManager;

public class EditRecordDao extends BaseDao4 {

    /**
     * Created lazily by getInstance; the constructor stays public, so other instances can still
     * exist alongside it.
     */
    public static EditRecordDao instance;

    public Context context;


    public EditRecordDao(Context context) {
        super(context);
        // Keeps the application context, so the shared instance does not hold on to whichever
        // Context first created it.
        this.context = context.getApplicationContext();
    }

    public static synchronized EditRecordDao getInstance(Context context) {
        if (instance == null) {
            instance = new EditRecordDao(context);
        }
        return instance;
    }

    private ContentValues toContentValues(EditRecord record) {
        ContentValues values = new ContentValues();
        values.put("local_id", record.getCid());
        values.put("TYPE", record.getType());
        values.put("user_puid", record.getCreaterPuid());
        // create_time is stamped with the current time on each insert or update; any creation time
        // already held by the record is not written.
        values.put("create_time", System.currentTimeMillis());
        return values;
    }

    private boolean insertRecord(EditRecord record) {
        synchronized (this) {
            long row = dbHelper.getWritableDb().insert("edit_record", null, toContentValues(record));
            // Android's insert returns -1 on failure, so only a positive row id counts as success.
            return row > 0l ? true : false;
        }
    }

    private boolean updateRecord(EditRecord record) {
        synchronized (this) {
            SQLiteDatabase db = dbHelper.getWritableDb();
            ContentValues values = toContentValues(record);
            // Matches rows by the record's own creator puid and type, the same key existsRecord
            // uses, so this rewrites the row that made saveRecord choose the update branch.
            return db.update("edit_record", values, getWhereClause(), new String[]{record.getCreaterPuid(), record.getType() + ""}) > 0;
        }
    }

    public boolean clearAll() {
        synchronized (this) {
            dbHelper.getWritableDb().delete("edit_record", null, null);
            // Reports true whether or not any rows were removed.
            return true;
        }
    }

    public boolean deleteRecord(EditRecord record) {
        synchronized (this) {
            SQLiteDatabase db = dbHelper.getWritableDb();
            boolean result = db.delete("edit_record", getWhereClause(),
                    new String[]{record.getCreaterPuid(), record.getType() + ""}) > 0;
            return result;
        }
    }

    public EditRecord getRecord(int editRecordType) {
        // Unlike the write methods, the user half of the key comes from the current account, not
        // from a record.
        Cursor cursor = dbHelper.getReadableDb().query(getTableName(), null, getWhereClause(), new String[]{AccountManager.getInstance().getCurrentAccount().getPuid(), editRecordType + ""}, null, null, null);
        return get(cursor, recordMapper);
    }

    public boolean saveRecord(EditRecord record) {
        if (existsRecord(record)) {
            return updateRecord(record);
        }
        return insertRecord(record);
    }

    public boolean existsRecord(EditRecord record) {
        SQLiteDatabase db = dbHelper.getReadableDb();
        Cursor cursor = db.query(getTableName(), null, getWhereClause(),
                new String[]{record.getCreaterPuid(), record.getType() + ""},
                null, null, null);
        return exist(cursor);
    }

    private String getTableName() {
        return "edit_record";
    }

    private String getWhereClause() {
        return "user_puid=? and TYPE=?";
    }

    public static final RowMapper<EditRecord> recordMapper = new AbstractRowMapper<EditRecord>() {

        @Override
        public EditRecord mapRow(Cursor cursor) throws SQLiteException {
            EditRecord record = new EditRecord();
            record.setCid(getString(cursor, "local_id"));
            record.setType(getInt(cursor, "TYPE"));
            record.setCreaterPuid(getString(cursor, "user_puid"));
            record.setCreateTime(getLong(cursor, "create_time"));
            return record;
        }
    };
}
