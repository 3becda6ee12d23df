/*
 * Schema for the home-page resource cache table, holding per-user catalog entries with the column
 * JSON, cache update time, top sign, order number and record count. Among these table classes it
 * is the only one whose getColumnDefaults returns a real array, so its three arrays must stay
 * index-aligned.
 */
package app.resource.table;

import app.base.db.BaseTable;

/*
 *  首页资源列表
 */
public class TbHomeResourceTable extends BaseTable {

    public static final String TABLE_NAME = "tb_home_resource";

    public static final String COLUMN_USER_ID = "user_id";
    public static final String COLUMN_CATA_ID = "cataid";
    public static final String COLUMN_RESOURCE_KEY = "resource_key";
    public static final String COLUMN_RESOURCE_JSON = "resource_json"; // 首页栏目数据的Json
    public static final String COLUMN_UPDATE_TIME = "update_time"; // 缓存更新时间

    public static final String COLUMN_TOP_SIGN = "top_sign";
    public static final String COLUMN_ORDER_NUMBER = "order_number";

    public static final String COLUMN_RECORD_COUNT = "record_count";

    /**
     * Eight columns; index i here matches index i in COLUMN_TYPES and COLUMN_DEFAULTS.
     */
    public static final String[] COLUMNS = {COLUMN_USER_ID, COLUMN_CATA_ID,
                        COLUMN_RESOURCE_KEY,
                        COLUMN_RESOURCE_JSON,
                        COLUMN_UPDATE_TIME,
                        COLUMN_TOP_SIGN,
                        COLUMN_ORDER_NUMBER,
                        COLUMN_RECORD_COUNT};

    public static final String[] COLUMN_TYPES = {
                        " text",      // COLUMN_USER_ID
                        " text",      // COLUMN_CATA_ID
                        " text",      // COLUMN_RESOURCE_KEY
                        " text",      // COLUMN_RESOURCE_JSON
                        " integer",   // COLUMN_UPDATE_TIME
                        " integer",   // COLUMN_TOP_SIGN
                        " integer",   // COLUMN_ORDER_NUMBER
                        " integer"    // COLUMN_RECORD_COUNT
    };

    /**
     * Text columns get a single-space entry, and the four integer columns, update_time, top_sign,
     * order_number and record_count, carry a DEFAULT 0 clause.
     */
    public static final String[] COLUMN_DEFAULTS = {
                            " ",            // COLUMN_USER_ID
                            " ",            // COLUMN_CATA_ID
                            " ",            // COLUMN_RESOURCE_KEY
                            " ",            // COLUMN_RESOURCE_JSON
                            " DEFAULT 0",   // COLUMN_UPDATE_TIME
                            " DEFAULT 0",   // COLUMN_TOP_SIGN
                            " DEFAULT 0",   // COLUMN_ORDER_NUMBER
                            " DEFAULT 0"    // COLUMN_RECORD_COUNT
    };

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

    /**
     * Returns COLUMN_DEFAULTS, so adding a column requires an entry in all three arrays at the
     * same index.
     */
    @Override
    public String[] getColumnDefaults() {
        return COLUMN_DEFAULTS;
    }
}
