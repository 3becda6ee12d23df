// Stand-in for the umeng share SDK 7.x (com.umeng.socialize), which no registry serves: only the members the app calls.
package com.umeng.socialize.bean;

/** The platforms content is shared to or signed in with, and the app that serves each. */
public enum SHARE_MEDIA {
    QQ("com.tencent.mobileqq"), QZONE("com.tencent.mobileqq"), WEIXIN("com.tencent.mm"), WEIXIN_CIRCLE("com.tencent.mm");

    private final String appPackage;

    SHARE_MEDIA(String appPackage) {
        this.appPackage = appPackage;
    }

    public String getAppPackage() {
        return appPackage;
    }
}
