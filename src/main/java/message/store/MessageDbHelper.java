/*
 * Opens the local message database under the name and version held in MessageContract and defines
 * its three tables: categories, message profiles and message bodies. Each table gets its own
 * autoincrement _id beside the id columns its rows carry. onUpgrade ends by calling onCreate, so
 * the schema written there is the only one any database version ends up with.
 */
package message.store;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import message.store.MessageContract.CategoryColumns;
import message.store.MessageContract.MessageBodyColumns;
import message.store.MessageContract.ProfileColumns;

/**
 * The message-center database (MessageContract): categories, message profiles and message bodies. An upgrade drops
 * the tables and makes them anew; the server sends the messages again.
 */
public class MessageDbHelper extends SQLiteOpenHelper {

    /**
     * No cursor factory is given; SQLiteOpenHelper opens the file only when a readable or writable
     * handle is first asked for, and that is when onCreate or onUpgrade run.
     */
    public MessageDbHelper(Context context) {
        super(context, MessageContract.DB_NAME, null, MessageContract.DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Category ids are stored as INTEGER while profile ids are TEXT; the body table holds an
        // integer category id and a text message id.
        db.execSQL("CREATE TABLE " + CategoryColumns.TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + CategoryColumns.ID_COLUMN + " INTEGER, " + CategoryColumns.NAME_COLUMN + " TEXT, "
                + CategoryColumns.NEED_LOGIN_COLUMN + " INTEGER, " + CategoryColumns.UNIT_ID_COLUMN + " TEXT)");
        db.execSQL("CREATE TABLE " + ProfileColumns.TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + ProfileColumns.ID_COLUMN + " TEXT, " + ProfileColumns.UID_COLUMN + " TEXT, "
                + ProfileColumns.CATA_ID_COLUMN + " INTEGER, " + ProfileColumns.TYPE_ID_COLUMN + " INTEGER, "
                + ProfileColumns.TYPE_NAME_COLUMN + " TEXT, " + ProfileColumns.TITLE_COLUMN + " TEXT, "
                + ProfileColumns.SENDER_COLUMN + " TEXT, " + ProfileColumns.SENDER_NAME_COLUMN + " TEXT, "
                + ProfileColumns.SEND_TIME_COLUMN + " INTEGER, " + ProfileColumns.END_TIME_COLUMN + " INTEGER, "
                + ProfileColumns.UPDATE_TIME_COLUMN + " INTEGER, " + ProfileColumns.DESCRIPTION_COLUMN + " TEXT, "
                + ProfileColumns.BODY_COLUMN + " TEXT, " + ProfileColumns.LOGO_IMG_COLUMN + " TEXT, "
                + ProfileColumns.INVALID_COLUMN + " INTEGER, " + ProfileColumns.UNREAD_COLUMN + " INTEGER)");
        db.execSQL("CREATE TABLE " + MessageBodyColumns.TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + MessageBodyColumns.CATE_ID_COLUMN + " INTEGER, " + MessageBodyColumns.MSG_ID_COLUMN + " TEXT, "
                + MessageBodyColumns.TYPE_ID_COLUMN + " INTEGER, " + MessageBodyColumns.BODY_COLUMN + " TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // IF EXISTS lets the upgrade go on even when a table is missing; oldVersion and newVersion
        // are not looked at, so an upgrade from any version clears every row.
        db.execSQL("DROP TABLE IF EXISTS " + CategoryColumns.TABLE);
        db.execSQL("DROP TABLE IF EXISTS " + ProfileColumns.TABLE);
        db.execSQL("DROP TABLE IF EXISTS " + MessageBodyColumns.TABLE);
        // Recreates the tables in the current schema within the same upgrade transaction
        // SQLiteOpenHelper opens.
        onCreate(db);
    }
}
