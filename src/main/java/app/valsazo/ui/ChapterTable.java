/*
 * Describes a chapter table for the BaseTable machinery: the table name, 22 column names with a
 * parallel array of SQL types, and an upgrade rule. That rule rebuilds the table from scratch for
 * databases older than version 51. The two arrays are paired by position, so a new column must be
 * added at the same index in both.
 */
package app.valsazo.ui;

import android.database.sqlite.SQLiteDatabase;

import app.base.db.DbUtils;
import app.base.db.BaseTable;

public class ChapterTable extends BaseTable {

    /**
     * Used for both the drop and the re-create during an upgrade, and returned by getTableName.
     */
    public static final String TABLE_NAME = "tb_cc_chapter";


    public static final String COLUMN_ID = "id";
    public static final String COLUMN_COURSE_ID = "course_id";
    public static final String COLUMN_LIVE_ID = "live_id";
    public static final String COLUMN_RECORD_ID = "record_id";
    public static final String COLUMN_ROOM_ID = "room_id";
    public static final String COLUMN_CHAPTER_NAME = "chapter_name";
    public static final String COLUMN_TEACHER = "teacher";
    public static final String COLUMN_CLASSIFY = "classify";
    public static final String COLUMN_TIME_STAMP = "time_stamp";
    public static final String COLUMN_DOWNLOAD_STATUS = "download_status";
    public static final String COLUMN_CHAPTER_INDEX = "chapter_index";
    public static final String COLUMN_CURRENT_SIZE = "current_size";
    public static final String COLUMN_TOTAL_SIZE = "total_size";
    public static final String COLUMN_FILE_PATH = "file_path";
    public static final String COLUMN_COURSE_NAME = "course_name";
    public static final String COLUMN_SHARE = "share";
    public static final String COLUMN_EXPIRY_TIME = "expiry_time";
    public static final String COLUMN_IS_START_DOWNLOAD = "is_start_download";
    public static final String COLUMN_DOWNLOAD_URL = "download_url";
    public static final String COLUMN_PUID = "puid";
    public static final String COLUMN_SUB_ROOM_ID = "sub_room_id";
    public static final String COLUMN_UNZIP_STATUS = "unzip_status";

    /**
     * Holds 22 names; entry i pairs with COLUMN_TYPES[i]. For example, index 9, download_status,
     * is integer, and index 13, file_path, is text.
     */
    public static String[] COLUMN_NAMES = {
            COLUMN_ID,
            COLUMN_COURSE_ID,
            COLUMN_LIVE_ID,
            COLUMN_RECORD_ID,
            COLUMN_ROOM_ID,
            COLUMN_CHAPTER_NAME,
            COLUMN_TEACHER,
            COLUMN_CLASSIFY,
            COLUMN_TIME_STAMP,
            COLUMN_DOWNLOAD_STATUS,
            COLUMN_CHAPTER_INDEX,
            COLUMN_CURRENT_SIZE,
            COLUMN_TOTAL_SIZE,
            COLUMN_FILE_PATH,
            COLUMN_COURSE_NAME,
            COLUMN_SHARE,
            COLUMN_EXPIRY_TIME,
            COLUMN_IS_START_DOWNLOAD,
            COLUMN_DOWNLOAD_URL,
            COLUMN_PUID,
            COLUMN_SUB_ROOM_ID,
            COLUMN_UNZIP_STATUS
    };


    /**
     * Each type string carries a leading space and is kept exactly as written. Time stamps and
     * expiry times are stored as text, while sizes, index and statuses are stored as integers.
     */
    public static final String[] COLUMN_TYPES = {
            " integer",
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
            " integer"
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
        // Any database below version 51 loses all chapter rows: the table is dropped, re-created
        // with the current columns, and true is returned. From 51 upward nothing is touched and
        // false is returned. For example, upgrading from 50 rebuilds the table, while upgrading
        // from 51 to 52 does not.
        if (oldVersion < 51) {
            DbUtils.dropTable(db, TABLE_NAME);
            DbUtils.createTable(db, this, TABLE_NAME);
            return true;
        }
        return false;
    }

    @Override
    public String[] getPrimaryKeys() {
        // Returns null rather than an empty array; no key columns are named here.
        return null;
    }

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }
}
