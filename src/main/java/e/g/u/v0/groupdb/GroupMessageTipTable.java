package e.g.u.v0.groupdb;

import app.base.db.BaseTable;

public class GroupMessageTipTable extends BaseTable {

    public static final String tableName = "tb_group_message_tip";

    public static final String userId = "user_id";
    public static final String groupId = "group_id";
    public static final String groupBbsId = "group_bbs_id";
    public static final String lastUpdateTime = "last_update_time";
    public static final String suppressTip = "suppress_tip";

    public static final String[] columns = {
            userId,
            groupId,
            groupBbsId,
            lastUpdateTime,
            suppressTip};

    public static final String[] columnTypes = {
            " text",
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
