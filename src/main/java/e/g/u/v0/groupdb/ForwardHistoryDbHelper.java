/*
 * Creates and upgrades the forward-history database that SQLiteOpenHelper opens on the first
 * readable or writable access. A fresh database runs onCreate, which builds both tables with the
 * full current schema, so it never goes through onUpgrade. An older database runs onUpgrade, whose
 * version checks apply each missing step in order. The two tables have identical column sets, so
 * the version-3 step can copy rows across column for column.
 */
package e.g.u.v0.groupdb;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import e.g.u.v0.groupdb.ForwardHistoryContract.HistoryColumns;

/**
 * 用于保存分享的历史记录
 *
 */
public class ForwardHistoryDbHelper extends SQLiteOpenHelper {

    public static final String TAG = ForwardHistoryDbHelper.class.getSimpleName();

    /**
     * Uses the contract's name and version, so opening through this constructor upgrades an
     * existing file to version 3.
     */
    public ForwardHistoryDbHelper(Context context) {
        super(context, ForwardHistoryContract.DB_NAME, null, ForwardHistoryContract.DB_VERSION);
    }


    @Override
    public void onCreate(SQLiteDatabase db) {
        createForwardTable(db);
        createNoteTopicTable(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Version-1 tables lack these two columns. Existing rows receive the default 0 in both.
        if(oldVersion < 2){
            db.execSQL("ALTER TABLE "+ HistoryColumns.TABLE_FORWARD
                    + " ADD "+HistoryColumns.TOP_SIGN+" INTEGER DEFAULT 0");
            db.execSQL("ALTER TABLE "+ HistoryColumns.TABLE_FORWARD
                    + " ADD "+HistoryColumns.ORDER_NUMBER+" INTEGER DEFAULT 0");
        }
        // Starting from version 1 runs both blocks in order, so top_sign and order_number already
        // exist when the copy below selects them.
        if(oldVersion < 3){
            createNoteTopicTable(db);
            // Copies rows whose target type is 1 or 2 into the note-topic table, keeping their _ID
            // values. The rows are copied, not moved, so they remain in the forward table.
            db.execSQL("insert into "+ HistoryColumns.TABLE_NOTE_TOPIC + "("
                    + HistoryColumns._ID + ","
                    + HistoryColumns.USER_ID + ","
                    + HistoryColumns.TARGET_TYPE + ","
                    + HistoryColumns.ID + ","
                    + HistoryColumns.JSON + ","
                    + HistoryColumns.UPDATE_TIME + ","
                    + HistoryColumns.TOP_SIGN + ","
                    + HistoryColumns.ORDER_NUMBER + ") select "
                    + HistoryColumns._ID + ","
                    + HistoryColumns.USER_ID + ","
                    + HistoryColumns.TARGET_TYPE + ","
                    + HistoryColumns.ID + ","
                    + HistoryColumns.JSON + ","
                    + HistoryColumns.UPDATE_TIME + ","
                    + HistoryColumns.TOP_SIGN + ","
                    + HistoryColumns.ORDER_NUMBER
                    + " from "+HistoryColumns.TABLE_FORWARD
                    + " where " + HistoryColumns.TARGET_TYPE + "=? or " + HistoryColumns.TARGET_TYPE
                    + "=?"
                    + ";",new String[]{"1","2"});
        }
    }

    /**
     * This constructor and the next let callers choose a different file name or version while
     * keeping the same onCreate and onUpgrade logic.
     */
    public ForwardHistoryDbHelper(Context context, String name, int version) {
        super(context, name, null, version);
    }

    public ForwardHistoryDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    /**
     * Already includes top_sign and order_number. No column combination is declared unique, so
     * duplicates are possible.
     */
    private void createForwardTable(SQLiteDatabase db){
        String forwardSql =
                "CREATE TABLE " + HistoryColumns.TABLE_FORWARD+" ("
                        +HistoryColumns._ID+" INTEGER PRIMARY KEY AUTOINCREMENT, "
                        +HistoryColumns.USER_ID+" TEXT DEFAULT 0, "
                        +HistoryColumns.TARGET_TYPE+" INTEGER DEFAULT 0, "
                        +HistoryColumns.ID+" TEXT, "
                        +HistoryColumns.JSON+" TEXT, "
                        +HistoryColumns.UPDATE_TIME+" INTEGER DEFAULT 0, "
                        +HistoryColumns.TOP_SIGN+" INTEGER DEFAULT 0, "
                        +HistoryColumns.ORDER_NUMBER+" INTEGER DEFAULT 0"
                        +");";
        db.execSQL(forwardSql);
    }

    private void createNoteTopicTable(SQLiteDatabase db){
        String noteTopicSql =
                "CREATE TABLE " + HistoryColumns.TABLE_NOTE_TOPIC+" ("
                        +HistoryColumns._ID+" INTEGER PRIMARY KEY AUTOINCREMENT, "
                        +HistoryColumns.USER_ID+" TEXT DEFAULT 0, "
                        +HistoryColumns.TARGET_TYPE+" INTEGER DEFAULT 0, "
                        +HistoryColumns.ID+" TEXT, "
                        +HistoryColumns.JSON+" TEXT, "
                        +HistoryColumns.UPDATE_TIME+" INTEGER DEFAULT 0, "
                        +HistoryColumns.TOP_SIGN+" INTEGER DEFAULT 0, "
                        +HistoryColumns.ORDER_NUMBER+" INTEGER DEFAULT 0"
                        +");";
        db.execSQL(noteTopicSql);
    }
}
