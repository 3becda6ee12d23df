// Stand-in for the Baidu map SDK (com.baidu.mapapi), which no registry serves: only the members the app calls.
package com.baidu.mapapi.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/** Tells whether the Baidu map app is installed, by its version code (0 when it is not). */
public class OpenClientUtil {
    public static int getBaiduMapVersion(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo("com.baidu.BaiduMap", 0);
            return info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }
}
