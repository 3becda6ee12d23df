package app.lifecycle;

/**
 * Immutable app id and secret; the id names the external directory and the secret the cache
 * subfolder in AppManager.
 */
public class AppInfo2 {
    private final String appId;
    private final String appSecret;

    public String getAppId() {
        return appId;
    }

    public String getAppSecret() {
        return appSecret;
    }

    /**
     * Values are copied from the builder, so later builder changes do not affect a built instance.
     */
    private AppInfo2(Builder builder) {
        appId = builder.appId;
        appSecret = builder.appSecret;
    }

    public static final class Builder {
        private String appId;
        private String appSecret;

        public Builder() {
        }

        public Builder setAppId(String val) {
            appId = val;
            return this;
        }

        public Builder setAppSecret(String val) {
            appSecret = val;
            return this;
        }

        /**
         * No checks; unset values stay null.
         */
        public AppInfo2 build() {
            return new AppInfo2(this);
        }
    }
}
