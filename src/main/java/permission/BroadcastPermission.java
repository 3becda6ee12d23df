/*
 * Derives a permission name from the app package: package a.b gives a.b.permission.BROADCAST, and
 * a null context gives null.
 */
package permission;

import android.content.Context;

public class BroadcastPermission {

    public static String get(Context context) {
        return getBroadcastPermission(context);
    }

    public static String getBroadcastPermission(Context context) {
        if (context != null) {
            return context.getPackageName() + ".permission.BROADCAST";
        } else {
            return null;
        }
    }
}
