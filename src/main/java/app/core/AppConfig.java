/*
 * Supplies the app's network service and holds process-wide static settings. createService builds
 * an ApiService from a fixed key and secret pair. The public static fields carry the build's
 * defaults, which other code reads and, since most are not final, may overwrite at run time.
 */
package app.core;

import app.network.ApiProvider;
import app.network.ApiService;

public class AppConfig extends ApiProvider {
    @Override
    public ApiService createService() {
        // Each call constructs a new ApiService from the two fixed strings, and no instance is
        // kept here.
        return new ApiService("YOUR_APP_KEY", "YOUR_APP_SECRET");
    }

    // region App-wide settings: the build's defaults, some replaced by the unit's configuration

    public static final boolean DEBUG = false;
    public static final String APP_ID = "com.elnoren.mobile";
    /**
     * Both names are compile-time constants with the same value, so code may read either one.
     */
    public static final String packageName = APP_ID;

    /**
     * These identity strings start as null and stay null until other code assigns them, so readers
     * must allow for null.
     */
    public static String deviceId;
    public static String appVersion;
    public static String appChannel;
    public static String imei;
    public static String androidId;

    /** The home page: 0 the app's own, otherwise a unit's custom page at customUrl. */
    public static int homeType;
    public static String customUrl;
    public static boolean customUrlEnabled;
    /**
     * Both start at 0 until assigned.
     */
    public static int userType;
    public static int themeMode;

    /**
     * Switches with an initializer default to on. VIDEO_FORWARD_DISABLED and LOW_DATA_MODE have
     * none, so they start false and the restriction they name is off until set.
     */
    public static boolean NOTE_ENABLED = true;
    public static boolean ENABLE_NOTE = true;
    public static boolean ENABLE_IMPORT_NOTES = true;
    public static boolean SHOW_NOTE = true;
    public static boolean SHOW_GROUP = true;
    public static boolean SHOW_QR_CODE = true;
    public static boolean SHARE_ENABLED = true;
    public static boolean TOOLS_ENABLED = true;
    public static boolean VIDEO_FORWARD_DISABLED;
    public static boolean LOW_DATA_MODE;

    /**
     * Several flags here name one feature under different spellings, yet each is its own field.
     * Setting one leaves the others unchanged, and a reader sees only the field it checks.
     */
    public static boolean noteEnabled = true;
    public static boolean notesEnabled = true;
    public static boolean notebookEnabled = true;
    public static boolean noteVisible = true;
    public static boolean showNote = true;
    public static boolean showNoteEntry = true;
    public static boolean importNotesEnabled = true;
    public static boolean noteCommentEnabled = true;
    public static boolean noteRecommendEnabled = true;
    public static boolean noticeEnabled = true;
    public static boolean circleEnabled = true;
    public static boolean newCircleEnabled = true;
    public static boolean newTeamEnabled = true;
    public static boolean newChatGroupEnabled = true;
    public static boolean groupChatEnabled = true;
    public static boolean createGroupEnabled = true;
    public static boolean groupCreateEnabled = true;
    public static boolean enableCreateGroup = true;
    public static boolean aboutOthersEnabled = true;
    public static boolean contactOthersEnabled = true;
    public static boolean personalInviteCodeEnabled = true;
    public static boolean moneyEnabled = true;
    public static boolean rewardEnabled = true;
    public static boolean supportRedPacket = true;
    public static boolean searchEnabled = true;
    public static boolean shareEnabled = true;
    public static boolean sharingEnabled = true;
    /**
     * The share restrictions, save-traffic, hide and host flags below have no initializer, so they
     * all start false.
     */
    public static boolean forbidShare;
    public static boolean restrictVideoShare;
    public static boolean videoShareDisabled;
    public static boolean specialMarketEnabled = true;
    public static boolean thirdUrlOpenEnabled = true;
    public static boolean playbackEnabled = true;
    public static boolean voiceEnabled = true;
    public static boolean promptManyPics = true;
    public static boolean saveTrafficMode;
    public static boolean hideUpgrade;
    public static boolean hideWxPay;
    public static boolean allowAllHosts;
    public static boolean skipHostCheck;

    // endregion
}
