/*
 * Stores the organization units from the contacts, each a name and an fid, in an SQLite table
 * whose name ends with the current account's puid, so each account has its own table. getInstance
 * reads the puid from AccountManager and builds a new DAO, whose constructor either creates that
 * table or updates an existing one to the ContactMultiPunitsTable layout. Writes turn a unit into
 * name/fid ContentValues, and reads map rows back through the shared mapper. saveUnit looks up the
 * fid first and then either updates or inserts.
 */
package app.contacts.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.MultipleUnitsInfo;

import app.base.AbstractRowMapper;
import app.base.db.DbUtils;
import app.base.RowMapper;
import app.cache2.BaseDao3;

import java.util.List;

/**
 * 对应的表存放的是通讯录中的机构
 */
public class MultipleUnitsDao extends BaseDao3 {
    public static MultipleUnitsDao instance;
    /**
     * Only the two-argument constructor sets this. The one-argument constructor leaves it empty,
     * yet every read and write method uses it as the table name.
     */
    public String tableName = "";

    public static final RowMapper<MultipleUnitsInfo> mapper = new AbstractRowMapper<MultipleUnitsInfo>() {
        @Override
        public MultipleUnitsInfo mapRow(Cursor cursor) throws SQLiteException {
            MultipleUnitsInfo vo = new MultipleUnitsInfo();
            vo.setName(getString(cursor, "name"));
            vo.setFid(getString(cursor, "fid"));
            return vo;
        }
    };

    public MultipleUnitsDao(Context context) {
        super(context);
    }

    public MultipleUnitsDao(Context context, String puid) {
        super(context);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // A puid of "123" gives the table "contact_multipunits_123".
        tableName = "contact_multipunits_" + puid;
        // Creation runs only when the table is absent, so later constructions for the same puid
        // take the updateTable path.
        if (DbUtils.tableExists(db, tableName)) {
            DbUtils.updateTable(db, new ContactMultiPunitsTable(), tableName);
        } else {
            DbUtils.createTable(db, new ContactMultiPunitsTable(), tableName);
        }
    }

    public synchronized static MultipleUnitsDao getInstance(Context context) {
        String uid = AccountManager.getInstance().getAccount().getPuid();
        // There is no null check, so every call replaces the static instance with a DAO bound to
        // the account's current puid.
        instance = new MultipleUnitsDao(context.getApplicationContext(), uid);
        return instance;
    }

    public boolean insertAll(List<MultipleUnitsInfo> list) {
        if (list == null || list.isEmpty()) {
            return false;
        }
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // The rows commit together. If the loop throws, setTransactionSuccessful is skipped and
        // the finally block ends the transaction without committing.
        db.beginTransaction();
        try {
        for (MultipleUnitsInfo u : list) {
            // Null entries and units whose fid is "0" never reach the table.
            if (u == null || u.getFid().equals("0")) {
                continue;
            }
            ContentValues values = toContentValues(u);
            db.insert(tableName, null, values);
        }
        db.setTransactionSuccessful();
        } finally {
        db.endTransaction();
        }
        // Any non-empty list returns true, even if every entry was skipped or an insert returned
        // -1.
        return true;

    }

    public boolean saveUnit(MultipleUnitsInfo unit) {
        if (unit == null) {
            return false;
        }
        // A non-null result from the fid lookup chooses update over insert.
        MultipleUnitsInfo u = getByFid(unit.getFid());
        if (u != null) {
            return updateUnit(unit);
        }
        return insertUnit(unit);
    }

    public boolean updateUnit(MultipleUnitsInfo unit) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues values = toContentValues(unit);
        // Returns true only when at least one row with that fid changed. The string concatenation
        // turns a null fid into the text "null".
        return db.update(tableName, values, "fid=?", new String[]{unit.getFid() + ""}) > 0;
    }

    public boolean insertUnit(MultipleUnitsInfo unit) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues values = toContentValues(unit);
        // insert returns the new row id, or -1 on failure.
        return db.insert(tableName, null, values) > 0;
    }

    public boolean delete(String fid) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.delete(tableName, "fid=?", new String[]{fid});
        // Returns true whether or not a row matched.
        return true;
    }

    public List<MultipleUnitsInfo> listAll() {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor c = db.query(tableName, null, null, null, null, null, null);
        return query(c, mapper);
    }

    public boolean deleteAll() {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.delete(tableName, null, null);
        return true;
    }

    public MultipleUnitsInfo getByFid(String fid) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor c = db.query(tableName, null, "fid=?", new String[]{fid + ""}, null, null, null);
        return get(c, mapper);
    }

    /**
     * Only name and fid are written, the same two columns the mapper reads.
     */
    private ContentValues toContentValues(MultipleUnitsInfo unit) {
        ContentValues values = new ContentValues();
        values.put("name", unit.getName());
        values.put("fid", unit.getFid());
        return values;
    }

}
