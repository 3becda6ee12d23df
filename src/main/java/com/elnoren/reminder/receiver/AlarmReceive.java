/*
 * Handles the alarm broadcast for one reminder by reading "remindId" from the intent (0 if absent)
 * and loading its RemindBean. When another app's task is on top, it posts a status-bar
 * notification; otherwise it opens ExitDialogActivity directly. After either alert it marks the
 * reminder with status 1 through ReminderManager. The loaded bean is kept in the remindBean field
 * because showNotification reads it from there, so showNotification only works after onReceive has
 * set it.
 */
package com.elnoren.reminder.receiver;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.widget.Toast;

import com.elnoren.mobile.attachment.bean.RemindBean;
import com.elnoren.mobile.common.NotificationChannelInfo;
import com.elnoren.reminder.R;
import com.elnoren.reminder.activity.ExitDialogActivity;

import lib.app.reminder.helper.NetErrorLogger;
import lib.app.reminder.data.ReminderManager;

import java.util.List;

/**
 * Description:闹钟监听
 */
public class AlarmReceive extends BroadcastReceiver {
	
	public RemindBean remindBean;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		int remindId = intent.getIntExtra("remindId", 0);
		remindBean = loadRemind(context, remindId);
		// If no reminder is found, the method returns early, so the status update below does not
		// happen.
		if(remindBean == null){
			Toast.makeText(context, "数据有误", Toast.LENGTH_SHORT).show();
			return;
		}
		if(isAppInBackground(context)){
			showNotification(context);
		}else{
			startExitDialog(context, remindBean);
		}
		ReminderManager alarm = new ReminderManager(context);
		// This runs after both alert paths, so a shown reminder is always marked with status 1.
		alarm.updateStatus(remindId, 1);
	}
	
	/**
	 * 判断进程在前台还是后台--安卓5以下使用
	 */
	public static boolean isAppInBackground(Context context) {
		ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);   
		// Only the single top task is asked for; if the list is empty the method returns false,
		// and the caller then takes the dialog path.
		List<RunningTaskInfo> tasks = am.getRunningTasks(1);   
		if (!tasks.isEmpty()) {    
			ComponentName top = tasks.get(0).topActivity;    
			if (!top.getPackageName().equals(context.getPackageName())) {       
				return true; 
			}
		}
		return false;
	}
	
	/**
	 * 获取提醒内容信息
	 */
	public RemindBean loadRemind(Context context, int remindId){
		NetErrorLogger remindDao = new NetErrorLogger(context);
		return remindDao.getRemind(remindId);
	}

	/**
	 * 打开对话框
	 */
	public void startExitDialog(Context context, RemindBean data){
		Intent exitInent = new Intent(context, ExitDialogActivity.class);
		Bundle exitBundle = new Bundle();
		exitBundle.putParcelable("remind", data);
		exitInent.putExtras(exitBundle);
		// NEW_TASK is needed because the activity is started from a receiver context, not from an
		// activity.
		exitInent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(exitInent);
	}
	
	/**
	 * 在手机顶部通知显示
	 */
	public void showNotification(Context context){
		@SuppressWarnings("deprecation")
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context, NotificationChannelInfo.CHANNEL_TODO.getChannelId());
	    NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	    Bitmap icon = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher);
	    builder.setContentTitle("消息提醒");
	    builder.setLargeIcon(icon);
	    builder.setContentText(remindBean.getRemindContent());
	    builder.setWhen(System.currentTimeMillis());
	    builder.setSmallIcon(R.mipmap.ic_launcher);
	    builder.setContentInfo("");
	    // The sound URI points at the raw remindcall resource inside this package.
	    builder.setSound(Uri.parse("android.resource://"+context.getPackageName()+"/"+R.raw.remindcall));//声音
	    Intent intent = new Intent(context, ExitDialogActivity.class);
	    Bundle exitBundle = new Bundle();
	    exitBundle.putParcelable("remind", remindBean);
	    intent.putExtras(exitBundle);
	    // The fixed request code 1000 together with FLAG_UPDATE_CURRENT means a later alarm
	    // replaces this pending intent's extras with its own reminder.
	    PendingIntent pendingIntent = PendingIntent.getActivity(context, 1000, intent, PendingIntent.FLAG_UPDATE_CURRENT);//当点击消息时就会向系统发送openintent意图
	    builder.setContentIntent(pendingIntent);
	    builder.setAutoCancel(true);
	    Notification notify = builder.build();
	    // The fixed id 1000 makes each new reminder notification replace the previous one instead
	    // of stacking up.
	    manager.notify(1000, notify);//通知一下才会生效哦
	}
	
}
