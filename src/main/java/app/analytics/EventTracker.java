package app.analytics;

import com.umeng.analytics.MobclickAgent;

/**
 * Usage statistics: with the config enabled, events are counted for its user.
 */
public class EventTracker {

    private static TrackerConfig config = new TrackerConfig();

    public static void setConfig(TrackerConfig trackerConfig) {
        config = trackerConfig;
        if (config.isEnabled() && config.getUserId() != null) {
            MobclickAgent.onProfileSignIn(config.getUserId());
        }
    }

    public static TrackerConfig getConfig() {
        return config;
    }
}
