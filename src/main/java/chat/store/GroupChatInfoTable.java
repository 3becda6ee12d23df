/*
 * Supplies BaseTable with the GroupChatInfo schema: the table name, three columns with SQL types
 * in matching order, and a null index list.
 */
package chat.store;

import app.base.db.BaseTable;

public class GroupChatInfoTable extends BaseTable {

    public static final String tableName = "GroupChatInfo";
    public static final String idColumn = "id";
    public static final String circleIdColumn = "circle_id";
    public static final String circleNameColumn = "circle_name";

    public static final String[] columnNames = {
            idColumn, circleIdColumn, circleNameColumn
    };

    /**
     * By position, circle_id is the integer column while id and circle_name are text; both arrays
     * must grow together.
     */
    public static final String[] columnTypes = {
            " text", " integer", " text"
    };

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
