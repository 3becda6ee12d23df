/*
 * Relays keyboard show and hide events from one shared callback to any number of registered
 * callbacks, through a single process-wide instance. ActivityLifecycleTracker gives
 * activityListener to KeyboardUtils for each new activity, and each event it receives goes to
 * every registered callback in the order they were added.
 */
package app.lifecycle;

import android.app.Activity;
import android.support.annotation.MainThread;

import app.core.util.KeyboardUtils.ActivityCallback;

import java.util.concurrent.CopyOnWriteArrayList;

public class ActivityInterceptorRegistry {

    /**
     * Copy-on-write, so callbacks added or removed during a dispatch take part only from the next
     * event. Adding the same callback twice delivers each event to it twice.
     */
    private CopyOnWriteArrayList<ActivityCallback> listeners = new CopyOnWriteArrayList<>();

    private ActivityCallback activityListener = new ActivityCallback() {
        @Override
        public boolean onKeyboardChanged(Activity activity, boolean show, int keyboardHeight) {
            dispatchEvent(activity, show, keyboardHeight);
            // The results of the registered callbacks are ignored, and this shared callback always
            // answers false.
            return false;
        }
    };

    private ActivityInterceptorRegistry() {

    }

    public static ActivityInterceptorRegistry getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public ActivityCallback getActivityListener() {
        return activityListener;
    }

    @MainThread
    public void removeListener(ActivityCallback listener) {
        listeners.remove(listener);
    }

    @MainThread
    public void addListener(ActivityCallback listener) {
        listeners.add(listener);
    }

    public boolean isEmpty(){
        return listeners.isEmpty();
    }

    @MainThread
    public void clearListeners(){
        listeners.clear();
    }

    private void dispatchEvent(Activity activity, boolean show, int keyboardHeight) {

        for (ActivityCallback callback : listeners) {
            if (callback != null) {
                try {
                    callback.onKeyboardChanged(activity, show, keyboardHeight);
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }
        }
    }

    private static class SingletonHolder {
        static final ActivityInterceptorRegistry INSTANCE = new ActivityInterceptorRegistry();
    }
}
