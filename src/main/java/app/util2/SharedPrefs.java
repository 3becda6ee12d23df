/*
 * Static wrappers over Android SharedPreferences. The named-file methods check the context, file
 * name and key. When a check fails, they return the caller's default or do nothing, and they print
 * exceptions instead of throwing. The Default variants use the file named after the app's package,
 * and the short-named methods at the end forward to those. Writes go through apply, so they reach
 * memory at once and disk in the background.
 */
package app.util2;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class SharedPrefs {
    public static String getAppPackage(Context context) {
        return context.getPackageName();
    }

    public static void clearDefault(Context ctx) {
        clearPrefs(ctx, getAppPackage(ctx));
    }

    public static void putDefaultString(Context ctx, String key, String value) {
        putString(ctx, getAppPackage(ctx), key, value);
    }

    public static void putDefaultStringSet(Context ctx, String key, Set<String> value) {
        putStringSet(ctx, getAppPackage(ctx), key, value);
    }

    public static void removeDefaultKey(Context ctx, String key) {
        removeKey(ctx, getAppPackage(ctx), key);
    }

    public static Map<String, ?> getAllDefault(Context ctx) {
        return getAll2(ctx, getAppPackage(ctx));
    }

    public static void putDefaultBoolean(Context ctx, String key, boolean value) {
        putBoolean(ctx, getAppPackage(ctx), key, value);
    }


    public static void putDefaultInt(Context ctx, String key, int value) {
        putInt(ctx, getAppPackage(ctx), key, value);
    }

    public static void putDefaultLong(Context ctx, String key, long value) {
        putLong(ctx, getAppPackage(ctx), key, value);
    }

    public static void putDefaultFloat(Context ctx, String key, float value) {
        putFloat(ctx, getAppPackage(ctx), key, value);
    }


    public static String getDefaultString(Context ctx, String key, String def) {
        return getString2(ctx, getAppPackage(ctx), key, def);
    }

    public static Set<String> getDefaultStringSet(Context ctx, String key, Set<String> def) {
        return getStringSet2(ctx, getAppPackage(ctx), key, def);
    }

    public static boolean getDefaultBoolean(Context ctx, String key, boolean def) {
        return getBoolean2(ctx, getAppPackage(ctx), key, def);
    }

    public static int getDefaultInt(Context ctx, String key, int def) {
        return getInt2(ctx, getAppPackage(ctx), key, def);
    }

    public static long getDefaultLong(Context ctx, String key, long def) {
        return getLong2(ctx, getAppPackage(ctx), key, def);
    }

    public static float getDefaultFloat(Context ctx, String key, float def) {
        return getFloat2(ctx, getAppPackage(ctx), key, def);
    }

    public static SharedPreferences.Editor openEditor(Context ctx, String name) {
        // MODE_PRIVATE keeps the file readable only by this app. Each call opens a new editor, so
        // edits from separate calls are applied separately.
        return ctx.getSharedPreferences(name, Context.MODE_PRIVATE).edit();
    }

    public static void clearPrefs(Context ctx, String name) {
        try {
            // A null context, or a name that CommonUtils2.hasText rejects, makes this a no-op.
            if (ctx == null || !CommonUtils2.hasText(name)) return;
            SharedPreferences.Editor editor = openEditor(ctx, name);
            // clear applies before any puts made in the same editor, so this removes every key in
            // the file.
            editor.clear().apply();
        } catch (Exception err) {
            err.printStackTrace();
        }
    }

    public static void removeKey(Context ctx, String name, String key) {
        try {
            if (ctx == null || !CommonUtils2.hasText(name)) return;
            // The removal is applied even if the key is absent; nothing else in the file changes.
            openEditor(ctx, name).remove(key).apply();
        } catch (Exception err) {
            err.printStackTrace();
        }
    }

    public static void putString(Context ctx, String name, String key, String value) {
        putValue(ctx, name, key, value);
    }

    public static void putStringSet(Context ctx, String name, String key, Set<String> value) {
        putValue(ctx, name, key, value);
    }

    public static void putValue(Context ctx, String name, String key, Object value) {
        try {
            if (ctx == null || !CommonUtils2.hasText(name) || !CommonUtils2.hasText(key)) return;
            SharedPreferences.Editor editor = openEditor(ctx, name);
            // A null value means delete: the key is removed through removeKey rather than stored.
            if (value == null) {
                removeKey(ctx, name, key);
            } else if (value instanceof String) {
                editor.putString(key, (String) value).apply();
            } else if (value instanceof Set<?>) {
                editor.putStringSet(key, (Set<String>) value).apply();
            } else if (value instanceof Boolean) {
                editor.putBoolean(key, ((Boolean) value).booleanValue()).apply();
            } else if (value instanceof Integer) {
                editor.putInt(key, ((Integer) value).intValue()).apply();
            } else if (value instanceof Long) {
                editor.putLong(key, ((Long) value).longValue()).apply();
            } else if (value instanceof Float) {
                editor.putFloat(key, ((Float) value).floatValue()).apply();
            }
        } catch (Throwable err) {
            err.printStackTrace();
        }
    }

    public static void putBoolean(Context ctx, String name, String key, boolean value) {
        putValue(ctx, name, key, value);
    }

    public static void putInt(Context ctx, String name, String key, int value) {
        putValue(ctx, name, key, value);
    }

    public static void putLong(Context ctx, String name, String key, long value) {
        putValue(ctx, name, key, value);
    }

    public static void putFloat(Context ctx, String name, String key, float value) {
        putValue(ctx, name, key, value);
    }

    /**
     * Each typed getter here returns def when the context is null, the name or key is rejected,
     * the key is absent, or the read throws. A read throws, for example, with ClassCastException
     * when the key holds a value of another type.
     */
    public static String getString2(Context ctx, String name, String key, String def) {
        try {
            if (ctx == null || !CommonUtils2.hasText(name) || !CommonUtils2.hasText(key))
                return def;
            return ctx.getSharedPreferences(name, Context.MODE_PRIVATE).getString(key, def);
        } catch (Exception err) {
            err.printStackTrace();
        }
        return def;
    }

    public static Set<String> getStringSet2(Context ctx, String name, String key, Set<String> def) {
        try {
            if (ctx == null || !CommonUtils2.hasText(name) || !CommonUtils2.hasText(key))
                return def;
            return ctx.getSharedPreferences(name, Context.MODE_PRIVATE).getStringSet(key, def);
        } catch (Exception err) {
            err.printStackTrace();
        }
        return def;
    }

    public static boolean getBoolean2(Context ctx, String name, String key, boolean def) {
        try {
            if (ctx == null || !CommonUtils2.hasText(name) || !CommonUtils2.hasText(key))
                return def;
            return ctx.getSharedPreferences(name, Context.MODE_PRIVATE).getBoolean(key, def);
        } catch (Exception err) {
            err.printStackTrace();
        }
        return def;
    }

    public static int getInt2(Context ctx, String name, String key, int def) {
        try {
            if (ctx == null || !CommonUtils2.hasText(name) || !CommonUtils2.hasText(key))
                return def;
            return ctx.getSharedPreferences(name, Context.MODE_PRIVATE).getInt(key, def);
        } catch (Exception err) {
            err.printStackTrace();
        }
        return def;
    }

    /**
     * A key stored with putInt counts as a type mismatch for getLong, so this yields def rather
     * than the widened int.
     */
    public static long getLong2(Context ctx, String name, String key, long def) {
        try {
            if (ctx == null || !CommonUtils2.hasText(name) || !CommonUtils2.hasText(key))
                return def;
            return ctx.getSharedPreferences(name, Context.MODE_PRIVATE).getLong(key, def);
        } catch (Exception err) {
            err.printStackTrace();
        }
        return def;
    }

    public static float getFloat2(Context ctx, String name, String key, float def) {
        try {
            if (ctx == null || !CommonUtils2.hasText(name) || !CommonUtils2.hasText(key))
                return def;
            return ctx.getSharedPreferences(name, Context.MODE_PRIVATE).getFloat(key, def);
        } catch (Exception err) {
            err.printStackTrace();
        }
        return def;
    }

    public static Map<String, ?> getAll2(Context ctx, String name) {
        // The empty map is returned only for a null context or a rejected name; otherwise the
        // platform's own getAll map is returned.
        Map<String, ?> result = new HashMap<String, Object>();
        if (ctx == null || !CommonUtils2.hasText(name)) return result;
        return ctx.getSharedPreferences(name, Context.MODE_PRIVATE).getAll();
    }

    // region Default preferences under the short names that callers use

    public static String getString(Context ctx, String key, String def) {
        return getDefaultString(ctx, key, def);
    }

    /**
     * These names resolve by argument count: putString(ctx, key, value) writes the default file,
     * while putString(ctx, name, key, value) writes the named one.
     */
    public static void putString(Context ctx, String key, String value) {
        putDefaultString(ctx, key, value);
    }

    public static String get(Context ctx, String key, String def) {
        return getDefaultString(ctx, key, def);
    }

    /**
     * The overload is picked by the static type of the default: get(ctx, k, 0L) reads a long and
     * get(ctx, k, false) a boolean. get(ctx, k, 5) also lands here, since no int overload exists
     * and 5 widens to 5L, so it reads the key as a long.
     */
    public static long get(Context ctx, String key, long def) {
        return getDefaultLong(ctx, key, def);
    }

    public static boolean get(Context ctx, String key, boolean def) {
        return getDefaultBoolean(ctx, key, def);
    }

    public static boolean getValue(Context ctx, String key, boolean def) {
        return getDefaultBoolean(ctx, key, def);
    }

    public static int getInt(Context ctx, String key, int def) {
        return getDefaultInt(ctx, key, def);
    }

    public static long getLong(Context ctx, String key, long def) {
        return getDefaultLong(ctx, key, def);
    }

    public static void putInt(Context ctx, String key, int value) {
        putDefaultInt(ctx, key, value);
    }

    public static void put(Context ctx, String key, String value) {
        putDefaultString(ctx, key, value);
    }

    public static void put(Context ctx, String key, long value) {
        putDefaultLong(ctx, key, value);
    }

    /**
     * put(ctx, k, 5) resolves here and stores an int. A later get(ctx, k, 0) reads the key as a
     * long, so it falls back to its default.
     */
    public static void put(Context ctx, String key, int value) {
        putDefaultInt(ctx, key, value);
    }

    public static void put(Context ctx, String key, boolean value) {
        putDefaultBoolean(ctx, key, value);
    }

    public static void save(Context ctx, String key, String value) {
        putDefaultString(ctx, key, value);
    }

    /** A value of a supported type (see putValue), or removal for null. */
    public static void putValue(Context ctx, String key, Object value) {
        // Uses the same type dispatch as the named putValue, but each branch goes through the
        // typed default writer; unsupported types write nothing.
        if (value == null) {
            removeDefaultKey(ctx, key);
        } else if (value instanceof String) {
            putDefaultString(ctx, key, (String) value);
        } else if (value instanceof Set<?>) {
            putDefaultStringSet(ctx, key, (Set<String>) value);
        } else if (value instanceof Boolean) {
            putDefaultBoolean(ctx, key, (Boolean) value);
        } else if (value instanceof Integer) {
            putDefaultInt(ctx, key, (Integer) value);
        } else if (value instanceof Long) {
            putDefaultLong(ctx, key, (Long) value);
        } else if (value instanceof Float) {
            putDefaultFloat(ctx, key, (Float) value);
        }
    }

    public static void remove(Context ctx, String key) {
        removeDefaultKey(ctx, key);
    }

    public static void removeKey(Context ctx, String key) {
        removeDefaultKey(ctx, key);
    }

    public static boolean contains(Context ctx, String key) {
        // Loads the whole default file into a map to test the key, so it reports presence whatever
        // type is stored.
        return getAllDefault(ctx).containsKey(key);
    }

    public static String getString(Context ctx, String name, String key, String def) {
        // The four-argument getters name the file explicitly instead of using the package default.
        return getString2(ctx, name, key, def);
    }

    public static int getInt(Context ctx, String name, String key, int def) {
        return getInt2(ctx, name, key, def);
    }

    public static long getLong(Context ctx, String name, String key, long def) {
        return getLong2(ctx, name, key, def);
    }

    public static void remove(Context ctx, String name, String key) {
        removeKey(ctx, name, key);
    }

    /** The key of a setting kept for each user: the prefix and the signed-in user's puid. */
    public static String buildUserKey(Context ctx, String prefix) {
        // Concatenates the prefix with the current account's puid: prefix "draft_" and puid 42
        // give "draft_42", so each account gets its own key.
        return prefix + com.elnoren.study.account.AccountManager.getInstance().getCurrentAccount().getPuid();
    }

    // endregion
}
