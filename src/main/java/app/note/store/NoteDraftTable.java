/*
 * Describes the note_draft table by reusing Note2Table's column constants and adding note_uuid,
 * note_delete and is_sync. It overrides the columns, types and table name so BaseTable sees 30
 * columns. It returns false on upgrade without doing any work, and inherits Note2Table's null
 * index list.
 */
package app.note.store;

import android.database.sqlite.SQLiteDatabase;

public class NoteDraftTable extends Note2Table {

    /**
     * Static fields are hidden, not overridden, so NoteDraftTable.TABLE_NAME still reads note2
     * from the parent. This table's name is only reachable as TABLE_NAME2, and its columns only as
     * COLUMN_NAMES2.
     */
    public static final String TABLE_NAME2 = "note_draft";

    public static final String COLUMN_NOTE_UUID = "note_uuid";

    public static final String COLUMN_NOTE_DELETE = "note_delete";

    public static final String COLUMN_IS_SYNC = "is_sync";

    /**
     * Unlike Note2Table, this list leaves out category and puts note_uuid second, so column
     * positions differ from note2 after the first one.
     */
    public final static String[] COLUMN_NAMES2 = {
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
            Note2Table.COLUMN_TAG,
            Note2Table.COLUMN_EDITOR_DATA_ID,
            Note2Table.COLUMN_IS_RTF,
            Note2Table.COLUMN_ACTION,
            Note2Table.COLUMN_IS_NORMAL_SAVE,
            Note2Table.COLUMN_RESOURCES_TYPE,
            Note2Table.COLUMN_RESOURCES_ID,
            Note2Table.COLUMN_EXTENSION,
            COLUMN_NOTE_DELETE,
            COLUMN_IS_SYNC
    };

    /**
     * Paired by index with COLUMN_NAMES2, 30 entries. note_uuid is text, and the closing
     * note_delete and is_sync are integers.
     */
    public final static String[] COLUMN_TYPES2 = {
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
            " integer",
            " integer",
            " integer",
            " integer",
            " text",
            " text",
            " integer",
            " integer",
    };

    @Override
    public String[] getColumns() {
        return COLUMN_NAMES2;
    }

    @Override
    public String[] getColumnTypes() {
        return COLUMN_TYPES2;
    }

    @Override
    public String getTableName() {
        return TABLE_NAME2;
    }

    @Override
    public boolean onUpgrade(SQLiteDatabase db, int oldVersion, int version) {
        return false;
    }

}
