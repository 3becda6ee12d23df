package app;

import com.elnoren.mobile.StudyBuildConfig;

/**
 * Build switches and the application id that authorities and file providers are named after.
 */
public class AppConfig2 {

    public static final boolean DEBUG = StudyBuildConfig.DEBUG;

    public static final String applicationId = StudyBuildConfig.APPLICATION_ID;
    public static final String appId = applicationId;
    public static final String packageName = applicationId;

    /** The HTML editor pages come with the app; none are read from storage. */
    public static final boolean USE_EXTERNAL_EDITOR = false;

    /** Web pages show the details of a load error only in debug builds. */
    public static final boolean showErrorDetail = DEBUG;
    public static final boolean debugReportEnabled = DEBUG;

    /** The course timetable page may be stored locally and updated. */
    public static final boolean scheduleEnabled = true;
    public static final boolean scheduleDisabled = !scheduleEnabled;
}
