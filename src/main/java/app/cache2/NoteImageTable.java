/*
 * Describes the note_imgs table for BaseTable: column names shared with the DAO's queries and
 * mappings, parallel arrays of column names and SQL types, and no indexes.
 */
package app.cache2;

import app.base.db.BaseTable;

public class NoteImageTable extends BaseTable {
    public static final String TABLE_NAME = "note_imgs";

    public static final String ID = "id";
    public static final String IMG_URL = "img_url";
    public static final String LITIMG = "litimg";
    public static final String WIDTH = "width";
    public static final String HEIGHT = "height";
    public static final String LIT_WIDTH = "lit_width";
    public static final String LIT_HEIGHT = "lit_height";
    public static final String LOCAL_PATH = "local_path";
    public static final String IS_UPLOAD_ORIGINAL = "is_uploadoriginal";
    public static final String LOCAL_FILE_TIME = "local_file_time";


    /**
     * Paired with COLUMN_TYPES by position, so adding or reordering a column means editing both
     * arrays together; the lit height comes before the lit width, which lines up because both are
     * integer.
     */
    public static final String[] COLUMNS = {
            ID,
            IMG_URL,
            LITIMG,
            WIDTH,
            HEIGHT,
            LIT_HEIGHT,
            LIT_WIDTH,
            LOCAL_PATH,
            IS_UPLOAD_ORIGINAL,
            LOCAL_FILE_TIME
    };

    public static final String[] COLUMN_TYPES = {
            " text",
            " text",
            " text",
            " integer",
            " integer",
            " integer",
            " integer",
            " text",
            " integer",
            " integer"
    };

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    @Override
    public String[] getColumns() {
        return COLUMNS;
    }

    @Override
    public String[] getColumnTypes() {
        return COLUMN_TYPES;
    }

    /**
     * Returns null, declaring no indexes, so queries on img_url or local_path get none from this
     * class.
     */
    @Override
    public String[] getIndexes() {
        return null;
    }
}
