/*
 * Asks the app-ops system service, by reflection on its checkOp(int, int, String) method, whether
 * one fixed operation is allowed for the calling uid and this package; only a result of zero
 * yields true.
 */
package app.chat.message;

import android.content.Context;
import android.os.Binder;

import java.lang.reflect.Method;

public class AppOpsChecker {

    public static boolean isOverlayAllowed(Context context) {
        boolean result = false;
        try {
            Object manager = context.getSystemService(Context.APP_OPS_SERVICE);
            if (manager == null) {
                return false;
            }

            Method method = manager.getClass().getMethod("checkOp", int.class, int.class,
                    String.class);
            if (method == null) {
                return false;
            }

            int n = 24;
            Object object = method.invoke(manager, n, Binder.getCallingUid(),
                    context.getPackageName());
            // Any exception on the way, including a non-integer result, is swallowed and leaves
            // result false.
            int r = (int) object;
            if (r == 0) {
                result = true;
            }
        } catch (Exception ignore) {
        }

        return result;
    }
}
