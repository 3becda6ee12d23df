/*
 * Posts incoming chat messages as one system notification under a fixed id, so each new batch
 * replaces the last instead of stacking. The single instance holds the application context, an
 * optional NotifyCallback that supplies title, summary, ticker and the tap intent, an on/off
 * switch, and the id of the message currently shown. notifyRevoked compares a withdrawn message
 * against that id to take the notification away, and both paths go through manager(), which
 * creates the channel on Android O and later before use.
 */
package app.mobile.feature.chat.util;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Shows new chat messages as one system notification; the callback gives its intent and texts.
 * A withdrawn message takes the notification away when it was the one shown.
 */
public class MessageNotifier {
    private static final String CHANNEL_ID = "chat_messages";
    /**
     * One fixed id means every notify replaces the previous notification; it is also the
     * PendingIntent request code.
     */
    private static final int NOTIFICATION_ID = 0x3ec;
    private static MessageNotifier instance;

    private final Context context;
    private NotifyCallback callback;
    /**
     * When false, notifyMessages posts nothing, but notifyRevoked can still cancel a notification
     * already shown.
     */
    private boolean enabled = true;
    /**
     * Set only after a notification was actually posted and cleared when it is cancelled, so it
     * names the message on screen or is null.
     */
    private String shownMsgId;

    /** What a notification says and opens. */
    public interface NotifyCallback {
        Intent buildIntent(EMMessage message);

        String getTitle(EMMessage message);

        /**
         * fromUsersNum counts distinct senders and messageNum counts every message in the batch.
         */
        String getSummary(EMMessage message, int fromUsersNum, int messageNum);

        int getFlags(EMMessage message);

        String getTicker(EMMessage message);
    }

    public static synchronized MessageNotifier getInstance(Context context) {
        if (instance == null) {
            instance = new MessageNotifier(context.getApplicationContext());
        }
        return instance;
    }

    private MessageNotifier(Context context) {
        this.context = context;
    }

    public void setCallback(NotifyCallback callback) {
        this.callback = callback;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    private NotificationManager manager() {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The channel is looked up first so it is created once; below Android O the step is
        // skipped entirely.
        if (nm != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && nm.getNotificationChannel(CHANNEL_ID) == null) {
            nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Chat", NotificationManager.IMPORTANCE_DEFAULT));
        }
        return nm;
    }

    /** Shows the latest of the messages, with how many messages from how many senders came. */
    public void notifyMessages(List<EMMessage> messages) {
        if (!enabled || messages == null || messages.isEmpty()) {
            return;
        }
        // The last list element is treated as the newest and drives the title, text, intent and
        // stored id.
        EMMessage last = messages.get(messages.size() - 1);
        // A set counts distinct senders: messages from A, B and A give 2 senders and 3 messages.
        Set<String> senders = new HashSet<>();
        for (EMMessage m : messages) {
            senders.add(m.getFrom());
        }
        String title = callback != null ? callback.getTitle(last) : null;
        String summary = callback != null ? callback.getSummary(last, senders.size(), messages.size()) : null;
        // Without a summary the text falls back to the last message's text body, or empty for
        // non-text bodies.
        String text = summary != null ? summary
                : last.getBody() instanceof EMTextMessageBody ? ((EMTextMessageBody) last.getBody()).getMessage() : "";
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(context.getApplicationInfo().icon != 0 ? context.getApplicationInfo().icon : android.R.drawable.stat_notify_chat)
                .setContentTitle(title != null ? title : context.getApplicationInfo().loadLabel(context.getPackageManager()))
                .setContentText(text)
                .setNumber(messages.size())
                .setAutoCancel(true);
        // Without a callback there is no ticker and no tap intent; auto-cancel still lets the user
        // dismiss it.
        if (callback != null) {
            builder.setTicker(callback.getTicker(last));
            Intent intent = callback.buildIntent(last);
            if (intent != null) {
                intent.addFlags(callback.getFlags(last));
                // With the same request code, FLAG_UPDATE_CURRENT swaps in the newest intent's
                // extras on the existing pending intent; FLAG_IMMUTABLE keeps the intent from
                // being altered by whoever fires it.
                builder.setContentIntent(PendingIntent.getActivity(context, NOTIFICATION_ID, intent,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
            }
        }
        NotificationManager nm = manager();
        if (nm != null) {
            nm.notify(NOTIFICATION_ID, builder.build());
            shownMsgId = last.getMsgId();
        }
    }

    /** A message was withdrawn: its notification goes away. */
    public void notifyRevoked(EMMessage message) {
        // Only the exact message last shown cancels the notification; withdrawing an earlier
        // message of the same batch leaves it, and a null shownMsgId never matches.
        if (message != null && message.getMsgId().equals(shownMsgId)) {
            NotificationManager nm = manager();
            if (nm != null) {
                nm.cancel(NOTIFICATION_ID);
            }
            shownMsgId = null;
        }
    }
}
