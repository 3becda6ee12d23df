package e.g.u.v0.groupdb;

import android.database.sqlite.SQLiteDatabase;

import app.base.db.BaseTable;
import app.base.db.DbUtils;

public class TopicReplyCacheTable extends BaseTable {

    @Override
    public boolean onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        boolean handled = false;
        if (oldVersion <= 47) {
            DbUtils.dropTable(db, tableName);
            DbUtils.createTable(db, this, tableName);
            handled = true;
        }
        return handled;
    }

    public static final String tableName = "topic_reply_cache";

    public static final String uid = "uid";

    public static final String groupId = "groupId";// 群id

    public static final String topicId = "topicId";// 话题id

    public static final String parentId = "parentId";// 父ID

    public static final String parentName = "parentName";

    public static final String replyContent = "replyContent";

    public static final String atTo = "atTo";

    public static final String images = "images";

    public static final String updateTime = "updateTime";

    public static String[] columns = {
            uid,
            groupId,
            topicId,
            parentId,
            parentName,
            replyContent,
            atTo,
            images,
            updateTime};

    public static final String[] columnTypes = {
            " text",
            " text",
            " integer",
            " integer",
            " text",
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
