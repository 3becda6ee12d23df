/*
 * Keeps one process-wide Room database named preload_cache, whose only table holds PreloadNote
 * rows reached through getNoteDao. Callers use getInstance, which builds the database on first use
 * and returns that same object afterwards.
 */
package com.elnoren.mobile.webapp.preload.persistence.db;

import android.arch.persistence.room.Database;
import android.arch.persistence.room.Room;
import android.arch.persistence.room.RoomDatabase;
import android.content.Context;

import com.elnoren.mobile.webapp.preload.persistence.db.model.PreloadNote;

import app.webapp.preload.note.dao.PreloadNoteDao;

@Database(entities = {PreloadNote.class}, version = 1, exportSchema = false)
public abstract class PreloadCacheDatabase extends RoomDatabase {

    public static final String DATABASE_NAME = "preload_cache";

    public abstract PreloadNoteDao getNoteDao();

    public static volatile PreloadCacheDatabase INSTANCE;

    // Each call builds a new database object with no migrations added; only getInstance caches
    // one.
    public static PreloadCacheDatabase buildDatabase(final Context context) {
        return Room.databaseBuilder(context, PreloadCacheDatabase.class, DATABASE_NAME).build();
    }

    public static PreloadCacheDatabase getInstance(Context context) {
        // Double-checked locking: the volatile field lets later callers skip the lock, and the
        // second null test stops two racing threads from both building.
        if (INSTANCE == null) {
            synchronized (PreloadCacheDatabase.class) {
                if (INSTANCE == null) {
                    // The application context is kept instead of the caller's, so the singleton
                    // does not hold on to a short-lived context.
                    INSTANCE = buildDatabase(context.getApplicationContext());
                }
            }
        }
        return INSTANCE;
    }
}
