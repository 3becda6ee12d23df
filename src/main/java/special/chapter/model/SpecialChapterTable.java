/*
 * Describes the tb_special_for_chapter table to BaseTable through three parallel arrays of names,
 * SQL types and default clauses. SpecialChapterDao registers it and refers to its column
 * constants.
 */
package special.chapter.model;

import app.base.db.BaseTable;

public class SpecialChapterTable extends BaseTable {

    public static final String TABLE_NAME = "tb_special_for_chapter";

    public static final String COLUMN_USER_ID = "user_id";

    public static final String COLUMN_SPECIAL_ID = "specialId";

    public static final String COLUMN_DOWNLOAD_URL = "downloadUrl";

    public static final String COLUMN_CHAPTER_COUNT = "chapter_count";

    public static final String COLUMN_STATUS = "status";
    /**
     * COLUMN_NAMES, COLUMN_TYPES and COLUMN_DEFAULTS are matched by position, so index 3 pairs
     * chapter_count with integer and DEFAULT 0. A new column must go into the same slot of all
     * three arrays.
     */
    public static final String[] COLUMN_NAMES = new String[]{COLUMN_USER_ID,
            COLUMN_SPECIAL_ID, COLUMN_DOWNLOAD_URL,
            COLUMN_CHAPTER_COUNT,
            COLUMN_STATUS};

    public static final String[] COLUMN_TYPES = new String[]{
            " text",
            " text", " text", " integer",
            " integer"
    };
    public static final String[] COLUMN_DEFAULTS = new String[]{
            " ",
            " ", " ", " DEFAULT 0",
            " DEFAULT 0"
    };

    @Override
    public String[] getColumns() {
        return COLUMN_NAMES;
    }

    @Override
    public String[] getColumnDefaults() {
        return COLUMN_DEFAULTS;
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
