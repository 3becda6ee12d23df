/*
 * Describes the course-resource SQLite table for BaseTable: its name, column names, SQL column
 * types, and an upgrade rule that rebuilds the table for schemas older than version 51.
 */
package app.resource.table;

import android.database.sqlite.SQLiteDatabase;

import app.base.db.BaseTable;
import app.base.db.DbUtils;

public class CourseResourceTable extends BaseTable {

    public static final String TABLE_NAME = "tb_res_course";
    public static final String COLUMN_USER_ID = "user_id";
    public static final String COLUMN_CATA_ID = "cata_id";
    public static final String COLUMN_KEY = "key";
    public static final String COLUMN_CFID = "cfid";
    public static final String COLUMN_CONTENT = "content";
    public static final String COLUMN_SN = "sn";
    public static final String COLUMN_TOP_SIGN = "top_sign";
    public static final String COLUMN_PERSON_ID = "personid";
    /**
     * COLUMNS and COLUMN_TYPES are index-aligned, so cfid at index 5 is an integer. Reordering one
     * array without the other pairs names with the wrong types.
     */
    public static String[] COLUMNS = new String[]{COLUMN_USER_ID, COLUMN_CATA_ID, COLUMN_KEY, COLUMN_CONTENT, COLUMN_SN, COLUMN_CFID, COLUMN_TOP_SIGN, COLUMN_PERSON_ID};
    public static final String[] COLUMN_TYPES = {
            " text",        // COLUMN_USER_ID
            " text",        // COLUMN_CATA_ID
            " text",        // COLUMN_KEY
            " text",        // COLUMN_CONTENT
            " integer",     // COLUMN_SN
            " integer",     // COLUMN_CFID
            " integer",     // COLUMN_TOP_SIGN
            " text"         // COLUMN_PERSON_ID
    };
    public static final String[] COLUMN_DEFAULTS = {" ", " ", " ", " ", " ", " -1", "0", ""};

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    @Override
    public String[] getColumns() {
        return COLUMNS;
    }

    @Override
    public String[] getColumnTypes() {
        return COLUMN_TYPES;
    }

    @Override
    public boolean onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        boolean rst = false;
        // Any upgrade from a version below 51, such as 50 to 52, drops and recreates the table,
        // discarding its stored rows, and returns true. From version 51 onward the table is left
        // untouched and false is returned.
        if (oldVersion < 51) {
            DbUtils.dropTable(db, TABLE_NAME);
            DbUtils.createTable(db, this, TABLE_NAME);
            rst = true;
        }
        return rst;
    }

    @Override
    public String[] getColumnDefaults() {
        return null;
    }

}
