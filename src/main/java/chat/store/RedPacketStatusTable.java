package chat.store;

import app.base.db.BaseTable;

public class RedPacketStatusTable extends BaseTable {
    public static final String tableName = "RedPacketStatus";
    /**
     * Each row is matched by this column plus id; RedPacketStatusDao fills it with the current
     * account's puid.
     */
    public static final String puidColumn = "puid";
    public static final String idColumn = "id";
    public static final String statusColumn = "status";

    public static final String[] columnNames = {
            puidColumn, idColumn, statusColumn
    };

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
