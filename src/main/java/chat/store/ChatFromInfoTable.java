/*
 * Supplies BaseTable with the schema of the ChatFromInfo table: its name, five column names with
 * their SQL types, and a null index list.
 */
package chat.store;

import app.base.db.BaseTable;

public class ChatFromInfoTable extends BaseTable {

    public static final String tableName = "ChatFromInfo";
    public static final String mypuidColumn = "mypuid";
    public static final String uidColumn = "uid";
    public static final String puidColumn = "puid";
    public static final String typeColumn = "type";
    public static final String dataInfoColumn = "data_info";

    public static final String[] columnNames = {mypuidColumn, uidColumn, puidColumn,
            typeColumn, dataInfoColumn};

    /**
     * Types pair with columnNames by position, so type is the only integer column; a new column
     * has to go into both arrays at the same index.
     */
    public static final String[] columnTypes = {" text", " text", " text",
            " integer", " text"};

    @Override
    public String getTableName() {
        return tableName;
    }

    @Override
    public String[] getColumns() {
        return columnNames;
    }

    @Override
    public String[] getColumnTypes() {
        return columnTypes;
    }

    @Override
    public String[] getIndexes() {
        return null;
    }
}
