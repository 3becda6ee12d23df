/*
 * Provides one shared Room database of player records per process. getInstance builds it lazily
 * with double-checked locking. Records are reached through the Room-generated RecordDao or a
 * CoursePlayRecordDao wrapped around this database.
 */
package com.elnoren.videoplayer.db;

import android.arch.persistence.room.Database;
import android.arch.persistence.room.Room;
import android.arch.persistence.room.RoomDatabase;
import android.content.Context;

import app.video.player.record.RecordDao;

import com.elnoren.mobile.player.course.db.CoursePlayRecordDao;

@Database(entities = {PlayerRecord.class}, version = 1, exportSchema = false)
public abstract class PlayerDatabase extends RoomDatabase {

    public static final String DB_NAME = "db-video.db";
    // Volatile lets the unlocked check in getInstance see only a fully built instance.
    public static volatile PlayerDatabase INSTANCE;

    public abstract RecordDao getPlayerDao();

    public CoursePlayRecordDao coursePlayRecordDao() {
        // Each call creates a new CoursePlayRecordDao.
        return new CoursePlayRecordDao(this);
    }

    public static PlayerDatabase buildDatabase(Context context) {
        // allowMainThreadQueries stops Room from rejecting queries made on the UI thread.
        return Room.databaseBuilder(context, PlayerDatabase.class, DB_NAME)
                .allowMainThreadQueries()
                .build();
    }

    public static PlayerDatabase getInstance(Context context) {
        if (INSTANCE == null) {
            synchronized (PlayerDatabase.class) {
                // This second check stops two threads that both passed the first check from
                // building two databases.
                if (INSTANCE == null) {
                    INSTANCE = buildDatabase(context);
                }
            }
        }
        return INSTANCE;
    }

}
