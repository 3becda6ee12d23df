/*
 * Defines the homeResource table schema as parallel name and type arrays for BaseTable, with no
 * explicit per-column defaults and no upgrade handling of its own.
 */
package app.resource.table;

import app.base.db.BaseTable;

public class HomeResourceTable extends BaseTable {

    public static final String TABLE_NAME = "homeResource";

    public static final String COLUMN_CATA_ID = "cataId";
    public static final String COLUMN_CATA_NAME = "cataName";
    public static final String COLUMN_KEY = "key";
    public static final String COLUMN_TOP_SIGN = "topSign";         // 置顶
    public static final String COLUMN_OWNER = "owner";
    public static final String COLUMN_UNIT_ID = "unitId";
    public static final String COLUMN_RES_ORDER = "resOrder";
    public static final String COLUMN_CONTENT = "content";

    /**
     * Index i of COLUMNS pairs with index i of COLUMN_TYPES. topSign and resOrder are the integer
     * columns; all the others are text.
     */
    public static String[] COLUMNS = new String[]{COLUMN_CATA_ID, COLUMN_CATA_NAME, COLUMN_KEY, COLUMN_TOP_SIGN, COLUMN_OWNER,
            COLUMN_UNIT_ID, COLUMN_RES_ORDER, COLUMN_CONTENT};

    public static final String[] COLUMN_TYPES = {
            " text",        // COLUMN_CATA_ID
            " text",        // COLUMN_CATA_NAME
            " text",        // COLUMN_KEY
            " integer",     // COLUMN_TOP_SIGN
            " text",        // COLUMN_OWNER
            " text",        // COLUMN_UNIT_ID
            " integer",     // COLUMN_RES_ORDER
            " text"         // COLUMN_CONTENT
    };

    @Override
    public String[] getColumns() {
        return COLUMNS;
    }

    @Override
    public String[] getColumnTypes() {
        return COLUMN_TYPES;
    }

    /**
     * Returns null, unlike TbHomeResourceTable, which supplies a defaults array.
     */
    @Override
    public String[] getColumnDefaults() {
        return null;
    }

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }
}
