/*
 * Detects a screen notch by trying several vendor-specific checks, and separately measures the
 * status bar height. hasNotch ORs these checks in order: an integer system property read through
 * the hidden SystemProperties class, a Huawei helper class, an FtFeature class, an OPPO system
 * feature flag, and a status-bar-height test limited to Xiaomi devices on Android O and later. The
 * reflective checks catch their exceptions, so a missing vendor class yields false or 0 rather
 * than a crash.
 */
package e.g.u.v0.topicutil;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class NotchUtils {
    public static boolean hasNotch(Activity activity) {
        boolean ret = false;
        int miuiNotch = getSystemPropertyInt("ro.miui.notch", activity);
        // The || chain short-circuits, so each later check runs only when every earlier one
        // reported no notch.
        ret =
                miuiNotch == 1
                        || hasHuaweiNotch(activity)
                        || hasFtNotch(activity)
                        || hasOppoNotch(activity)
                        || hasAndroidPNotch(activity);
        return ret;
    }

    public static boolean hasHuaweiNotch(Context context) {
        boolean ret = false;
        try {
            ClassLoader cl = context.getClassLoader();
            // On devices without this class the load throws, and the catch leaves ret false.
            Class HwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = HwNotchSizeUtil.getMethod("hasNotchInScreen");
            if (get != null) {
                // hasNotchInScreen is called as a static method, so invoke ignores the class
                // object passed as its receiver.
                ret = (Boolean) get.invoke(HwNotchSizeUtil);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    public static boolean hasOppoNotch(Context context) {
        return context.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
    }

    public static boolean hasFtNotch(Context context) {
        boolean ret = false;
        try {
            ClassLoader classLoader = context.getClassLoader();
            Class ftFeature = classLoader.loadClass("android.util.FtFeature");
            Method[] methods = ftFeature.getDeclaredMethods();
            if (methods != null) {
                Method[] candidates = methods;
                int count = methods.length;

                // Scans the declared methods for a case-insensitive name match, invokes the first
                // match with 32 and returns its answer at once. If no method matches, ret stays
                // false.
                for (int index = 0; index < count; ++index) {
                    Method method = candidates[index];
                    if (method != null) {
                        String methodName = method.getName();
                        if (methodName.equalsIgnoreCase("isFeatureSupport")) {
                            int notchValue = 32;
                            ret = (Boolean) method.invoke(ftFeature, notchValue);
                            return ret;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    public static boolean hasAndroidPNotch(Context context) {
        // Returns true for any Xiaomi device on API 26 or later whose framework defines a positive
        // status_bar_height dimension. getIdentifier returns 0 when that resource is absent, which
        // leads to false.
        if (isXiaomi() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
            int result = (resourceId > 0) ? context.getResources().getDimensionPixelSize(resourceId) : 0;
            if (result > 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Reads the key through SystemProperties.getInt(key, 0), but only on Xiaomi devices. Any other
     * maker, and any reflection failure, gives 0.
     */
    public static int getSystemPropertyInt(String key, Activity activity) {
        if (isXiaomi()) {
            try {
                ClassLoader cl = activity.getClassLoader();
                Class SystemProperties = cl.loadClass("android.os.SystemProperties");
                //Parameters Types
                Class[] paramTypes = {String.class, int.class};
                Method getInt = SystemProperties.getMethod("getInt", paramTypes);
                //Parameters
                Object[] params = {new String(key), new Integer(0)};
                // getInt is static, so the receiver argument is ignored.
                int miuiNotch = (Integer) getInt.invoke(SystemProperties, params);
                return miuiNotch;
            } catch (Exception e) {

            }
        }
        return 0;
    }

    public static boolean isXiaomi() {
        return "Xiaomi".equals(Build.MANUFACTURER);
    }


    /**
     * Casts context to Activity, so a non-Activity context throws ClassCastException. The result
     * is the top of the window's visible frame. When that top is 0, it falls back to the internal
     * status_bar_height resource, and if that fails too the result stays 0.
     */
    public static int getStatusBarHeight(Context context) {
        Rect rect = new Rect();
        Activity activity = (Activity) context;
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        int statusBarHeight = rect.top;
        if (statusBarHeight == 0) {
            try {
                Class<?> c = Class.forName("com.android.internal.R$dimen");
                Object o = c.newInstance();
                Field field = c.getField("status_bar_height");
                // The field holds a resource id, not a size; getDimensionPixelSize converts the id
                // into pixels.
                int x = Integer.parseInt(field.get(o).toString());
                statusBarHeight = context.getResources().getDimensionPixelSize(x);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return statusBarHeight;
    }

}
