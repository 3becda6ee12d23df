/*
 * Names the forward-history SQLite database, its schema version and two tables, and the column
 * names both tables share. HistoryColumns repeats the table names, adds BaseColumns' _ID, and
 * lists every column in schema order in ALL_COLUMNS, which queries use as their projection.
 */
package e.g.u.v0.groupdb;

import android.provider.BaseColumns;

public class ForwardHistoryContract {

    public static final String DB_NAME = "db_forward_history";
    /**
     * ForwardHistoryDbHelper passes this version to SQLiteOpenHelper, so raising it makes
     * onUpgrade run on existing databases.
     */
    public static final int DB_VERSION = 3;
    public static final String TABLE_FORWARD = "tb_forward_history";
    public static final String TABLE_NOTE_TOPIC = "tb_note_topic_history";

    public static final class HistoryColumns implements BaseColumns {
        public static final String TABLE_FORWARD = "tb_forward_history";
        public static final String TABLE_NOTE_TOPIC = "tb_note_topic_history";
        public static final String USER_ID = "user_id";
        public static final String TARGET_TYPE = "target_type";
        public static final String ID = "id";
        public static final String JSON = "json";
        public static final String UPDATE_TIME = "update_time";
        public static final String TOP_SIGN = "top_sign";
        public static final String ORDER_NUMBER = "order_number";

        public static final String[] ALL_COLUMNS = new String[]{
                _ID, USER_ID, TARGET_TYPE, ID, JSON, UPDATE_TIME, TOP_SIGN, ORDER_NUMBER
        };
    }

}
