/*
 * Supplies BaseTable with the ConversationItem schema: the table name, eight column names with SQL
 * types listed in the same order, and a null index list.
 */
package chat.store;

import app.base.db.BaseTable;

public class ConversationItemTable extends BaseTable {

    public static final String tableName = "ConversationItem";
    public static final String idColumn = "id";
    public static final String typeColumn = "type";
    public static final String updateTimeColumn = "update_time";
    public static final String insertTimeColumn = "insert_time";
    public static final String folderIdColumn = "folderId";
    public static final String isDelConversationColumn = "isDelConversation";
    public static final String statusColumn = "status";
    public static final String uidColumn = "uid";

    public static final String[] columnNames = {idColumn, typeColumn, updateTimeColumn,
            insertTimeColumn, folderIdColumn, isDelConversationColumn, statusColumn, uidColumn};

    /**
     * Paired by index with columnNames: type, update_time, insert_time, isDelConversation and
     * status are integers, while id, folderId and uid are text, so folderId has the same text type
     * as the id column of ConversationFolder.
     */
    public static final String[] columnTypes = {" text", " integer", " integer",
            " integer", " text", " integer", " integer", " text"};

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
