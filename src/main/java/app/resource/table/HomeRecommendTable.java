/*
 * Describes the columns of the tb_home_recommend table as three index-aligned arrays: names, SQL
 * types and default clauses. Position i in each array belongs to the same column, so all three
 * must be edited together and keep the same length of ten. The overrides below hand these arrays
 * and the table name to BaseTable. No code in this table reads or writes rows.
 */
package app.resource.table;

import app.base.db.BaseTable;

@Deprecated
public class HomeRecommendTable extends BaseTable {

    public static final String TABLE = "tb_home_recommend";

    public static final String USER_ID_COLUMN = "user_id";
    
    public static final String CATAID_COLUMN = "cataid";

    public static final String RESOURCE_KEY_COLUMN = "resource_key";

    public static final String RESOURCE_JSON_COLUMN = "resource_json";

    public static final String UPDATE_TIME_COLUMN = "update_time";

    public static final String TOP_SIGN_COLUMN = "top_sign";

    public static final String ORDER_NUMBER_COLUMN = "order_number";

    public static final String RECORD_COUNT_COLUMN = "record_count";

    public static final String RECOMMEND_COUNT_COLUMN = "recommend_count";

    public static final String RECOMMEND_VERSION_COLUMN = "recommend_version";

    /**
     * The column order here fixes the order of COLUMN_TYPES and COLUMN_DEFAULTS. Inserting a name
     * in the middle shifts every later type and default onto the wrong column.
     */
    public static final String[] COLUMNS = new String[]{
            USER_ID_COLUMN,
            CATAID_COLUMN,
            RESOURCE_KEY_COLUMN,
            RESOURCE_JSON_COLUMN,
            UPDATE_TIME_COLUMN,
            TOP_SIGN_COLUMN,
            ORDER_NUMBER_COLUMN,
            RECORD_COUNT_COLUMN,
            RECOMMEND_COUNT_COLUMN,
            RECOMMEND_VERSION_COLUMN
    };

    /**
     * Each type string starts with a space, like every entry of COLUMN_DEFAULTS. The first four
     * columns are text and the remaining six are integer.
     */
    public static final String[] COLUMN_TYPES = new String[]{
            " text",
            " text",
            " text",
            " text",
            " integer",
            " integer",
            " integer",
            " integer",
            " integer",
            " integer"
    };

    /**
     * The four text columns carry only a blank, so they have no DEFAULT clause. recommend_version
     * is the only column that defaults to 1; the other integer columns default to 0.
     */
    public static final String[] COLUMN_DEFAULTS = new String[]{
            " ",
            " ",
            " ",
            " ",
            " DEFAULT 0",
            " DEFAULT 0",
            " DEFAULT 0",
            " DEFAULT 0",
            " DEFAULT 0",
            " DEFAULT 1"
    };

    /**
     * Returns the constant name, so every instance of this class describes the same table.
     */
    @Override
    public String getTableName() {
        return TABLE;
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
