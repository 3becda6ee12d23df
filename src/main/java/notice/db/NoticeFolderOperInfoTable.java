/*
 * Describes the notice_folder_oper_info table for BaseTable. Its eight columns are all integer
 * except folderName, paired by position between COLUMN_NAMES and COLUMN_TYPES, with null for
 * indexes and the static arrays returned as they are.
 */
package notice.db;

import app.base.db.BaseTable;

public class NoticeFolderOperInfoTable extends BaseTable {
    public static final String TABLE_NAME = "notice_folder_oper_info";

    public static final String PUID = "puid";
    public static final String ID = "id";
    public static final String STATUS = "status";
    /**
     * Spelled insert_time here, unlike the insertTime column of the notice tables, so code must
     * use the constant from the matching table class.
     */
    public static final String INSERT_TIME = "insert_time";
    public static final String PID = "pid";
    public static final String FOLDER_NAME = "folderName";
    public static final String TOP = "top";
    public static final String FOLDER_ORDER = "folderOrder"; // 文件夹的排列顺序


    public static final String[] COLUMN_NAMES = {PUID, ID, STATUS, INSERT_TIME, PID, FOLDER_NAME, TOP,FOLDER_ORDER};

    public static final String[] COLUMN_TYPES = {" integer", " integer", " integer", " integer", " integer", " text", " integer",  " integer"};

    @Override
    public String[] getIndexes() {
        return null;
    }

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
