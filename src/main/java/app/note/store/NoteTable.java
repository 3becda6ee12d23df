/*
 * Defines the SQLite table note for the BaseTable framework: its name, 16 column names with types
 * matched by position, no indexes, and its upgrade steps. Below schema version 25, onUpgrade drops
 * and recreates the table and returns true. Otherwise, below 65, it updates note2 and then, in one
 * transaction, clears note2, copies the rows of note into it and empties note.
 */
package app.note.store;

import android.database.sqlite.SQLiteDatabase;

import app.base.db.BaseTable;
import app.base.db.DbUtils;

public class NoteTable extends BaseTable {

    public static final String TABLE_NAME = "note";

    public static final String COLUMN_ID = "id";

    public static final String COLUMN_LOCAL_ID = "local_id";

    public static final String COLUMN_USER_ID = "user_id";

    public static final String COLUMN_NOTEBOOK_LOCAL_ID = "notebook_local_id";

    public static final String COLUMN_CONTENT = "content";

    public static final String COLUMN_CREATE_TIME = "create_time";

    public static final String COLUMN_TITLE = "title";

    public static final String COLUMN_VERSION_CODE = "version_code";

    public static final String COLUMN_STICK = "stick";

    public static final String COLUMN_TYPE = "type";

    public static final String COLUMN_EDIT_STATUS = "edit_status";

    public static final String COLUMN_UPDATE_TIME = "update_time";

    public static final String COLUMN_QUOTE_INFO = "quoteInfo";

    public static final String COLUMN_TRANS_INFO = "transInfo";

    public static final String COLUMN_ATTACHMENT = "attachment";

    public static final String COLUMN_SORT = "sort";

    /**
     * COLUMN_TYPES follows this order rather than the order of the constants above.
     */
    public final static String[] COLUMN_NAMES = {
            COLUMN_ID,
            COLUMN_TITLE,
            COLUMN_LOCAL_ID,
            COLUMN_NOTEBOOK_LOCAL_ID,
            COLUMN_CONTENT,
            COLUMN_VERSION_CODE,
            COLUMN_EDIT_STATUS,
            COLUMN_STICK,
            COLUMN_TYPE,
            COLUMN_USER_ID,
            COLUMN_CREATE_TIME,
            COLUMN_UPDATE_TIME,
            COLUMN_QUOTE_INFO,
            COLUMN_TRANS_INFO,
            COLUMN_ATTACHMENT,
            COLUMN_SORT
    };

    /**
     * Matched to COLUMN_NAMES by index, so title at index 1 is text and stick at index 7 is
     * integer.
     */
    public final static String[] COLUMN_TYPES = {
            " integer",
            " text",
            " text",
            " text",
            " text",
            " integer",
            " integer",
            " integer",
            " integer",
            " text",
            " integer",
            " integer",
            " text",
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
    public String getTableName() {
        return TABLE_NAME;
    }

    @Override
    public boolean onUpgrade(SQLiteDatabase db, int oldVersion,int version) {
        // Recreating leaves an empty table, so the early return skips the move. For example,
        // oldVersion 20 returns true, while 30 moves the data and returns false.
        if (oldVersion < 25) {
            DbUtils.dropTable(db, getTableName());
            DbUtils.createTable(db, this, getTableName());
            return true;
        }

        // Before version 65 the data moves to note2 within the upgrade, in one transaction, so no
        // app write can come between. The copy clears note2, copies the shared columns, then
        // empties this table. note2 is brought up first, as its own upgrade may not have run yet.
        if (oldVersion < 65){
            // This runs outside the transaction below, so its changes stay even if the copy rolls
            // back.
            DbUtils.updateTable(db, new Note2Table(), Note2Table.TABLE_NAME);
            db.beginTransaction();
            try {
                db.delete(Note2Table.TABLE_NAME,null,null);
                // The source column list is read from the live note table, so it reflects its
                // current columns.
                String[] at= DbUtils.queryColumnNames(db, "note");
                DbUtils.copyTableData(db, "note2", getTableName(), at, Note2Table.COLUMN_NAMES);
                db.delete(getTableName(),null,null);
                // Without this mark, endTransaction rolls back, and note keeps its rows and note2
                // its old contents.
                db.setTransactionSuccessful();
            } finally {
                // This also runs when a step throws, ending the transaction with a rollback.
                db.endTransaction();
            }
        }

        // Returns false on every path except the recreate one.
        return false;
    }

    @Override
    public String[] getIndexes() {
        return null;
    }
}
