/*
 * Tracks every activity in the process through the Application lifecycle callbacks, keeping weak
 * references to live activities in creation order and to registered ActivityCallbacks listeners.
 * The first activity creation is reported to listeners as a launch. A started count falling to
 * zero is reported as going to background. The count rising back to one after that is reported as
 * returning to foreground, delayed 500 ms and dropped if the app went back in the meantime. The
 * activity list also serves lookups that find, finish or step back from activities.
 */
package app.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.MainThread;

import app.log.Logger;
import app.core.util.KeyboardUtils;
import app.util2.SafeRunner;
import app.util2.ThrowingRunnable;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ActivityLifecycleTracker implements Application.ActivityLifecycleCallbacks {

    /**
     * Bound to the main looper, so posted work runs on the UI thread whichever thread builds the
     * tracker.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Copy-on-write lists let loops run over a snapshot, so entries can be removed inside a loop
     * without ConcurrentModificationException. The weak references mean a listener not held
     * strongly elsewhere can be collected and then skipped.
     */
    private CopyOnWriteArrayList<WeakReference<Activity>> activities = new CopyOnWriteArrayList<>();
    private CopyOnWriteArrayList<WeakReference<ActivityCallbacks>> listeners = new CopyOnWriteArrayList<>();
    /**
     * Set on each resume and never cleared on pause, so it can point at an activity that has since
     * paused, or yield null once that activity is collected.
     */
    private WeakReference<Activity> currentActivity;

    /**
     * Counts activities between onActivityStarted and onActivityStopped; for example A started
     * (1), B started (2), A stopped (1), B stopped (0) marks the app as in background.
     */
    private int startedCount;
    private boolean hasLaunched;
    private boolean inBackground;
    private Runnable pendingForegroundTask;

    public ActivityLifecycleTracker() {

    }

    public Activity getCurrentActivity() {
        if (currentActivity != null) {
            return currentActivity.get();
        }
        return null;
    }

    public boolean isInBackground(){
        return this.inBackground;
    }

    @Override
    public void onActivityCreated(final Activity activity, Bundle savedInstanceState) {
        Logger.debug("onActivityCreated : " + activity.getClass().getName());

        activities.add(new WeakReference<>(activity));

        // The old value is copied before the field is set, so only the very first creation in the
        // process sees false.
        final boolean hasLaunched = this.hasLaunched;
        this.hasLaunched = true;

        // The launch is announced through each listener's onActivityResumed, and only when no
        // activity has started yet.
        if (!hasLaunched && startedCount == 0) {
            Logger.debug("onAppLaunched : " + activity.getClass().getName());
            for (WeakReference<ActivityCallbacks> ref : listeners) {
                final ActivityCallbacks listener = ref.get();
                if (listener != null) {
                    SafeRunner.runSafely(new ThrowingRunnable() {
                        @Override
                        public void run() throws Throwable {
                            listener.onActivityResumed(activity);
                        }
                    });
                }
            }
        }

        // Posted rather than run inline, so the keyboard hook is registered after the current
        // onCreate work returns, and skipped if the activity was finished during it.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!activity.isFinishing()) {
                    KeyboardUtils.registerActivityCallback(activity, ActivityInterceptorRegistry.getInstance().getActivityListener());
                }
            }
        });
    }

    @Override
    public void onActivityDestroyed(Activity activity) {

        Logger.debug("onActivityDestroyed : " + activity.getClass().getName());

        // Only the first reference to this activity is removed; references whose activity was
        // already collected stay in the list as null entries.
        for (WeakReference<Activity> ref : activities) {
            if (ref.get() == activity) {
                activities.remove(ref);
                break;
            }
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        Logger.debug("onActivityPaused : " + activity.getClass().getName());
    }

    @Override
    public void onActivityResumed(Activity activity) {
        Logger.debug("onActivityResumed : " + activity.getClass().getName());
        currentActivity = new WeakReference<>(activity);
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        Logger.debug("onActivitySaveInstanceState : " + activity.getClass().getName());
    }

    @Override
    public void onActivityStarted(final Activity activity) {
        Logger.debug("onActivityStarted : " + activity.getClass().getName());

        startedCount++;

        Logger.debug("startedCount : " + startedCount);

        // The flag is cleared on every start, but the foreground event fires only for the first
        // started activity after a background period. On cold launch inBackground is still false,
        // so no foreground event follows the launch event.
        final boolean inBackground = this.inBackground;
        this.inBackground = false;

        if (startedCount == 1 && inBackground) {

            final Runnable task = new Runnable() {
                @Override
                public void run() {
                    // Re-checked when the delayed task runs: if every activity stopped again
                    // within the 500 ms, the flag is set and the event is skipped.
                    if (!ActivityLifecycleTracker.this.inBackground) {
                        for (WeakReference<ActivityCallbacks> ref : listeners) {
                            final ActivityCallbacks listener = ref.get();
                            if (listener != null) {
                                SafeRunner.runSafely(new ThrowingRunnable() {
                                    @Override
                                    public void run() throws Throwable {
                                        listener.onActivityStarted(activity);
                                    }
                                });
                            }
                        }
                    }
                }
            };

            // Cancelling the previous task keeps at most one foreground event queued.
            if (pendingForegroundTask != null) {
                mainHandler.removeCallbacks(pendingForegroundTask);
            }
            pendingForegroundTask = task;
            mainHandler.postDelayed(task, 500);

            Logger.debug("onAppForeground : " + activity.getClass().getName());
        }
    }

    @Override
    public void onActivityStopped(final Activity activity) {
        Logger.debug("onActivityStopped : " + activity.getClass().getName());

        startedCount--;
        Logger.debug("startedCount : " + startedCount);
        // Only the transition to zero reports background, passing the last stopped activity to
        // each listener's onActivityStopped.
        if (startedCount == 0) {
            inBackground = true;
            Logger.debug("onAppBackground : " + activity.getClass().getName());
            for (WeakReference<ActivityCallbacks> ref : listeners) {
                final ActivityCallbacks listener = ref.get();
                if (listener != null) {
                    SafeRunner.runSafely(new ThrowingRunnable() {
                        @Override
                        public void run() throws Throwable {
                            listener.onActivityStopped(activity);
                        }
                    });
                }
            }
        }
    }

    @MainThread
    public Activity getPreviousActivity(Activity activity) {
        if (activity != null) {
            try {
                // Works on a copy, so the index pairs read below come from one fixed list.
                ArrayList<WeakReference<Activity>> temps = new ArrayList<>();
                temps.addAll(activities);
                // Scans newest to oldest and stops before index 0, since the first activity has no
                // predecessor; with list [A, B, C] and C passed, it returns B. The result is null
                // if the activity is absent, finishing or first. The predecessor itself is not
                // checked, so it can be null if collected, or an activity that is finishing.
                for (int i = temps.size() - 1; i > 0; i--) {
                    Activity a = temps.get(i).get();
                    if (a != null && !a.isFinishing()) {
                        if (a == activity) {
                            return temps.get(i - 1).get();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Returns the tracker's own list, not a copy, so changes made by the caller affect later
     * lookups.
     */
    public List<WeakReference<Activity>> getActivities() {
        return activities;
    }

    /**
     * Removes every reference whose referent is identical to the argument; passing null removes
     * entries whose listener was already collected.
     */
    public void removeListener(ActivityCallbacks listener) {
        for (WeakReference<ActivityCallbacks> ref : listeners) {
            ActivityCallbacks listenerRef = ref.get();
            if (listenerRef == listener) {
                listeners.remove(ref);
            }
        }
    }

    /**
     * Finishes only the most recently created live instance of the exact class, as found by
     * findActivity.
     */
    public void finishActivity(Class<? extends Activity> clz) {
        Activity activity = findActivity(clz);
        if (activity != null && !activity.isFinishing()) {
            activity.finish();
        }
    }

    /**
     * An existing registration of the same instance is removed first, so each listener appears
     * once and moves to the end of the notify order.
     */
    public void addListener(ActivityCallbacks listener) {
        WeakReference<ActivityCallbacks> ref = null;
        for (WeakReference<ActivityCallbacks> ref2 : listeners) {
            ActivityCallbacks listener_ = ref2.get();
            if (listener_ == listener) {
                ref = ref2;
                break;
            }
        }

        if (ref != null) {
            listeners.remove(ref);
        }

        listeners.add(new WeakReference<>(listener));
    }

    @MainThread
    public void finishAllActivities() {
        // Each activity's finish runs in its own runSafely call, and null or already finishing
        // activities are skipped.
        for (WeakReference<Activity> ref : activities) {
            final Activity target = ref.get();
            SafeRunner.runSafely(new ThrowingRunnable() {
                @Override
                public void run() throws Throwable {
                    if (target != null && !target.isFinishing()) {
                        target.finish();
                    }
                }
            });
        }
    }

    public Activity findActivity(Class<? extends Activity> clz) {
        // Searches from the newest entry down and matches the runtime class exactly, so subclasses
        // of clz are not found.
        for (int i = activities.size() - 1; i >= 0; i--) {
            Activity activity = activities.get(i).get();
            if (activity != null && activity.getClass() == clz) {
                return activity;
            }
        }
        return null;
    }
}
