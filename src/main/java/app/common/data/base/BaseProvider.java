package app.common.data.base;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * A content provider over the app's book database (t_books, t_shelf, t_recent): subclasses
 * register their URIs with uriMatcher() and serve each matched code (UriMatcher.NO_MATCH when none
 * matched) with database().
 */
public abstract class BaseProvider extends ContentProvider {

    public static final String DB_NAME = "ssreader.db";
    public static final int DB_VERSION = 1;

    private static BookDbHelper helper;
    private final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    /** The tables of the book database. */
    public static class BookDbHelper extends SQLiteOpenHelper {
        public BookDbHelper(Context context) {
            super(context, DB_NAME, null, DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE IF NOT EXISTS t_books (_id TEXT PRIMARY KEY, title TEXT, author TEXT,"
                    + " publisher TEXT, publishdate TEXT, subject TEXT, pageNum INTEGER, startPage INTEGER,"
                    + " bookType INTEGER, bookPath TEXT, bookSource INTEGER, cover TEXT, md5 TEXT, pageUrl TEXT)");
            db.execSQL("CREATE TABLE IF NOT EXISTS t_shelf (_id TEXT PRIMARY KEY, completed INTEGER DEFAULT 0,"
                    + " classify TEXT, orderBy INTEGER DEFAULT 0, bookProtocol TEXT, insertTime TEXT,"
                    + " updateTime TEXT, downloadTime INTEGER DEFAULT 0, imported INTEGER DEFAULT 0)");
            db.execSQL("CREATE TABLE IF NOT EXISTS t_recent (_id INTEGER PRIMARY KEY AUTOINCREMENT, ssid TEXT,"
                    + " title TEXT, pageNo INTEGER, pageType INTEGER, fromType INTEGER, extInfo TEXT,"
                    + " insertTime TEXT, updateTime TEXT)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            onCreate(db);
        }
    }

    /** The shared helper of the book database. */
    public static synchronized BookDbHelper dbHelper(Context context) {
        if (helper == null) {
            helper = new BookDbHelper(context.getApplicationContext());
        }
        return helper;
    }

    @Override
    public boolean onCreate() {
        registerUris();
        return true;
    }

    /** Adds this provider's URIs to uriMatcher(). */
    public abstract void registerUris();

    public UriMatcher uriMatcher() {
        return uriMatcher;
    }

    public SQLiteDatabase database() {
        return dbHelper(getContext()).getWritableDatabase();
    }

    public abstract Cursor query(int match, Uri uri, String[] projection, String selection, String[] selectionArgs,
                                 String sortOrder);

    public abstract Uri insert(int match, Uri uri, ContentValues values);

    public abstract int delete(int match, Uri uri, String selection, String[] selectionArgs);

    public abstract int update(int match, Uri uri, ContentValues values, String selection, String[] selectionArgs);

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return query(uriMatcher.match(uri), uri, projection, selection, selectionArgs, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return insert(uriMatcher.match(uri), uri, values);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return delete(uriMatcher.match(uri), uri, selection, selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return update(uriMatcher.match(uri), uri, values, selection, selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
