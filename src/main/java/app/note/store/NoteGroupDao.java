/*
 * Stores NoteGroup objects in note_group, keyed by their puid, through one shared DAO. save
 * chooses between update and insert by calling exist, which also trims duplicate puid rows down to
 * one. toValues and ROW_MAPPER convert the same four columns in each direction. updateGroup,
 * insertGroup and save hold the DAO's own monitor; the nested synchronized blocks do not block
 * because Java monitors are reentrant.
 */
package app.note.store;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.text.TextUtils;

import app.base.AbstractRowMapper;
import app.base.RowMapper;
import app.cache2.BaseDao4;

import com.elnoren.mobile.note.NoteGroup;

public class NoteGroupDao extends BaseDao4 {

    public static NoteGroupDao instance;

    public NoteGroupDao(Context context) {
        super(context);
    }

    /**
     * Creates one instance lazily, holding the application context rather than the caller's. It is
     * synchronized so two first callers cannot build two instances.
     */
    public static synchronized NoteGroupDao getInstance(Context context) {
        if (instance == null) {
            instance = new NoteGroupDao(context.getApplicationContext());
        }
        return instance;
    }

    public boolean updateGroup(NoteGroup group) {
        synchronized (this) {
            // A puid with no row returns false without writing, so updateGroup never inserts.
            NoteGroup noteGroup = findByPuid(group.getPuid());
            if (noteGroup == null) {
                return false;
            }
            int i = dbHelper.getWritableDb().update(NoteGroupTable.TABLE_NAME, toValues(group), getPuidClause(), new String[]{group.getPuid()});
            if (i > 0) {
                return true;
            }
            return false;
        }
    }

    private String getPuidClause() {
        return NoteGroupTable.COLUMN_PUID + " = ?";
    }

    public boolean exist(String puid) {
        if (TextUtils.isEmpty(puid)) {
            return false;
        }
        Cursor cursor = dbHelper.getReadableDb().query(NoteGroupTable.TABLE_NAME,
                new String[]{"rowid"},
                getPuidClause(), new String[]{puid}, null, null, null);
        try {
            int count = cursor.getCount();
            if (count == 0) {
                return false;
            }
            // Every matching row except the last one the cursor returns is deleted. With rowids
            // coming back as 4, 7 and 9, rows 4 and 7 are removed, 9 stays, and the method still
            // returns true.
            if (count > 1) {
                SQLiteDatabase db = dbHelper.getWritableDb();
                int index = 0;
                while (cursor.moveToNext()) {
                    if (index < count - 1) {
                        db.delete(NoteGroupTable.TABLE_NAME, "rowid=?", new String[]{"" + cursor.getLong(0)});
                    }
                    index++;
                }
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private boolean insertGroup(NoteGroup group) {
        synchronized (this) {
            long i = dbHelper.getWritableDb().insert(NoteGroupTable.TABLE_NAME, null, toValues(group));
            // SQLiteDatabase.insert returns -1 on failure and the new row id otherwise, so a
            // positive value means the row was written.
            return i > 0 ? true : false;
        }
    }

    private ContentValues toValues(NoteGroup group) {
        ContentValues values = new ContentValues();
        values.put(NoteGroupTable.COLUMN_ID, group.getId());
        values.put(NoteGroupTable.COLUMN_PUID, group.getPuid());
        values.put(NoteGroupTable.COLUMN_GROUP_ID, group.getGroupId());
        values.put(NoteGroupTable.COLUMN_NAME, group.getName());
        return values;
    }

    public NoteGroup findByPuid(String puid) {
        return get(dbHelper.getReadableDb().query(NoteGroupTable.TABLE_NAME, null, getPuidClause(), new String[]{puid}, null, null, null)
                , ROW_MAPPER);
    }

    public final static RowMapper<NoteGroup> ROW_MAPPER = new AbstractRowMapper<NoteGroup>() {
        @Override
        public NoteGroup mapRow(Cursor cur) throws SQLiteException {
            NoteGroup group = new NoteGroup();
            group.setId(getInt(cur, NoteGroupTable.COLUMN_ID));
            group.setPuid(getString(cur, NoteGroupTable.COLUMN_PUID));
            group.setGroupId(getString(cur, NoteGroupTable.COLUMN_GROUP_ID));
            group.setName(getString(cur, NoteGroupTable.COLUMN_NAME));
            return group;
        }
    };

    public boolean save(final NoteGroup group) {
        synchronized (this) {
            // Holding the lock across the check and the write keeps another save call from
            // slipping in between them.
            return exist(group.getPuid()) ? updateGroup(group) : insertGroup(group);
        }
    }
}
