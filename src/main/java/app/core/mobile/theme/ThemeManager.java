/*
 * Maps resource ids to their day or night variant and hands out colours and drawables for the
 * current mode. Every lookup goes through getResourceIdForMode, which in night mode searches at
 * run time for a resource of the same type named with NIGHT_SUFFIX. The many get and resolve
 * methods only forward to it with the stored mode. Listeners are kept in one static list.
 */
package app.core.mobile.theme;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The app's theme: day (mode 0) or night (mode 1). A themed resource is the one given in day mode;
 * in night mode it is the resource of the same type named with the suffix "_night" where the app
 * has one, else the given one. Screens that restyle themselves register a ThemeListener.
 */
public class ThemeManager {
    public static final int MODE_DAY = 0;
    public static final int MODE_NIGHT = 1;
    public static final String NIGHT_SUFFIX = "_night";

    /**
     * Static, so every caller shares it; each lookup reads it at call time.
     */
    private static int mode = MODE_DAY;
    /**
     * CopyOnWriteArrayList lets listeners be added or removed while the list is being iterated, at
     * the cost of copying it on each change.
     */
    private static final List<ThemeListener> listeners = new CopyOnWriteArrayList<>();

    /** Told when the theme changes. */
    public interface ThemeListener {
        void onThemeChanged();
    }

    public static int getThemeMode() {
        return mode;
    }

    public static int getMode() {
        return mode;
    }

    // Resource ids of the current theme

    public static int getResourceIdForMode(Context context, int resId, int themeMode) {
        // Id 0 is returned at once, since it names no resource and the name lookups below would
        // fail on it.
        if (themeMode != MODE_NIGHT || resId == 0) {
            return resId;
        }
        Resources res = context.getResources();
        try {
            // Example: a colour named bg in the app's package becomes a lookup of the colour
            // bg_night there. getIdentifier yields 0 when no such resource exists, and then the
            // given id is kept.
            int night = res.getIdentifier(res.getResourceEntryName(resId) + NIGHT_SUFFIX,
                    res.getResourceTypeName(resId), res.getResourcePackageName(resId));
            return night != 0 ? night : resId;
        } catch (Resources.NotFoundException e) {
            return resId;
        }
    }

    public static int getResourceId(Context context, int resId) {
        return getResourceIdForMode(context, resId, mode);
    }

    /**
     * Each of these aliases forwards to getResourceId with no change.
     */
    public static int getResId(Context context, int resId) {
        return getResourceId(context, resId);
    }

    public static int getThemedResId(Context context, int resId) {
        return getResourceId(context, resId);
    }

    public static int getThemeResId(Context context, int resId) {
        return getResourceId(context, resId);
    }

    public static int getThemeResource(Context context, int resId) {
        return getResourceId(context, resId);
    }

    public static int getThemeBackground(Context context, int resId) {
        return getResourceId(context, resId);
    }

    public static int getDrawableId(Context context, int resId) {
        return getResourceId(context, resId);
    }

    public static int getDrawableResId(Context context, int resId) {
        return getResourceId(context, resId);
    }

    public static int getThemedDrawableId(Context context, int resId) {
        return getResourceId(context, resId);
    }

    // Colours and drawables of the current theme

    public static int getColor(Context context, int colorResId) {
        // Maps the id first, then reads the colour through ContextCompat.
        return ContextCompat.getColor(context, getResourceId(context, colorResId));
    }

    public static int getThemeColor(Context context, int colorResId) {
        return getColor(context, colorResId);
    }

    public static int getThemedColor(Context context, int colorResId) {
        return getColor(context, colorResId);
    }

    public static int getThemeTextColor(Context context, int colorResId) {
        return getColor(context, colorResId);
    }

    public static int getBackgroundColor(Context context, int colorResId) {
        return getColor(context, colorResId);
    }

    public static int resolveColor(Context context, int colorResId) {
        return getColor(context, colorResId);
    }

    public static Drawable getThemeDrawable(Context context, int drawableResId) {
        return ContextCompat.getDrawable(context, getResourceId(context, drawableResId));
    }

    public static Drawable resolveDrawable(Context context, int drawableResId) {
        return getThemeDrawable(context, drawableResId);
    }

    // Listeners

    public static void registerListener(ThemeListener listener) {
        // Null is ignored, and so is a listener already present, so registering twice still leaves
        // one entry.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public static void addListener(ThemeListener listener) {
        registerListener(listener);
    }

    public static void register(ThemeListener listener) {
        registerListener(listener);
    }

    public static void unregisterListener(ThemeListener listener) {
        // Removing a listener that is not registered does nothing.
        listeners.remove(listener);
    }

    public static void unregister(ThemeListener listener) {
        unregisterListener(listener);
    }

    public static void removeListener(ThemeListener listener) {
        unregisterListener(listener);
    }
}
