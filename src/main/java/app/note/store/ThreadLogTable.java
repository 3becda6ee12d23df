/*
 * Describes the four-column threadlog table used by ThreadLogDao, whose id is a text key and whose
 * create_time orders listAll. Upgrades do nothing and return false, and no indexes are declared.
 */
package app.note.store;

import android.database.sqlite.SQLiteDatabase;

import app.base.db.BaseTable;

public class ThreadLogTable extends BaseTable {
    public static final String TABLE_NAME = "threadlog";

    public static final String COLUMN_ID = "id";

    public static final String COLUMN_MSG = "msg";

    public static final String COLUMN_PUID = "puid";

    public static final String COLUMN_CREATE_TIME = "create_time";


    public final static String[] COLUMN_NAMES = {
            ThreadLogTable.COLUMN_ID,
            ThreadLogTable.COLUMN_MSG,
            ThreadLogTable.COLUMN_PUID,
            ThreadLogTable.COLUMN_CREATE_TIME,
    };

    /**
     * Matched by index to COLUMN_NAMES: id, msg and puid are text, and create_time is an integer,
     * which ThreadLogDao reads with getLong.
     */
    public final static String[] COLUMN_TYPES = {
            " text",
            " text",
            " text",
            " integer",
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
