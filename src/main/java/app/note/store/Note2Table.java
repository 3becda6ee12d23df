/*
 * Defines the 28-column note2 table. NoteTable's upgrade copies its old rows into this table, and
 * NoteDraftTable and NoteHistoryTable inherit this class and build on its column constants. The
 * name and type arrays go to BaseTable as parallel lists. onUpgrade does nothing and returns
 * false, and no indexes are declared.
 */
package app.note.store;

import android.database.sqlite.SQLiteDatabase;

import app.base.db.BaseTable;

public class Note2Table extends BaseTable {

    public static final String TABLE_NAME = "note2";

    public static final String COLUMN_ID = "id";

    public static final String COLUMN_LOCAL_ID = "local_id";

    public static final String COLUMN_USER_ID = "user_id";

    public static final String COLUMN_NOTEBOOK_LOCAL_ID = "notebook_local_id";

    public static final String COLUMN_CONTENT = "content";

    public static final String COLUMN_CREATE_TIME = "create_time";

    public static final String COLUMN_TITLE = "title";

    public static final String COLUMN_VERSION_CODE = "version_code";

    public static final String COLUMN_STICK = "stick";

    public static final String COLUMN_TYPE = "type";

    public static final String COLUMN_EDIT_STATUS = "edit_status";

    public static final String COLUMN_UPDATE_TIME = "update_time";

    /**
     * Column spellings are mixed: quoteInfo and transInfo, like resourcesType and resourcesId, are
     * camel case while the rest use underscores. Raw SQL has to use exactly these string values.
     */
    public static final String COLUMN_QUOTE_INFO = "quoteInfo";

    public static final String COLUMN_TRANS_INFO = "transInfo";

    public static final String COLUMN_ATTACHMENT = "attachment";

    public static final String COLUMN_PICTURE_UPLOADED = "picture_uploaded";

    public static final String COLUMN_SORT = "sort";

    public static final String COLUMN_TEMP_ATTACHMENT = "temp_attachment";

    public static final String COLUMN_RELATION_ID = "relation_id";

    public static final String COLUMN_TAG = "tag";

    public static final String COLUMN_EDITOR_DATA_ID = "editor_data_id";

    public static final String COLUMN_IS_RTF = "is_rtf";

    public static final String COLUMN_ACTION = "action";

    public static final String COLUMN_IS_NORMAL_SAVE = "is_normal_save";

    public static final String COLUMN_RESOURCES_TYPE = "resourcesType";

    public static final String COLUMN_RESOURCES_ID = "resourcesId";

    public static final String COLUMN_EXTENSION = "extension";

    public static final String COLUMN_CATEGORY = "category";

    /**
     * The first 16 entries repeat NoteTable.COLUMN_NAMES in the same order. NoteTable's upgrade
     * passes this list to DbUtils.copyTableData when it moves old note rows here. The last 12
     * columns exist only in this table and its subclasses.
     */
    public final static String[] COLUMN_NAMES = {
            COLUMN_ID,
            COLUMN_TITLE,
            COLUMN_LOCAL_ID,
            COLUMN_NOTEBOOK_LOCAL_ID,
            COLUMN_CONTENT,
            COLUMN_VERSION_CODE,
            COLUMN_EDIT_STATUS,
            COLUMN_STICK,
            COLUMN_TYPE,
            COLUMN_USER_ID,
            COLUMN_CREATE_TIME,
            COLUMN_UPDATE_TIME,
            COLUMN_QUOTE_INFO,
            COLUMN_TRANS_INFO,
            COLUMN_ATTACHMENT,
            COLUMN_SORT,
            COLUMN_PICTURE_UPLOADED,
            COLUMN_TEMP_ATTACHMENT,
            COLUMN_RELATION_ID,
            COLUMN_TAG,
            COLUMN_EDITOR_DATA_ID,
            COLUMN_IS_RTF,
            COLUMN_ACTION,
            COLUMN_IS_NORMAL_SAVE,
            COLUMN_RESOURCES_TYPE,
            COLUMN_RESOURCES_ID,
            COLUMN_EXTENSION,
            COLUMN_CATEGORY
    };

    /**
     * Paired with COLUMN_NAMES by index, so both arrays must keep 28 entries. For example, index
     * 15 (sort) is text, while index 16 (picture_uploaded) and the final category are integers.
     */
    public final static String[] COLUMN_TYPES = {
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
    };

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

    /**
     * Does no work for any old version and returns false. NoteHistoryTable inherits this method
     * unchanged, and NoteDraftTable overrides it with its own method that also returns false.
     */
    @Override
    public boolean onUpgrade(SQLiteDatabase db, int oldVersion, int version) {
        return false;
    }

    @Override
    public String[] getIndexes() {
        return null;
    }
}
