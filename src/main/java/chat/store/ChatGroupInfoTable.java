/*
 * Supplies BaseTable with the ChatGroupInfo schema: the table name, three columns with SQL types
 * in matching order, and a null index list.
 */
package chat.store;

import app.base.db.BaseTable;

public class ChatGroupInfoTable extends BaseTable {
    public static final String tableName = "ChatGroupInfo";
    public static final String idColumn = "id";
    public static final String membersColumn = "members";
    public static final String membersSizeColumn = "members_size";

    public static final String[] columnNames = {
            idColumn, membersColumn, membersSizeColumn
    };

    /**
     * Matched by index to columnNames, which makes members_size the one integer column while
     * members is stored as text.
     */
    public static final String[] columnTypes = {
            " text", " text", " integer"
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
