package app.schedule2;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.elnoren.mobile.mobileoa.schedule.ScheduleAlarmReceivr;
import com.elnoren.mobile.mobileoa.schedule.ScheduleInfo;

import app.util2.CommonUtils2;

/**
 * Keeps the to-do items: stores them (ScheduleDao), hands changes of items the server knows to
 * ScheduleSync, and sets each item's reminder with the AlarmManager (ScheduleAlarmReceivr).
 * doType: 0 in step with the server, 1 new here, 2 changed here, 3 deleted here.
 */
public class ScheduleManager {

    private static ScheduleManager instance;

    private final Context context;

    private ScheduleManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized ScheduleManager getInstance(Context context) {
        if (instance == null) {
            instance = new ScheduleManager(context);
        }
        return instance;
    }

    /** Stores a new item (doType 1, uploaded with the next push) and sets its reminder. */
    public ScheduleInfo addSchedule(Context context, ScheduleInfo schedule) {
        int cid = ScheduleDao.getInstance(context).insertSchedule(schedule);
        schedule.setCid(cid);
        setAlarm(schedule);
        return schedule;
    }

    /**
     * Stores the changes of an item. An item the server knows is marked changed and, when online,
     * sent at once (ScheduleSync clears the mark when the server took it).
     */
    public void updateSchedule(ScheduleInfo schedule) {
        ScheduleDao dao = ScheduleDao.getInstance(context);
        dao.updateSchedule(schedule);
        if (schedule.getSid() != 0 && dao.getScheduleDoTypeById(schedule.getCid()) == 0) {
            dao.updateDoType(schedule.getCid(), 2);
            if (CommonUtils2.isNetworkConnected(context)) {
                ScheduleSync.updateSchedule(context, schedule);
            }
        }
        setAlarm(schedule);
    }

    /**
     * Deletes an item: one the server never had goes at once; otherwise it is marked deleted and
     * removed when the server confirms.
     */
    public void deleteSchedule(Context context, ScheduleInfo schedule) {
        if (schedule == null) {
            return;
        }
        cancelAlarm(schedule.getCid());
        if (schedule.getSid() == 0) {
            ScheduleDao.getInstance(context).deleteScheduleById(schedule.getCid());
            return;
        }
        ScheduleDao.getInstance(context).updateDoType(schedule.getCid(), 3);
        if (CommonUtils2.isNetworkConnected(context)) {
            ScheduleSync.deleteSchedule(context, schedule);
        }
    }

    /**
     * The time the reminder of an item rings (remindtime, set to the item's time less the chosen
     * advance), or 0 when it has none (no time, reminder off, or done).
     */
    public static long getAlarmTime(ScheduleInfo schedule) {
        if (schedule.getHappentime() <= 0 || schedule.getRemindState() != 1 || schedule.getDonestate() == 1) {
            return 0;
        }
        return schedule.getRemindtime();
    }

    /** Sets (or cancels, when there is none still to come) the reminder of an item. */
    public void setAlarm(ScheduleInfo schedule) {
        long time = getAlarmTime(schedule);
        if (time <= System.currentTimeMillis()) {
            cancelAlarm(schedule.getCid());
            return;
        }
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager != null) {
            alarmManager.set(AlarmManager.RTC_WAKEUP, time, alarmIntent(schedule.getCid()));
        }
    }

    public void cancelAlarm(int cid) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager != null) {
            alarmManager.cancel(alarmIntent(cid));
        }
    }

    private PendingIntent alarmIntent(int cid) {
        Intent intent = new Intent(context, ScheduleAlarmReceivr.class);
        intent.putExtra("scheduleRemindId", cid);
        return PendingIntent.getBroadcast(context, cid, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }
}
