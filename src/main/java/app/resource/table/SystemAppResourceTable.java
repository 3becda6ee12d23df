/*
 * Schema for the system-app resource table, storing per-user catalog entries with content, folder
 * id and ordering. The table is rebuilt when upgrading from below version 51.
 */
package app.resource.table;

import android.database.sqlite.SQLiteDatabase;

import app.base.db.BaseTable;
import app.base.db.DbUtils;

public class SystemAppResourceTable extends BaseTable {

    public static final String TABLE_NAME = "tb_res_system_app";
    public static final String COLUMN_USER_ID = "user_id";
    public static final String COLUMN_CATA_ID = "cata_id";
    public static final String COLUMN_KEY = "key";
    public static final String COLUMN_CONTENT = "content";
    public static final String COLUMN_FOLDER_ID = "folder_id";
    public static final String COLUMN_RES_ORDER = "res_order";
    /**
     * Six columns, index-aligned with COLUMN_TYPES; folder_id and res_order are the integer
     * columns.
     */
    public static String[] COLUMNS = new String[]{COLUMN_USER_ID, COLUMN_CATA_ID, COLUMN_KEY, COLUMN_CONTENT, COLUMN_FOLDER_ID, COLUMN_RES_ORDER};
    public static final String[] COLUMN_TYPES = {
            " text",        // COLUMN_USER_ID
            " text",        // COLUMN_CATA_ID
            " text",        // COLUMN_KEY
            " text",        // COLUMN_CONTENT
            " integer",     // COLUMN_FOLDER_ID
            " integer"      // COLUMN_RES_ORDER
    };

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
        // An old version such as 40 triggers a drop and recreate, so all stored entries are lost
        // and true is returned. Versions 51 and up return false and keep the table.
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

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }
}
