/*
 * Supplies the schema that MessageFileDao creates and queries: the MessageFileInfo table name, ten
 * column names, their SQL types in the same order, and a null index list.
 */
package chat.store;

import app.base.db.BaseTable;

public class MessageFileInfoTable extends BaseTable {

    public static final String tableName = "MessageFileInfo";
    public static final String msgIdColumn = "msg_id";
    public static final String attachColumn = "attach";
    public static final String sendTimeColumn = "send_time";
    public static final String titleColumn = "title";
    public static final String tuidColumn = "tuid";
    public static final String nameColumn = "name";
    public static final String statusColumn = "status";
    public static final String syncColumn = "sync";
    public static final String conversationIdColumn = "conversation_id";
    public static final String topTimeColumn = "top_time";

    public static final String[] columnNames = {msgIdColumn, attachColumn, sendTimeColumn,
        titleColumn, tuidColumn, nameColumn, statusColumn,syncColumn, conversationIdColumn,
            topTimeColumn};

    /**
     * Paired by index with columnNames: send_time, status, sync and top_time are integers, so
     * MessageFileDao sorts by top_time and send_time numerically; the rest are text.
     */
    public static final String[] columnTypes = {" text", " text", " integer",
            " text", " text", " text"," integer"," integer", " text"," integer"};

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
