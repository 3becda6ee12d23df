/*
 * Checks repeatedly whether the app's version has been switched off on the server, and tells an
 * OfflineListener when it has. init stores the application context, the listener and the loader
 * callback, then starts a check. Each check runs on a new thread that loads the version (cached in
 * versionCode) and its status through LessonLoader, then posts the outcome to a main-looper
 * Handler. The next check is scheduled there 60 seconds later, and the loop continues only while a
 * listener is registered.
 */
package student.online;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import app.misavio.settings.ConfigItem;
import app.misavio.settings.LessonLoader;
import app.log.Logger;
import app.net.http2.StringUtils3;

public class StudentOnLineHelper {
    public static final String TAG = "StudentOnLineHelper";

    public static Context appContext;

    /**
     * Guards against overlapping checks; it is set when a check starts and cleared only by the
     * delayed runnable.
     */
    public boolean checking;

    public String versionCode = null;

    public LessonLoader.JsonResultCallback status;

    public OfflineListener listener;

    public interface OfflineListener {
        void onOffline();
    }

    /**
     * One shared handler on the main looper; every result runnable and every rescheduling runnable
     * goes through it.
     */
    public static Handler mainHandler = new Handler(Looper.getMainLooper());

    public static StudentOnLineHelper instance;

    public static StudentOnLineHelper getInstance() {
        if (instance == null) {
            synchronized (StudentOnLineHelper.class) {
                if (instance == null)
                    instance = new StudentOnLineHelper();
            }
        }
        return instance;
    }

    private void startVersionCheck() {
        // Checked again under the class lock, so concurrent callers start at most one thread.
        if (checking) return;
        synchronized (StudentOnLineHelper.class) {
            if (checking) return;
            checking = true;
        }
        final Thread task =
                new Thread() {
                    @Override
                    public void run() {
                        ConfigItem config = null;
                        try {
                            if (StringUtils3.isEmpty(versionCode)) {
                                // Fetched only while no version is cached; an empty result leaves
                                // versionCode empty for the next round.
                                String version = LessonLoader.loadVersion(getAppContext(), status);
                                if (!StringUtils3.isEmpty(version)) {
                                    versionCode = version;
                                }
                            }

                            if (!StringUtils3.isEmpty(versionCode)) {
                                app.log.Logger.info("StudentOnLineHelper", "versionCode save" + ":" + versionCode);

                                config = LessonLoader.loadVersionStatus(getAppContext(), versionCode, status);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            // The finally block means the result, which may be null after an
                            // exception, is always posted and the loop rescheduled.
                            final ConfigItem result = config;
                            getMainHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    // Drops any callbacks still pending on this handler, so only
                                    // the timer posted below stays queued.
                                    getMainHandler().removeCallbacksAndMessages(null);
                                    try {
                                        // A null result (no version or a load failure) is treated
                                        // as online. Only an explicit disabled status clears the
                                        // cached version and notifies the listener.
                                        if (result != null && !result.isEnabled) {
                                            versionCode = null;
                                            app.log.Logger.info("StudentOnLineHelper", "versionCode offLine" + ":" + versionCode);

                                            if (listener != null)
                                                listener.onOffline();
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();

                                    } finally {
                                        // 60秒后重新检查
                                        getMainHandler().postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                // Cleared before restarting so the guard in
                                                // startVersionCheck lets the call through. With no
                                                // listener the flag stays false and the loop stops
                                                // until init is called again.
                                                checking = false;
                                                if (listener != null) {
                                                    startVersionCheck();
                                                }

                                            }
                                        }, 60000);
                                    }
                                }
                            });
                        }
                    }

                };
        task.start();

    }

    public static Context getAppContext() {
        return appContext;
    }

    public static Handler getMainHandler() {
        return mainHandler;
    }

    public void init(Context context, OfflineListener listener, LessonLoader.JsonResultCallback status) {
        // The application context is kept in a static field so the background thread can reach it.
        // A repeat init during a running cycle replaces the fields but starts no second thread.
        this.appContext = context.getApplicationContext();
        this.listener = listener;
        this.status = status;
        startVersionCheck();
    }

    public void removeListener(OfflineListener listener) {
        // Clears only when the given listener is the current one, so a stale listener cannot
        // remove a newer one. Clearing ends the loop at the next 60-second tick.
        if (this.listener == listener)
            this.listener = null;
    }
}
