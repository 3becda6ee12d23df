/*
 * Describes the notice_oper_info table for BaseTable with nine columns paired by position between
 * COLUMN_NAMES and COLUMN_TYPES. It returns the static arrays directly and null for indexes.
 */
package notice.db;

import app.base.db.BaseTable;

public class NoticeOperInfoTable extends BaseTable {
    public static final String TABLE_NAME = "notice_oper_info";

    public static final String PUID = "puid";
    public static final String ID = "id";
    public static final String STATUS = "status";
    public static final String INSERT_TIME = "insert_time";
    /**
     * Unlike the id columns, sid is stored as text, as the fifth entry of COLUMN_TYPES shows.
     */
    public static final String SID = "sid";
    public static final String TOP = "top";//置顶


    public static final String IS_READ = "isread";
    public static final String FOLDER_ID = "folderId";
    public static final String SEND_TAG = "sendTag";

    /**
     * Nine names match nine types, and sendTag, the last, is integer.
     */
    public static final String[] COLUMN_NAMES = {PUID, ID, STATUS, INSERT_TIME, SID, TOP, IS_READ, FOLDER_ID, SEND_TAG};

    public static final String[] COLUMN_TYPES = {" integer", " integer", " integer", " integer", " text", " integer", " integer", " integer", " integer"};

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
