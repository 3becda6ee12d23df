package app.core.download.config;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * How book downloads treat mobile data. trafficMode 1 asks before a download of more than 5 MB
 * on mobile data, 3 always asks, any other value never asks. The books (by ssid) the user let
 * download without Wi-Fi are not asked about again until their download ends.
 */
public class DownloadConfig {

    public static int trafficMode = 1;

    private static final DownloadConfig INSTANCE = new DownloadConfig();

    private final Set<String> allowed = Collections.synchronizedSet(new HashSet<String>());

    public static DownloadConfig getInstance() {
        return INSTANCE;
    }

    public void allowWithoutWifi(String ssid) {
        allowed.add(ssid);
    }

    public void addIgnoredSsid(String ssid) {
        allowWithoutWifi(ssid);
    }

    public boolean contains(String ssid) {
        return allowed.contains(ssid);
    }

    public void remove(String ssid) {
        allowed.remove(ssid);
    }
}
