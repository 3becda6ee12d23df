package app.analytics;

/**
 * Settings of the usage statistics: whether they are sent, and for which user.
 */
public class TrackerConfig {

    private boolean enabled;
    private String userId;

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
