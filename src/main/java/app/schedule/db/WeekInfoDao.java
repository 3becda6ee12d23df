/*
 * Room data access contract for week_info rows identified by puid together with week. insertAll
 * replaces conflicting rows, and the delete and query methods select either all rows of a puid or
 * the row of one puid and week. WeekInfoDaoImpl implements it.
 */
package app.schedule.db;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.OnConflictStrategy;
import android.arch.persistence.room.Query;
import android.arch.persistence.room.Update;

import com.elnoren.mobile.courseschedule.bean.WeekInfo;

import java.util.List;

@Dao
public interface WeekInfoDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertAll(List<WeekInfo> weekInfoList);

    @Update
    int update(WeekInfo weekInfo);

    @Query("delete from week_info where puid = :puid and week = :week")
    int deleteByPuidAndWeek(String puid, String week);

    @Query("delete from week_info where puid = :puid")
    int deleteByPuid(String puid);

    @Query("select * from week_info where puid = :puid")
    List<WeekInfo> queryByPuid(String puid);

    @Query("select * from week_info where puid = :puid and week = :week")
    WeekInfo queryByPuidAndWeek(String puid, String week);
}
