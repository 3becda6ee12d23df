/*
 * Listener contract for activity visibility changes. AppManager hooks one into its lifecycle
 * tracker and accepts more through addActivityCallback.
 */
package app.lifecycle;

import android.app.Activity;

public interface ActivityCallbacks {
    /**
     * 任意一个Activity变为前台
     */
    void onActivityStarted(Activity activity);

    /**
     * 任意一个Activity变为后台
     */
    void onActivityStopped(Activity activity);

    /**
     * 任意一个Activity可交互
     */
    void onActivityResumed(Activity activity);
}
