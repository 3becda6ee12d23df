/*
 * Schema for the general resource table, keyed by catalog id and resource key, carrying owner,
 * unit, ordering, folder and engagement counters. Unlike the other tables, it writes its defaults
 * directly into the type strings.
 */
package app.resource.table;

import app.base.db.BaseTable;

public class ResourceTable extends BaseTable {

    public static final String TABLE_NAME = "resource";

    public static final String COLUMN_OWNER = "owner";
    public static final String COLUMN_UNIT_ID = "unitId";
    public static final String COLUMN_CATA_ID = "cataId";
    public static final String COLUMN_CATA_NAME = "cataName";
    public static final String COLUMN_KEY = "key";
    public static final String COLUMN_FOLDER_ID = "folderId";
    public static final String COLUMN_CONTENT = "content";
    public static final String COLUMN_RES_ORDER = "resOrder";
    public static final String COLUMN_TOP_SIGN = "topSign";
    public static final String COLUMN_SUB_COUNT = "subCount";
    public static final String COLUMN_PRAISE_COUNT = "praiseCount";
    public static final String COLUMN_REVIEW_COUNT = "reviewCount";
    public static final String COLUMN_READ_COUNT = "readCount";
    public static final String COLUMN_FLAG = "_flag";

    /**
     * Fourteen columns, index-aligned with COLUMN_TYPES. The order here differs from the order of
     * the constant declarations, so check positions against COLUMN_TYPES, not the field list.
     */
    public static String[] COLUMNS = new String[]{COLUMN_CATA_ID, COLUMN_CATA_NAME, COLUMN_KEY, COLUMN_TOP_SIGN,
            COLUMN_OWNER, COLUMN_UNIT_ID, COLUMN_RES_ORDER,
            COLUMN_CONTENT, COLUMN_FOLDER_ID, COLUMN_SUB_COUNT, COLUMN_PRAISE_COUNT, COLUMN_REVIEW_COUNT, COLUMN_READ_COUNT, COLUMN_FLAG};

    /**
     * Defaults are embedded in the type strings: folderId defaults to -1, while topSign, resOrder,
     * the four counters and _flag default to 0. Text columns have no default.
     */
    public static final String[] COLUMN_TYPES = {
            " text",  // COLUMN_CATA_ID
            " text", // COLUMN_CATA_NAME
            " text", // COLUMN_KEY
            " integer default 0", // COLUMN_TOP_SIGN
            " text", // COLUMN_OWNER
            " text",         // COLUMN_UNIT_ID
            " integer default 0",        // COLUMN_RES_ORDER
            " text",  // COLUMN_CONTENT
            " integer default -1",       // COLUMN_FOLDER_ID
            " integer default 0", // COLUMN_SUB_COUNT
            " integer default 0", // COLUMN_PRAISE_COUNT
            " integer default 0", // COLUMN_REVIEW_COUNT
            " integer default 0", // COLUMN_READ_COUNT
            " integer default 0" // COLUMN_FLAG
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
     * Returns null; the only defaults for this table are the ones inside COLUMN_TYPES.
     */
    @Override
    public String[] getColumnDefaults() {
        return null;
    }
}
