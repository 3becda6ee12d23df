package e.g.r.c.w;

import android.app.Activity;

import com.umeng.analytics.MobclickAgent;

/**
 * Reports page visits to the analytics SDK, one page per activity class.
 */
public class UmengPageTracker {

    public static void pageStart(Activity activity) {
        MobclickAgent.onPageStart(activity.getClass().getSimpleName());
        MobclickAgent.onResume(activity);
    }

    public static void pageEnd(Activity activity) {
        MobclickAgent.onPageEnd(activity.getClass().getSimpleName());
        MobclickAgent.onPause(activity);
    }
}
