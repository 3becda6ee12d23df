/*
 * Heuristics for whether a navigation bar is present and how tall it is. isNavBarShown picks a
 * settings key by vendor and reads it from the System, Secure or Global settings, depending on API
 * level and brand. It trusts that value only when hasSoftNavBarByRealSize finds a tall screen;
 * otherwise it compares the real display size with the usable size. hasNavBarByConfig combines the
 * framework's bool resource with an emulator system property. The checks are independent apart
 * from the shared navBarCached flag.
 */
package app.welvatix;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.ViewConfiguration;
import android.view.WindowManager;

import java.lang.reflect.Method;

public class NavigationBarUtils {
    public static final String KEY_NAVBAR_IS_MIN_ALT = "navigationbar_is_min";
    public static final String KEY_NAV_GESTURE_ON = "navigation_gesture_on";
    public static final String KEY_NAVBAR_IS_MIN = "navigationbar_is_min";
    public static final String KEY_HIDE_BAR_ENABLED = "navigationbar_hide_bar_enabled";
    public static final String KEY_FORCE_FSG_NAV_BAR = "force_fsg_nav_bar";

    public static volatile boolean navBarCached = false;

    public static boolean isNavBarShown(Activity activity) {
        String brandName = Build.BRAND;
        String key = "navigationbar_is_min";
        // Only the first matching branch sets the key, and a device that matches none keeps the
        // default.
        if (ResourceActionHelper.isMiui()) {
            key = KEY_FORCE_FSG_NAV_BAR;
        } else if (ResourceActionHelper.isFlyme()) {
            key = KEY_NAVBAR_IS_MIN;
        } else if (ResourceActionHelper.isEmui() || ResourceActionHelper.isOppo()) {
            key = KEY_NAV_GESTURE_ON;
        } else if ("SAMSUNG".equalsIgnoreCase(brandName)) {
            key = KEY_HIDE_BAR_ENABLED;
        }
        // If the settings read throws, val stays -1. A missing setting reads as 0.
        int val = -1;
        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                val = Settings.System.getInt(activity.getContentResolver(), key, 0);
            } else {
                if (brandName.equalsIgnoreCase("VIVO") || brandName.equalsIgnoreCase("OPPO")) {
                    val = Settings.Secure.getInt(activity.getContentResolver(), key, 0);
                } else {
                    val = Settings.Global.getInt(activity.getContentResolver(), key, 0);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (hasSoftNavBarByRealSize(activity)) {
            // Only a setting value of exactly 1 counts as not shown. Every other value, including
            // the -1 failure marker, counts as shown.
            return val != 1;
        } else {
            return hasNavBarByMetrics(activity);
        }
    }

    public static boolean hasNavBarByMetrics(Activity activity) {
        Display display = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        // Below API 17 the real metrics are never filled, so the real sizes stay 0, no difference
        // can be positive, and the result is false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            display.getRealMetrics(dm);
        }
        int realHeight = dm.heightPixels;
        int realWidth = dm.widthPixels;
        display.getMetrics(dm);
        int smallHeight = dm.heightPixels;
        int smallWidth = dm.widthPixels;
        // Example: a real size of 1080x2340 with a usable size of 1080x2210 leaves a 130-pixel
        // gap, so a bar is assumed.
        if ((realWidth - smallWidth) > 0 || (realHeight - smallHeight) > 0) {
            return true;
        }
        return false;
    }

    public static int getNavBarHeight(Context context) {
        // 获取资源并初始化高度
        Resources resources = context.getResources();
        int resId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        return resId > 0 ? resources.getDimensionPixelSize(resId) : 0;
    }

    /**
     * Checks whether the screen's long side to short side ratio is at least 1.97;
     * once true, the result stays cached.
     */
    public static boolean hasSoftNavBarByRealSize(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return false;
        }

        float without;
        float with;
        WindowManager windowManager =
                (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (windowManager != null) {
            Display d = windowManager.getDefaultDisplay();
            Point point = new Point();
            d.getRealSize(point);
            without = (point.x < point.y ? point.x : point.y);
            with = (point.x < point.y ? point.y : point.x);
            // Example: 1080x2160 gives 2160/1080 = 2.0, which is at least 1.97, so the flag is
            // set. 1080x1920 gives about 1.78 and leaves the flag as it was. The flag is never
            // reset, so once set, later calls return true.
            if (with / without >= 1.97f) {
                navBarCached = true;
            }
        }
        return navBarCached;
    }

    @TargetApi(14)
    public static boolean hasNavBarByConfig(Context context) {
        Resources res = context.getResources();
        int resourceId =
                res.getIdentifier("config_showNavigationBar", "bool", "android");
        if (resourceId != 0) {
            boolean hasNav = res.getBoolean(resourceId);
            // check override flag
            String sNavBarOverride = readQemuMainKeys();
            // A property value of "1" forces no bar and "0" forces a bar. Any other value,
            // including null after a failed lookup, keeps the resource value.
            if ("1".equals(sNavBarOverride)) {
                hasNav = false;
            } else if ("0".equals(sNavBarOverride)) {
                hasNav = true;
            }
            return hasNav;
        } else { // fallback
            // If the resource is missing, a device with no permanent menu key is assumed to have a
            // soft bar.
            return !ViewConfiguration.get(context).hasPermanentMenuKey();
        }
    }

    public static String readQemuMainKeys() {
        String ret = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                // SystemProperties is not public API, so it is reached by reflection. Any failure
                // leaves the result null.
                Method m = Class.forName("android.os.SystemProperties")
                        .getDeclaredMethod("get", String.class);
                m.setAccessible(true);
                ret = (String) m.invoke(null, "qemu.hw.mainkeys");
            } catch (Exception e) { //ignore exception
            }
        }
        return ret;
    }

    public boolean hasNoPhysicalKeys(Context context) {
        boolean hasMenuKey = ViewConfiguration.get(context).hasPermanentMenuKey();
        boolean hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
        // 没有物理菜单键和返回键
        return !hasBackKey && !hasMenuKey;
    }

}
