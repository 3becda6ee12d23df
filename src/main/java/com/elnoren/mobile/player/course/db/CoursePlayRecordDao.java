/*
 * Wraps the player database: insert and update go through its PlayerDao, while query builds its
 * own SQL against record_video and maps the first matching row, column by column, into a
 * CoursePlayRecord.
 */
package com.elnoren.mobile.player.course.db;

import android.arch.persistence.room.RoomSQLiteQuery;
import android.database.Cursor;

import com.elnoren.videoplayer.db.PlayerDatabase;

/** Course play records in the player database (record_video, one row per video, chapter and user). */
public class CoursePlayRecordDao {

    public final PlayerDatabase database;

    public CoursePlayRecordDao(PlayerDatabase database) {
        this.database = database;
    }

    public void insert(CoursePlayRecord record) {
        database.getPlayerDao().insertRecord(record);
    }

    public void update(CoursePlayRecord record) {
        database.getPlayerDao().updateRecord(record);
    }

    /** The record of the video in the chapter for the user, or null. */
    public CoursePlayRecord query(String chapterId, String puid, String videoId) {
        RoomSQLiteQuery statement = RoomSQLiteQuery.acquire(
                "SELECT * FROM record_video WHERE video_id = ? AND ext_id = ? AND puid = ?", 3);
        // A null chapter is matched as "", the same value CoursePlayRecord.setChapterId stores for
        // null.
        String[] args = {videoId, chapterId == null ? "" : chapterId, puid};
        for (int i = 0; i < args.length; i++) {
            if (args[i] == null) {
                // In SQL, "= NULL" matches no row, so a null videoId or puid makes query return
                // null.
                statement.bindNull(i + 1);
            } else {
                statement.bindString(i + 1, args[i]);
            }
        }
        Cursor cursor = database.query(statement);
        try {
            if (!cursor.moveToFirst()) {
                return null;
            }
            CoursePlayRecord record = new CoursePlayRecord();
            // getColumnIndexOrThrow throws IllegalArgumentException if the result lacks the named
            // column.
            record.setVideoId(cursor.getString(cursor.getColumnIndexOrThrow("video_id")));
            record.setExtId(cursor.getString(cursor.getColumnIndexOrThrow("ext_id")));
            record.setPuid(cursor.getString(cursor.getColumnIndexOrThrow("puid")));
            record.setVideoName(cursor.getString(cursor.getColumnIndexOrThrow("video_name")));
            record.setDuration(cursor.getLong(cursor.getColumnIndexOrThrow("duration")));
            record.setPlayingTime(cursor.getLong(cursor.getColumnIndexOrThrow("playing_time")));
            record.setInsertTime(cursor.getLong(cursor.getColumnIndexOrThrow("insert_time")));
            record.setExtract(cursor.getString(cursor.getColumnIndexOrThrow("extract")));
            return record;
        } finally {
            // Runs on every path, including the early null return, closing the cursor and giving
            // the statement back to Room's pool.
            cursor.close();
            statement.release();
        }
    }
}
