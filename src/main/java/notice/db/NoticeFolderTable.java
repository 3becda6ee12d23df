/*
 * Describes the list_noticefolder table for the BaseTable machinery: its name, its eleven columns
 * with their SQL types, and no extra constraints.
 */
package notice.db;

import app.base.db.BaseTable;

public class NoticeFolderTable extends BaseTable{
    public static final String TABLE_NAME = "list_noticefolder";
	public static final String COLUMN_PUID = "puid";
	public static final String COLUMN_FOLDER_ID = "folderId";
	public static final String COLUMN_CREATER_PUID = "createrPuid";
	public static final String COLUMN_FOLDER_TOP = "folderTop";
	public static final String COLUMN_FOLDER_NAME = "folderName";
	public static final String COLUMN_NOTICE_COUNT = "noticeCount";
	public static final String COLUMN_FOLDER_ORDER = "folderOrder";
	public static final String COLUMN_FOLDER_UUID = "folderUuid";
	public static final String COLUMN_UNREAD_COUNT = "unreadCount";
	public static final String COLUMN_FOLDER_PID = "folderPid";
	public static final String COLUMN_SEND_FOLDER = "sendFolder";
	/**
	 * COLUMNS and COLUMN_TYPES are parallel arrays, so the type at index i belongs to the column
	 * at index i. folderName at index 4 and folderUuid at index 7 are text, and all the others are
	 * integer. A new column must be added at the same position in both arrays.
	 */
	public static final String[] COLUMNS = new String[]{COLUMN_PUID,COLUMN_FOLDER_ID,COLUMN_CREATER_PUID,COLUMN_FOLDER_TOP,COLUMN_FOLDER_NAME,
        COLUMN_NOTICE_COUNT,COLUMN_FOLDER_ORDER,COLUMN_FOLDER_UUID,COLUMN_UNREAD_COUNT,COLUMN_FOLDER_PID,COLUMN_SEND_FOLDER};
	public static final String[] COLUMN_TYPES = new String[] { " integer", " integer"," integer"," integer"," text"," integer"," integer"," text"," integer"," integer"," integer"};

	public NoticeFolderTable() {

	}
	
	@Override
	public String[] getColumns() {
        return COLUMNS;
	}

	@Override
	public String[] getColumnTypes() {
		return COLUMN_TYPES;
	}

	@Override
	public String getTableName() {
		return TABLE_NAME;
	}

    @Override
    public String[] getExtraConstraints() {
        // No constraint strings are supplied for this table.
        return null;
    }
}
