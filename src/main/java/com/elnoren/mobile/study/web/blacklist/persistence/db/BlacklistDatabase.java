/*
 * Defines the Room database that holds the blacklist and whitelist tables at schema version 2, and
 * hands out one shared instance per process. getInstance builds that instance lazily through
 * buildDatabase, with double-checked locking on the class, and always passes the application
 * context rather than the caller's context. The 1-to-2 migration adds the whitelist table so that
 * an existing version-1 file can be upgraded.
 */
package com.elnoren.mobile.study.web.blacklist.persistence.db;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.room.Database;
import android.arch.persistence.room.Room;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.migration.Migration;
import android.content.Context;
import android.support.annotation.NonNull;

import com.elnoren.mobile.study.web.blacklist.model.BlacklistEntity;
import com.elnoren.mobile.study.web.blacklist.model.WhitelistEntity;

import app.api.study.whitelist.list.persistence.db.dao.BlacklistDao;
import app.api.study.whitelist.list.persistence.db.dao.WhitelistDao;

@Database(entities = {BlacklistEntity.class, WhitelistEntity.class}, version = 2, exportSchema = false)
public abstract class BlacklistDatabase extends RoomDatabase {
    public static final String DATABASE_NAME = "db-web-blacklist";

    // Volatile, so a thread that sees a non-null value outside the lock also sees a fully built
    // database.
    public static volatile BlacklistDatabase INSTANCE;

    public abstract BlacklistDao blacklistDao();

    public abstract WhitelistDao whitelistDao();


    // Room runs this only when it opens a version-1 file. It creates WhitelistEntity with the
    // columns that validateMigration later checks, and IF NOT EXISTS makes it harmless if the
    // table is already there.
    public static final Migration MIGRATION_1_2 = new Migration(1, 2) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            database.execSQL("CREATE TABLE IF NOT EXISTS `WhitelistEntity` (`id` INTEGER PRIMARY " +
                    "KEY autoincrement NOT NULL, `blackData` TEXT)");
        }
    };

    public static BlacklistDatabase buildDatabase(Context context) {
        return Room.databaseBuilder(context,
                BlacklistDatabase.class, DATABASE_NAME)
                .addMigrations(MIGRATION_1_2)
                .build();
    }

    public static BlacklistDatabase getInstance(Context context) {
        if (INSTANCE == null) {
            synchronized (BlacklistDatabase.class) {
                // Checked again under the lock because two threads may both pass the outer check
                // before either one builds the database.
                if (INSTANCE == null) {
                    INSTANCE = buildDatabase(context.getApplicationContext());
                }
            }
        }
        return INSTANCE;
    }
}
