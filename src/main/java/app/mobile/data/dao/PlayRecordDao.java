/*
 * Keeps open-course play history in its own SQLite file, in one table keyed by series_id so each
 * video series has at most one row. A single process-wide instance owns the open helper that
 * creates the table on first use. query reads the rows newest first by update_time and maps each
 * one to a VideoPlayRecordInfo, while delete and deleteAll remove one series or every row.
 */
package app.mobile.data.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.elnoren.video.document.VideoPlayRecordInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The open-course play history, one row per video series, newest first.
 */
public class PlayRecordDao {

    private static final String TABLE = "play_record";
    private static PlayRecordDao instance;

    private final SQLiteOpenHelper helper;

    private PlayRecordDao(Context context) {
        // The application context keeps the singleton from holding an activity; onCreate runs only
        // when the database file is first created at version 1.
        helper = new SQLiteOpenHelper(context.getApplicationContext(), "play_record.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // series_id is the primary key, so two rows for the same series can never coexist.
                db.execSQL("CREATE TABLE " + TABLE + " (series_id TEXT PRIMARY KEY, name TEXT, video_name TEXT,"
                        + " video_cover TEXT, video_episode INTEGER, play_length INTEGER, update_time INTEGER)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    /**
     * Synchronized so that two threads on the first call cannot build two helpers; the context is
     * only used on that first call and ignored afterwards.
     */
    public static synchronized PlayRecordDao getInstance(Context context) {
        if (instance == null) {
            instance = new PlayRecordDao(context);
        }
        return instance;
    }

    /** The newest records; limit <= 0 returns them all. */
    public List<VideoPlayRecordInfo> query(int limit) {
        List<VideoPlayRecordInfo> records = new ArrayList<>();
        // The limit becomes the SQL LIMIT text; zero or a negative limit passes null, so no LIMIT
        // is applied. For example, query(5) gives the five most recently updated series.
        Cursor cursor = helper.getReadableDatabase().query(TABLE, null, null, null, null, null,
                "update_time DESC", limit > 0 ? String.valueOf(limit) : null);
        try {
            while (cursor.moveToNext()) {
                VideoPlayRecordInfo record = new VideoPlayRecordInfo();
                record.setSeriesId(cursor.getString(cursor.getColumnIndex("series_id")));
                record.setName(cursor.getString(cursor.getColumnIndex("name")));
                record.setVideoName(cursor.getString(cursor.getColumnIndex("video_name")));
                record.setVideoCover(cursor.getString(cursor.getColumnIndex("video_cover")));
                record.setVideoEpisode(cursor.getInt(cursor.getColumnIndex("video_episode")));
                record.setPlayLength(cursor.getInt(cursor.getColumnIndex("play_length")));
                record.setUpdateTime(cursor.getLong(cursor.getColumnIndex("update_time")));
                records.add(record);
            }
        } finally {
            // Closing in finally frees the cursor even when mapping a row throws.
            cursor.close();
        }
        return records;
    }

    public void delete(String seriesId) {
        helper.getWritableDatabase().delete(TABLE, "series_id = ?", new String[]{seriesId});
    }

    public void deleteAll() {
        helper.getWritableDatabase().delete(TABLE, null, null);
    }
}
