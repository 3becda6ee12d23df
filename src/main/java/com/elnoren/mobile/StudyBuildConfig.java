package com.elnoren.mobile;

/**
 * The build's constants: the application id, the build flavour and the ids of the third-party
 * services. The service ids are empty: this build registers no keys of its own.
 */
public final class StudyBuildConfig {
    public static final String APPLICATION_ID = "com.elnoren.mobile";
    public static final boolean DEBUG = false;
    public static final boolean IS_BETA = false;
    /** The product code that the user agent carries. */
    public static final String STUDY_AGENT_CODE = "elnoren_study";
    public static final String WX_APP_ID = "";
    public static final String WX_APP_SECRET = "";
    public static final String QQ_APP_ID = "";
    public static final String QQ_APP_KEY = "";
    public static final String MI_PUSH_ID = "";
    public static final String MI_PUSH_KEY = "";
    public static final String OPPO_APPKEY = "";
    public static final String OPPO_APPSECRET = "";
    public static final String FENRONIA_APP_ID = "";

    private StudyBuildConfig() {
    }
}
