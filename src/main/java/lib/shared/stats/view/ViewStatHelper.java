package lib.shared.stats.view;

import android.app.Activity;

import java.util.WeakHashMap;

/**
 * The page a screen shows, for the usage statistics: an id and a name per activity (empty when the
 * screen shows no counted page).
 */
public class ViewStatHelper {

    private static final WeakHashMap<Activity, String[]> PAGES = new WeakHashMap<>();

    public static void setPageInfo(Activity activity, String pageId, String pageName) {
        if (activity == null) {
            return;
        }
        PAGES.put(activity, new String[]{pageId != null ? pageId : "", pageName != null ? pageName : ""});
    }

    /** The page id and name last set for the activity ("" and "" when none). */
    public static String[] getPageInfo(Activity activity) {
        String[] info = PAGES.get(activity);
        return info != null ? info : new String[]{"", ""};
    }
}
