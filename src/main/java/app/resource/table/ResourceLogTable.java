/*
 * Describes a resource log table as three index-aligned arrays of column names, SQL types and
 * default clauses. It declares two table names, but getTableName reports only tb_new_resource_log.
 * The eight columns match the first eight of tb_home_recommend, without the recommend count and
 * version.
 */
package app.resource.table;

import app.base.db.BaseTable;

public class ResourceLogTable extends BaseTable {

    public static final String TABLE_NEW_LOG = "tb_new_resource_log";

    /**
     * No code in this class returns this name.
     */
    public static final String TABLE_LOG = "tb_resource_log";

    public static final String USER_ID_COLUMN = "user_id";
    
    public static final String CATAID_COLUMN = "cataid";

    public static final String RESOURCE_KEY_COLUMN = "resource_key";

    public static final String RESOURCE_JSON_COLUMN = "resource_json";

    public static final String UPDATE_TIME_COLUMN = "update_time";

    public static final String TOP_SIGN_COLUMN = "top_sign";

    public static final String ORDER_NUMBER_COLUMN = "order_number";

    public static final String RECORD_COUNT_COLUMN = "record_count";

    /**
     * This order fixes the meaning of each position in COLUMN_TYPES and COLUMN_DEFAULTS. All three
     * arrays have eight entries and must change together.
     */
    public static final String[] COLUMNS = new String[]{
            USER_ID_COLUMN,
            CATAID_COLUMN,
            RESOURCE_KEY_COLUMN,
            RESOURCE_JSON_COLUMN,
            UPDATE_TIME_COLUMN,
            TOP_SIGN_COLUMN,
            ORDER_NUMBER_COLUMN,
            RECORD_COUNT_COLUMN
    };

    public static final String[] COLUMN_TYPES = new String[]{
            " text",
            " text",
            " text",
            " text",
            " integer",
            " integer",
            " integer",
            " integer"
    };

    /**
     * The four text columns get no DEFAULT clause, and each of the four integer columns defaults
     * to 0.
     */
    public static final String[] COLUMN_DEFAULTS = new String[]{
            " ",
            " ",
            " ",
            " ",
            " DEFAULT 0",
            " DEFAULT 0",
            " DEFAULT 0",
            " DEFAULT 0"
    };

    /**
     * Returns the new-log table name, so BaseTable callers work with tb_new_resource_log.
     */
    @Override
    public String getTableName() {
        return TABLE_NEW_LOG;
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
    public String[] getColumnDefaults() {
        return COLUMN_DEFAULTS;
    }
}
