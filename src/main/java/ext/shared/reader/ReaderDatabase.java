/*
 * Holds the EPUB reader's settings and reading positions in a small SQLite database reached
 * through one shared helper. Preferences are keyed by user and records by user and book, and each
 * save replaces the row with the same key. The load methods run the matching find method on the
 * AsyncTask thread pool and post its result to fresh LiveData. The find methods query
 * synchronously on the calling thread and close their cursor.
 */
package ext.shared.reader;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.AsyncTask;

import com.elnoren.reader.db.Preference;
import com.elnoren.reader.db.ReadingRecord;

/**
 * The EPUB reader's local store: each user's reading preference and each user's reading record
 * (last position) per book. Loads run off the main thread and answer through LiveData (null when
 * nothing is stored).
 */
public class ReaderDatabase extends SQLiteOpenHelper {

    public static final String DB_NAME = "lib_reader_epub.db";
    public static final int DB_VERSION = 1;
    public static final String TABLE_PREFERENCE = "preference";
    public static final String TABLE_RECORD = "reading_record";

    private static ReaderDatabase instance;

    public static synchronized ReaderDatabase getInstance(Context context) {
        if (instance == null) {
            instance = new ReaderDatabase(context.getApplicationContext());
        }
        return instance;
    }

    private ReaderDatabase(Context context) {
        // No cursor factory; version 1, and onUpgrade leaves the tables as they are.
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // userId is the primary key of preferences and (userId, bookId) of records, which is what
        // lets the CONFLICT_REPLACE saves overwrite rows instead of adding them.
        db.execSQL("CREATE TABLE " + TABLE_PREFERENCE + " (userId TEXT PRIMARY KEY, style INTEGER,"
                + " textLevel INTEGER, brightness INTEGER, fontId_ZH TEXT, fontId_EN TEXT, pageStyle INTEGER)");
        db.execSQL("CREATE TABLE " + TABLE_RECORD + " (userId TEXT, bookId TEXT, globalIndex INTEGER,"
                + " pageIndex INTEGER, mark TEXT, PRIMARY KEY (userId, bookId))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void savePreference(Preference preference) {
        ContentValues values = new ContentValues();
        values.put("userId", preference.getUserId());
        values.put("style", preference.getStyle());
        values.put("textLevel", preference.getTextLevel());
        values.put("brightness", preference.getBrightness());
        values.put("fontId_ZH", preference.getFontId_ZH());
        values.put("fontId_EN", preference.getFontId_EN());
        values.put("pageStyle", preference.getPageStyle());
        // On a clash, replace removes the row with the same userId and inserts this one, so every
        // column takes the new value.
        getWritableDatabase().insertWithOnConflict(TABLE_PREFERENCE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void saveReadingRecord(ReadingRecord record) {
        ContentValues values = new ContentValues();
        values.put("userId", record.getUserId());
        values.put("bookId", record.getBookId());
        values.put("globalIndex", record.getGlobalIndex());
        values.put("pageIndex", record.getPageIndex());
        values.put("mark", record.getMark());
        getWritableDatabase().insertWithOnConflict(TABLE_RECORD, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Returns at once with empty LiveData; postValue hands the result to the main thread once the
     * pool has run the query.
     */
    public LiveData<Preference> loadPreference(final String userId) {
        final MutableLiveData<Preference> result = new MutableLiveData<>();
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                result.postValue(findPreference(userId));
            }
        });
        return result;
    }

    /**
     * Same pattern as loadPreference, keyed by both user and book.
     */
    public LiveData<ReadingRecord> loadReadingRecord(final String userId, final String bookId) {
        final MutableLiveData<ReadingRecord> result = new MutableLiveData<>();
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                result.postValue(findReadingRecord(userId, bookId));
            }
        });
        return result;
    }

    public Preference findPreference(String userId) {
        Cursor cursor = getReadableDatabase().query(TABLE_PREFERENCE, null, "userId = ?",
                new String[]{String.valueOf(userId)}, null, null, null);
        try {
            if (!cursor.moveToFirst()) {
                return null;
            }
            Preference preference = new Preference();
            // The user id comes from the argument rather than the stored column, which holds the
            // same value for any match.
            preference.setUserId(userId);
            preference.setStyle(cursor.getInt(cursor.getColumnIndex("style")));
            preference.setTextLevel(cursor.getInt(cursor.getColumnIndex("textLevel")));
            preference.setBrightness(cursor.getInt(cursor.getColumnIndex("brightness")));
            preference.setFontId_ZH(cursor.getString(cursor.getColumnIndex("fontId_ZH")));
            preference.setFontId_EN(cursor.getString(cursor.getColumnIndex("fontId_EN")));
            preference.setPageStyle(cursor.getInt(cursor.getColumnIndex("pageStyle")));
            return preference;
        } finally {
            cursor.close();
        }
    }

    public ReadingRecord findReadingRecord(String userId, String bookId) {
        Cursor cursor = getReadableDatabase().query(TABLE_RECORD, null, "userId = ? AND bookId = ?",
                new String[]{String.valueOf(userId), String.valueOf(bookId)}, null, null, null);
        try {
            if (!cursor.moveToFirst()) {
                return null;
            }
            // Columns are looked up by name, so their order in the table does not matter.
            return new ReadingRecord(userId, bookId, cursor.getInt(cursor.getColumnIndex("globalIndex")),
                    cursor.getInt(cursor.getColumnIndex("pageIndex")), cursor.getString(cursor.getColumnIndex("mark")));
        } finally {
            cursor.close();
        }
    }
}
