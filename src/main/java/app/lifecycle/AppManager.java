/*
 * Process-wide holder of the Application, its AppInfo2 and activity state. initialize creates it
 * once, and getInstance fetches it afterwards. The constructor registers an
 * ActivityLifecycleTracker with the Application and adds its own callbacks, so the tracker's
 * start, stop and resume events run updateProtectionWindow. That method keeps a
 * ProtectionModeWindow only while the app is in background and protection is on. Protection state
 * comes from a replaceable Countable. onProtectionChanged posts that state on a LiveDataBus
 * channel keyed by the session id, which BaseActivity observes. The class also builds the external
 * and cache directories and shuts the app down by stopping registered services and finishing its
 * tasks.
 */
package app.lifecycle;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.support.annotation.MainThread;
import android.support.v4.content.ContextCompat;

import com.elnoren.library.app.ProtectionModeWindow;

import app.welvatix.LiveDataBus;
import app.network.NetworkManager;
import app.util2.SafeRunner;
import app.util2.ThrowingRunnable;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

/**
 * app相关数据的管理类，此类需要在被获取引用前，调用
 * {@link AppManager#initialize(Application, AppInfo2)}
 *
 * @Description 依赖 ProtectionModeWindow、Task、AppInitializer
 */

public class AppManager {
    //volatile关键字可实现内存可见性和禁止指令重排序实现安全的双重校验的单例模式
    private  volatile static AppManager instance;
    private Application application;
    private AppInfo2 config;
    /** 应用的唯一ID，保存在内存，每次进程重启都会产生 */
    private static final String sessionId = UUID.randomUUID().toString();
    /**
     * The default checker reports level 0 and not ready, so protection stays off until
     * setProtectionChecker installs another.
     */
    private Countable protectionChecker = new Countable() {
        @Override
        public int getCount() {
            return 0;
        }

        @Override
        public boolean isReady() {
            return false;
        }

    };
    /**
     * Holds the window created while in background with protection on, and is set back to null
     * once that window is dismissed.
     */
    private ProtectionModeWindow protectionWindow;
    private AppInitializer initializer;
    private ActivityLifecycleTracker activityTracker;
    /**
     * A HashSet, so registering the same service class twice keeps one entry, and stopAllServices
     * stops it once.
     */
    private Set<Class<? extends Service>> services = new HashSet<>();
    /** 默认监听已建立Activity的回调 */
    private ActivityCallbacks activityCallbacks = new ActivityCallbacks() {

        @Override
        public void onActivityStarted(Activity activity) {
            //refreshProtectionMode
            updateProtectionWindow();
        }

        @Override
        public void onActivityStopped(Activity activity) {
            //refreshProtectionMode
            updateProtectionWindow();
        }

        @Override
        public void onActivityResumed(Activity activity) {
            //refreshProtectionMode
            updateProtectionWindow();
        }
    };

    /**
     * Registered with TaskRegistry in the constructor. When it runs, it applies the system
     * language to the network layer's Accept-Language.
     */
    private Task protectionListener = new Task() {
        @Override
        public void execute() {
            NetworkManager.setAcceptLanguage(NetworkManager.getSystemLanguage(), false);
        }
    };

    public Application getApp() {
        return application;
    }

    /**
     * Returns null until initialize has run, and callers such as BaseActivity use the result
     * without a check.
     */
    public static AppManager getInstance() {
        return instance;
    }

    /**
     * Double-checked locking on the volatile field means only the first call builds the instance.
     * Later calls return it unchanged and ignore their arguments.
     */
    public static AppManager initialize(Application application, AppInfo2 info) {
        if (instance == null) {
            synchronized (AppManager.class) {
                if (instance == null) {
                    instance = new AppManager(application, info);
                }
            }
        }
        return instance;
    }

    /**
     * The tracker is registered with the Application before the default listener is added, so from
     * then on activity events refresh the protection window.
     */
    private AppManager(Application application, AppInfo2 info) {
        this.application = application;
        this.config = info;
        this.activityTracker = new ActivityLifecycleTracker();
        application.registerActivityLifecycleCallbacks(activityTracker);

        activityTracker.addListener(activityCallbacks);

        TaskRegistry.register(protectionListener);
    }

