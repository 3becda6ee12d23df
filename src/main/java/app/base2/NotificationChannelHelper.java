/*
 * Keeps the app's Android notification channels (API 26+) in line with a fixed set of four
 * channels. createChannels reads the channels already registered and keeps "upush_default" and any
 * whose id matches a built default. It deletes all other registered channels, then registers the
 * resulting list.
 */
package app.base2;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.RequiresApi;

import com.elnoren.mobile.common.NotificationChannelInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * 通知渠道帮助类
 */

public class NotificationChannelHelper {
    /**
     * Bound to the main thread's looper, so runnables posted here run on the UI thread.
     */
    public static Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * 创建通知频道，删除不再使用的频道
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    public static void createChannels(final Context context) {
        final NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        List<NotificationChannel> myChannels = manager.getNotificationChannels();
        List<NotificationChannel> validChannels = buildDefaultChannels();
        for (int i = 0; i < myChannels.size(); i++) {
            NotificationChannel chn = myChannels.get(i);
            NotificationChannel lastChannel = null;
            // The push channel is kept by appending the registered object itself, so it is
            // re-registered instead of deleted.
            if (Objects.equals("upush_default", chn.getId())) {
                lastChannel = chn;
                validChannels.add(lastChannel);
            } else {
                boolean deleteLocally = true;
                for (int j = 0; j < validChannels.size(); j++) {
                    // A registered channel with a matching id replaces the freshly built one at
                    // the same index, so list order is unchanged.
                    if (Objects.equals(validChannels.get(j).getId(), chn.getId())) {
                        validChannels.remove(j);
                        validChannels.add(j, chn);
                        deleteLocally = false;
                        break;
                    }
                }
                if (deleteLocally) {
                    // A failed delete is only logged, and the loop goes on with the next
                    // registered channel.
                    try {
                        manager.deleteNotificationChannel(chn.getId());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        // For example, with message, obsolete and upush_default registered, obsolete is deleted
        // and five channels are registered: four defaults and upush_default.
        for(int i=0;i<validChannels.size();i++){
            manager.createNotificationChannel(validChannels.get(i));
        }
    }


    @RequiresApi(api = Build.VERSION_CODES.O)
    public static List<NotificationChannel> buildDefaultChannels() {
        List<NotificationChannel> channels = new ArrayList<>();
        NotificationChannel messageChannel = createChannel(NotificationChannelInfo.CHANNEL_MESSAGE);
        // The message channel alone is made silent by clearing its sound.
        messageChannel.setSound(null, null);
        channels.add(messageChannel);
        channels.add(createChannel(NotificationChannelInfo.CHANNEL_VOICE_CALL));
        channels.add(createChannel(NotificationChannelInfo.CHANNEL_TODO));
        channels.add(createChannel(NotificationChannelInfo.CHANNEL_DEFAULT));
        return channels;
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    public static NotificationChannel createChannel(NotificationChannelInfo channelInfo) {
        // Every built channel gets default importance.
        NotificationChannel channel = new NotificationChannel(channelInfo.getChannelId(), channelInfo.getChannelName(), NotificationManager.IMPORTANCE_DEFAULT);
        channel.setDescription(channelInfo.getChannelDescription());
        return channel;
    }

}
