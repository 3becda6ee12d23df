/*
 * Declares the schema of the draft_noticeinfo table for BaseTable. Each string constant holds a
 * column name, COLUMN_NAMES fixes the order of the columns, and COLUMN_TYPES gives the type for
 * the column at the same position. The four overrides return these static arrays and the table
 * name, and return null for indexes. The class holds no instance state, so every instance
 * describes the same table.
 */
package notice.db;

import app.base.db.BaseTable;

public class DraftNoticeInfoTable extends BaseTable {
    public static final String TABLE_NAME = "draft_noticeinfo";

    public static final String UU_ID = "uu_id";
    public static final String ID = "id";
    public static final String LOGO = "logo";
    public static final String TITLE = "title";
    public static final String CONTENT = "content";
    public static final String IMGS = "imgs";
    public static final String CREATER_PUID = "createrPuid";
    public static final String INSERT_TIME = "insertTime";
    public static final String CREATER_NAME = "createrName";
    public static final String TO_NAMES = "toNames";
    public static final String TO_CLAZZS = "toclazzs";
    public static final String ATTACHMENT = "attachment";
    public static final String SOURCE_TYPE = "sourceType";
    public static final String TAG = "tag";
    public static final String SHARE_URL = "shareUrl";
    public static final String REPLY = "reply";
    public static final String RECEIVER_ARRAY = "receiverArray";
    public static final String TOCC = "tocc";
    public static final String SOURCE_URL = "sourceUrl";
    public static final String ID_CODE = "idCode";
    public static final String SEND_SIGN = "send_sign";
    public static final String SEL_PERSON_INFO = "selPersonInfo";
    public static final String SEL_PERSON_INFO_CS = "selPersonInfoCs";
    public static final String TYPE_NOTICE = "type_notice";
    public static final String LETTER_MODE = "letterMode";
    public static final String ALLOW_COMMENTS = "allowComments";
    public static final String DRAFT_TYPE = "draft_type";
    public static final String IS_NORMAL_SAVE = "is_normal_save";
    public static final String EDITOR_DATA_ID = "editor_data_id";
    public static final String IS_RTF = "is_rtf";
    public static final String RTF_CONTENT = "rtf_content";
    public static final String ISSUING_ID = "issuingId";
    public static final String IS_SYNC = "is_sync";
    public static final String IS_DELETE = "is_delete";
    public static final String REMIND_INFO = "remindInfo";
    public static final String COURSE_NAME = "course_name";

    /**
     * The order in this array sets each column's position, not the order in which the constants
     * are declared. The entry at index i pairs with COLUMN_TYPES[i], so adding, removing or moving
     * a column means making the same change in COLUMN_TYPES. Both arrays hold 36 entries.
     */
    public static final String[] COLUMN_NAMES = {
            UU_ID,
            ID,
            LOGO,
            TITLE,
            CONTENT,
            IMGS,
            CREATER_PUID,
            INSERT_TIME,
            CREATER_NAME,
            TO_NAMES,
            TO_CLAZZS,
            ATTACHMENT,
            SOURCE_TYPE,
            TAG,
            SHARE_URL,
            REPLY,
            RECEIVER_ARRAY,
            TOCC,
            SOURCE_URL,
            ID_CODE,
            SEND_SIGN,
            SEL_PERSON_INFO,
            SEL_PERSON_INFO_CS,
            TYPE_NOTICE,
            LETTER_MODE,
            ALLOW_COMMENTS,
            DRAFT_TYPE,
            IS_NORMAL_SAVE,
            EDITOR_DATA_ID,
            IS_RTF,
            RTF_CONTENT,
            ISSUING_ID,
            IS_SYNC,
            IS_DELETE,
            REMIND_INFO,
            COURSE_NAME,
    };

    /**
     * Each type begins with a space, so appending it right after its column name gives text such
     * as uu_id text. Entries pair by position: index 0 is uu_id as text, index 1 is id as integer,
     * and index 35 is course_name as text. A difference in length or order would give a column the
     * wrong type.
     */
    public static final String[] COLUMN_TYPES = {
            " text",
            " integer",
            " text",
            " text",
            " text",
            " text",
            " integer",
            " integer",
            " text",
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
            " text",
            " text",
            " text",
            " text",
            " integer",
            " integer",
            " integer",
            " text",
            " integer",
            " text",
            " text",
            " integer",
            " integer",
            " text",
            " text",
    };

    /**
     * No index definitions are declared, and the result is null rather than an empty array.
     */
    @Override
    public String[] getIndexes() {
        return null;
    }

    /**
     * Returns the shared static array itself, not a copy, so callers must treat it as read-only. A
     * write into it would change the schema seen by every user of this class.
     */
    @Override
    public String[] getColumns() {
        return COLUMN_NAMES;
    }

    /**
     * Also returns the shared array. Its length must equal that of getColumns for the pairing by
     * position to hold.
     */
    @Override
    public String[] getColumnTypes() {
        return COLUMN_TYPES;
    }

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

}
