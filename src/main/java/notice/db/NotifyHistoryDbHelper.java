/*
 * Opens db_notify_history at the version in NotifyHistoryContract. It creates tb_notify_history
 * with every current column on first use, and on upgrade it adds the columns that older schema
 * versions lack without dropping rows. The extra constructors let a caller choose another name,
 * version or cursor factory, and these open through the same create and upgrade code.
 */
package notice.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class NotifyHistoryDbHelper extends SQLiteOpenHelper {
    public static final String TAG = NotifyHistoryDbHelper.class.getSimpleName();

    public NotifyHistoryDbHelper(Context context) {
        super(context, NotifyHistoryContract.DB_NAME, null, NotifyHistoryContract.DB_VERSION);
    }

    public NotifyHistoryDbHelper(Context context, String name, int version) {
        super(context, name, null, version);
    }

    public NotifyHistoryDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    private void createTable(SQLiteDatabase db) {
        // _id is the only key. Nothing in the schema stops two rows sharing user_id, id,
        // target_type and notify_type, so only the DAO's save check keeps them apart.
        String sql = "CREATE TABLE " + NotifyHistoryContract.TABLE_NAME + " ("
                + NotifyHistoryContract.Columns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + NotifyHistoryContract.Columns.USER_ID + " TEXT, "
                + NotifyHistoryContract.Columns.TARGET_TYPE + " INTEGER, "
                + NotifyHistoryContract.Columns.ID + " TEXT, "
                + NotifyHistoryContract.Columns.JSON + " TEXT, "
                + NotifyHistoryContract.Columns.UPDATE_TIME + " INTEGER, "
                + NotifyHistoryContract.Columns.USE_TYPE + " INTEGER, "
                + NotifyHistoryContract.Columns.NOTIFY_TYPE + " INTEGER "
                + ");";

        db.execSQL(sql);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createTable(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // non-destructive upgrade
        if (oldVersion == 1) {
            // Version 1 lacks both use_type and notify_type, while version 2 lacks only
            // notify_type. Example: going from 1 to 3 runs both ALTERs, going from 2 to 3 runs
            // only the second, and any other oldVersion runs nothing.
            String alterSql = "ALTER TABLE " + NotifyHistoryContract.TABLE_NAME +
                    " ADD " + NotifyHistoryContract.Columns.USE_TYPE + " INTEGER";
            db.execSQL(alterSql);
            String alterSql2 = "ALTER TABLE " + NotifyHistoryContract.TABLE_NAME +
                    " ADD " + NotifyHistoryContract.Columns.NOTIFY_TYPE + " INTEGER";
            db.execSQL(alterSql2);
        } else if (oldVersion == 2) {
            String alterSql2 = "ALTER TABLE " + NotifyHistoryContract.TABLE_NAME +
                    " ADD " + NotifyHistoryContract.Columns.NOTIFY_TYPE + " INTEGER";
            db.execSQL(alterSql2);
        }
    }

}
