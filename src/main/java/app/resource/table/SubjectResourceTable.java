/*
 * Schema for the subject-resource table, with seven columns for user, catalog, key, content,
 * sequence number, cfid and top sign. The table is rebuilt on upgrade from versions below 51.
 */
package app.resource.table;

import android.database.sqlite.SQLiteDatabase;

import app.base.db.BaseTable;
import app.base.db.DbUtils;

public class SubjectResourceTable extends BaseTable {

    public static final String TABLE_NAME = "tb_res_subject";
    public static final String COLUMN_USER_ID = "user_id";
    public static final String COLUMN_CATA_ID = "cata_id";
    public static final String COLUMN_KEY = "key";
    public static final String COLUMN_CFID = "cfid";
    public static final String COLUMN_CONTENT = "content";
    public static final String COLUMN_SN = "sn";
    public static final String COLUMN_TOP_SIGN = "topsign";
    /**
     * Index-aligned with COLUMN_TYPES. The top sign column is named topsign here but top_sign in
     * the course table, so queries cannot share that literal.
     */
    public static String[] COLUMNS = new String[]{COLUMN_USER_ID, COLUMN_CATA_ID, COLUMN_KEY, COLUMN_CONTENT, COLUMN_SN, COLUMN_CFID, COLUMN_TOP_SIGN};
    public static final String[] COLUMN_TYPES = {
            " text",        // USER_ID
            " text",        // COLUMN_CATA_ID
            " text",        // COLUMN_KEY
            " text",        // COLUMN_CONTENT
            " integer",     // COLUMN_SN
            " integer",     // COLUMN_CFID
            " integer"      // COLUMN_TOP_SIGN
    };
    public static final String[] COLUMN_DEFAULTS = {" ", " ", " ", " ", " ", " -1", "0"};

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

        // Upgrading from any version under 51 drops and recreates the table, losing its stored
        // rows, and returns true; otherwise nothing changes and false is returned.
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
