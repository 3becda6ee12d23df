package app.core.main.resource.store;

import com.elnoren.mobile.rss.RssChannelInfo;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The channels of the content centre as last seen on this device, by uuid: a subscribe or a
 * removal stores the channel with its new state, replacing the earlier copy.
 */
public class FileUtils2 {
    private static FileUtils2 instance;
    private final Map<String, RssChannelInfo> channels = new LinkedHashMap<>();

    public static synchronized FileUtils2 getInstance() {
        if (instance == null) {
            instance = new FileUtils2();
        }
        return instance;
    }

    public synchronized void saveChannel(RssChannelInfo channel) {
        if (channel != null && channel.getUuid() != null) {
            channels.put(channel.getUuid(), channel);
        }
    }
}
