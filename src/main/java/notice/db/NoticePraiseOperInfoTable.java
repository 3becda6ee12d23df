/*
 * Describes the notice_praise_oper_info table for BaseTable. It has six columns, including puid,
 * noticeId and replyId but no id column, paired by position with COLUMN_TYPES. The static arrays
 * are returned as they are, and null for indexes.
 */
package notice.db;

import app.base.db.BaseTable;

public class NoticePraiseOperInfoTable extends BaseTable {
    public static final String TABLE_NAME = "notice_praise_oper_info";

    public static final String PUID = "puid";

    public static final String INSERT_TIME = "insert_time";
    public static final String TYPE = "type";
    public static final String NOTICE_ID = "noticeId";
    public static final String REPLY_ID = "replyId";
    /**
     * isPraise is the only text column here; the other five are integer.
     */
    public static final String IS_PRAISE = "isPraise";

    public static final String[] COLUMN_NAMES = {PUID, INSERT_TIME, TYPE, NOTICE_ID, REPLY_ID, IS_PRAISE};

    public static final String[] COLUMN_TYPES = {" integer", " integer", " integer", " integer", " integer", " text"};

    @Override
    public String[] getIndexes() {
        return null;
    }

    @Override
    public String[] getColumns() {
        return COLUMN_NAMES;
    }

    @Override
    public String[] getColumnTypes() {
        return COLUMN_TYPES;
    }

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

}
