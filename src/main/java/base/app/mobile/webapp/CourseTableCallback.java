package base.app.mobile.webapp;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

import app.capture.task.ActivityEventCallback;

/**
 * What a web viewer must do when it is left: the callbacks added here run once, then the
 * activity finishes. Without callbacks there is nothing pending and the viewer closes as usual.
 */
public class CourseTableCallback {

    private final Activity activity;
    private final List<ActivityEventCallback> callbacks = new ArrayList<>();

    public CourseTableCallback(Activity activity) {
        this.activity = activity;
    }

    public void addCallback(ActivityEventCallback callback) {
        if (callback != null && !callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    public boolean hasPendingExit() {
        return !callbacks.isEmpty();
    }

    /** Runs and drops the pending callbacks, then finishes the activity. */
    public void runExit() {
        List<ActivityEventCallback> pending = new ArrayList<>(callbacks);
        callbacks.clear();
        for (ActivityEventCallback callback : pending) {
            callback.onActivityEvent();
        }
        activity.finish();
    }

    public void release() {
        callbacks.clear();
    }
}
