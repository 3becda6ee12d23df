package com.elnoren.mobile;

import android.app.Application;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.LifecycleRegistry;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.view.WindowManager;

import com.alibaba.android.arouter.launcher.ARouter;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import app.api.AppStartup;
import app.auth.core.ActivityLifecycleMonitor;
import app.base.AppContext;
import app.lifecycle.AppInfo2;
import app.lifecycle.AppManager;
import app.lifecycle.TaskRegistry;
import app.network.NetworkManager;
import app.zendalin.WebViewerHook;
import app.zendalin.hook.WebHookManager;
import roboguice.RoboGuice;

/**
 * The application: sets up the app's managers, network and modules before the first screen.
 * It lives as long as the process, and is the lifecycle owner of listeners that do too.
 */
public class AppApplication extends Application implements LifecycleOwner {

    private static final String PREFS = "app_launch";
    private static final String KEY_FIRST_LAUNCH_VERSION = "first_launch_version";
    private static final String APP_SECRET = "app";

    private final LifecycleRegistry lifecycle = new LifecycleRegistry(this);
    private final WindowManager.LayoutParams windowParams = new WindowManager.LayoutParams();

    @Override
    public void onCreate() {
        super.onCreate();
        AppContext.init(this);
        ARouter.init(this);
        RoboGuice.setUseAnnotationDatabases(false);
        recordFirstLaunchVersion();
        AppManager.initialize(this, new AppInfo2.Builder()
                .setAppId(String.valueOf(AppInfo2.appId))
                .setAppSecret(APP_SECRET)
                .build());
        NetworkManager.init(this, NetworkManager.createDefaultConfig());
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        WebHookManager.init(this, new WebViewerHook());
        ActivityLifecycleMonitor.install(this);
        lifecycle.markState(Lifecycle.State.RESUMED);
        AppStartup.initModules(this);
    }

    /** A change of the device's language reaches the app's registered tasks. */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        TaskRegistry.runAll();
    }

    @NonNull
    @Override
    public Lifecycle getLifecycle() {
        return lifecycle;
    }

    /** The version name of the app when it was started for the first time on this device. */
    public String getFirstLaunchVersion() {
        return getSharedPreferences(PREFS, MODE_PRIVATE).getString(KEY_FIRST_LAUNCH_VERSION, versionName());
    }

    /** The layout of the app's floating windows (such as the call bubble), shared by them. */
    public WindowManager.LayoutParams getWindowParams() {
        return windowParams;
    }

    private void recordFirstLaunchVersion() {
        SharedPreferences prefs = getSharedPreferences(PREFS, MODE_PRIVATE);
        if (!prefs.contains(KEY_FIRST_LAUNCH_VERSION)) {
            prefs.edit().putString(KEY_FIRST_LAUNCH_VERSION, versionName()).apply();
        }
    }

    private String versionName() {
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            return info.versionName != null ? info.versionName : AppInfo2.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return AppInfo2.versionName;
        }
    }
}
