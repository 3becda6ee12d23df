/*
 * Each report call posts a new notification on the message channel. A per-process counter gives
 * every call its own id, which serves as both the notification id and the PendingIntent request
 * code. As a result, earlier notifications stay visible and each one keeps its own message.
 */
package message.push;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.elnoren.mobile.R;
import com.elnoren.mobile.common.NotificationChannelInfo;

/**
 * Shows a stored push message as a system notification. Tapping it starts the app's launcher with
 * the message as "message_body", which opens the message (PushMessageHandler.openMessageFromNotification).
 */
public class NetErrorLogger {

    private static final NetErrorLogger INSTANCE = new NetErrorLogger();

    /**
     * The counter starts at 1 and only grows. Because report is synchronized, two concurrent calls
     * never share an id.
     */
    private int nextId = 1;

    public static NetErrorLogger getInstance() {
        return INSTANCE;
    }

    public synchronized void report(Context context, String title, String description, String message) {
        Intent open = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (open == null) {
            // If the package has no launcher activity, an ACTION_MAIN intent limited to this
            // package is used instead.
            open = new Intent(Intent.ACTION_MAIN).setPackage(context.getPackageName());
        }
        open.putExtra("message_body", message);
        open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        int id = nextId++;
        // Each notification needs its own request code. Extras do not count when intents are
        // matched, so with FLAG_UPDATE_CURRENT a shared code would overwrite the message extra of
        // older notifications.
        PendingIntent pending = PendingIntent.getActivity(context, id, open,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context,
                NotificationChannelInfo.CHANNEL_MESSAGE.getChannelId())
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(title)
                .setContentText(description)
                .setAutoCancel(true)
                .setContentIntent(pending);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // When no NotificationManager is returned, nothing is shown, but the id has still been
        // used.
        if (manager != null) {
            manager.notify(id, builder.build());
        }
    }
}
