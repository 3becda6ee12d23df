package lib.app.reminder.data;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.elnoren.mobile.attachment.bean.RemindBean;
import com.elnoren.reminder.receiver.AlarmReceive;

import java.util.List;

import e.g.a0.c.AttImageDao;
import e.g.a0.f.ReminderDao;

/**
 * Keeps the reminders of the reminder box and their alarms: a reminder that should ring (needNoti
 * 1, still to come) gets an AlarmManager alarm that wakes AlarmReceive with its id.
 */
public class ReminderManager {

    private final Context context;
    private final ReminderDao dao;

    public ReminderManager(Context context) {
        this.context = context.getApplicationContext();
        this.dao = new ReminderDao(context);
    }

    /** Stores a new reminder for the current account, sets its alarm, and returns it with its id. */
    public RemindBean addReminder(RemindBean bean) {
        bean.setId(dao.insert(bean, AppPaths.userAccount));
        setAlarm(bean);
        return bean;
    }

    public void add(RemindBean bean) {
        addReminder(bean);
    }

    /** Stores the changes of a reminder and sets its alarm again. */
    public void updateReminder(RemindBean bean) {
        dao.update(bean);
        setAlarm(bean);
    }

    /** Sets the state of a reminder (1 = happened): a happened one rings no more. */
    public void updateStatus(int id, int isRead) {
        dao.updateValue(id, "isRead", isRead);
        if (isRead == 1) {
            cancelAlarm(id);
        }
    }

    public void updateStatus(RemindBean bean, int isRead) {
        bean.setIsRead(isRead);
        updateStatus(bean.getId(), isRead);
    }

    /**
     * Marks a reminder that has rung as seen: its ringing flag (needNoti) takes the value. One
     * still to come keeps its alarm.
     */
    public void markRead(int id, int needNoti) {
        RemindBean bean = dao.getRemind(id);
        if (bean != null && bean.getIsRead() == 1) {
            dao.updateValue(id, "needNoti", needNoti);
        }
    }

    /** Deletes a reminder with its pictures and alarm. */
    public void delete(RemindBean bean) {
        cancelAlarm(bean.getId());
        new AttImageDao(context).deleteByReminderId(bean.getId());
        dao.delete(bean.getId());
    }

    public void deleteReminders(List<RemindBean> beans) {
        for (RemindBean bean : beans) {
            delete(bean);
        }
    }

    private void setAlarm(RemindBean bean) {
        long time = bean.getHappenTime() == null ? 0 : bean.getHappenTime();
        if (bean.getNeedNoti() != 1 || bean.getIsRead() == 1 || time <= System.currentTimeMillis()) {
            cancelAlarm(bean.getId());
            return;
        }
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager != null) {
            alarmManager.set(AlarmManager.RTC_WAKEUP, time, alarmIntent(bean.getId()));
        }
    }

    private void cancelAlarm(int id) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager != null) {
            alarmManager.cancel(alarmIntent(id));
        }
    }

    private PendingIntent alarmIntent(int id) {
        Intent intent = new Intent(context, AlarmReceive.class);
        intent.putExtra("remindId", id);
        return PendingIntent.getBroadcast(context, id, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }
}
