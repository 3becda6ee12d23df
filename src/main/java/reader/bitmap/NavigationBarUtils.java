/*
 * Decides whether the on-screen navigation bar is visible and how tall it is. isNavigationBarShown
 * picks a vendor-specific settings key from ROM and brand checks, reads it from System, Secure or
 * Global settings by API level and brand, and trusts it only on tall screens; otherwise it
 * compares real and app display metrics. The static tallScreen flag is only ever set to true here,
 * so once a tall screen is seen later calls keep returning true. hasNavigationBarConfig gives a
 * separate answer from a framework resource and the qemu.hw.mainkeys property.
 */
package reader.bitmap;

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

import app.welvatix.ResourceActionHelper;

import java.lang.reflect.Method;

public class NavigationBarUtils {
    public static final String navBarIsMinFallbackKey = "navigationbar_is_min";
    public static final String navBarIsMinKey = navBarIsMinFallbackKey;
    public static final String navGestureOnKey = "navigation_gesture_on";
    public static final String forceFsgNavBarKey = "force_fsg_nav_bar";
    public static final String hideBarEnabledKey = "navigationbar_hide_bar_enabled";
    public static volatile boolean tallScreen;

    public boolean hasNoHardwareKeys(Context context) {
        boolean hasMenuKey = ViewConfiguration.get(context)
                .hasPermanentMenuKey();
        boolean hasBackKey = KeyCharacterMap
                .deviceHasKey(KeyEvent.KEYCODE_BACK);
        return !hasMenuKey && !hasBackKey;
    }

    /**
     * 判断是否显示虚拟按键
     */
    public static boolean isNavigationBarShown(Activity context) {
        boolean isShowNavigationBar = false;
        String manufacturer = Build.BRAND;
        // 针对比较特殊的手机进行判断
        String name = navBarIsMinKey;
        // Checks run in order and the first match wins, so a MIUI device uses force_fsg_nav_bar
        // even if its brand is SAMSUNG; Flyme keeps the default key.
        boolean forceFsg = ResourceActionHelper.isMiui();
        if (forceFsg) {
            name = forceFsgNavBarKey;
        } else if (ResourceActionHelper.isFlyme()) {
            // 保持默认的 navigationbar_is_min
        } else if (ResourceActionHelper.isEmui()
                || ResourceActionHelper.isOppo()) {
            name = navGestureOnKey;
        } else if ("SAMSUNG".equalsIgnoreCase(manufacturer)) {
            name = hideBarEnabledKey;
        }

        int show = 0;
        // Before Lollipop the key comes from Settings.System; from Lollipop on, VIVO and OPPO
        // brands use Settings.Secure and all others Settings.Global. A missing setting reads as 0.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            show = Settings.System.getInt(context.getContentResolver(), name, 0);
        } else {
            if ((manufacturer.equalsIgnoreCase("VIVO") || manufacturer.equalsIgnoreCase("OPPO"))) {
                show = Settings.Secure.getInt(context.getContentResolver(), name, 0);
            } else {
                show = Settings.Global.getInt(context.getContentResolver(), name, 0);
            }
        }

        if (isTallScreen(context)) {
            // A value of 1 means hidden; any other value, including the missing-key default 0,
            // means shown.
            isShowNavigationBar = (show != 1);
        } else {
            isShowNavigationBar = hasNavigationBarByMetrics(context);
        }
        return isShowNavigationBar;
    }

    public static boolean hasNavigationBarByMetrics(Activity activity) {
        Display display = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            display.getRealMetrics(dm);
        }
        // dm holds the full physical size and outMetrics the area given to the app, so a positive
        // gap on either axis, e.g. 2340 minus 2214 rows, means true. Below JELLY_BEAN_MR1 dm stays
        // zero and the result is false.
        int usableHeight = dm.heightPixels;
        int usableWidth = dm.widthPixels;
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        int realHeight = outMetrics.heightPixels;
        int subHeight = usableHeight - realHeight;
        int subWidth = usableWidth - outMetrics.widthPixels;
        if (subWidth > 0 || subHeight > 0) {
            return true;
        }
        return false;
    }

    /**
     * 获取虚拟按键的高度
     */
    public static int getNavigationBarHeight(Context context) {
        int result = 0;
        Resources res = context.getResources();
        // Reads the framework dimen whether or not the bar is currently visible; 0 when the
        // resource is absent.
        int resourceId = res.getIdentifier("navigation_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = res.getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * 是否为异形屏。
     * 长短边比大于等于1.97，认为是异形屏。
     */
    public static boolean isTallScreen(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return false;
        }
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (windowManager != null) {
            Display defaultDisplay = windowManager.getDefaultDisplay();
            Point point = new Point();
            defaultDisplay.getRealSize(point);
            int width = point.x;
            int height = point.y;

            // 长边除以短边的值大于等于1.97认为是异形屏幕
            float smallSide = Math.min(width, height);
            float longSide = Math.max(width, height);

            // A 1080x2340 display gives about 2.17 and sets the flag; 1080x1920 gives about 1.78
            // and leaves the flag as it was.
            float rate = longSide / smallSide;
            if (rate >= 1.97f) {
                tallScreen = true;
            }
        }

        return tallScreen;
    }

    /**
     * Check Device has NavigationBar
     *
     * @param context context
     * @return true:has navigationBar
     */
    @TargetApi(14)
    public static boolean hasNavigationBarConfig(Context context) {
        Resources resources = context.getResources();
        int id = resources.getIdentifier("config_showNavigationBar", "bool",
                "android");

        if (id != 0) {
            boolean hasNavBar = resources.getBoolean(id);
            String mainKeys = getQemuMainKeys();
            // qemu.hw.mainkeys 为 "1" 表示有实体按键，"0" 表示没有
            if ("1".equals(mainKeys)) {
                hasNavBar = false;
            } else if ("0".equals(mainKeys)) {
                hasNavBar = true;
            }
            return hasNavBar;
        }
        // Without the config resource, the answer is simply the absence of a permanent menu key.
        return !ViewConfiguration.get(context).hasPermanentMenuKey();
    }


    /**
     * 读取系统属性 qemu.hw.mainkeys
     *
     * @return 属性值，读取失败返回 null
     */
    public static String getQemuMainKeys() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                // SystemProperties is reached by reflection; any failure is swallowed and gives
                // null, as does running below KitKat.
                Class clazz = Class.forName("android.os.SystemProperties");
                Method getter = clazz.getDeclaredMethod("get", String.class);
                getter.setAccessible(true);
                return (String) getter.invoke(null, "qemu.hw.mainkeys");
            } catch (Exception e) {
            }
        }
        return null;
    }
}
