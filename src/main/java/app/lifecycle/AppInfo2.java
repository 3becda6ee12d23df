/*
 * Carries the app's numeric identity constants and, per instance, an id and a secret string set
 * through the nested Builder. AppManager uses these two strings to name its external and cache
 * directories.
 */
package app.lifecycle;

public class AppInfo2 {
    /** The app's identity as the servers know it. */
    public static final int appId = 1000;
    public static final int productId = 3;
    public static final int PRODUCT_ID = productId;
    public static final int appCode = 485;
    public static final String version = "4.8.5";
    public static final String VERSION = version;
    public static final String versionName = version;

    private final String id;
    private final String appSecret;

    public String getAppId() {
        return id;
    }

    public String getAppSecret() {
        return appSecret;
    }

    /**
     * Copies the builder's values once, so later builder changes don't reach a built instance, and
     * a value never set stays null.
     */
    private AppInfo2(Builder builder) {
        id = builder.appId;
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
         * Each call returns a new instance, so one builder can produce several.
         */
        public AppInfo2 build() {
            return new AppInfo2(this);
        }
    }
}
