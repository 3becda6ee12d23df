/*
 * Describes the noticeinfo table for BaseTable with 28 columns. String constants name the columns,
 * COLUMN_NAMES fixes their order, and COLUMN_TYPES gives the type at each matching position. The
 * four overrides return the static arrays and the table name as they are, and return null for
 * indexes. The same column names appear in ListNoticeInfoTable at other positions, so positions
 * must be looked up in this class's own array.
 */
package notice.db;

import app.base.db.BaseTable;

public class NoticeInfoTable extends BaseTable {

    public static final String TABLE_NAME = "noticeinfo";

    public static final String PUID = "puid";
    public static final String ID = "id";
    public static final String TITLE = "title";
    public static final String CONTENT = "content";
    public static final String IMGS = "imgs";
    public static final String CREATER_PUID = "createrPuid";
    public static final String INSERT_TIME = "insertTime";
    public static final String CREATER_NAME = "createrName";
    public static final String TO_NAMES = "toNames";
    public static final String ATTACHMENT = "attachment";
    public static final String SOURCE_TYPE = "sourceType";
    public static final String TAG = "tag";
    public static final String REPLY = "reply";
    public static final String ID_CODE = "idCode";
    public static final String SEND_SIGN = "send_sign";
    public static final String COUNT_ALL = "count_all";
    public static final String COUNT_READ = "count_read";
    public static final String LOGO = "logo";
    public static final String IS_READ = "isread";

    public static final String LETTER_MODE = "letterMode";
    public static final String ALLOW_COMMENTS = "allowComments";
    public static final String RECEIVER_ARRAY = "receiverArray";
    public static final String TOCC = "tocc";
    public static final String EDITOR_DATA_ID = "editor_data_id";
    public static final String IS_RTF = "is_rtf";
    public static final String RTF_CONTENT = "rtf_content";
    public static final String EXTEND_PARAM = "extend_param";
    public static final String ISSUING_DEPT_ID = "issuing_dept_id";

    /**
     * Positions count from this array: puid is 0, logo is 17 and issuing_dept_id is 27. Adding a
     * column here requires a type at the same index in COLUMN_TYPES.
     */
    public static final String[] COLUMN_NAMES = {
            PUID,
            ID,
            TITLE,
            CONTENT,
            IMGS,
            CREATER_PUID,
            INSERT_TIME,
            CREATER_NAME,
            TO_NAMES,
            ATTACHMENT,
            SOURCE_TYPE,
            TAG,
            REPLY,
            ID_CODE,
            SEND_SIGN,
            COUNT_ALL,
            COUNT_READ,
            LOGO,
            IS_READ,

            LETTER_MODE,
            ALLOW_COMMENTS,
            RECEIVER_ARRAY,
            TOCC,
            EDITOR_DATA_ID,
            IS_RTF,
            RTF_CONTENT,
            EXTEND_PARAM,
            ISSUING_DEPT_ID,
    };

    /**
     * Here the blank line falls after 19 entries in both arrays. So the ' text' just below it
     * pairs with letterMode, and the ' integer' after that pairs with allowComments. isread, the
     * 19th entry, is integer.
     */
    public static final String[] COLUMN_TYPES = {
            " integer",
            " integer",
            " text",
            " text",
            " text",
            " integer",
            " integer",
            " text",
            " text",
            " text",
            " integer",
            " text",
            " text",
            " text",
            " integer",
            " integer",
            " integer",
            " text",
            " integer",

            " text",
            " integer",
            " text",
            " text",
            " text",
            " integer",
            " text",
            " text",
            " text",
    };

    /**
     * No indexes are declared, and the result is null rather than an empty array.
     */
    @Override
    public String[] getIndexes() {
        return null;
    }

    /**
     * Returns the shared array itself, which callers must leave unchanged.
     */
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
