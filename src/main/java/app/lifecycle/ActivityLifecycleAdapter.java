package app.lifecycle;

import android.app.Activity;

/**
 * App-wide activity callbacks with nothing to do by default: the app coming to the foreground
 * (onActivityStarted) reaches {@link #onForeground}, going to the background {@link #onBackground}.
 */
public class ActivityLifecycleAdapter implements ActivityCallbacks {

    @Override
    public void onActivityStarted(Activity activity) {
        onForeground(activity);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        onBackground(activity);
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    public void onForeground(Activity activity) {
    }

    public void onBackground(Activity activity) {
    }
}
