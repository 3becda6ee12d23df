/*
 * Describes the unit table's schema to BaseTable. getColumns and getColumnTypes return two
 * parallel arrays, so the column at each index has the type at the same index. getPrimaryKeys
 * returns null.
 */
package app.unit.db;

import app.base.db.BaseTable;

public final class UnitTable extends BaseTable {
    public static final String TABLE_NAME = "unit";

    public static final String COLUMN_ID = "id";
    public static final String COLUMN_NAME = "name";
    public static final String COLUMN_DOMAIN = "domain";
    public static final String COLUMN_DXFID = "dxfid";
    public static final String COLUMN_PID = "pid";
    public static final String COLUMN_ALLIANCE_NAME = "allianceName";
    public static final String COLUMN_ALLOW_JOIN = "allowJoin";
    public static final String COLUMN_LOGIN_TYPE = "loginType";

    public static final String[] COLUMNS = new String[]{
            COLUMN_ID,
            COLUMN_NAME,
            COLUMN_DOMAIN,
            COLUMN_DXFID,
            COLUMN_PID,
            COLUMN_ALLIANCE_NAME,
            COLUMN_ALLOW_JOIN,
            COLUMN_LOGIN_TYPE
    };

    /**
     * Same order and length as COLUMNS: allowJoin and loginType are integer, and the other six are
     * text. Each entry starts with a space.
     */
    public static final String[] COLUMN_TYPES = new String[]{
            " text",
            " text",
            " text",
            " text",
            " text",
            " text",
            " integer",
            " integer"
    };

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    @Override
    public String[] getColumnTypes() {
        return COLUMN_TYPES;
    }

    @Override
    public String[] getColumns() {
        return COLUMNS;
    }

    @Override
    public String[] getPrimaryKeys() {
        return null;
    }
}
