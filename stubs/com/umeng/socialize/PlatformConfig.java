// Stand-in for the umeng share SDK 7.x (com.umeng.socialize), which no registry serves: only the members the app calls.
package com.umeng.socialize;

import java.util.HashMap;
import java.util.Map;

/** The app keys of the platforms, kept for the share calls. */
public class PlatformConfig {
    public static final Map<String, String[]> configs = new HashMap<>();
    public static String qqFileProvider;

    public static void setQQZone(String appId, String appKey) {
        configs.put("QQ", new String[]{appId, appKey});
    }

    public static void setWeixin(String appId, String appSecret) {
        configs.put("WEIXIN", new String[]{appId, appSecret});
    }

    public static void setQQFileProvider(String authority) {
        qqFileProvider = authority;
    }
}
