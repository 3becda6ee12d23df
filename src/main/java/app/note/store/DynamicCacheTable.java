/*
 * Declares the dynamic_cache table for BaseTable. It supplies five column names and their SQL
 * types as two parallel arrays, along with the table name and no indexes.
 */
package app.note.store;

import app.base.db.BaseTable;

public class DynamicCacheTable extends BaseTable {

    public static final String TABLE_NAME = "dynamic_cache";

    public static final String COLUMN_DYNAMIC_TYPE = "dynamic_type";

    public static final String COLUMN_GROUP_ID = "group_id";

    public static final String COLUMN_PAGE = "page";

    public static final String COLUMN_CACHE_CONTENT = "cache_content";

    public static final String COLUMN_PUIDS = "puids";


    public final static String[] NAMES = {
            COLUMN_DYNAMIC_TYPE,
            COLUMN_GROUP_ID,
            COLUMN_PAGE,
            COLUMN_CACHE_CONTENT,
            COLUMN_PUIDS
    };

    /**
     * Each type pairs with NAMES at the same index, so dynamic_type and page are integers and the
     * other three columns are text. A new column needs an entry in both arrays at the same
     * position.
     */
    public final static String[] TYPES = {
            " integer",
            " text",
            " integer",
            " text",
            " text",
    };

    @Override
    public String[] getColumns() {
        return NAMES;
    }

    @Override
    public String[] getColumnTypes() {
        return TYPES;
    }

    @Override
    public String[] getIndexes() {
        return null;
    }

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }
}
