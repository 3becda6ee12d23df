package e.g.u.v0.groupdb;

import android.provider.BaseColumns;

/**
 * 回复的order排序
 */
public class TopicReplyOrderTable {
    public static final String createTableSql() {
        StringBuilder sb = new StringBuilder();
        sb.append("CREATE TABLE ").append(TopicReplyOrderColumns.tableName).append(" (");
        sb.append(TopicReplyOrderColumns._ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT, ");
        sb.append(TopicReplyOrderColumns.idColumn).append(" INTEGER, ");
        sb.append(TopicReplyOrderColumns.typeColumn).append(" INTEGER, ");
        sb.append(TopicReplyOrderColumns.ordersColumn).append(" INTEGER)");

        return sb.toString();
    }

    public static final class TopicReplyOrderColumns implements BaseColumns {
        /**
         * The name of this table in the database
         */
        public static final String tableName = "tb_topic_reply_order";

        public static final String idColumn = "id";
        public static final String typeColumn = "type";
        public static final String ordersColumn = "orders";

        public static final String[] columns = {
                _ID,
                idColumn,
                typeColumn,
                ordersColumn
        };
    }
}
