/*
 * Describes a course table for BaseTable: nine columns whose types are paired by index. It uses
 * the same rule as the chapter table, dropping and re-creating the table when upgrading from a
 * version below 51.
 */
package app.valsazo.ui;

import android.database.sqlite.SQLiteDatabase;

import app.base.db.DbUtils;
import app.base.db.BaseTable;

public class CourseTable extends BaseTable {

    public static final String TABLE_NAME = "tb_cc_course";

    public static final String COLUMN_ID = "id";
    public static final String COLUMN_CLASSIFY = "classify";
    public static final String COLUMN_COURSE_NAME = "course_name";
    public static final String COLUMN_COVER_IMG = "cover_img";
    public static final String COLUMN_EXPIRY_TIME = "expiry_time";
    public static final String COLUMN_CHAPTER_COUNT = "chapter_count";
    public static final String COLUMN_TIME_STAMP = "time_stamp";
    public static final String COLUMN_SHARE = "share";
    public static final String COLUMN_PUID = "puid";

    /**
     * Nine names that match the nine COLUMN_TYPES entries by position; chapter_count (index 5) is
     * the only integer column besides id.
     */
    public static String[] COLUMN_NAMES = {
            COLUMN_ID,
            COLUMN_CLASSIFY,
            COLUMN_COURSE_NAME,
            COLUMN_COVER_IMG,
            COLUMN_EXPIRY_TIME,
            COLUMN_CHAPTER_COUNT,
            COLUMN_TIME_STAMP,
            COLUMN_SHARE,
            COLUMN_PUID,
    };

    public static final String[] COLUMN_TYPES = {
            " integer",
            " text",
            " text",
            " text",
            " text",
            " integer",
            " text",
            " text",
            " text"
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
    public boolean onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Below version 51 every stored course row is discarded together with the table; later
        // versions keep the table as it is and return false.
        if (oldVersion < 51) {
            DbUtils.dropTable(db, TABLE_NAME);
            DbUtils.createTable(db, this, TABLE_NAME);
            return true;
        }
        return false;
    }

    @Override
    public String[] getPrimaryKeys() {
        return null;
    }

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

}
