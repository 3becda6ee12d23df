/*
 * Holds the names shared by the notify history database: the database file name, the schema
 * version that NotifyHistoryDbHelper opens with, the table name, and the columns with the
 * projection NotifyHistoryDao queries.
 */
package notice.db;

import android.provider.BaseColumns;

public class NotifyHistoryContract {
    public static final String TABLE_NAME = "tb_notify_history";
    public static final int DB_VERSION = 3;
    public static final String DB_NAME = "db_notify_history";

    public static final class Columns implements BaseColumns {
        public static final String TABLE_NAME = "tb_notify_history";
        public static final String USER_ID = "user_id";
        public static final String TARGET_TYPE = "target_type";
        public static final String ID = "id";
        public static final String JSON = "json";
        public static final String UPDATE_TIME = "update_time";
        public static final String USE_TYPE = "use_type";
        public static final String NOTIFY_TYPE = "notify_type";

        /**
         * The order here does not matter to the DAO, which looks up each column by name with
         * getColumnIndex.
         */
        public static final String[] PROJECTION = {_ID, USER_ID, TARGET_TYPE, ID, JSON, UPDATE_TIME, USE_TYPE, NOTIFY_TYPE};
    }
}
