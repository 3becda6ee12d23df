/*
 * Tracks whether the app has any visible activity by counting starts minus stops reported through
 * the Android lifecycle callbacks, and tells registered listeners when that count leaves or
 * returns to zero. install must run first: it creates the one shared instance and registers it,
 * and the static listener and foreground queries throw until it has. Activities the filter marks
 * as ignored are left out of the count. Stops caused by a configuration change go to a separate
 * counter, so a recreated activity does not report the app going to the background and back.
 */
package app.auth.core;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import app.log.Logger;

import java.util.ArrayList;
import java.util.List;

public final class ActivityLifecycleMonitor implements Application.ActivityLifecycleCallbacks {

    /**
     * Null means no activity is ignored; the filter stays fixed for the life of the instance,
     * since only the first install creates one.
     */
    public final ActivityFilter filter;

    public interface ActivityFilter {
        public boolean shouldIgnore(Activity activity);
    }

    public interface ActivityListener {
        public void onStarted(Activity activity);

        public void onStopped(Activity activity);
    }

    public static ActivityLifecycleMonitor instance;


    /**
     * Every access shown here or through snapshotListeners holds this list's own monitor.
     */
    public final List<ActivityListener> listeners = new ArrayList<ActivityListener>();
    /**
     * Number of non-ignored activities started and not yet stopped; the app counts as foreground
     * while this is above zero.
     */
    public int startedCount = 0;
    // Negative while an activity is being recreated after a configuration change
    public int configChangeCount = 0;

    public ActivityLifecycleMonitor(ActivityFilter filter) {
        this.filter = filter;
    }

    public static void install(Application application) {
        install(application, null);
    }

    /**
     * Only the first call has any effect, and later calls keep the existing instance even when
     * they pass another filter. With a null application the instance is created but never receives
     * lifecycle events, so it always reports background.
     */
    public static void install(Application application, ActivityFilter filter) {
        if (null == instance) {
            instance = new ActivityLifecycleMonitor(filter);
            if (null != application) {
                application.registerActivityLifecycleCallbacks(instance);
            }
        }
    }

    public static void addListener(ActivityListener listener) {
        checkInstalled();

        synchronized (instance.listeners) {
            instance.listeners.add(listener);
        }
    }

    public static void removeListener(ActivityListener listener) {
        checkInstalled();

        synchronized (instance.listeners) {
            instance.listeners.remove(listener);
        }
    }

    public static boolean isAppForeground() {
        checkInstalled();
        return (0 < instance.startedCount);
    }

    public static boolean isAppBackground() {
        return !isAppForeground();
    }

    public static void checkInstalled() {
        if (null == instance) {
            throw new RuntimeException(" has not been initialized.");
        }
    }

    /**
     * Copies the list under the lock so that listeners run without the lock held and may add or
     * remove themselves during a notification; returns null rather than an empty array when there
     * are no listeners.
     */
    private ActivityListener[] snapshotListeners() {
        synchronized (listeners) {
            if (listeners.size() > 0) {
                ActivityListener[] copy = new ActivityListener[listeners.size()];
                listeners.toArray(copy);
                return copy;
            }
            return null;
        }
    }


    private void notifyStarted(Activity activity) {
        ActivityListener[] listeners = snapshotListeners();
        if (null != listeners) {
            for (ActivityListener activityListener : listeners) {
                if (null != activityListener) {
                    activityListener.onStarted(activity);
                }
            }
        }
    }

    private void notifyStopped(Activity activity) {
        ActivityListener[] listeners = snapshotListeners();
        if (null != listeners) {
            for (ActivityListener activityListener : listeners) {
                if (null != activityListener) {
                    activityListener.onStopped(activity);
                }
            }
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
        Logger.log("ActivityLifecycleFenroNiaTask","onActivityCreated name",activity.getComponentName().getClassName());
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        Logger.log("ActivityLifecycleFenroNiaTask","onActivityDestroyed name",activity.getComponentName().getClassName());
    }

    @Override
    public void onActivityPaused(Activity activity) {
        Logger.log("ActivityLifecycleFenroNiaTask","onActivityPaused name",activity.getComponentName().getClassName());
    }

    @Override
    public void onActivityResumed(Activity activity) {
        Logger.log("ActivityLifecycleFenroNiaTask","onActivityResumed name",activity.getComponentName().getClassName());
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
        Logger.log("ActivityLifecycleFenroNiaTask","onSaveInstanceState name",activity.getComponentName().getClassName());
    }

    @Override
    public void onActivityStarted(Activity activity) {
        try{
            Logger.log("ActivityLifecycleFenroNiaTask","onActivityStarted name",activity.getComponentName().getClassName());
            if ((null == filter) || !filter.shouldIgnore(activity)) {
                // Checked before the increment, so onStarted fires once, as the count goes from
                // zero to one.
                if (0 >= startedCount) {
                    notifyStarted(activity);
                }
                // Completes a configuration change: rotating a lone activity first stops it with
                // configChangeCount -1 and startedCount still 1; this start then finds
                // startedCount 1, so it sends no notification and brings configChangeCount back to
                // 0.
                if (0 > configChangeCount) {
                    configChangeCount += 1;
                } else {
                    startedCount += 1;
                }
            }
        }catch(Exception e){
            // Exceptions from the filter or from listeners stop here and never reach the framework
            // callback.
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        try{
            Logger.log("ActivityLifecycleFenroNiaTask","onActivityStopped name",activity.getComponentName().getClassName());
            if ((null == filter) || !filter.shouldIgnore(activity)) {
                // startedCount is left unchanged here, so a recreated activity does not drop the
                // count to zero and fire onStopped.
                if (activity.isChangingConfigurations()) {
                    configChangeCount -= 1;
                } else {
                    startedCount -= 1;
                    if (0 >= startedCount) {
                        notifyStopped(activity);
                    }
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

}
