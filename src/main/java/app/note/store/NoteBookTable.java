/*
 * Defines the SQLite table note_book for the BaseTable framework: its name, 17 column names with
 * types matched by position, no indexes, and its upgrade steps. onUpgrade picks steps by the old
 * schema version. Below 25 it drops and recreates the table and stops there. From 39 to 41 it
 * resets open and friends_groupid. Below 65 it moves the rows into note_book2 and empties this
 * table.
 */
package app.note.store;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import app.base.db.BaseTable;
import app.base.db.DbUtils;

public class NoteBookTable extends BaseTable {
    public static final String TABLE_NAME = "note_book";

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

    /**
     * The order here differs from the constant declarations above, and TYPES follows this order,
     * not theirs.
     */
    public final static String[] NAMES = {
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
            COLUMN_UPDATE_TIME
    };

    /**
     * Matched to NAMES by index, so index 12 makes user_id text and index 14 makes level integer;
     * inserting a name without a type at the same index shifts every later type.
     */
    public final static String[] TYPES = {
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
            " integer"
    };

    @Override
    public String[] getColumns() {
        return NAMES;
    }

    @Override
    public String[] getColumnTypes() {
        return TYPES;
    }

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    @Override
    public boolean onUpgrade(SQLiteDatabase db, int oldVersion,int version) {
        // Recreating leaves an empty table, so the early return skips the later steps. For
        // example, oldVersion 20 returns true, while 40 runs both later blocks and returns false.
        if (oldVersion < 25) {
            DbUtils.dropTable(db, getTableName());
            DbUtils.createTable(db, this, getTableName());
            return true;
        }

        // Holds only for oldVersion 39, 40 or 41.
        if (oldVersion > 38 && oldVersion < 42) {
            ContentValues contentValues = new ContentValues();
            contentValues.put(COLUMN_OPEN, 0);
            contentValues.put(COLUMN_FRIENDS_GROUP_ID, "");
            // SQLite matches column names without regard to case, so this filter selects rows
            // whose friends_groupid is set.
            db.update(getTableName(), contentValues, "FRIENDS_GROUPID is not null", null);
        }

        // Before version 65 the data moves to note_book2 within the upgrade, so nothing uses
        // note_book2 before the move is done and a failure rolls the upgrade back. note_book2 is
        // created first if missing. The copy clears note_book2, copies the shared columns, then
        // empties this table.
        if(oldVersion < 65){
            // The anonymous Runnable below captures the database through this local.
            final SQLiteDatabase database = db;
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    DbUtils.createTable(database, new NoteBook2Table(), NoteBook2Table.TABLE_NAME);
                    // Any rows already in note_book2 are removed before the copy.
                    database.delete(NoteBook2Table.TABLE_NAME,null,null);
                    // The source column list is read from the live table, so it reflects whatever
                    // columns note_book has at this point.
                    String[] at= DbUtils.queryColumnNames(database, "note_book");
                    DbUtils.copyTableData(database, "note_book2", getTableName(), at, NoteBook2Table.COLUMN_NAMES);
                    // This runs only after the copy, because emptying note_book first would leave
                    // nothing to copy.
                    database.delete(getTableName(),null,null);
                }
            });
            // run(), not start(), executes the Runnable on the calling thread, so the move is
            // finished before onUpgrade returns.
            thread.run();
        }

        // Returns false on every path except the recreate one above.
        return false;
    }

    @Override
    public String[] getIndexes() {
        return null;
    }
}