    /** 应用的外部管理目录 */
    public File getExternalDir() {
        // The folder is named by the AppInfo2 id, which must be non-null because File rejects a
        // null child name. It is created only when write permission is granted, but the File is
        // returned either way, so it may not exist.
        File root = new File(Environment.getExternalStorageDirectory(), config.getAppId());
        if (ContextCompat.checkSelfPermission(application, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            if (!root.exists()) {
                root.mkdirs();
            }
        }
        return root;
    }

    public AppInfo2 getConfigInfo() {
        return config;
    }

    /** 返回当前最前台的一个Activity */
    public Activity getCurrentActivity() {
        return activityTracker.getCurrentActivity();
    }

    /**
     * 应用内部的缓存目录
     */
    public File getCacheDir() {
        // Sits under getExternalDir and is named by the AppInfo2 secret, with the same permission
        // rule. With permission denied, neither folder is created, yet both paths are returned.
        File dir = new File(getExternalDir(), config.getAppSecret());
        if (ContextCompat.checkSelfPermission(application, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            if (!dir.exists()) {
                dir.mkdirs();
            }
        }
        return dir;
    }

    /** 防止页面泄密：根据配置状态，获取当前防护能级 */
    public int getProtectionLevel() {
        // Gives 0 when the checker has been set to null.
        return protectionChecker != null ? protectionChecker.getCount() : 0;
    }

    public Countable getProtectionChecker() {
        return protectionChecker;
    }

    /** 防止页面泄密：重新设置此值，防护配置产生变化，需要刷新页面 */
    public void setProtectionChecker(Countable protectionChecker) {
        // Storing a checker notifies no one by itself. Call onProtectionChanged afterwards so
        // observers and the window pick up the new state.
        this.protectionChecker = protectionChecker;
    }

    /** The status bar follows the protection level while protection is on. */
    public boolean useStatusBarTheme() {
        return isProtectionEnabled();
    }

    /**
     * Returns the protection level itself, which is 0 under the default checker.
     */
    public int getStatusBarTheme() {
        return getProtectionLevel();
    }

    /** 每次应用进程启动都会产生一个唯一的sessionId，在应用退出后无效 */
    public String getSessionId() {
        return sessionId;
    }

    /** 任意一个Activity是否在前台，即用户可交互 */
    public boolean isInForeground() {
        return !activityTracker.isInBackground();
    }

    /** 防止页面泄密：是否处于防护模式 */
    public boolean isProtectionEnabled() {
        if (protectionChecker != null) {
            return protectionChecker.isReady();
        }
        return false;
    }

    /** 防止页面泄密：当前防护模式发生变化，通定制通知相关Activity刷新数据 */
    public void onProtectionChanged() {
        //当前防护模式发生变化，通定制通知相关Activity刷新数据
        LiveDataBus.get(sessionId, Boolean.class).postValue(isProtectionEnabled());
        // Refreshes after posting, so an app already in background gains or loses the window now
        // rather than at the next activity event.
        updateProtectionWindow();
    }

    /**
     * There are three outcomes. In foreground, any window is dismissed and dropped. In background
     * with protection on, one window is created if none exists. In background with protection off,
     * any window is dismissed. The method is synchronized so concurrent callers can't both see
     * null and create two windows.
     */
    private synchronized void updateProtectionWindow() {
        if (isInForeground()) {
            if (protectionWindow != null) {
                protectionWindow.dismiss();
                protectionWindow = null;
            }
        } else {
            if (isProtectionEnabled()) {
                if (protectionWindow == null) {
                    protectionWindow = new ProtectionModeWindow(getApp());
                }
            } else {
                if (protectionWindow != null) {
                    protectionWindow.dismiss();
                    protectionWindow = null;
                }
            }
        }
    }

    /**
     * 设置关闭App时调用的初始化器
     */
    public void setInitializer(AppInitializer appInitializer) {
        this.initializer = appInitializer;
    }

    public void registerService(Class<? extends Service> service) {
        this.services.add(service);
    }

    /**
     * Each stop is tried on its own, so a failure for one service is printed and the loop goes on.
     */
    public void stopAllServices() {
        for (Class<? extends Service> service : services) {
            try {
                application.stopService(new Intent(application, service));
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }

    /**
     * 关闭App，并调用通过{@link #setInitializer(AppInitializer)}设置的{@link AppInitializer}
     */
    public void shutdown() {
        // The initializer runs first, before services are stopped and the app's tasks are
        // finished.
        SafeRunner.runSafely(new ThrowingRunnable() {
            @Override
            public void run() throws Throwable {
                if (initializer != null) {
                    initializer.onAppCreate(application);
                }
            }
        });
        stopAllServices();
        try {
            // Every task of this app is finished and removed. Any failure here is printed, not
            // thrown.
            List<ActivityManager.AppTask> appTaskList = ((ActivityManager) application.getSystemService(Context.ACTIVITY_SERVICE)).getAppTasks();
            for (ActivityManager.AppTask task : appTaskList) {
                task.finishAndRemoveTask();
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    @MainThread
    public void finishAll() {
        activityTracker.finishAllActivities();
    }

    /** 结束指定类型的Activity */
    public void finishActivityOfClass(Class<? extends Activity> cla) {
        activityTracker.finishActivity(cla);
    }

    /**
     * 获取这个Activity的前一个Activity
     */
    @MainThread
    public Activity getPreviousActivity(Activity current) {
        return activityTracker.getPreviousActivity(current);
    }

    public Activity getActivityOf(Class<? extends Activity> cla) {
        return activityTracker.findActivity(cla);
    }

    public void addActivityCallback(ActivityCallbacks activityCallbacks) {
        activityTracker.addListener(activityCallbacks);
    }

    public void removeActivityCallback(ActivityCallbacks activityCallbacks) {
        activityTracker.removeListener(activityCallbacks);
    }

    /** 结束与当前Activity同类型的其他实例 */
    public void finishOtherInstances(Activity current) {
        // The current activity is skipped by identity, and references already cleared are skipped
        // as null. Only an exact class match is finished, so an instance of a subclass of
        // current's class survives.
        final Collection<WeakReference<Activity>> list = activityTracker.getActivities();
        for (WeakReference<Activity> item : list) {
            Activity activity = item.get();
            if (current == activity) {
                continue;
            }
            if (activity != null && current.getClass() == activity.getClass()) {
                activity.finish();
            }
        }
    }

    /**
     * getContext, application and getApp return the same Application. getTopActivity and
     * finishActivity forward to getCurrentActivity and finishActivityOfClass.
     */
    public Application getContext() {
        return application;
    }

    public Application application() {
        return application;
    }

    public Activity getTopActivity() {
        return getCurrentActivity();
    }

    public void finishActivity(Class<? extends Activity> cla) {
        finishActivityOfClass(cla);
    }
}
