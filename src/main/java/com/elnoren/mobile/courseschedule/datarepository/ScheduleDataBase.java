/*
 * Declares the Room database over the schedule_info and week_info tables and exposes its two DAOs.
 * getInstance lazily builds one shared instance and hands it out.
 */
package com.elnoren.mobile.courseschedule.datarepository;

import android.arch.persistence.room.Database;
import android.arch.persistence.room.Room;
import android.arch.persistence.room.RoomDatabase;
import android.content.Context;

import com.elnoren.mobile.courseschedule.bean.ScheduleInfo;
import com.elnoren.mobile.courseschedule.bean.WeekInfo;

import app.schedule.db.ScheduleInfoDao;
import app.schedule.db.WeekInfoDao;

/**
 * 课程表数据库
 *
 */
@Database(entities = {ScheduleInfo.class, WeekInfo.class}, version = 1, exportSchema = false)
public abstract class ScheduleDataBase extends RoomDatabase {
    public static volatile ScheduleDataBase instance;
    public static final String databaseName = "course_schedule.db";
    public abstract ScheduleInfoDao scheduleInfoDao();

    public abstract WeekInfoDao weekInfoDao();

    // Builds a new database on course_schedule.db on every call, with queries allowed on the main
    // thread. getInstance is what limits this to one instance.
    public static ScheduleDataBase build2(Context context){
        return Room.databaseBuilder(context,ScheduleDataBase.class, databaseName)
                .allowMainThreadQueries().build();
    }

    public static ScheduleDataBase getInstance(Context context){
        if(instance == null){
            synchronized (ScheduleDataBase.class){
                // The second null check inside the lock stops two threads that both passed the
                // first check from building two databases.
                if(instance == null){
                    instance = build2(context.getApplicationContext());
                }
            }
        }
        return instance;
    }
}
