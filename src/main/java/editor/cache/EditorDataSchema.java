/*
 * Describes the EditorData table through the BaseTable overrides by returning its name, its eight
 * column names and a parallel array of SQL type suffixes, and reports no indexes.
 */
package editor.cache;

import app.base.db.BaseTable;

public class EditorDataSchema extends BaseTable {
    public static final String TABLE_NAME = "EditorData";
    public static final String COLUMN_ID = "id";
    public static final String COLUMN_TITLE = "title";
    public static final String COLUMN_CONTENT = "content";
    public static final String COLUMN_DESCRIBE = "describe";
    public static final String COLUMN_IMG_LIST = "img_list";
    public static final String COLUMN_ATTACHMENT_LIST = "attachment_list";
    public static final String COLUMN_CREATE_TIME = "create_time";
    public static final String COLUMN_UPDATE_TIME = "update_time";

    /**
     * Order matters: each name pairs with the suffix at the same position in columnTypes, so id
     * through attachment_list are text and create_time and update_time are integer; a new column
     * must go into both arrays at the same index.
     */
    public static final String[] columns = new String[]{
            COLUMN_ID,
            COLUMN_TITLE,
            COLUMN_CONTENT,
            COLUMN_DESCRIBE,
            COLUMN_IMG_LIST,
            COLUMN_ATTACHMENT_LIST,
            COLUMN_CREATE_TIME,
            COLUMN_UPDATE_TIME
    };

    // SQL type suffixes for the columns
    public static final String[] columnTypes = new String[]{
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
    public String[] getColumns() {
        return columns;
    }

    @Override
    public String[] getColumnTypes() {
        return columnTypes;
    }

    @Override
    public String[] getIndexes() {
        // Returns null rather than an empty array when the table has no indexes.
        return null;
    }

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }
}
