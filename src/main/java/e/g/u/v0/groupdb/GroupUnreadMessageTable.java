package e.g.u.v0.groupdb;

import app.base.db.BaseTable;

public class GroupUnreadMessageTable extends BaseTable {

    public static final String tableName = "groupUnreadMessage";

    public static final String groupId = "groupId";// 群id

    public static final String groupName = "groupName";

    public static final String lastUpdateTime = "lastUpdateTime";

    public static final String isCancelUnreadMsgRemind = "isCancelUnreadMsgRemind";//取消新帖消息提醒

    public static final String[] columns = {
            groupId,
            groupName,
            lastUpdateTime,
            isCancelUnreadMsgRemind};

    public static final String[] columnTypes = {
            " text",
            " text",
            " integer",
            " integer"};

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
