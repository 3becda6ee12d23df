/*
 * Wraps the ScheduleDataBase singleton so callers read and write schedule rows by account puid:
 * one ScheduleInfo record per account and WeekInfo rows keyed by puid and week. One shared
 * instance is built lazily from the application context.
 */
package course.schedule.data;

import android.content.Context;

import com.elnoren.mobile.courseschedule.bean.ScheduleInfo;
import com.elnoren.mobile.courseschedule.bean.WeekInfo;
import com.elnoren.mobile.courseschedule.datarepository.ScheduleDataBase;

import java.util.List;

public class ScheduleRepository {
    public ScheduleDataBase database;
    public static volatile ScheduleRepository instance;

    public ScheduleRepository(Context context) {
        database = ScheduleDataBase.getInstance(context);
    }

    /**
     * Double-checked locking on the volatile field: the outer check skips the lock once built, and
     * the inner check stops two racing threads from each building a repository.
     */
    public static ScheduleRepository getInstance(Context context) {
        if (instance == null) {
            synchronized (ScheduleRepository.class) {
                if (instance == null) {
                    instance = new ScheduleRepository(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    public ScheduleInfo getScheduleInfo(String puid) {
        return database.scheduleInfoDao().queryByPuid(puid);
    }

    public void saveScheduleInfo(ScheduleInfo info) {
        database.scheduleInfoDao().insert(info);
    }

    public List<WeekInfo> getWeekList(String puid) {
        return database.weekInfoDao().queryByPuid(puid);
    }

    public WeekInfo getWeek(String puid, String week){
        return database.weekInfoDao().queryByPuidAndWeek(puid,week);
    }

    public void saveWeekList(List<WeekInfo> list) {
        database.weekInfoDao().insertAll(list);
    }
}
