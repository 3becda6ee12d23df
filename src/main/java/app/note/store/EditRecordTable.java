/*
 * Describes the edit_record table as five name/type pairs handed to BaseTable. It declares no
 * indexes, and its onUpgrade does no work and returns false for every version.
 */
package app.note.store;

import android.database.sqlite.SQLiteDatabase;

import app.base.db.BaseTable;

public class EditRecordTable extends BaseTable {

    public static final String TABLE_NAME = "edit_record";

    public static final String COLUMN_ID = "id";

    public static final String COLUMN_LOCAL_ID="local_id";

    /**
     * The stored column name is the upper-case TYPE, unlike the lower-case names around it. SQLite
     * matches column names without regard to case, so SQL that writes it as type still finds this
     * column.
     */
    public static final String COLUMN_TYPE = "TYPE";

    public static final String COLUMN_USER_PUID = "user_puid";

    public static final String COLUMN_CREATE_TIME = "create_time";

    public static final String[] COLUMN_NAMES = {
            COLUMN_ID,
            COLUMN_LOCAL_ID,
            COLUMN_TYPE,
            COLUMN_USER_PUID,
            COLUMN_CREATE_TIME,
    };

    /**
     * Pairs with COLUMN_NAMES by index: id, TYPE and create_time are integers, while local_id and
     * user_puid are text.
     */
    public static final String[] COLUMN_TYPES = {
            " integer",
            " text",
            " integer",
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
