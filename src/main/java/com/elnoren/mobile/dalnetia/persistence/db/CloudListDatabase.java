/*
 * Defines the Room database that stores DalneTiaFile1 rows and hands out one shared instance per
 * process. It also lists the schema steps from version 1 up to 6. getInstance builds the database
 * lazily, and buildDatabase registers every migration so an older file on disk is upgraded step by
 * step.
 */
package com.elnoren.mobile.dalnetia.persistence.db;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.room.Database;
import android.arch.persistence.room.Room;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.migration.Migration;
import android.content.Context;
import android.support.annotation.NonNull;

import com.elnoren.mobile.dalnetia.bean.DalneTiaFile1;

import dalnetia.db.DalneTiaDao;

/**
 * The version must equal the end version of the last migration; raising it needs a new Migration
 * from 6, registered in buildDatabase, or Room fails to open an existing file.
 */
@Database(entities = {DalneTiaFile1.class}, version = 6, exportSchema = false)
public abstract class CloudListDatabase extends RoomDatabase {
    public abstract DalneTiaDao getDalneTiaDao();

    public static final String DB_NAME = "db-cloud-disk";
    public static volatile CloudListDatabase INSTANCE;

    // Double-checked locking: the volatile INSTANCE lets later calls skip the lock, and the second
    // null check inside the lock stops two threads that both saw null from building two databases.
    public static CloudListDatabase getInstance(final Context context) {
        if (INSTANCE == null) {
            synchronized (CloudListDatabase.class) {
                if (INSTANCE == null) {
                    // The application context is used so the shared database does not keep a
                    // shorter-lived context alive.
                    INSTANCE = buildDatabase(context.getApplicationContext());
                }
            }
        }

        return INSTANCE;
    }

    public static CloudListDatabase buildDatabase(final Context appContext) {
        // Room chains these steps by version, so a file at version 3 runs 3 to 4, then 4 to 5,
        // then 5 to 6.
        return Room.databaseBuilder(appContext, CloudListDatabase.class, DB_NAME).addMigrations(
                migration1To2,migration2To3,migration3To4,migration4To5,migration5To6).build();
    }

    public static final Migration migration1To2 = new Migration(1, 2) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            // A NOT NULL column added to a table that already has rows needs a default; existing
            // rows get 0.
            database.execSQL("ALTER TABLE cloud_belrafen ADD COLUMN sort INTEGER NOT NULL DEFAULT 0 ");
        }
    };
    public static final Migration migration2To3 = new Migration(2, 3) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            database.execSQL("ALTER TABLE cloud_belrafen ADD COLUMN topsort INTEGER NOT NULL DEFAULT 0 ");
        }
    };

    public static final Migration migration3To4 = new Migration(3, 4) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            database.execSQL("ALTER TABLE cloud_belrafen ADD COLUMN extinfo TEXT ");
        }
    };

    public static final Migration migration4To5 = new Migration(4, 5) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            database.execSQL("ALTER TABLE cloud_belrafen ADD COLUMN duration INTEGER NOT NULL DEFAULT 0 ");
        }
    };

    public static final Migration migration5To6 = new Migration(5, 6) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            database.execSQL("ALTER TABLE cloud_belrafen ADD COLUMN restypevalue TEXT ");
        }
    };

}
