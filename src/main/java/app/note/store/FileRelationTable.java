/*
 * Describes the file_relation table for the BaseTable schema code: five text columns holding a
 * url, a local_path, two object ids and a file_type. It declares no indexes and does not override
 * onUpgrade.
 */
package app.note.store;

import app.base.db.BaseTable;

public class FileRelationTable extends BaseTable {
    public static final String TABLE_NAME = "file_relation";

    public static final String COLUMN_URL = "url";

    public static final String COLUMN_LOCAL_PATH = "local_path";

    public static final String COLUMN_OBJECT_ID = "object_id";

    public static final String COLUMN_OBJECT_ID2 = "object_id2";

    public static final String COLUMN_FILE_TYPE = "file_type";

    public final static String[] COLUMN_NAMES = {
            COLUMN_URL,
            COLUMN_LOCAL_PATH,
            COLUMN_OBJECT_ID,
            COLUMN_OBJECT_ID2,
            COLUMN_FILE_TYPE
    };

    /**
     * Every column is text, so any numeric ids or file types kept here are stored as strings.
     */
    public final static String[] COLUMN_TYPES = {
            " text",
            " text",
            " text",
            " text",
            " text",
    };

    @Override
    public String[] getColumns() {
        return COLUMN_NAMES;
    }

    @Override
    public String[] getColumnTypes() {
        return COLUMN_TYPES;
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
