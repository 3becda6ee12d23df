package com.elnoren.document;

/**
 * What the last update check found: the newest version, its notes and download address, whether
 * updating is forced, and whether (and how firmly) users are pointed to another app build.
 */
public class Global {
    public static String verName = "";
    public static String updateInfo = "";
    public static String downloadUrl;
    public static boolean isForcedUpdate;
    public static boolean isSwitchApk;
    public static int isForcedSwitch;
    public static String switchApkUrl;
}
