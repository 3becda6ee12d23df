/*
 * Describes the note_his history table as a Note2Table subclass with its own 32-column list: every
 * Note2Table column plus note_uuid, thread_info, note_delete and is_sync. Only the columns, types
 * and table name are overridden. onUpgrade (no work, returns false) and the null index list come
 * from Note2Table.
 */
package app.note.store;

/**
 * 历史表
 */
public class NoteHistoryTable extends Note2Table {

    /**
     * Static fields are hidden, not overridden, so NoteHistoryTable.TABLE_NAME still gives note2.
     * This table's name is only available as TABLE_NAME3.
     */
    public static final String TABLE_NAME3 = "note_his";

    public static final String COLUMN_THREAD_INFO = "thread_info";

    public static final String COLUMN_NOTE_UUID = "note_uuid";

    public static final String COLUMN_NOTE_DELETE = "note_delete";

    public static final String COLUMN_IS_SYNC = "is_sync";

    /**
     * thread_info sits between relation_id and tag. category, which the draft table omits, is kept
     * here.
     */
    public final static String[] COLUMN_NAMES3 = {
            Note2Table.COLUMN_ID,
            COLUMN_NOTE_UUID,
            Note2Table.COLUMN_TITLE,
            Note2Table.COLUMN_LOCAL_ID,
            Note2Table.COLUMN_NOTEBOOK_LOCAL_ID,
            Note2Table.COLUMN_CONTENT,
            Note2Table.COLUMN_VERSION_CODE,
            Note2Table.COLUMN_EDIT_STATUS,
            Note2Table.COLUMN_STICK,
            Note2Table.COLUMN_TYPE,
            Note2Table.COLUMN_USER_ID,
            Note2Table.COLUMN_CREATE_TIME,
            Note2Table.COLUMN_UPDATE_TIME,
            Note2Table.COLUMN_QUOTE_INFO,
            Note2Table.COLUMN_TRANS_INFO,
            Note2Table.COLUMN_ATTACHMENT,
            Note2Table.COLUMN_SORT,
            Note2Table.COLUMN_PICTURE_UPLOADED,
            Note2Table.COLUMN_TEMP_ATTACHMENT,
            Note2Table.COLUMN_RELATION_ID,
            COLUMN_THREAD_INFO,
            Note2Table.COLUMN_TAG,
            Note2Table.COLUMN_EDITOR_DATA_ID,
            Note2Table.COLUMN_IS_RTF,
            Note2Table.COLUMN_ACTION,
            Note2Table.COLUMN_IS_NORMAL_SAVE,
            Note2Table.COLUMN_RESOURCES_TYPE,
            Note2Table.COLUMN_RESOURCES_ID,
            Note2Table.COLUMN_EXTENSION,
            Note2Table.COLUMN_CATEGORY,
            COLUMN_NOTE_DELETE,
            COLUMN_IS_SYNC
    };

    /**
     * The blank lines only group entries; the array still holds 32 types matched by index. So
     * thread_info at index 20 is text, and category at index 29 is an integer.
     */
    public final static String[] COLUMN_TYPES3 = {
            " integer",
            " text",
            " text",
            " text",
            " text",
            " text",
            " integer",
            " integer",
            " integer",
            " integer",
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
            " integer",
            " integer",

            " integer",
            " integer",

            " text",
            " text",

            " integer",
            " integer",
            " integer"
    };

    @Override
    public String[] getColumns() {
        return COLUMN_NAMES3;
    }

    @Override
    public String[] getColumnTypes() {
        return COLUMN_TYPES3;
    }

    @Override
    public String getTableName() {
        return TABLE_NAME3;
    }
}
