/*
 * Builds the keys that identify preload tasks and decides whether preloading may run at all.
 */
package app.webapp.preload.executor;

import android.app.Application;

import com.elnoren.mobile.webapp.preload.PreloadTask;

import app.lifecycle.AppManager;
import app.util2.CommonUtils2;

public class PreloadKeys {

    public static String buildCacheKey(PreloadTask.PreloadType type,
                                       String key) {
        if (type == null || !CommonUtils2.isNotBlank(key)) {
            return null;
        }
        // The type value and the key are joined by an underscore, so value X and key 7 give X_7; a
        // null type or blank key yields null, which PreloadManager skips.
        return type.value() + "_" + key;
    }

    public static String buildTaskKey(PreloadTask task) {
        if (task == null) {
            return null;
        }
        return buildCacheKey(task.getType(), task.getKey());
    }

    public static boolean isPreloadEnabled() {
        Application application = AppManager.getInstance().getApp();
        if (application == null) {
            return false;
        }
        return CommonUtils2.isNetworkConnected(application);
    }
}
