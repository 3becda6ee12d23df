/*
 * Uses reflection to walk from the activity's class up to, but not including, Activity, and sets
 * every field annotated with ViewInject to the view whose id name the annotation gives.
 */
package app.core.base.util;

import android.app.Activity;
import android.view.View;

import java.lang.reflect.Field;

import app.core.base.inject.ViewInject;

/** Fills an activity's {@link ViewInject} fields with the views of the named ids. */
public class ViewInjector {

    private ViewInjector() {
    }

    public static void inject(Activity activity) {
        for (Class<?> c = activity.getClass(); c != null && c != Activity.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                ViewInject inject = field.getAnnotation(ViewInject.class);
                if (inject == null) {
                    continue;
                }
                // getIdentifier returns 0 for an unknown name, so that field is set to null;
                // private fields are opened with setAccessible first.
                int id = activity.getResources().getIdentifier(inject.value(), "id", activity.getPackageName());
                View view = id == 0 ? null : activity.findViewById(id);
                try {
                    field.setAccessible(true);
                    field.set(activity, view);
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
    }
}
