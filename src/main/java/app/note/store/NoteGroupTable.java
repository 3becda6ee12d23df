/*
 * Describes the four-column note_group table that NoteGroupDao reads and writes, looking rows up
 * by puid. Upgrades do nothing and return false, and no indexes are declared.
 */
package app.note.store;

import android.database.sqlite.SQLiteDatabase;

import app.base.db.BaseTable;

public class NoteGroupTable extends BaseTable {
    public static final String TABLE_NAME = "note_group";

    public static final String COLUMN_ID = "id";

    public static final String COLUMN_PUID = "puid";

    public static final String COLUMN_GROUP_ID = "group_id";

    public static final String COLUMN_NAME = "name";

    public final static String[] COLUMN_NAMES = {
            COLUMN_ID,
            COLUMN_PUID,
            COLUMN_GROUP_ID,
            COLUMN_NAME
    };

    /**
     * Index-matched with COLUMN_NAMES: id is an integer, and puid, group_id and name are text.
     */
    public final static String[] COLUMN_TYPES = {
            " integer",
            " text",
            " text",
            " text",
    };

    @Override
    public String[] getColumns() {
        return COLUMN_NAMES;
    }

    @Override
    public String[] getColumnTypes() {
        return COLUMN_TYPES;
    }

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    @Override
    public boolean onUpgrade(SQLiteDatabase db, int oldVersion, int version) {
        return false;
    }

    @Override
    public String[] getIndexes() {
        return null;
    }
}
