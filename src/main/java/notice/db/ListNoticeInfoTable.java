/*
 * Describes the list_noticeinfo table for BaseTable with 38 columns. Each constant holds a column
 * name, COLUMN_NAMES fixes their order, and COLUMN_TYPES gives the type at each position. The
 * overrides return these static arrays and the table name, and return null for indexes. The table
 * carries every column of NoticeInfoTable plus ten more, such as top, folderId, status, sendTag,
 * topTime and updateTime. Its order differs, though: logo is index 2 here but index 17 in
 * NoticeInfoTable.
 */
package notice.db;

import app.base.db.BaseTable;

public class ListNoticeInfoTable extends BaseTable {
    public static final String TABLE_NAME = "list_noticeinfo";

    public static final String PUID = "puid";
    public static final String ID = "id";
    public static final String LOGO = "logo";
    public static final String TITLE = "title";
    public static final String CONTENT = "content";
    public static final String CREATER_PUID = "createrPuid";
    public static final String INSERT_TIME = "insertTime";
    public static final String CREATER_NAME = "createrName";
    public static final String TO_NAMES = "toNames";
    public static final String IMGS = "imgs";
    public static final String ATTACHMENT = "attachment";
    public static final String SOURCE_TYPE = "sourceType";
    public static final String TAG = "tag";
    public static final String REPLY = "reply";
    public static final String ID_CODE = "idCode";
    public static final String SEND_SIGN = "send_sign";
    public static final String TOP = "top";
    public static final String COUNT_ALL = "count_all";
    public static final String COUNT_READ = "count_read";
    public static final String IS_READ = "isread";

    public static final String READ_STATUS = "readStatus"; // 阅读状态
    public static final String FOLDER_ID = "folderId"; // 文件夹Id

    public static final String LETTER_MODE = "letterMode";
    public static final String ALLOW_COMMENTS = "allowComments";
    public static final String RECEIVER_ARRAY = "receiverArray";
    public static final String TOCC = "tocc";
    public static final String EDITOR_DATA_ID = "editor_data_id";
    public static final String IS_RTF = "is_rtf";
    public static final String RTF_CONTENT = "rtf_content";
    public static final String EXTEND_PARAM = "extend_param";


    public static final String ISSUING_DEPT_ID = "issuing_dept_id";
    public static final String SOURCE_URL = "sourceUrl";
    public static final String IS_PROCESS = "isProcess";
    public static final String STATUS = "status";
    public static final String ISSUING_ARRAY = "issuingArray";
    public static final String SEND_TAG = "sendTag";
    public static final String TOP_TIME = "topTime";
    public static final String UPDATE_TIME = "updateTime";

    /**
     * IMGS, ATTACHMENT and REPLY sit near the end of this array even though their constants are
     * declared earlier, because only this order sets positions. COLUMN_TYPES must follow it entry
     * for entry.
     */
    public static final String[] COLUMN_NAMES = {
            PUID,
            ID,
            LOGO,
            TITLE,
            CONTENT,
            CREATER_PUID,
            INSERT_TIME,
            CREATER_NAME,
            TO_NAMES,
            SOURCE_TYPE,
            TAG,
            ID_CODE,
            SEND_SIGN,
            TOP,
            COUNT_ALL,
            COUNT_READ,
            IS_READ,
            READ_STATUS,
            FOLDER_ID,

            LETTER_MODE,
            ALLOW_COMMENTS,
            RECEIVER_ARRAY,
            TOCC,
            EDITOR_DATA_ID,
            IS_RTF,
            RTF_CONTENT,
            EXTEND_PARAM,
            IMGS,
            ATTACHMENT,
            REPLY,
            ISSUING_DEPT_ID,
            SOURCE_URL,
            IS_PROCESS,
            STATUS,
            ISSUING_ARRAY,
            SEND_TAG,
            TOP_TIME,
            UPDATE_TIME,
    };

    /**
     * Pairing is by position only, not by the blank lines. Here the blank line falls after 20
     * types, but in COLUMN_NAMES it falls after 19 names. So the ' text' just above it belongs to
     * letterMode, the 20th name, and the ' integer' just below it belongs to allowComments. The
     * last three entries, for sendTag, topTime and updateTime, are integers.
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
            " integer",
            " text",
            " text",
            " integer",
            " integer",
            " integer",
            " integer",
            " integer",
            " integer",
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
            " text",
            " text",
            " text",
            " text",
            " integer",
            " integer",
            " text",
            " integer",
            " integer",
            " integer",
    };

    /**
     * No indexes are declared, and null is returned rather than an empty array.
     */
    @Override
    public String[] getIndexes() {
        return null;
    }

    /**
     * The shared static array is returned directly, so callers must not write to it.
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
