// Stand-in for the Hyphenate IM SDK (com.hyphenate), which no registry serves: only the members the app calls.
package com.hyphenate.util;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

/** Small helpers of the SDK. */
public class EasyUtils {
    /** True when a process of this app is in the foreground. */
    public static boolean isAppRunningForeground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return false;
        }
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo info : processes) {
            if (info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                    && info.processName != null && info.processName.startsWith(context.getPackageName())) {
                return true;
            }
        }
        return false;
    }

    /** "appkey_user@domain/resource" -> "user". */
    public static String useridFromJid(String jid) {
        if (jid == null) {
            return null;
        }
        String s = jid;
        int at = s.indexOf('@');
        if (at >= 0) {
            s = s.substring(0, at);
        }
        int us = s.indexOf('_');
        return us >= 0 ? s.substring(us + 1) : s;
    }
}
