/*
 * Posts a high-priority reminder notification for a RemindInfo; tapping it opens
 * ReminderDialogActivity with that same RemindInfo as an extra. The reminder id, cast to int, is
 * used both as the PendingIntent request code and as the notification id. A later reminder with
 * the same id therefore replaces the earlier notification and, through FLAG_UPDATE_CURRENT, its
 * extras.
 */
package app.welvatix;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.elnoren.mobile.R;
import com.elnoren.mobile.common.NotificationChannelInfo;
import com.elnoren.mobile.wifi.ReminderDialogActivity;
import com.elnoren.mobile.wifi.bean.RemindInfo;

public class ReminderNotifier {
    public static final String TITLE = "打卡提醒";

    public static void showReminder(Context context, RemindInfo remindInfo) {
        NotificationCompat.Builder builder = null;
        // From API 26 the builder must name a channel, taken here from the default channel entry.
        // Older versions use the constructor without a channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder = new NotificationCompat.Builder(context, NotificationChannelInfo.CHANNEL_DEFAULT.getChannelId());
        } else {
            builder = new NotificationCompat.Builder(context);
        }
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // If the notification service is unavailable, nothing is built or posted.
        if (manager != null) {
            builder.setSmallIcon(R.drawable.ic_launcher);
            builder.setContentText(remindInfo.getContent());
            builder.setWhen(System.currentTimeMillis());
            builder.setContentInfo("");
            builder.setVibrate(new long[]{1000, 1000, 1000, 1000});
            builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALL));
            builder.setPriority(Notification.PRIORITY_MAX);
            builder.setDefaults(Notification.DEFAULT_ALL);
            Intent clickIntent = new Intent(context, ReminderDialogActivity.class);
            clickIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            clickIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            Bundle bundle = new Bundle();
            bundle.putParcelable("remindInfo", remindInfo);
            clickIntent.putExtras(bundle);
            // The long-to-int cast keeps only the low 32 bits, so ids that differ only in higher
            // bits share one notification and one pending intent.
            PendingIntent myIntent = PendingIntent.getActivity(context, (int) remindInfo.getRemindId(), clickIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            builder.setContentIntent(myIntent);
            builder.setAutoCancel(true);
            Notification notification = builder.build();
            manager.notify((int) remindInfo.getRemindId(), notification);
        }
    }
}
