package e.g.u.v0.groupdb;

import app.base.db.BaseTable;

public class GroupTopicReplyTable extends BaseTable {

    public static final String tableName = "group_topic_reply";

    public static final String groupId = "groupId";// 群id

    public static final String replyContent = "replyContent";// 内容

    public static final String atTo = "atTo";

    public static final String images = "images";

    public static final String updateTime = "updateTime";

    public static String[] columns = {
            groupId,
            replyContent,
            atTo,
            images,
            updateTime};

    public static final String[] columnTypes = {
            " text PRIMARY KEY",
            " text",
            " text",
            " text",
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
