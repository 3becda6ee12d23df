/*
 * Keeps a process-wide registry of Activity instances keyed by string id; callers add, look up and
 * remove entries, and finishAll finishes every stored activity and then empties the map.
 */
package app.media;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class ActivityRegistry {
    public static Map<String, Activity> activities = new HashMap<>();

    /**
     * Returns the live map, not a copy, so changes made through it change the registry.
     */
    public static Map<String, Activity> getActivities() {
        return activities;
    }

    public static void removeActivity(String activityId) {
        activities.remove(activityId);
    }

    public static Activity getActivity(String activityId) {
        return activities.get(activityId);
    }

    public static void finishAll() {
        for (Activity activity : activities.values()) {
            activity.finish();
        }

        activities.clear();
    }

    public static void putActivity(Activity activity, String activityId) {
        activities.put(activityId, activity);
    }
}
