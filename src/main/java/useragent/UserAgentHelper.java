/*
 * Builds the app's User-Agent by appending a device info suffix to the system http.agent value,
 * and keeps both strings in static fields. Until initUserAgent runs, getUserAgent returns the
 * plain system agent and getDeviceInfo returns an empty string, so initUserAgent must run before
 * either value is used for requests.
 */
package useragent;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;

import com.elnoren.mobile.StudyBuildConfig;

import app.network.NetworkManager;
import app.util2.CommonUtils2;
import app.device.UniqueIdStore;
import app.search.ui.LanguageUtils;
import app.lifecycle.AppInfo2;

/**
 * Builds and holds the app's User-Agent and device info strings.
 */
public class UserAgentHelper {

    public static String userAgent = System.getProperty("http.agent", ""); //获取默认的http.user-agent

    public static String deviceInfo = "";

    /**
     * Get User-Agent string
     */
    public static String getUserAgent() {
        return userAgent;
    }

    /**
     * Get Device Info string
     */
    public static String getDeviceInfo() {
        return deviceInfo;
    }

    /**
     * Build Device Info string
     */
    public static String buildDeviceInfo(Context context) {
        // If collecting any field fails, for example when the package lookup throws, this stays
        // empty and the User-Agent carries only the system agent.
        String deviceInfo = "";
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // 组装language
            String language = LanguageUtils.getSavedLocale(context).toString();
            // The saved locale is preferred; a blank one falls back to the system language from
            // NetworkManager.
            if (CommonUtils2.isBlank(language)) {
                language = NetworkManager.getSystemLanguage();
            }
            // The suffix starts with a space, so it stays separate when appended to the system
            // agent. It joins the device model, the language, the package name, a fixed app label,
            // the app code, a fixed version, the platform, the version code, the agent code, a
            // build tag, and the device's unique id. The build tag has one value for debug or beta
            // builds and another for release builds.
            deviceInfo = String.format(" (device:%s) %s %s/%s_%s_%s_%s_phone_%s_%s (%s)_%s", android.os.Build.MODEL,
                    "Language/" + language, pi.packageName + "",
                    "ElnoRenStudy",
                    AppInfo2.appCode + "", "4.8.5", "android",
                    pi.versionCode + "", StudyBuildConfig.STUDY_AGENT_CODE,
                    (StudyBuildConfig.DEBUG || StudyBuildConfig.IS_BETA) ? "@Azeroth" : "@Kalimdor", UniqueIdStore.peekInstance().getUniqueId() + "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return deviceInfo;
    }

    /**
     * Initialize User-Agent
     * Combines system user-agent with device info
     */
    public static void initUserAgent(Context context) {
        String deviceInfo = buildDeviceInfo(context);
        String newUserAgent = System.getProperty("http.agent", "") + deviceInfo;
        // Only the combined User-Agent is escaped; deviceInfo is stored as built, so a non-ASCII
        // model or language stays unescaped there.
        userAgent = escapeNonAscii(newUserAgent);
        // The field is qualified with the class name because the local deviceInfo hides it.
        UserAgentHelper.deviceInfo = deviceInfo;
    }

    /**
     * Escape non-ASCII characters in string
     */
    public static String escapeNonAscii(String src) {
        StringBuilder strBuf = new StringBuilder();

        int len = src.length();

        for (int i = 0; i < len; i++) {
            char ch = src.charAt(i);
            if (ch > 31 && ch < 127) { // 编码字符在32和127之间，则不进行转码
                strBuf.append(ch);
                continue;
            }
            strBuf.append(String.format("\\u%04x", (int) ch));
        }
        return strBuf.toString();
    }
}
