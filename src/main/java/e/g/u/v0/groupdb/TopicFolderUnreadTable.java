package e.g.u.v0.groupdb;

import app.base.db.BaseTable;

public class TopicFolderUnreadTable  extends BaseTable {

    public static final String tableName = "topicFolderUnread";

    public static final String groupId = "groupId";// 群ID
    public static final String folderId = "folderId";// 文件夹ID
    public static final String uid = "uid";
    public static final String lastUpdateTime = "lastUpdateTime";
    public static final String isCancelUnreadMsgRemind = "isCancelUnreadMsgRemind";//取消群文件夹新帖子提醒

    public static final String[] columns = {groupId,folderId, uid, lastUpdateTime,isCancelUnreadMsgRemind};

    public static final String[] columnTypes = {
            " text", " text", " text", " integer"," integer"};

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
