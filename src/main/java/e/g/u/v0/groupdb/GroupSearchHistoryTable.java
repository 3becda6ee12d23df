package e.g.u.v0.groupdb;

import app.base.db.BaseTable;

public final class GroupSearchHistoryTable extends BaseTable {
    public static final String tableName = "group_search_history";

    public static final String keyword = "keyword";
    public static final String count = "count";
    public static final String searchTime = "searchTime";

    public static final String[] columns = {
            keyword,
            count,
            searchTime};

    public static final String[] columnTypes = {
            " text",
            " integer",
            " integer",};

    @Override
    public String[] getIndexes() {
        return null;
    }

    @Override
    public String getTableName() {
        return tableName;
    }

    @Override
    public String[] getColumns() {
        return columns;
    }

    @Override
    public String[] getColumnTypes() {
        return columnTypes;
    }
}
