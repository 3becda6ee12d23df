package app.base.util;

import android.app.Activity;
import android.view.View;

/**
 * Looks up a view by id and returns it as the type the caller assigns it to.
 */
public class ViewFinder {

    @SuppressWarnings("unchecked")
    public static <T extends View> T findView(View parent, int id) {
        return (T) parent.findViewById(id);
    }

    public static <T extends View> T find(View parent, int id) {
        return findView(parent, id);
    }

    public static <T extends View> T findViewIn(View parent, int id) {
        return findView(parent, id);
    }

    @SuppressWarnings("unchecked")
    public static <T extends View> T findViewById(Activity activity, int id) {
        return (T) activity.findViewById(id);
    }

    public static <T extends View> T findView(Activity activity, int id) {
        return findViewById(activity, id);
    }
}
