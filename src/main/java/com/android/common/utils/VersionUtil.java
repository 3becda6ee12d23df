package com.android.common.utils;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * The app's version as the package manager knows it.
 */
public class VersionUtil {

    /** The version name of the app, or "" when the package is not found. */
    public static String getAppVersionName(Context context) {
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
