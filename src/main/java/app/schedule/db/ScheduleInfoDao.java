/*
 * Room data access contract for schedule_info rows selected by puid. insert replaces a conflicting
 * row, while update, delete and query all match on puid; ScheduleInfoDaoImpl implements it.
 */
package app.schedule.db;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.OnConflictStrategy;
import android.arch.persistence.room.Query;
import android.arch.persistence.room.Update;

import com.elnoren.mobile.courseschedule.bean.ScheduleInfo;

@Dao
public interface ScheduleInfoDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    long insert(ScheduleInfo scheduleInfo);

    @Update
    int update(ScheduleInfo scheduleInfo);

    @Query("delete from schedule_info where puid = :puid")
    int deleteByPuid(String puid);

    @Query("select * from schedule_info where puid = :puid")
    ScheduleInfo queryByPuid(String puid);
}
