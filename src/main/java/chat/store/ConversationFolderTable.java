/*
 * Supplies BaseTable with the ConversationFolder schema: the table name, eight column names, their
 * SQL types in the same order, and a null index list.
 */
package chat.store;

import app.base.db.BaseTable;

public class ConversationFolderTable extends BaseTable {

    public static final String tableName = "ConversationFolder";
    public static final String idColumn = "id";
    public static final String nameColumn = "name";
    public static final String createTimeColumn = "create_time";
    public static final String updateTimeColumn = "update_time";
    public static final String pidColumn = "pid";
    public static final String levelColumn = "level";
    public static final String ignoredColumn = "ignored";
    public static final String uidColumn = "uid";

    public static final String[] columnNames = {idColumn, nameColumn, createTimeColumn,
            updateTimeColumn, pidColumn, levelColumn, ignoredColumn, uidColumn};

    /**
     * Read by position against columnNames: create_time, update_time, level and ignored are
     * integers, while id, name, pid and uid are text; keep both arrays the same length and order
     * when adding a column.
     */
    public static final String[] columnTypes = {" text", " text", " integer", " integer",
            " text", " integer", " integer", " text"};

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
