/*
 * Gives one process-wide Room database for the home page and its PraiseDao. getInstance builds it
 * lazily with double-checked locking on a volatile field.
 */
package com.elnoren.mobile.study.home.mainpage.db;

import android.arch.persistence.room.Database;
import android.arch.persistence.room.Room;
import android.arch.persistence.room.RoomDatabase;
import android.content.Context;

import com.elnoren.mobile.study.home.mainpage.bean.PraiseItem;

/**
 * The home page's own store: which recommendations the user praised.
 */
@Database(entities = {PraiseItem.class}, version = 1, exportSchema = false)
public abstract class HomeDatabase extends RoomDatabase {

    public static final String DB_NAME = "db-home-page";
    // volatile so a thread that sees a non-null value also sees a fully built database.
    private static volatile HomeDatabase instance;

    public abstract PraiseDao praiseDao();

    public static HomeDatabase getInstance(Context context) {
        // The outer check skips the lock once the database exists; the inner one stops two threads
        // that both saw null from building twice.
        if (instance == null) {
            synchronized (HomeDatabase.class) {
                if (instance == null) {
                    // The application context keeps the singleton from holding on to an activity.
                    instance = Room.databaseBuilder(context.getApplicationContext(), HomeDatabase.class, DB_NAME).build();
                }
            }
        }
        return instance;
    }
}
