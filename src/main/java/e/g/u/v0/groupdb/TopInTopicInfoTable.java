package e.g.u.v0.groupdb;

import app.base.db.BaseTable;

public class TopInTopicInfoTable extends BaseTable {
    public static final String tableName = "topInTopicInfo";

    public static final String groupType = "group_type";
    public static final String groupId = "group_id";
    public static final String cacheContent = "cache_content";

    public static final String puids = "puids";
    public static final String folderUuid = "folder_uuid";

    public static final String[] columns = {groupType, groupId, cacheContent, puids, folderUuid};

    public static final String[] columnTypes = {" text", " text", " text", " text", " text"};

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
