/*
 * Keeps contact groups in a single fixed PersonGroup table that is not split by account, through
 * one lazily created instance. toContentValues and mapper write and read the same six columns.
 * saveGroup looks a group up by its integer id and then updates or inserts it. insertAll writes a
 * batch inside one transaction.
 */
package app.contacts.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.elnoren.study.contacts.PersonGroup;

import app.base.AbstractRowMapper;
import app.base.RowMapper;
import app.cache2.BaseDao3;

import java.util.List;

/**
 * 通讯录分组
 * 存通讯录中的分组信息
 */
public class PersonGroupDao extends BaseDao3 {
    public static PersonGroupDao instance;

    /**
     * Column names here must match the keys written by toContentValues.
     */
    public static final RowMapper<PersonGroup> mapper = new AbstractRowMapper<PersonGroup>() {
        @Override
        public PersonGroup mapRow(Cursor cursor) throws SQLiteException {
            PersonGroup vo = new PersonGroup();
            vo.setId(getInt(cursor, "id"));
            vo.setName(getString(cursor, "name"));
            vo.setCnt(getInt(cursor, "cnt"));
            vo.setNorder(getInt(cursor, "norder"));
            vo.setInserttime(getLong(cursor, "insert_time"));
            vo.setUpdatetime(getLong(cursor, "update_time"));
            return vo;
        }
    };

    public PersonGroupDao(Context context) {
        super(context);
    }

    /**
     * Unlike the per-account DAOs, the instance made on the first call is kept and returned on
     * every later call.
     */
    public synchronized static PersonGroupDao getInstance(Context context) {
        if (instance == null) {
            instance = new PersonGroupDao(context.getApplicationContext());
        }
        return instance;
    }

    public boolean insertAll(List<PersonGroup> list) {
        if (list == null || list.isEmpty()) {
            return false;
        }
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.beginTransaction();
        for (PersonGroup g : list) {
            // Null groups and groups with id 0 are skipped. Insert failures are ignored, and the
            // batch is committed with true returned.
            if (g == null || g.getId() == 0) {
                continue;
            }
            db.insert("PersonGroup", null, toContentValues(g));
        }
        db.setTransactionSuccessful();
        db.endTransaction();
        return true;
    }

    public boolean saveGroup(PersonGroup group) {
        if (group == null) {
            return false;
        }
        // An existing row with this id leads to an update, otherwise to an insert.
        PersonGroup g = getById(group.getId());
        if (g != null) {
            return updateGroup(group);
        } else {
            return insertGroup(group);
        }
    }

    private ContentValues toContentValues(PersonGroup group) {
        ContentValues values = new ContentValues();
        values.put("id", group.getId());
        values.put("name", group.getName());
        values.put("cnt", group.getCnt());
        values.put("norder", group.getNorder());
        values.put("insert_time", group.getInserttime());
        values.put("update_time", group.getUpdatetime());
        return values;
    }

    public boolean updateGroup(PersonGroup group) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues values = toContentValues(group);
        // The int id is passed as its text form, and true is returned only when at least one row
        // changed.
        return db.update("PersonGroup", values, "id=?", new String[]{group.getId() + ""}) > 0;
    }

    public boolean insertGroup(PersonGroup group) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues values = toContentValues(group);
        return db.insert("PersonGroup", null, values) > 0;
    }

    public boolean delete(String id) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // id is passed as text, and true is returned even when nothing matched.
        db.delete("PersonGroup", "id=?", new String[]{id});
        return true;
    }

    public List<PersonGroup> listAll() {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor c = db.query("PersonGroup", null, null, null, null, null, null);
        return query(c, mapper);
    }

    public boolean deleteAll() {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.delete("PersonGroup", null, null);
        return true;
    }

    public PersonGroup getById(int pid) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // The int id is converted to text for the selection argument, so id 7 is matched as "7".
        Cursor c = db.query("PersonGroup", null, "id=?", new String[]{pid + ""}, null, null, null);
        return get(c, mapper);
    }
}
