/*
 * Defines note_book2, the 23-column notebook table that NoteBookTable's upgrade fills from the old
 * note_book rows. BaseTable receives the column names and types as parallel arrays. For databases
 * older than version 151, onUpgrade adds the columns this list names and sets the operable and
 * displayable flags to 1 on every row already stored.
 */
package app.note.store;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import app.base.db.BaseTable;
import app.base.db.DbUtils;

public class NoteBook2Table extends BaseTable {
    public static final String TABLE_NAME = "note_book2";

    public static final String COLUMN_ID = "id";

    public static final String COLUMN_LOCAL_ID = "local_id";

    public static final String COLUMN_P_CID = "p_cid";

    public static final String COLUMN_USER_ID = "user_id";

    public static final String COLUMN_NAME = "name";

    public static final String COLUMN_INTRODUCE = "introduce";

    public static final String COLUMN_VERSION_CODE = "version_code";

    public static final String COLUMN_EDIT_STATUS = "edit_status";

    public static final String COLUMN_OPEN = "open";

    public static final String COLUMN_FRIENDS_GROUP_ID = "friends_groupid";

    public static final String COLUMN_STICK = "stick";

    public static final String COLUMN_SORT = "sort";

    public static final String COLUMN_CIRCLE_GROUP_IDS = "circle_groupids";

    public static final String COLUMN_GROUP_INFOS = "group_infos";

    public static final String COLUMN_LEVEL = "level";

    public static final String COLUMN_CREATE_TIME = "create_time";

    public static final String COLUMN_UPDATE_TIME = "update_time";

    public static final String COLUMN_USERS_GROUP_ID = "usersGroupId";

    public static final String COLUMN_DEPT_IDS = "deptIds";

    public static final String COLUMN_TAG = "tag";

    /**
     * 是否能同步
     */
    public static final String COLUMN_CAN_SYNC = "canSync";

    public static final String COLUMN_OPERABLE = "operable";

    public static final String COLUMN_DISPLAYABLE = "displayable";

    /**
     * The first 17 entries repeat NoteBookTable.NAMES in the same order. usersGroupId, deptIds,
     * tag, canSync, operable and displayable follow them.
     */
    public final static String[] COLUMN_NAMES = {
            COLUMN_ID,
            COLUMN_LOCAL_ID,
            COLUMN_P_CID,
            COLUMN_NAME,
            COLUMN_INTRODUCE,
            COLUMN_FRIENDS_GROUP_ID,
            COLUMN_CIRCLE_GROUP_IDS,
            COLUMN_GROUP_INFOS,
            COLUMN_VERSION_CODE,
            COLUMN_EDIT_STATUS,
            COLUMN_OPEN,
            COLUMN_STICK,
            COLUMN_USER_ID,
            COLUMN_SORT,
            COLUMN_LEVEL,
            COLUMN_CREATE_TIME,
            COLUMN_UPDATE_TIME,
            COLUMN_USERS_GROUP_ID,
            COLUMN_DEPT_IDS,
            COLUMN_TAG,
            COLUMN_CAN_SYNC,
            COLUMN_OPERABLE,
            COLUMN_DISPLAYABLE};

    /**
     * Matched to COLUMN_NAMES by index, 23 entries in all. The trailing canSync, operable and
     * displayable are integers, while p_cid, user_id and sort are text.
     */
    public final static String[] COLUMN_TYPES = {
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
            " integer",
            " integer",
            " integer",
            " text",
            " text",
            " text",
            " integer",
            " integer",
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
    public String getTableName() {
        return TABLE_NAME;
    }

    @Override

    public boolean onUpgrade(SQLiteDatabase db, int oldVersion,int version) {
        boolean doNextUpgrade = false;
        // Only databases last opened below version 151 are touched. For example, oldVersion 150
        // adds the columns, sets the flags and returns true, while 151 or higher returns false
        // with no change.
        if(oldVersion < 151) {
            // Runs before the update because the update writes to operable and displayable, which
            // a table from an older version may not have yet.
            DbUtils.addMissingColumns(db, this, getTableName());
            ContentValues contentValues = new ContentValues();
            contentValues.put(COLUMN_OPERABLE,1);
            contentValues.put(COLUMN_DISPLAYABLE,1);
            // A null where clause updates every row, so all notebooks already stored become
            // operable and displayable.
            db.update(getTableName(),contentValues,null,null);
            doNextUpgrade = true;
        }
        return doNextUpgrade;
    }

    @Override
    public String[] getIndexes() {
        return null;
    }
}
