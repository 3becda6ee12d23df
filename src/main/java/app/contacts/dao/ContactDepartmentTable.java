/*
 * Describes the SQLite layout of a department table: a fixed table name, fifteen column names and
 * fifteen column types matched by index. The getters hand these arrays out, and onUpgrade rebuilds
 * the table from them when an old enough database is opened.
 */
package app.contacts.dao;

import android.database.sqlite.SQLiteDatabase;

import app.base.db.BaseTable;
import app.base.db.DbUtils;

public class ContactDepartmentTable extends BaseTable {
    public static final String TABLE_NAME = "contact_department";

    public String getTableName() {
        return TABLE_NAME;
    }

    public static final String ID = "id";

    public static final String NAME = "name";
    public static final String LEVEL = "level";
    public static final String PID = "pid";
    public static final String TYPE = "type";
    public static final String CUSTOM = "custom";
    public static final String CREATOR_ID = "creatorid";
    public static final String USER_COUNT = "usercount";
    public static final String CONFIG = "config";
    public static final String FID = "fid";
    public static final String OPEN = "open";
    public static final String UNIT = "unit";
    public static final String FULL_PINYIN = "fullpinyin";
    public static final String SIMPLE_PINYIN = "simplepinyin";
    public static final String PPATH = "ppath";

    /**
     * Entry i here pairs with entry i of COLUMN_TYPES, so adding, removing or moving a column
     * means editing both arrays at the same position.
     */
    public static final String[] COLUMNS = new String[]{ID
            , NAME
            , LEVEL
            , PID
            , TYPE
            , CUSTOM
            , CREATOR_ID
            , USER_COUNT
            , CONFIG
            , FID
            , OPEN
            , UNIT
            , FULL_PINYIN
            , SIMPLE_PINYIN
            , PPATH};

    /**
     * For example, index 0 pairs ID with integer and index 10 pairs OPEN with text; FID and OPEN
     * are both stored as text in this table.
     */
    public static final String[] COLUMN_TYPES = new String[]{" integer"
            , " text"
            , " integer"
            , " integer"
            , " integer"
            , " integer"
            , " integer"
            , " integer"
            , " text"
            , " text"
            , " text"
            , " text"
            , " text"
            , " text"
            , " text"};

    @Override
    public String[] getColumns() {
        return COLUMNS;
    }

    @Override
    public String[] getPrimaryKeys() {
        return null;
    }

    @Override
    public String[] getColumnTypes() {
        return COLUMN_TYPES;
    }

    @Override
    public boolean onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Databases older than version 14 have the table dropped and recreated from the current
        // columns instead of migrated, so stored rows are discarded: oldVersion 13 rebuilds and
        // returns true, while 14 or later leaves the table as it is and returns false.
        if (oldVersion < 14) {
            DbUtils.dropTable(db, getTableName());
            DbUtils.createTable(db, this, getTableName());
            return true;
        }
        return false;
    }
}
