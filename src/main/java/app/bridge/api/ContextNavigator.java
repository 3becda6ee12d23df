/*
 * Declares two navigation calls, one taking a Context with from and id strings and one taking an
 * Activity, Fragment, subtitle, course id and int mode; DEFAULT ignores both.
 */
package app.bridge.api;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;

public interface ContextNavigator {

    void openWith(Context context, String from, String id);

    void launchWithTitle(Activity activity, Fragment fragment,
                        String subtitle, String courseId, int mode);

    ContextNavigator DEFAULT = new NoOpContextNavigator();

    class NoOpContextNavigator implements ContextNavigator {
        @Override public void openWith(Context context, String from, String id) { /* no-op */ }
        @Override public void launchWithTitle(Activity activity, Fragment fragment, String subtitle, String courseId, int mode) { /* no-op */ }
    }
}
