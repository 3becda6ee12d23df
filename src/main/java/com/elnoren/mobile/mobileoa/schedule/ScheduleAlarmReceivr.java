/*
 * Handles a schedule reminder broadcast. onReceive reads the scheduleRemindId extra, loads the
 * matching ScheduleInfo through ScheduleDao, and stops if none exists. Depending on
 * isAppInForeground, it either posts a notification whose tap opens ScheduleRemindAlertActivity or
 * starts that activity directly. Both paths hand over the schedule as the scheduleInfo parcelable
 * extra.
 */
package com.elnoren.mobile.mobileoa.schedule;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.elnoren.mobile.R;
import com.elnoren.mobile.common.NotificationChannelInfo;

import app.schedule2.ScheduleDao;
import app.log.Logger;

import java.util.List;

public class ScheduleAlarmReceivr extends BroadcastReceiver {

    public ScheduleInfo schedule;

    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing extra yields 0, which is looked up like any other id, and a null result ends
        // handling.
        int id = intent.getIntExtra("scheduleRemindId",0);
        schedule = ScheduleDao.getInstance(context).getScheduleById(id);
        Logger.info("schedule","收到闹钟"+id);
        if(schedule ==null)
        {
            Logger.info("schedule","数据有误");
            return;
        }

        if(isAppInForeground(context)) {
            Logger.info("schedule","发送通知");
            showNotification(context, schedule);
        } else {
            Logger.info("schedule","弹窗提示");
            showPopupAlert(context, schedule);
        }
    }

    public void showNotification(Context context, ScheduleInfo schedule) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, NotificationChannelInfo.CHANNEL_TODO.getChannelId());
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // 图标已解码，但结果未使用
        BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher);
        builder.setSmallIcon(R.drawable.ic_launcher);
        builder.setContentText("待办事项："+schedule.getTitle());
        builder.setWhen(System.currentTimeMillis());
        builder.setContentInfo("");
        builder.setSound(RingtoneManager.getDefaultUri(2));
        Intent nottyfyIntent = new Intent(context, ScheduleRemindAlertActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("scheduleInfo", schedule);
        nottyfyIntent.putExtras(bundle);
        // The fixed request code with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces
        // its extras, so a tap opens the schedule from the latest alarm.
        builder.setContentIntent(PendingIntent.getActivity(context, 1000, nottyfyIntent, PendingIntent.FLAG_UPDATE_CURRENT));
        builder.setAutoCancel(true);
        // The notification id is constant, so a new reminder replaces one still shown instead of
        // adding a second.
        notificationManager.notify(1000, builder.build());

    }

    public void showPopupAlert(Context context, ScheduleInfo schedule) {
        Intent intent = new Intent(context, ScheduleRemindAlertActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("scheduleInfo", schedule);
        intent.putExtras(bundle);
        // Required because the activity is started from a receiver context rather than from an
        // activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static boolean isAppInForeground(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Only the top task is requested, and an empty list makes the method return false.
        List<ActivityManager.RunningTaskInfo> tasks = activityManager.getRunningTasks(1);

        return !tasks.isEmpty() && !tasks.get(0).topActivity.getPackageName().equals(context.getPackageName());
    }
}
