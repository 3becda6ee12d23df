/*
 * Resolves resource names to ids at runtime. Every lookup, whether by explicit type or through a
 * fixed-type shortcut, ends in the three-argument getResourceId, which asks the app's Resources.
 * The last two methods go the other way, from a string id to its text.
 */
package app.base;

import android.content.Context;

/**
 * Looks up resource ids by type and name in the app's package.
 */
public class ResourceUtils {

    public static int getResourceId(Context context, String type, String name) {
        // A null context or name returns 0, the same value Resources.getIdentifier gives for a
        // name it cannot find, so callers can test for 0 in both cases.
        if (context == null || name == null) {
            return 0;
        }
        // The app's package name is the default package, so a bare name such as "icon" with type
        // "drawable" resolves to the app's own drawable.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    /** The id of a view id resource by name. */
    public static int getResourceId(Context context, String idName) {
        return getResourceId(context, "id", idName);
    }

    /**
     * getResId, getIdentifier and getId are plain aliases of the three-argument lookup and give
     * the same 0 result.
     */
    public static int getResId(Context context, String type, String name) {
        return getResourceId(context, type, name);
    }

    public static int getIdentifier(Context context, String type, String name) {
        return getResourceId(context, type, name);
    }

    public static int getId(Context context, String type, String name) {
        return getResourceId(context, type, name);
    }

    public static int getDrawableId(Context context, String name) {
        return getResourceId(context, "drawable", name);
    }

    public static int getStringId(Context context, String name) {
        return getResourceId(context, "string", name);
    }

    public static int getLayoutId(Context context, String name) {
        return getResourceId(context, "layout", name);
    }

    public static int getDimenId(Context context, String name) {
        return getResourceId(context, "dimen", name);
    }

    public static int getColorId(Context context, String name) {
        return getResourceId(context, "color", name);
    }

    public static int getAnimId(Context context, String name) {
        return getResourceId(context, "anim", name);
    }

    public static int getRawId(Context context, String name) {
        return getResourceId(context, "raw", name);
    }

    public static String getResString(Context context, int resId) {
        return context.getString(resId);
    }

    public static String getString(Context context, int resId) {
        return context.getString(resId);
    }
}
