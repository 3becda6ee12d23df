package com.android.common.utils;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Small helpers shared by the screens: double-tap guard, string checks, network state.
 */
public class CommonUtils {

    public static final long FAST_CLICK_INTERVAL = 500;

    private static long lastClickTime;
    private static final Map<String, Long> lastClickTimes = new HashMap<>();

    /** True when the last tap was less than 500 ms ago; a tap that passes is remembered. */
    public static boolean isFastClick() {
        return isFastClick(FAST_CLICK_INTERVAL);
    }

    public static boolean isFastClick(int interval) {
        return isFastClick((long) interval);
    }

    public static synchronized boolean isFastClick(long interval) {
        long now = System.currentTimeMillis();
        if (now - lastClickTime < interval) {
            return true;
        }
        lastClickTime = now;
        return false;
    }

    public static boolean isFastClick(String tag) {
        return isFastClick(tag, FAST_CLICK_INTERVAL);
    }

    public static boolean isFastClick(String tag, int interval) {
        return isFastClick(tag, (long) interval);
    }

    /** As {@link #isFastClick(long)}, but each tag keeps its own last tap. */
    public static synchronized boolean isFastClick(String tag, long interval) {
        long now = System.currentTimeMillis();
        Long last = lastClickTimes.get(tag);
        if (last != null && now - last < interval) {
            return true;
        }
        lastClickTimes.put(tag, now);
        return false;
    }

    public static boolean isEmpty(String s) {
        return TextUtils.isEmpty(s);
    }

    public static boolean isNotEmpty(String s) {
        return !TextUtils.isEmpty(s);
    }

    public static boolean isBlank(String s) {
        return s == null || s.trim().length() == 0;
    }

    public static boolean isNetworkConnected(Context context) {
        return NetworkUtils.isNetworkAvailable(context);
    }

    /** True when the context is an activity (or wraps one) that is finishing or destroyed. */
    public static boolean isFinishing(Context context) {
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            return activity.isFinishing() || activity.isDestroyed();
        }
        return context == null;
    }

    /** Writes the bitmap as JPEG (PNG for a .png path); false when it can't be written. */
    public static boolean saveBitmap(Bitmap bitmap, String path) {
        if (bitmap == null || TextUtils.isEmpty(path)) {
            return false;
        }
        File file = new File(path);
        File dir = file.getParentFile();
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        Bitmap.CompressFormat format = path.toLowerCase().endsWith(".png")
                ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
        try (FileOutputStream out = new FileOutputStream(file)) {
            return bitmap.compress(format, 100, out);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
